/*
 * Checks that screens verify the session through the IDverify endpoint and how RJBase reacts to
 * session errors, a failed connection and login registration. Error cases either store a token the
 * server never issued or pass an error JSON straight to rBase.HasError. In both cases the test
 * expects an alert whose 確定 returns to LoginActivity with the session cleared.
 */
package tw.com.bravimex.rjcafe2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tw.com.bravimex.rjcafe2.App;
import tw.com.bravimex.rjcafe2.LoginActivity;
import tw.com.bravimex.rjcafe2.Misc.Storage;
import tw.com.bravimex.rjcafe2.OrderDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void eachScreenVerifiesTheSessionWithTheIssuedTk() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789").tap("會員條碼");

        List<Map<String, String>> verified = app.server.received("/mcard/api/IDverify");
        Map<String, String> last = verified.get(verified.size() - 1);
        Storage storage = new Storage(app.application);
        assertEquals(storage.getTk(), last.get("tk"));
        assertEquals("7000001", last.get("Account"));
        assertEquals(storage.getDeviceId(), last.get("DeviceID"));
        // The verify reply is logged under the miyaki tag, and a passing check reads Result true.
        assertTrue(ShadowLog.getLogsForTag("miyaki").stream().anyMatch(log -> log.msg.contains("idverify :{\"Result\":true}")));
    }

    @Test
    public void aTokenTheServerDidNotIssueLogsOutToTheStart() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789");
        // A token the server did not issue makes the next screen's check fail as a timeout and
        // clears the account.
        new Storage(app.application).setToken("expired");

        app.tap("會員條碼");
        assertTrue(app.screen(), app.screen().contains("登入逾時，請重新登入。"));
        app.tap("確定");

        assertEquals(LoginActivity.class, app.top().getClass());
        assertEquals("", new Storage(app.application).getAccount());
    }

    @Test
    public void otherSessionErrorsLogOutToo() throws Exception {
        App app = new App();
        // Each pair is an ErrorMsg value and the alert it must raise. The loop logs in again each
        // time because every error logs out.
        String[][] errors = {{"x003", "登入逾時，請重新登入。"}, {"X004", "您已在其他裝置登入"}, {"憑證不存在", "憑證不存在，請重新登入。"}};
        for (String[] error : errors) {
            app.login("7000001", "cafe01", "6789");
            RJBase rBase = ((BaseActivity) app.top()).rBase;

            // HasError returns true for each of these messages, and settle lets the alert appear
            // before the screen is read.
            assertTrue(rBase.HasError(new JSONObject().put("ErrorMsg", error[0]), "url"));
            app.settle();
            assertTrue(app.screen(), app.screen().contains(error[1]));
            app.tap("確定");

            assertEquals(LoginActivity.class, app.top().getClass());
            assertEquals("", new Storage(app.application).getToken());
        }
    }

    @Test
    public void aRequestWithoutAnswerClosesTheLoadingWithAnAlert() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789").tap("經典咖啡").tap("熱美式咖啡 > 增加").tap("toolbar_right");
        ((BaseActivity) app.top()).rBase.rjApiUrl = "http://localhost:1/";

        // With rjApiUrl pointing at port 1 on localhost the request gets no answer, so the loading
        // must close with an alert and the detail stays open.
        app.tap("確認送出");

        assertTrue(app.screen(), app.screen().contains("連線異常，請稍後再試。") && !app.screen().contains("載入中"));
        assertEquals(OrderDetailActivity.class, app.top().getClass());
    }

    @Test
    public void loginRegistersTheAppForTheAccount() throws Exception {
        App app = new App();
        // Counting registrations first isolates this login; opening another screen and going back
        // must not send a second one.
        int before = app.server.received("/api/AppInfoRegistration.ashx").size();

        app.login("7000002", "cafe02", "4556").tap("會員條碼").back();

        List<Map<String, String>> registered = app.server.received("/api/AppInfoRegistration.ashx");
        assertEquals(before + 1, registered.size());
        Map<String, String> last = registered.get(registered.size() - 1);
        assertEquals("7000002", last.get("Account"));
        // Version is sent as 1.15, and the Token starts with the package name and an underscore.
        assertEquals("1.15", last.get("Version"));
        assertTrue(last.get("Token").startsWith("tw.com.bravimex.rjcafe2_"));
    }
}
