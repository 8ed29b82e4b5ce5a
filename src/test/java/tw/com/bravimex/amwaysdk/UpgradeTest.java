/*
 * Walks an upgrade end to end. Raising the app's Version in app.server's data makes the next start
 * show the update prompt, and confirming it queues a DownloadManager request. The
 * download-complete broadcast installs and reports the file only once the package manager shows
 * the downloaded archive and the app with the same signatures.
 */
package tw.com.bravimex.amwaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import tw.com.bravimex.rjcafe2.App;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private App app;

    private JsonObject hubEntry() {
        return app.server.data.getAsJsonObject("apps").getAsJsonObject("tw.com.bravimex.rjcafe2");
    }

    /**
     * app.server's data and the static Misc.isUpgradeing outlive one test, so the version goes
     * back to 1.15 and the flag is cleared for the tests that follow.
     */
    @After
    public void sameVersionAgain() {
        hubEntry().addProperty("Version", 1.15);
        Misc.isUpgradeing = false;
    }

    @Test
    public void aNewerVersionIsDownloadedWithATokenAndInstalledWhenSignedLikeTheApp() throws Exception {
        app = new App().start();
        assertFalse(app.screen(), app.screen().contains("版本更新"));
        hubEntry().addProperty("Version", 1.16);

        // A second start launches a new MainActivity on top, and only this one sees Version 1.16
        // and shows the prompt.
        app.start();
        assertTrue(app.screen(), app.screen().contains("版本更新"));
        int reported = app.server.received("/api/SetAppInstallation.ashx").size();
        app.tap("有新版本請更新！ > 確定");

        DownloadManager.Request request = shadowOf((DownloadManager) app.application.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(Misc.downloadId);
        // The download URL must carry a token of 48 word characters after the package prefix, and
        // the device ID that App set.
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().matches(
                "http://alpha-hub.example/download/rjcafe2.apk\\?token=tw.com.bravimex.rjcafe2_\\w{48}&DeviceID=device-.+"));
        assertTrue(app.screen(), app.screen().contains("開始下載新版本"));

        String apk = Environment.getExternalStoragePublicDirectory(Misc.downloadDirectory) + "/" + Misc.downloadFile;
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Misc.downloadId);
        int started = app.elsewhere.size();
        // No archive info is registered for the file yet, so the signature check fails: nothing is
        // started, the prompt closes and nothing is reported.
        app.application.sendBroadcast(complete);
        app.settle();
        assertEquals("not signed like the app: not installed", started, app.elsewhere.size());
        assertFalse(app.screen(), app.screen().contains("開始下載新版本"));
        assertEquals("nor reported", reported, app.server.received("/api/SetAppInstallation.ashx").size());

        ShadowPackageManager packageManager = shadowOf(app.application.getPackageManager());
        // The same Signature array goes on the installed package and on the archive at the
        // download path, which is what the second broadcast needs before it installs.
        Signature[] signed = {new Signature("0102")};
        packageManager.getInternalMutablePackageInfo(app.application.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.application.getPackageName();
        archive.signatures = signed;
        packageManager.setPackageArchiveInfo(apk, archive);
        app.application.sendBroadcast(complete);
        app.settle();

        Intent install = app.elsewhere.get(app.elsewhere.size() - 1);
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        List<Map<String, String>> installed = app.server.received("/api/SetAppInstallation.ashx");
        assertEquals(reported + 1, installed.size());
        assertEquals("1.16", installed.get(reported).get("Version"));
    }
}
