package tw.com.bravimex.rjcafe2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.main.DataUtil;

/**
 * Runs the app under Robolectric the way Android and a user would: starts an activity, brings up
 * each activity the app starts and takes down each one it finishes, waits for the network, and
 * types into, taps and reads what shows.
 */
public class App {

    public final Application application = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    /** Intents the app sent to other apps (Am-Card, a browser, the installer). */
    public final List<Intent> elsewhere = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;

    /** A fresh install on a device of its own, in a fresh process. */
    public App() throws IOException {
        server = StandInServer.ensureRunning();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + UUID.randomUUID());
        Global.isOpened = false;
        Global.isAppOpen = false;
        Global.isOrderFail = false;
        Global.fromDetail = false;
        Global.storeName = "";
        DataUtil.getInstance(application).resetData();
    }

    /** Starts the app and logs in from the login screen, through the ID step where it asks. */
    public App login(String account, String password, String last4) {
        start().tap("取消").type("account_text", account).type("password_text", password).tap("登入");
        if (top() instanceof IdConfirmActivity) {
            type("enterid_text", last4).tap("確認");
        }
        return this;
    }

    /** Starts the launcher activity, as tapping the app's icon does. */
    public App start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(application, MainActivity.class));
    }

    public App start(Intent intent) {
        launch(intent);
        return settle();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if (resumed != null) {
            resumed.pause();
        }
        try {
            resumed = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(resumed);
    }

    /** Runs the main looper until the app has no request under way and nothing left to do. */
    public App settle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(application).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(application.getPackageName())) {
                    launch(next);
                } else {
                    elsewhere.add(next);
                }
                changed = true;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    if (controller == resumed) {
                        controller.pause();
                        resumed = null;
                    }
                    controller.stop().destroy();
                    stack.remove(controller);
                    changed = true;
                }
            }
            if (resumed == null && !stack.isEmpty()) {
                resumed = stack.get(stack.size() - 1).resume();
                changed = true;
            }
            boolean busy = AjaxCallback.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = changed || busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /** Draws a frame of each window, as the display would, which moves scrolls and animations on. */
    private void draw() {
        for (View root : roots()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The activity on top, the one the user sees. */
    public Activity top() {
        return resumed == null ? null : resumed.get();
    }

    public App type(String idName, String text) {
        ((EditText) top().findViewById(id(idName))).setText(text);
        return this;
    }

    /**
     * The view showing that text or content description, or with that id name, open dialogs first;
     * "A > B" is the B nearest to A, such as a button of A's row.
     */
    public View view(String label) {
        String[] path = label.split(" > ");
        View view = null;
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && view == null; i--) {
            view = find(roots.get(i), path[0], true);
        }
        for (int i = 1; i < path.length && view != null; i++) {
            View scope = view;
            for (view = null; view == null && scope != null; scope = scope.getParent() instanceof View ? (View) scope.getParent() : null) {
                view = find(scope, path[i], false);
            }
        }
        if (view == null) {
            throw new AssertionError("no view named " + label + " on\n" + screen());
        }
        return view;
    }

    public App tap(String label) {
        View view = view(label);
        if (!view.isShown()) {
            throw new AssertionError(label + " does not show on\n" + screen());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.isEnabled()) {
            view.performClick();
        }
        return settle();
    }

    /** Chooses the item showing that text in the spinner or list with that id name. */
    public App select(String idName, String text) {
        AdapterView<?> list = (AdapterView<?>) top().findViewById(id(idName));
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.setSelection(i);
            }
        }
        return settle();
    }

    /** Answers the app's last permission request with Allow. */
    public App allow() {
        shadowOf(application).grantPermissions(shadowOf(top()).getLastRequestedPermission().requestedPermissions);
        return settle();
    }

    /** A location fix from the device's GPS, five seconds after the last one (the app's interval). */
    public App locate(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return settle();
    }

    /** Posts a form to the server stand-in as another of its clients would, such as a store's counter. */
    public String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Hands an intent to GCMIntentService, as Google's push service does, and waits until it is handled. */
    public App push(Intent intent) throws InterruptedException {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        return settle();
    }

    /** Sets the units an account of the stand-in's data has left. */
    public App setPoints(String account, int points) {
        for (JsonElement member : server.data.getAsJsonArray("accounts")) {
            if (member.getAsJsonObject().get("Account").getAsString().equals(account)) {
                member.getAsJsonObject().addProperty("Points", points);
            }
        }
        return this;
    }

    /** Turns the device, so Android creates the activity on top again; settle() runs what follows. */
    public App rotate() {
        resumed.recreate();
        return this;
    }

    public App back() {
        top().onBackPressed();
        return settle();
    }

    /** The texts that show, the activity's first and then each open dialog's, and the notifications. */
    public String screen() {
        StringBuilder text = new StringBuilder("== " + (top() == null ? "(closed)" : top().getClass().getSimpleName()) + " ==\n");
        for (View root : roots()) {
            texts(root, text);
        }
        for (Notification notification : shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            text.append("(notification) ").append(notification.extras.getString(Notification.EXTRA_TITLE)).append(": ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return text.toString();
    }

    public String text(String label) {
        return ((TextView) view(label)).getText().toString();
    }

    public int id(String idName) {
        return application.getResources().getIdentifier(idName, "id", application.getPackageName());
    }

    /** The windows of the activity on top: its own and its open dialogs'. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == top()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The first view under view with that label; onScreen, only one that shows on the screen. */
    private View find(View view, String label, boolean onScreen) {
        if (onScreen && !view.isShown()) {
            return null;
        }
        if (((view instanceof TextView && label.equals(((TextView) view).getText().toString()))
                || label.equals(String.valueOf(view.getContentDescription()))
                || (view.getId() > 0 && view.getId() == id(label)))
                && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void texts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                text.append(textView.getText()).append('\n');
            } else if (textView.getHint() != null) {
                text.append('[').append(textView.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
