/*
 * Login screen: on creation it checks location permissions and offers to open Am-Card when no
 * token is stored. The login button posts the typed account and password with a persistent device
 * id to the GetUserInfo API. The account and password are saved to storage before the request. A
 * reply with an empty Name sends the user to IdConfirmActivity, which reuses the saved account and
 * password. Any other valid reply saves the profile, clears the password and opens MainActivity.
 * Permission results come back through onRequestPermissionsResult, matched by
 * REQUEST_MULTI_PERMISSIONS.
 */
package tw.com.bravimex.rjcafe2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.rjcafe2.Misc.ActivityStackControlUtil;
import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.main.BaseActivity;

public class LoginActivity extends BaseActivity {

    private Context cx;
    /**
     * The request code sent with the permission request and checked again when the result arrives.
     */
    private int REQUEST_MULTI_PERMISSIONS = 101;
    /**
     * These flags turn true when a permission is found granted, either at check time or in the
     * result callback, and are never set back to false.
     */
    private boolean isAllowedFineLocation = false;
    private boolean isAllowedCoarse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        cx = this;
        aq.id(R.id.loginbtn).clicked(this, "getUserInfo");
        aq.id(R.id.version_txt).text(Global.getVersion(cx));

        EditText accountText = (EditText) findViewById(R.id.account_text);
        EditText pwText = (EditText) findViewById(R.id.password_text);
        accountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    aq.id(R.id.account_layout).background(R.drawable.bg_text_n);
                } else {
                    aq.id(R.id.account_layout).background(R.drawable.bg_text_f);
                }
            }
        });
        pwText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    aq.id(R.id.pw_layout).background(R.drawable.bg_text_n);
                } else {
                    aq.id(R.id.pw_layout).background(R.drawable.bg_text_f);
                }
            }
        });


        checkMultiPermission();
        // An empty stored token means no earlier successful login. The dialog's positive button
        // calls rBase.checkAmcardOpen, and the negative button only closes the dialog.
        if (rBase.storage.getToken().equals("")) {
            rBase.defaultAlert("請從Am-Card登入安麗行動點餐", "是否開啟Am-Card?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rBase.checkAmcardOpen();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
    }

    public void getUserInfo(View v) {
        // Without a connection the user gets an alert and no request is sent.
        if (!haveInternet()) {
            rBase.alert("請開啟網路");
            return;
        }

        rBase.openLoading();
        Map<String, Object> params = new HashMap<>();
        String account = aq.id(R.id.account_text).getText().toString();
        String pw = aq.id(R.id.password_text).getText().toString();
        // Account and password are saved before the reply arrives, so they stay in storage even
        // when the login fails or leads on to IdConfirmActivity.
        rBase.storage.setAccount(account);
        rBase.storage.setPassword(pw);

        params.put("Account", account);
        params.put("PWD", pw);
        // A device id is created only when none is stored; every later login sends the same saved
        // value.
        if (rBase.storage.getDeviceId().equals("")) {
            rBase.storage.setDeviceId(getDeviceID());
        }
        params.put("DeviceID", rBase.storage.getDeviceId());

        rBase.ajax(rBase.mcardApiPath + getString(R.string.GetUserInfo), params,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // A missing required key throws, closes loading and shows the alert. mPin2
                        // is read before the branch, so its absence fails both paths, including
                        // the IdConfirmActivity path.
                        try {
                            String name = json.getString("Name");
                            String token = json.getString("Token");
                            String role = json.getString("BravimexRole");
                            String id = json.getString("Id");
                            String tk = json.getString("tk");
                            boolean age = json.getBoolean("IsUnder35");
                            if(json.has("mPin")) {
                                String pin = json.getString("mPin");
                                rBase.storage.setPin(pin);
                            }else{
                                rBase.storage.setPin(null);
                            }
                            if(json.has("mPinTXT")) {
                                String pinTXT = json.getString("mPinTXT");
                                rBase.storage.setmPinTXT(pinTXT);
                            }else{
                                rBase.storage.setmPinTXT(null);
                            }
                            String pin2 = json.getString("mPin2");
                            // An empty Name leads to ID confirmation. No profile fields are saved
                            // and the password is kept for IdConfirmActivity to send.
                            if(name.equals("")){
                                rBase.goToActivity(IdConfirmActivity.class);

                            }else {
                                rBase.storage.setBravimexRole(role);
                                rBase.storage.setTk(tk);
                                rBase.storage.setToken(token);
                                rBase.storage.setName(name);
                                rBase.storage.setId(id);
                                rBase.storage.setPassword("");
                                rBase.storage.set35Age(age);
                                rBase.storage.setPin2(pin2);
                                sendAppInfoRegistration(rBase.storage.getAccount());
                                checkPushToken();
                                ActivityStackControlUtil.finishProgram();
                                rBase.goToActivity(MainActivity.class);
                                overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                            }
                            // Loading is closed after either branch has started its next activity.
                            rBase.cancelLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rBase.cancelLoading();
                            rBase.alert("連線異常，請稍候再試！！");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Each permission is checked on its own, but when either one is missing both are requested
     * together. For example, with fine location denied and coarse location granted, both are still
     * asked for.
     */
    public void checkMultiPermission(){
        int fineLocationResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> mPermissionList = new ArrayList<>();
        if(fineLocationResult == PackageManager.PERMISSION_GRANTED){
            isAllowedFineLocation = true;
        }else{
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(coarseResult == PackageManager.PERMISSION_GRANTED){
            isAllowedCoarse = true;
        }else{
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(!mPermissionList.isEmpty()){//未授予的权限为空，表示都授予了
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_MULTI_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request gives empty result arrays and is ignored. Otherwise results are
        // matched to permissions by index, and every denied permission shows its own toast, so
        // denying both shows two.
        if(requestCode == REQUEST_MULTI_PERMISSIONS && grantResults.length > 0){
            for (int z = 0; z < permissions.length; z++) {
                if(permissions[z].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                    if(grantResults[z] == PackageManager.PERMISSION_GRANTED){
                        isAllowedFineLocation = true;
                    }else{
                        Toast.makeText(this,"請允許定位權限",Toast.LENGTH_SHORT).show();
                    }
                }else if(permissions[z].equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                    if(grantResults[z] == PackageManager.PERMISSION_GRANTED){
                        isAllowedCoarse = true;
                    }else{
                        Toast.makeText(this,"請允許定位權限",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
