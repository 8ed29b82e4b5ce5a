/*
 * Exercises the member home after a full login. Category buttons open OrderActivity with the
 * tapped category and the whole list, and other buttons open the QR code and order-history
 * screens. The tests also check that page views are tracked and sent to analytics, and that logout
 * clears the session.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.Misc.Storage;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeOpensTheMenuAtTheTappedCategoryTheQrCodeAndTodaysOrders() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789").tap("茶飲");

        assertEquals(OrderActivity.class, app.top().getClass());
        Intent intent = app.top().getIntent();
        assertEquals("茶飲", intent.getStringExtra("chosen"));
        // allType is sent as an ArrayList of R.array.categories in resource order, and List.equals
        // compares it element by element with Arrays.asList.
        assertEquals(Arrays.asList("經典咖啡", "風味拿鐵", "茶飲", "輕食點心"), intent.getSerializableExtra("allType"));
        // back() returns to MainActivity before each tap.
        assertEquals(QRcodeActivity.class, app.back().tap("會員條碼").top().getClass());
        assertEquals(OrderHistoryActivity.class, app.back().tap("今日點餐記錄").top().getClass());
    }

    @Test
    public void pageCodesReachTheTrackingLogAndScreenNamesTheAnalytics() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789").tap("經典咖啡");

        // Tapping the first category leaves page code RJC0 as the newest TrackingLog entry, sent
        // with the stored session token.
        List<Map<String, String>> tracked = app.server.received("/mcard/api/TrackingLog");
        Map<String, String> last = tracked.get(tracked.size() - 1);
        assertEquals("RJC0", last.get("Code"));
        assertEquals("page_開始點餐", last.get("Description"));
        assertEquals(new Storage(app.application).getToken(), last.get("Token"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("screen menu ")));
    }

    @Test
    public void logoutClearsTheSessionCartAndInstanceId() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789");
        Thread.sleep(200);
        String instanceId = FirebaseInstanceId.getInstance().getInstanceId();
        // A nonzero count lets the test show that logout sets hotOrderNum back to 0.
        Global.hotOrderNum = 2;

        // Navigate up is matched by App.view as the up button's content description.
        app.tap("Navigate up");
        assertTrue(app.screen(), app.screen().contains("確定要登出?"));
        app.tap("確定");

        assertEquals(LoginActivity.class, app.top().getClass());
        assertEquals("", new Storage(app.application).getToken());
        assertEquals("", new Storage(app.application).getAccount());
        assertEquals(0, Global.hotOrderNum);
        // settle() waits only for the main looper and AjaxCallback requests, so the sleeps give
        // the instance-ID change time to land.
        Thread.sleep(200);
        assertNotEquals(instanceId, FirebaseInstanceId.getInstance().getInstanceId());
    }
}
