/*
 * Common base for the app's screens. It registers each activity in ActivityStackControlUtil, draws
 * the layout behind a transparent status bar and wires the toolbar's back or logout button. On
 * each resume it checks the session. Login data passed as intent extras is copied into Storage
 * when its Token differs from the stored one. If no token is stored, the user is sent to
 * LoginActivity, except on IdConfirmActivity and LoginActivity themselves. App-info registration
 * is sent once per process. Dialogs are dismissed in onPause.
 */
package tw.com.bravimex.rjcafe2.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.amwaysdk.Misc;
import tw.com.bravimex.rjcafe2.LoginActivity;
import tw.com.bravimex.rjcafe2.MainActivity;
import tw.com.bravimex.rjcafe2.Misc.ActivityStackControlUtil;
import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.R;

public class BaseActivity extends NewRootActivity {

    /**
     * Kept so that the anonymous click listeners can pass this activity as a Context.
     */
    private Context cx;

    /**
     * Built first in onCreate, because storage, aq, alert, ajax and goToActivity are all reached
     * through it.
     */
    protected RJBase rBase;
    public Toolbar toolbar;
    protected AQuery aq;
    /**
     * Dismissed in onPause if it has been set.
     */
    Dialog dialogLoading;
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rBase = new RJBase(this);
        aq = rBase.aq;
        cx = this;
        // An empty token means nobody is logged in, so the session is verified only when a token
        // is stored.
        if (!rBase.storage.getToken().equals("")) {
            idverify();
        }

        // Registering lets finishProgram and the other finish methods close this screen. onDestroy
        // removes it again.
        ActivityStackControlUtil.add(this);
        Window window = getWindow();
        // Transparent status bar with the layout drawn behind it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Inflates the layout here so the toolbar can be found and configured before the view is
     * attached. A layout without R.id.toolbar is left unchanged.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, null);
        configureToolbar(view);
        super.setContentView(view);
    }

    private void configureToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (null != toolbar) {
            if (useToolbar()) {
                toolbar.setNavigationIcon(R.drawable.btn_nav_back);
                // Compares the full class name, so only MainActivity itself gets the logout icon
                // and a subclass does not.
                if (getClass().getName().equals("tw.com.bravimex.rjcafe2.MainActivity")) {
                    toolbar.setNavigationIcon(R.drawable.btn_nav_logout);
                }
                setSupportActionBar(toolbar);
                // Enabling home-as-up makes the navigation icon deliver android.R.id.home to
                // onOptionsItemSelected.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("");
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // On MainActivity, the home button asks the user to confirm logout. On every other
                // screen it just finishes the screen.
                if (getClass().getName().equals("tw.com.bravimex.rjcafe2.MainActivity")) {
                    rBase.alert("", "確定要登出?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DataUtil.getInstance(cx).resetData();
                                    rBase.storage.logout();
                                    rBase.CloseAlert();
                                    // Finishes every registered activity, this one included,
                                    // before MainActivity is opened again.
                                    ActivityStackControlUtil.finishProgram();
                                    rBase.goToActivity(MainActivity.class);
                                }

                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    rBase.CloseAlert();
                                }
                            }, true
                    );

                } else {
                    this.finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared whenever a base screen leaves the foreground, and set again by the next
        // onResume.
        Global.isAppOpen = false;
        if (dialogLoading != null) dialogLoading.dismiss();
        if (dialog != null) dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }

    @Override
    protected void onResume() {
        Global.isAppOpen = true;
        super.onResume();
        // The version check runs only when haveInternet reports a connection.
        if (haveInternet()) {
            Misc.checkVersion(this);
        }
        Intent in = getIntent();
        Bundle bundle = in.getExtras();
        // An intent without extras only gets the logged-out redirect. The return then skips the
        // app-info registration below.
        if (bundle == null) {
            if (rBase.storage.getToken().equals("") && !getClass().getName().equals("tw.com.bravimex.rjcafe2.IdConfirmActivity") && !getClass().getName().equals("tw.com.bravimex.rjcafe2.LoginActivity")) {
                rBase.storage.logout();
                rBase.goToActivity(LoginActivity.class);
                ActivityStackControlUtil.finishMain();
            }
            return;
        }
        // A Token extra that differs from the stored token starts a new session. Order data is
        // cleared, each extra that is present is copied into Storage, and the push token is
        // renewed. A Token equal to the stored one changes nothing.
        if (bundle.containsKey("Token")) {
            if (!bundle.getString("Token").equals(rBase.storage.getToken())) {
                DataUtil.getInstance(this).resetData();
                if (bundle.containsKey("Token")) {
                    rBase.storage.setToken(bundle.getString("Token"));
                }
                if (bundle.containsKey("name")) {
                    rBase.storage.setName(bundle.getString("name"));
                }
                if (bundle.containsKey("Account")) {
                    rBase.storage.setAccount(bundle.getString("Account"));
                }
                if (bundle.containsKey("id")) {
                    rBase.storage.setId(bundle.getString("id"));
                }
                if (bundle.containsKey("tk")) {
                    rBase.storage.setTk(bundle.getString("tk"));
                }
                if (bundle.containsKey("did")) {
                    rBase.storage.setDeviceId(bundle.getString("did"));
                }
                this.checkPushToken();
            }

        } else {
            // Extras without a Token get the same redirect as the no-extras case, but then go on
            // to registration.
            if (rBase.storage.getToken().equals("") && !getClass().getName().equals("tw.com.bravimex.rjcafe2.IdConfirmActivity") && !getClass().getName().equals("tw.com.bravimex.rjcafe2.LoginActivity")) {
                rBase.storage.logout();
                rBase.goToActivity(LoginActivity.class);
                ActivityStackControlUtil.finishMain();
            }
        }

        // Global.isOpened is static and is not reset here, so registration is sent at most once
        // per process, and only once an account is stored.
        if (!Global.isOpened && !rBase.storage.getAccount().equals("")) {
            Global.isOpened = true;
            this.sendAppInfoRegistration(rBase.storage.getAccount());
        }
    }

    /**
     * Posts tk, Id, Account and DeviceID to the IDverify endpoint. The response is only logged
     * when Result is true. A null response or a JSON error does not change any state.
     */
    protected void idverify() {

        final Map<String, Object> params = new HashMap<String, Object>();

        params.put("tk", rBase.storage.getTk());
        params.put("Id", rBase.storage.getId());
        params.put("Account", rBase.storage.getAccount());
        params.put("DeviceID", rBase.storage.getDeviceId());

        rBase.ajax(rBase.mcardApiPath + getString(R.string.IDverify), params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    if (json != null && json.getBoolean("Result")) {

                        Log.d("miyaki", getClass().getName() + " idverify :" + json.toString());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes and then fetches the instance id on a background thread, because both calls block. A
     * new id is issued for the new session, and failures are only printed.
     */
    public void checkPushToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Subclasses return false to hide the toolbar.
     */
    protected boolean useToolbar() {
        return true;
    }

}
