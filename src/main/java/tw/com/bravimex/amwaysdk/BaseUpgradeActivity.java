/*
 * Registers a download-complete receiver in onCreate and unregisters it in onDestroy, so the
 * upgrade flow in Misc can react when its APK finishes downloading; each resume with a network
 * connection asks the server for a newer version.
 */
package tw.com.bravimex.amwaysdk;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseUpgradeActivity extends RootActivity {

    /**
     * Null until onCreate, so onDestroy unregisters only a receiver that was actually registered.
     */
    Misc.DownloadCompleteReceiver receiver;

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (receiver == null) {
            receiver = new Misc.DownloadCompleteReceiver();
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (haveInternet()) {
            Misc.checkVersion(this);
        }
    }
}
