/*
 * Checks the two push-center calls and the download token they carry, reading the requests back
 * from app.server. assertDownloadToken unscrambles each token's time. That time must equal the
 * yyyyMMddHHmm minute taken before or after the call, so a test that crosses a minute boundary
 * still passes.
 */
package tw.com.bravimex.amwaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.bravimex.rjcafe2.App;

@RunWith(RobolectricTestRunner.class)
public class PushCenterTest {

    private static Map<String, String> last(List<Map<String, String>> received) {
        return received.get(received.size() - 1);
    }

    /** 48 characters: every third of the first 42 carries "1", the device type, then the shuffled time. */
    private static void assertDownloadToken(String token, String... minutes) {
        assertEquals(48, token.length());
        assertEquals('1', token.charAt(2));
        assertEquals("a phone", '1', token.charAt(5));
        // Time digit k sits at token index 8 + 3k and is put back at time[serverIndex[k]]: index 8
        // goes to time[9], index 11 to time[10], and index 41 to time[2].
        int[] serverIndex = {9, 10, 7, 4, 1, 8, 11, 6, 5, 0, 3, 2};
        char[] time = new char[12];
        for (int k = 0; k < serverIndex.length; k++) {
            time[serverIndex[k]] = token.charAt(8 + 3 * k);
        }
        assertTrue(new String(time), Arrays.asList(minutes).contains(new String(time)));
    }

    private static String minute() {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
    }

    @Test
    public void pushTokenAndMessageReadReachThePushCenterWithADownloadToken() throws Exception {
        App app = new App().start();
        String before = minute();

        Misc.sendPushToken(app.top(), "7000001", "reg-7", "6789");
        Misc.sendPushMessageRead(app.top(), "7000001", 15, "6789");
        app.settle();

        Map<String, String> registration = last(app.server.received("/api/SetRegistrationID.ashx"));
        assertEquals("reg-7", registration.get("RegistrationID"));
        assertEquals("7000001", registration.get("Account"));
        assertEquals("6789", registration.get("Id"));
        assertEquals("tw.com.bravimex.rjcafe2", registration.get("AppCode"));
        // The Token field is the package name and an underscore, followed by the 48-character
        // token, so that prefix is cut off before checking.
        assertDownloadToken(registration.get("Token").substring("tw.com.bravimex.rjcafe2_".length()), before, minute());
        Map<String, String> read = last(app.server.received("/api/SetPushMessageRead.ashx"));
        assertEquals("15", read.get("PushMessageNO"));
        assertEquals("7000001", read.get("Account"));
        assertDownloadToken(read.get("Token").substring("tw.com.bravimex.rjcafe2_".length()), before, minute());
    }

    @Test
    public void downloadTokenTakesLocalTimeWhenTheHubDoesNotAnswer() throws Exception {
        App app = new App().start();
        // The package's meta-data Bundle comes from the shadow package manager, so VersionType can
        // be changed for this one call.
        Bundle metaData = shadowOf(app.application.getPackageManager())
                .getInternalMutablePackageInfo(app.application.getPackageName()).applicationInfo.metaData;
        int asked = app.server.received("/api/GetServerDateTime.ashx").size();
        String before = minute();
        String[] token = new String[1];
        try {
            metaData.putString("VersionType", "release");
            Misc.getDownloadToken(app.top(), false, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String downloadToken, AjaxStatus status) {
                    token[0] = downloadToken;
                }
            });
            app.settle();
        } finally {
            // Set back to alpha in finally, even if the call throws, so that code run later reads
            // the value it ran with before.
            metaData.putString("VersionType", "alpha");
        }

        // Under release, app.server receives no new GetServerDateTime request, yet the callback
        // still gets a token whose time is the local minute.
        assertEquals(asked, app.server.received("/api/GetServerDateTime.ashx").size());
        assertDownloadToken(token[0], before, minute());
    }
}
