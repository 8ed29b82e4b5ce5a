package tw.com.bravimex.rjcafe2;

import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Android lets an app that targets SDK 28 or lower (legacy external storage) download into a
 * folder of its own under external storage, as amwaysdk's upgrade does; Robolectric's
 * DownloadManager.Request allows only the standard folders on SDK 29 and up, whatever the app
 * targets. This shadow, named in robolectric.properties, does what Android does for such an app.
 */
@Implements(DownloadManager.Request.class)
public class ShadowLegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            return super.setDestinationInExternalPublicDir(dirType, subPath);
        }
        File folder = Environment.getExternalStoragePublicDirectory(dirType);
        folder.mkdirs();
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
