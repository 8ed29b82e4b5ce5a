package tw.com.bravimex.rjcafe2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;

import java.io.IOException;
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
            shadowOf(Looper.getMainLooper()).idle();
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

    /** The activity on top, the one the user sees. */
    public Activity top() {
        return resumed == null ? null : resumed.get();
    }

    public App type(String idName, String text) {
        ((EditText) top().findViewById(id(idName))).setText(text);
        return this;
    }

    /** Taps the view showing that text or content description, or with that id name; open dialogs first. */
    public App tap(String label) {
        View view = null;
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && view == null; i--) {
            view = find(roots.get(i), label);
        }
        if (view == null) {
            throw new AssertionError("nothing to tap named " + label + " on\n" + screen());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return settle();
    }

    public App back() {
        top().onBackPressed();
        return settle();
    }

    /** The texts that show, the activity's first and then each open dialog's. */
    public String screen() {
        StringBuilder text = new StringBuilder("== " + (top() == null ? "(closed)" : top().getClass().getSimpleName()) + " ==\n");
        for (View root : roots()) {
            texts(root, text);
        }
        return text.toString();
    }

    public String text(String idName) {
        return ((TextView) top().findViewById(id(idName))).getText().toString();
    }

    public int id(String idName) {
        return application.getResources().getIdentifier(idName, "id", application.getPackageName());
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if ((view instanceof TextView && label.equals(((TextView) view).getText().toString()))
                || label.equals(String.valueOf(view.getContentDescription()))
                || (view.getId() > 0 && view.getId() == id(label))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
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
        if (view instanceof TextView) {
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
