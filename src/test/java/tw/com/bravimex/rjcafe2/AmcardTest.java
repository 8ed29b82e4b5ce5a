/*
 * Covers how the app works with the separate package tw.com.bravimex.mcard2. Starting MainActivity
 * with that package's extras signs the user in from them. The confirm tap on the first screen
 * either launches that package with session extras or, when it is absent, offers its store page.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import tw.com.bravimex.rjcafe2.Misc.Storage;

@RunWith(RobolectricTestRunner.class)
public class AmcardTest {

    @Test
    public void aScreenStartedWithAmcardExtrasTakesOverTheSession() throws Exception {
        App app = new App();
        // The instance ID is read before start so the test can show that the takeover replaced it.
        String instanceId = FirebaseInstanceId.getInstance().getInstanceId();

        app.start(new Intent(app.application, MainActivity.class).putExtra("Token", "T-1").putExtra("name", "王小明")
                .putExtra("Account", "7000001").putExtra("id", "6789").putExtra("tk", "tk-1").putExtra("did", "did-1"));

        assertEquals(MainActivity.class, app.top().getClass());
        // Each extra lands in Storage under the matching getter, with did becoming the device ID.
        Storage storage = new Storage(app.application);
        assertEquals("T-1", storage.getToken());
        assertEquals("王小明", storage.getName());
        assertEquals("7000001", storage.getAccount());
        assertEquals("6789", storage.getId());
        assertEquals("tk-1", storage.getTk());
        assertEquals("did-1", storage.getDeviceId());
        // settle() does not wait for the instance-ID change, so the test sleeps before comparing.
        Thread.sleep(200);
        assertNotEquals(instanceId, FirebaseInstanceId.getInstance().getInstanceId());
    }

    @Test
    public void openAmcardStartsItWhenInstalled() throws Exception {
        App app = new App();
        ShadowPackageManager packageManager = shadowOf(app.application.getPackageManager());
        ComponentName amcard = new ComponentName("tw.com.bravimex.mcard2", "tw.com.bravimex.mcard2.MainActivity");
        // Registering an activity of that package with a MAIN/LAUNCHER filter is what makes the
        // shadow package manager report it as installed.
        packageManager.addActivityIfNotPresent(amcard);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(amcard, launcher);

        app.start().tap("確定");

        Intent opened = app.elsewhere.get(app.elsewhere.size() - 1);
        assertEquals(amcard, opened.getComponent());
        // Only the extra keys are checked, not their values.
        assertTrue(opened.getExtras().keySet().containsAll(Arrays.asList("tk", "did", "Account", "id")));
    }

    @Test
    public void openAmcardOffersTheStoreWhenNotInstalled() throws Exception {
        App app = new App().start().tap("確定");
        assertTrue(app.screen(), app.screen().contains("您尚未安裝Am-Card"));

        app.tap("確定");

        // With nothing registered for that package, the second confirm sends an intent whose data
        // is the store details page for that package.
        assertEquals("https://play.google.com/store/apps/details?id=tw.com.bravimex.mcard2",
                app.elsewhere.get(app.elsewhere.size() - 1).getDataString());
    }
}
