/*
 * Per-activity helper held by an activity rather than subclassed; its constructor must run first
 * because it fills every shared field: storage, the AQuery instance, API base URLs from string
 * resources, display size and the analytics instance. It also registers the activity with
 * ActivityStackControlUtil and makes the status bar transparent. Other methods build on that
 * state: navigation with transition animations, two dialog styles (AlertDialog-based defaultAlert
 * and the custom-layout alert that CloseAlert dismisses through the shared dialog field), a
 * reusable loading dialog, and an ajax wrapper that sends every JSON reply through HasError before
 * the caller's callback sees it.
 */
package tw.com.bravimex.rjcafe2.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.amwaysdk.Misc;
import tw.com.bravimex.rjcafe2.MainActivity;
import tw.com.bravimex.rjcafe2.Misc.ActivityStackControlUtil;
import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.Misc.Storage;
import tw.com.bravimex.rjcafe2.R;

public class RJBase{

    /**
     * Same object as activity, kept as a Context for dialog builders, resources and Misc calls.
     */
    Context cx;
    Activity activity;
    /**
     * dialog holds the latest custom alert, and CloseAlert plus the default button handlers
     * dismiss whatever it holds; dialogLoading is created once by openLoading and reused after
     * that.
     */
    Dialog dialog, dialogLoading;
    public Storage storage;
    protected AQuery aq;
    String thisClass;
    /**
     * Static, so each new RJBase replaces the instance that every other RJBase also uses.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Base URLs read from string resources in the constructor; endpoint paths are appended to
     * them, as bravimexTrack does with mcardApiPath.
     */
    public String pushApiPath;
    public String rjApiUrl;
    public String mcardApiPath;
    public String mlearningApiPath;

    public int displayWidth, displayHeight;
    public Toolbar toolbar;
    public static String amcardPackageName = "tw.com.bravimex.mcard2";

    public RJBase(Activity _activity) {
        activity = _activity;
        cx = activity;
        storage = new Storage(_activity);
        aq = new AQuery(_activity);
        // Runtime class name, so a subclass logs under its own name in ajax.
        thisClass = getClass().getName();

        pushApiPath = _activity.getString(R.string.pushApiUrl);
        rjApiUrl = _activity.getString(R.string.rjApiUrl);
        mcardApiPath = _activity.getString(R.string.mcardApiUrl);
        mlearningApiPath = _activity.getString(R.string.mlearningApiUrl);

        // Registering here lets finishProgram and finishOrderDetailActivity, called from HasError
        // and checkAmcardOpen, close this activity later.
        ActivityStackControlUtil.add(_activity);

        Window window = _activity.getWindow();

        // From Lollipop on, the window draws its own transparent status bar and the layout extends
        // under it; LAYOUT_STABLE keeps the insets fixed when system bars change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //陰影透空
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(_activity, android.R.color.transparent));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Raw pixel size of the default display, read once here, so it reflects the orientation at
        // construction time.
        displayWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(_activity);
    }

    /**
     * overridePendingTransition must come right after startActivity to apply the fade to this
     * transition.
     */
    public void goToActivity(Class<?> tclass) {
        Intent intent = new Intent();
        intent.setClass(cx, tclass);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void goToActivity(Class<?> tclass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(cx, tclass);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Same as goToActivity but with the "next" enter/leave animations instead of the fade.
     */
    public void goToActivityEnter(Class<?> tclass) {
        Intent intent = new Intent();
        intent.setClass(cx, tclass);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.animation_next_enter,
                R.anim.animation_next_leave);
    }

    public void goToActivityEnter(Class<?> tclass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(cx, tclass);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.animation_next_enter,
                R.anim.animation_next_leave);
    }

    /**
     * Finishes the activity and plays the "pre" animations for the closing transition, the reverse
     * of goToActivityEnter.
     */
    public void ActivityBack() {
        activity.finish();
        activity.overridePendingTransition(R.anim.animation_pre_enter, R.anim.animation_pre_leave);
    }

    /**
     * Precondition: alert must have run at least once, because dialog starts out null.
     */
    public void CloseAlert() {
        dialog.dismiss();
    }

    public void defaultAlert(String message) {
        defaultAlert("", message, null, null);
    }

    public void defaultAlert(String message, DialogInterface.OnClickListener positiveListener) {
        defaultAlert("", message, positiveListener, null);
    }

    /**
     * Builds a non-cancelable system dialog whose OK button cancels it by default; a non-null
     * positiveListener replaces that default, because the second setPositiveButton call overwrites
     * the first. The cancel button is added only when negativeListener is given, and the shorter
     * overloads pass an empty title.
     */
    public void defaultAlert(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cx);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        if (positiveListener != null) {
            builder.setPositiveButton("確定", positiveListener);
        }
        if (negativeListener != null) {
            builder.setNegativeButton("取消", negativeListener);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }


    public void alert(String message) {
        // Passes a single-space title, so the title view always gets text and falls into the blue
        // colour branch.
        alert(" ", message);
    }

    public void alert(String title, String message) {
        // Default OK handler dismisses the shared dialog field directly.
        OnClickListener onClick = new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        alert(title, message, onClick, null, false);
    }

    public void alert(String title, String message, OnClickListener OnOkClick) {
        alert(title, message, OnOkClick, null, false);
    }

    /**
     * 警告訊息
     */
    public void alert(String title, String message, OnClickListener OnOkClick, OnClickListener OnCancelClick) {
        alert(title, message, OnOkClick, OnCancelClick, false);
    }

    /**
     * 警告訊息
     */
    public void alert(String title, String message, OnClickListener OnOkClick, OnClickListener OnCancelClick, boolean isBackButton) {

        // A new alert is built only when none is showing; a call made while one is open is
        // dropped, so the first message stays on screen.
        if (dialog == null || !dialog.isShowing()) {

            dialog = new Dialog(cx, android.R.style.Theme_Dialog);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // A missing cancel handler selects dialog_alert2; otherwise dialog_alert is used, and
            // only it is searched for relativeLayoutCancel.
            if (OnCancelClick == null) {
                dialog.setContentView(R.layout.dialog_alert2);
            } else {
                dialog.setContentView(R.layout.dialog_alert);
            }
            TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
            textViewTitle.setText(title);
            // Title colour is picked by substring in this order: "付款成功" is green, "付款失敗" is red,
            // and "成功提醒您" skips the first branch and becomes left-aligned blue. title must not be
            // null because contains is called on it.
            if (title.contains("成功") && !title.contains("提醒您")) {
                textViewTitle.setTextColor(cx.getResources().getColor(R.color.alertTitleGreen));
            } else if (title.contains("失敗")) {
                textViewTitle.setTextColor(cx.getResources().getColor(R.color.alertTitleRed));
            } else if (title.contains("提醒您")) {
                textViewTitle.setGravity(Gravity.LEFT);
                textViewTitle.setTextColor(cx.getResources().getColor(R.color.alertTitleBlue));
            } else {
                textViewTitle.setTextColor(cx.getResources().getColor(R.color.alertTitleBlue));
            }

            TextView textViewMessage = (TextView) dialog
                    .findViewById(R.id.textViewMessage);
            textViewMessage.setText(message);

            RelativeLayout buttonConfirm = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutOK);

            // With no OK handler, the OK area falls back to CloseAlert.
            if (OnOkClick != null) {
                buttonConfirm.setOnClickListener(OnOkClick);
            } else {
                buttonConfirm.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        CloseAlert();
                    }
                });
            }

            if (OnCancelClick != null) {
                RelativeLayout cancelButton = (RelativeLayout) dialog
                        .findViewById(R.id.relativeLayoutCancel);

                if (OnCancelClick != null) {
                    cancelButton.setOnClickListener(OnCancelClick);
                } else {
                    cancelButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            CloseAlert();
                        }
                    });
                }
            }

            //設定dialog外面是否可以按關閉
            if (isBackButton) {
                // Only a true isBackButton lets the back key or an outside touch close the alert;
                // every overload in this class passes false.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
            } else {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }

            dialog.show();

        }
    }

    /**
     * OnCloseClick becomes the OK handler and the cancel button just closes the alert; since a
     * cancel handler is given, the two-button layout is used.
     */
    public void Confirm(String title, String message, OnClickListener OnCloseClick) {
        OnClickListener onClick = new OnClickListener() {
            public void onClick(View v) {
                CloseAlert();
            }
        };
        this.alert(title, message, OnCloseClick, onClick);
    }

    /**
     * 開啟Loading中
     *
     * @param cancelable 是否取消退出
     */
    public void openLoading(boolean cancelable) {
        // ProgressDialog.show both creates and displays the dialog, and the cancelable flags are
        // set only at creation: openLoading(false) followed later by openLoading(true) leaves it
        // non-cancelable.
        if (dialogLoading == null) {
            dialogLoading = ProgressDialog.show(cx, "", "載入中", true);
            dialogLoading.setCanceledOnTouchOutside(cancelable);
            dialogLoading.setCancelable(cancelable);
        }
        // Shows the dialog again when it already exists but was dismissed by cancelLoading.
        if (!dialogLoading.isShowing()) {
            dialogLoading.show();
        }
    }

    /**
     * 開啟Loading中
     */
    public void openLoading() {
        openLoading(true);
    }

    /**
     * Loading中，關閉
     */
    public void cancelLoading() {
        // dismiss keeps the object in dialogLoading, so the next openLoading reuses it instead of
        // making a new one.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /**
     * The reply is fetched as a String and parsed here, rather than by AQuery, so that HasError
     * can inspect every reply before callback gets it.
     */
    public void ajax(String url, Map<String, Object> params, AjaxCallback<JSONObject> callback) {
        AjaxCallback<String> stringCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                // After a successful callback this returns without cancelLoading(), so the
                // caller's callback must close the loading dialog. On an error reply, a failed
                // request (null result), a parse failure or a null callback, loading is closed here.
                try {
                    Log.i(thisClass, " ajaxlog " + url + "/" + result + "/" + String.valueOf(callback));
                    // A null result becomes a null JSONObject, which HasError turns into the
                    // connection-error alert.
                    JSONObject jsonResult = result == null ? null : new JSONObject(result);
                    if (!HasError(jsonResult, url)) {
                        if(callback != null) {
                            callback.callback(url, jsonResult, status);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alert("連線異常，請稍候再試！！");
                }
                cancelLoading();
            }
        };
        // setGZip is static, so this turns gzip off for every AjaxCallback, not just this request.
        AjaxCallback.setGZip(false);
        // versionName stays empty if the lookup fails, giving a header of the form
        // "mcard/(android,<release>)".
        String versionName = "";
        try {
            versionName = cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        stringCallback.header("User-Agent", "mcard/" + versionName + "(android," + Build.VERSION.RELEASE + ")");
        aq.ajax(url, params, String.class, stringCallback);
    }

    /**
     * Returns true when the reply must not reach the caller: a null reply shows a connection
     * alert, a reply without ErrorMsg returns false, and an ErrorMsg value is checked against the
     * cases in order, with the first match winning. For example "X003" lowercases to "x003" and
     * shows the timeout dialog. In the session cases the OK button clears storage, closes the
     * alert, finishes every stacked activity and starts MainActivity.
     */
    public boolean HasError(JSONObject result, String url) {
        if (result != null) {
            if (result.has("ErrorMsg")) {
                try {
                    Log.d("rjdebug", getClass().getName() + " 錯誤訊息測試 :" + result.getString("ErrorMsg"));
                    if (result.getString("ErrorMsg").equals("Relogin")) {
                        alert(" ", "登入逾時，請重新登入。", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                storage.logout();
                                CloseAlert();
                                ActivityStackControlUtil.finishProgram();
                                goToActivity(MainActivity.class);
                            }
                        });
                        return true;
                    }
                    else if(result.getString("ErrorMsg").toLowerCase().equals("x004") || result.getString("ErrorMsg").toLowerCase().equals("X004")) {
                        alert(" ", "您已在其他裝置登入", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                storage.logout();
                                CloseAlert();
                                ActivityStackControlUtil.finishProgram();
                                goToActivity(MainActivity.class);
                            }
                        });
                        return true;
                    }
                    else if (result.getString("ErrorMsg").toLowerCase().equals("x003")) {
                        alert(" ", "登入逾時，請重新登入。", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                storage.logout();
                                CloseAlert();
                                ActivityStackControlUtil.finishProgram();
                                goToActivity(MainActivity.class);
                            }
                        });
                        return true;
                    }
                    else if (result.getString("ErrorMsg").contains("憑證不存在"))
                    {
                        alert(" ", "憑證不存在，請重新登入。", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CloseAlert();
                                ActivityStackControlUtil.finishProgram();
                                storage.logout();
                                goToActivity(MainActivity.class);
                            }
                        });
                        return true;
                    }else if(result.getString("ErrorMsg").contains("訂餐失敗"))
                    {
                        // Order failures use the system-style defaultAlert with the server's own
                        // text; its OK handler sets Global.isOrderFail and closes the order detail
                        // activity.
                        defaultAlert(result.getString("ErrorMsg"),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Global.isOrderFail = true;
                                ActivityStackControlUtil.finishOrderDetailActivity();
                            }
                        });
                        return true;
                    }
                    else {
                            alert(result.getString("ErrorMsg"));
                            return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached when reading ErrorMsg throws, so a malformed error still keeps the
                // reply from the caller.
                return true;
            } else {

                return false;
            }
        } else {
            alert("連線異常，請稍後再試。");
            return true;
        }

    }

    /**
     * 取得圖片
     *
     * @param data   圖片的64位元字串
     * @return
     */
    public Bitmap getDecodeImage(String data) {
        // Returns null for null or empty input, or when the decoded bytes are not an image
        // BitmapFactory can read; Base64.decode throws IllegalArgumentException on malformed
        // Base64.
        Bitmap bitmap = null;
        byte[] decodeByte = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (data != null && !data.equals("")) {
            decodeByte = Base64.decode(data, Base64.DEFAULT);
            if (decodeByte != null) {
                bitmap = BitmapFactory.decodeByteArray(decodeByte, 0,
                        decodeByte.length);

            }
        }
        return bitmap;
    }

    public void openApp(String packageName) {
        // Passes the stored session values (tk, Account, id) and this device's ID to the target
        // app under these fixed keys.
        Bundle bundle = new Bundle();
        bundle.putString("tk", storage.getTk());
        bundle.putString("did", getDeviceID());
        bundle.putString("Account", storage.getAccount());
        bundle.putString("id", storage.getId());
        openApp(packageName, bundle);
    }

    public void openApp(String packageName, Bundle bundle) {
        // 判斷裝置上是否有安裝該App
        if (Misc.isAppInstalled(cx.getApplicationContext(), packageName)) {
            // Only when the versionName resource is "beta" or "alpha" is the bundle logged and
            // shown in a toast.
            if(cx.getString(R.string.versionName).equals("beta") || cx.getString(R.string.versionName).equals("alpha")) {
                Log.d("rjdebug", getClass().getName() + " bundle :" + bundle.toString());
                Toast.makeText(cx, bundle.toString(), Toast.LENGTH_LONG).show();
            }

            Misc.openPackage(cx.getApplicationContext(), packageName, bundle);
        } else {
            alert("請安裝安麗行動購物");
        }
    }

    public void gaScreenNameSend(String screenName) {
        // Does the same thing as firebaseScreenNameSend.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * name is the parameter key and id its value: gaEventSend("42", "item", "click") logs event
     * "click" with item="42".
     */
    public void gaEventSend(String id, String name, String event) {
        Bundle bundle = new Bundle();
        bundle.putString(name, id);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    //firebase
    public void firebaseScreenNameSend(String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * Flattens a JSON object string into string event parameters, so {"a":1,"b":"x"} logs a="1"
     * and b="x"; a key that fails is skipped, and text that is not valid JSON logs nothing.
     */
    public void firebaseEventSend(String eventName, String JSONorBundleString) {
        try {
            JSONObject JSON = new JSONObject(JSONorBundleString);
            Bundle bundle = new Bundle();
            for (Iterator<String> iterator = JSON.keys(); iterator.hasNext();) {
                String key = iterator.next();
                try {
                    bundle.putString(key, JSON.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The account argument is sent as the Token parameter; the callback only logs the result.
     */
    public void bravimexTrack(String account, String code, final String Description) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Token", account);
        params.put("Code", code);
        params.put("Description", Description);
        params.put("OSType", "Android");
        ajax(
                mcardApiPath + activity.getString(R.string.TrackingLog),
                params,
                new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        try {
                            Log.d("rjdebug", "bravimexTrack=" + object.toString() + Description);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }


    // 將bitmatrix轉換成bitmap
    public Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        // Set cells become opaque black and clear cells opaque white, stored row-major at
        // y*width+x, so in a 3-wide matrix cell (2,1) lands at index 5.
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = 0xFFFFFFFF;
                if (matrix.get(x, y)) {
                    color = 0xFF000000;
                }
                pixels[y * width + x] = color;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Context-based copies of NewRootActivity's helpers, because this class is not an activity
     * itself.
     */
    protected String getDeviceID() {
        return Misc.getDeviceID(cx);
    }

    protected boolean haveInternet() {
        return Misc.haveInternet(cx);
    }

    protected boolean isTablet() {
        return Misc.isTablet(cx);
    }

    /**
     * When the app is installed it is opened with the session bundle; otherwise the OK button
     * opens its Play Store listing and the cancel button finishes every stacked activity.
     */
    public void checkAmcardOpen() {
        if (Misc.isAppInstalled(cx.getApplicationContext(), amcardPackageName)) {
            openApp(amcardPackageName);
        } else {
            defaultAlert("您尚未安裝Am-Card", "請至Play商店下載", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=tw.com.bravimex.mcard2");
                    Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
                    cx.startActivity(localIntent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityStackControlUtil.finishProgram();
                }
            });
        }
    }
}
