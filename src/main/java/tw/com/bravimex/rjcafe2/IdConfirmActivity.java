/*
 * Second login step for accounts whose first login returned an empty name: the user types the last
 * four characters of their ID number, and these are posted with the stored account, the stored
 * password and the device id to the GetUserInfo API. A valid reply writes the profile fields to
 * rBase.storage and clears the stored password. It then runs the push and app registration steps,
 * closes the activity stack and opens MainActivity. The screen uses the aq, toolbar and rBase
 * members of BaseActivity.
 */
package tw.com.bravimex.rjcafe2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.rjcafe2.Misc.ActivityStackControlUtil;
import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.main.BaseActivity;

public class IdConfirmActivity extends BaseActivity {

    private Context cx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_confirm);
        cx = this;
        // The toolbar title acts as the back control, and tapping it only finishes this screen.
        aq.id(R.id.toolbar_title).text("返回");
        toolbar.setNavigationIcon(R.drawable.btn_login_back);
        aq.id(R.id.toolbar_title).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdConfirmActivity.this.finish();
            }
        });
        // AQuery finds the handler by its name, so getUserInfo must stay public, keep this exact
        // name and take one View.
        aq.id(R.id.id_loginbtn).clicked(this,"getUserInfo");
        EditText idText = (EditText) findViewById(R.id.enterid_text);
        idText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    aq.id(R.id.last4_layout).background(R.drawable.bg_text_n);
                }else{
                    aq.id(R.id.last4_layout).background(R.drawable.bg_text_f);
                }
            }
        });
        aq.id(R.id.version_txt).text(Global.getVersion(cx));
    }

    public void getUserInfo(View view){
        // Only an empty field is rejected. The length and content of the entry are not checked
        // before sending.
        if(aq.id(R.id.enterid_text).getText().toString().equals("")){
            rBase.alert("請輸入身分證號後四碼");
            return;
        }
        rBase.openLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("Account", rBase.storage.getAccount());
        params.put("Id", aq.id(R.id.enterid_text).getText().toString());
        // The password comes from storage, where LoginActivity saved it before its request; that
        // branch did not clear it, so it is still available here.
        params.put("PWD", rBase.storage.getPassword());
        params.put("DeviceID", getDeviceID());

        rBase.ajax(rBase.mcardApiPath + getString(R.string.GetUserInfo), params,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        try {
                            // Loading is closed before parsing, so the dialog goes away even when
                            // a key is missing and the catch shows the error alert.
                            rBase.cancelLoading();
                            // Name, Token, BravimexRole, tk, Id, IsUnder35 and mPin2 are required.
                            // If any one is missing, getString or getBoolean throws, nothing is
                            // saved and the error alert appears.
                            String name = json.getString("Name");
                            String token = json.getString("Token");
                            String role = json.getString("BravimexRole");
                            String tk = json.getString("tk");
                            String id = json.getString("Id");
                            boolean age = json.getBoolean("IsUnder35");
                            String pin2 = json.getString("mPin2");
                            // mPin and mPinTXT are optional. When they are absent, null is stored
                            // so values from an earlier login do not remain.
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
                            rBase.storage.setBravimexRole(role);
                            rBase.storage.setToken(token);
                            rBase.storage.setName(name);
                            rBase.storage.setTk(tk);
                            rBase.storage.setId(id);
                            // The password is cleared once the token is saved, so it stays in
                            // storage only between the two login steps.
                            rBase.storage.setPassword("");
                            rBase.storage.set35Age(age);
                            rBase.storage.setPin2(pin2);
                            // Storage is fully written before these calls, so they see the new
                            // account data, and they run before the stack is finished and
                            // MainActivity opens.
                            sendAppInfoRegistration(rBase.storage.getAccount());
                            checkPushToken();
                            ActivityStackControlUtil.finishProgram();
                            rBase.goToActivity(MainActivity.class);
                            // The transition is overridden right after the activity starts, so the
                            // bottom-in and top-out animation replaces the default one.
                            overridePendingTransition(R.anim.bottom_in,R.anim.top_out);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rBase.alert("連線異常，請稍候再試！！");
                        }
                    }
                });
    }
}
