/*
 * Feeds push intents to the app through App.push, in the form the messaging library delivers them.
 * It checks the notification posted, the OrderCommingActivity popup that shows the order number,
 * and the registration request that carries a new id to the server with the stored session.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.bravimex.rjcafe2.Misc.Storage;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds an order-ready push with a fixed order number; passing null leaves the title extra
     * null.
     */
    private static Intent message(String title) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title)
                .putExtra("message", "您的餐點已完成，請至櫃台取餐").putExtra("OrderNumber", "RJ20261217042");
    }

    /**
     * Robolectric's NotificationManager shadow keeps every notification the app posted.
     */
    private static List<Notification> notifications(App app) {
        return shadowOf((NotificationManager) app.application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void orderReadyPushNotifiesAndShowsTheNumberWhileTheAppIsOpen() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789");

        app.push(message("取餐通知"));

        // While the app is open, the push both notifies and opens the popup, and its 確定 returns to
        // MainActivity.
        assertEquals("取餐通知", notifications(app).get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(OrderCommingActivity.class, app.top().getClass());
        assertEquals("RJ20261217042", app.text("order_num"));
        assertEquals(MainActivity.class, app.tap("確定").top().getClass());
    }

    @Test
    public void aPushWithoutTitleIsDroppedAndAPopupWithoutNumberCloses() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789");

        // A push with no title posts nothing and opens nothing.
        app.push(message(null));
        assertTrue(notifications(app).isEmpty());
        assertEquals(MainActivity.class, app.top().getClass());

        // Started without an OrderNumber, the popup closes at once and leaves MainActivity on top.
        app.start(new Intent(app.application, OrderCommingActivity.class).putExtra("title", "取餐通知"));
        assertEquals(MainActivity.class, app.top().getClass());
    }

    @Test
    public void aPushWithoutMessageStillNotifiesAndShowsTheNumber() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789");

        Intent withoutMessage = message("取餐通知");
        // Without a message the push still notifies by title and still shows the order number.
        withoutMessage.removeExtra("message");
        app.push(withoutMessage);

        assertEquals("取餐通知", notifications(app).get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("RJ20261217042", app.text("order_num"));
    }

    @Test
    public void theRegistrationIdReachesTheServerWithTheSession() throws Exception {
        App app = new App();
        // The sleeps give the instance-id work time to run, and the id read after login must
        // differ from the one read before it.
        Thread.sleep(200);
        String instanceId = FirebaseInstanceId.getInstance().getInstanceId();
        app.login("7000001", "cafe01", "6789");
        Thread.sleep(200);
        assertNotEquals(instanceId, FirebaseInstanceId.getInstance().getInstanceId());

        // A REGISTRATION push with a new id must reach SetRegistrationID with the stored token,
        // account and last four digits.
        app.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));

        List<Map<String, String>> registered = app.server.received("/rjcafe/api/SetRegistrationID");
        Map<String, String> last = registered.get(registered.size() - 1);
        assertEquals("reg-42", last.get("RegistrationID"));
        assertEquals(new Storage(app.application).getToken(), last.get("Token"));
        assertEquals("7000001", last.get("AdaNumber"));
        assertEquals("6789", last.get("Last4"));
    }
}
