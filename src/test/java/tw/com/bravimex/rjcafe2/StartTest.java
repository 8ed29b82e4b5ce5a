/*
 * On a fresh install the app starts on LoginActivity, shows its version string and a prompt to
 * open another app, and asks for fine location permission.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallStartsOnTheLoginScreen() throws Exception {
        App app = new App().start();

        assertEquals(LoginActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("v1.15.0 alpha"));
        assertTrue(app.screen(), app.screen().contains("是否開啟Am-Card?"));
        assertTrue(Arrays.asList(shadowOf(app.top()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
