/*
 * Drives the login screen through App against the test server, then checks which activity ends on
 * top and what Storage holds afterwards. The first login for an account on a device stops on
 * IdConfirmActivity, and no token is saved until the last four ID digits are confirmed. A device
 * that is already confirmed goes straight to MainActivity with the full profile. The error cases
 * check that an alert appears, that the loading text is gone and that the user stays on the same
 * screen.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.bravimex.rjcafe2.Misc.Storage;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstLoginOnADeviceGoesThroughTheIdStepToHome() throws Exception {
        App app = new App().start().tap("取消")
                .type("account_text", "7000001").type("password_text", "cafe01").tap("登入");
        // With only the password given, login is not finished yet: the token is still empty, and
        // no stored preference value equals the typed password.
        assertEquals(IdConfirmActivity.class, app.top().getClass());
        assertEquals("", new Storage(app.application).getToken());
        assertFalse(app.application.getSharedPreferences("tw.com.bravimex.rjcafe2", Context.MODE_PRIVATE).getAll().containsValue("cafe01"));

        app.type("enterid_text", "6789").tap("確認");

        assertEquals(MainActivity.class, app.top().getClass());
        Storage storage = new Storage(app.application);
        assertEquals("王小明", storage.getName());
        assertEquals("6789", storage.getId());
        assertEquals("", storage.getPassword());
        // Both session values must be filled: the token from login and tk, which SessionTest sees
        // sent to the IDverify endpoint.
        assertTrue(!storage.getToken().isEmpty() && !storage.getTk().isEmpty());
    }

    @Test
    public void confirmedDeviceLogsStraightInWithTheFullProfile() throws Exception {
        // login runs the whole first-login path once, so this device is confirmed for the account;
        // logout then clears the session, and the second login below skips the ID step.
        App app = new App().login("7000001", "cafe01", "6789");
        new Storage(app.application).logout();

        app.start().tap("取消").type("account_text", "7000001").type("password_text", "cafe01").tap("登入");

        assertEquals(MainActivity.class, app.top().getClass());
        Storage storage = new Storage(app.application);
        assertEquals("王小明", storage.getName());
        assertEquals("員工", storage.getBravimexRole());
        assertEquals("1357", storage.getPin());
        assertEquals("2468", storage.getPin2());
    }

    @Test
    public void loginErrorsShowAsAlerts() throws Exception {
        App app = new App().start().tap("取消")
                .type("account_text", "7000001").type("password_text", "wrong").tap("登入");
        assertTrue(app.screen(), app.screen().contains("帳號或密碼錯誤"));
        app.tap("確定");

        // With no active network, a second tap on 登入 shows 請開啟網路 and stays on LoginActivity.
        shadowOf((ConnectivityManager) app.application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.tap("登入");
        assertTrue(app.screen(), app.screen().contains("請開啟網路"));
        assertEquals(LoginActivity.class, app.top().getClass());
    }

    @Test
    public void aReplyWithoutAKeyClosesTheLoadingWithAnAlert() throws Exception {
        App app = new App().start().tap("取消").type("account_text", "7000002").type("password_text", "cafe02");
        // Removing mPin2 from the second account in the server's data makes the reply to this
        // login lack that key, so the app must close its loading text and raise an alert.
        JsonObject member = app.server.data.getAsJsonArray("accounts").get(1).getAsJsonObject();
        JsonElement pin2 = member.remove("mPin2");
        try {
            app.tap("登入");
            assertTrue(app.screen(), app.screen().contains("連線異常，請稍候再試！！") && !app.screen().contains("載入中"));
            // The key is put back so that login reaches the ID step, then removed again so that
            // the ID confirmation reply fails the same way.
            member.add("mPin2", pin2);
            app.tap("確定").tap("登入");
            member.remove("mPin2");
            app.type("enterid_text", "4556").tap("確認");
            assertTrue(app.screen(), app.screen().contains("連線異常，請稍候再試！！"));
            assertEquals(IdConfirmActivity.class, app.top().getClass());
        } finally {
            // Restores the key whether or not the assertions pass, so the server data is left as
            // it was found.
            member.add("mPin2", pin2);
        }
    }

    @Test
    public void idStepRejectsAnEmptyFieldAndWrongDigits() throws Exception {
        App app = new App().start().tap("取消")
                .type("account_text", "7000002").type("password_text", "cafe02").tap("登入");

        // An empty field and the wrong digits 1234 each raise their own alert, and the ID screen
        // stays open.
        app.tap("確認");
        assertTrue(app.screen(), app.screen().contains("請輸入身分證號後四碼"));
        app.tap("確定").type("enterid_text", "1234").tap("確認");
        assertTrue(app.screen(), app.screen().contains("身分證號後四碼錯誤"));
        assertEquals(IdConfirmActivity.class, app.top().getClass());
    }
}
