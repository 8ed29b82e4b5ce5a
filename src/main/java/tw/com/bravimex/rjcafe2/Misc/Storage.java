/*
 * Wraps the app's private SharedPreferences file with a getter and setter for each key. Every
 * setter writes with commit, so the value is on disk before the setter returns. String getters
 * default to "", and both boolean flags default to true. logout resets the session keys, deletes
 * the Firebase instance id on a background thread, and clears DataUtil's shared order data. The
 * password is the one value held in a static field instead of the file.
 */
package tw.com.bravimex.rjcafe2.Misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import tw.com.bravimex.rjcafe2.main.DataUtil;

public class Storage {
    SharedPreferences sp;
    Context mContext;
    public Storage(Context c){
        // Every Storage instance opens the same file name, so all instances see the same values
        // whatever Context created them.
        sp = c.getSharedPreferences("tw.com.bravimex.rjcafe2",Context.MODE_PRIVATE);
        mContext = c;
    }

    /**
     * Reads true until something stores false, and logout sets it back to true.
     */
    public boolean IsFirstGetMessage(){
        return sp.getBoolean("IsFirstGetMessage",true);
    }

    public void setIsFirstGetMessage(boolean value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsFirstGetMessage", value);
        editor.commit();
    }

    public String getPin2(){
        return sp.getString("Pin2","");
    }


    public void setPin2(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Pin2", value);
        editor.commit();
    }

    public String getPin(){
        return sp.getString("Pin","");
    }

    public void setPin(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Pin", value);
        editor.commit();
    }

    public String getAccount(){
        return sp.getString("Account","");
    }

    public void setAccount(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Account", value);
        editor.commit();
    }

    // The password is kept in memory only, for IdConfirmActivity to resend; a copy stored earlier
    // is removed.
    private static String password = "";

    public String getPassword(){
        return password;
    }

    /**
     * The field is static, so every Storage instance returns the same password until the process
     * ends.
     */
    public void setPassword(String value){
        password = value;
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("Password");
        editor.commit();
    }

    /**
     * BaseActivity.onResume copies this value from the "tk" extra, and idverify sends it to the
     * server.
     */
    public String getTk(){
        return sp.getString("tk","");
    }

    public void setTk(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("tk", value);
        editor.commit();
    }

    public String getToken(){
        return sp.getString("token","");
    }
    public void setToken(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", value);
        editor.commit();
    }
    public String getName(){
        return sp.getString("name","");
    }
    public void setName(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", value);
        editor.commit();
    }

    public String getBravimexRole(){
        return sp.getString("BravimexRole","");
    }
    public void setBravimexRole(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BravimexRole", value);
        editor.commit();
    }

    public String getmPinTXT(){
        return sp.getString("mPinTXT","");
    }
    public void setmPinTXT(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("mPinTXT", value);
        editor.commit();
    }

    /**
     * Defaults to true, and logout restores true instead of removing the key.
     */
    public boolean get35Age(){
        return sp.getBoolean("35age",true);
    }
    public void set35Age(boolean value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("35age", value);
        editor.commit();
    }

    public String getMoneyJson(){
        return sp.getString("MoneyJson","");
    }
    public void setMoneyJson(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("MoneyJson", value);
        editor.commit();
    }

    public String getId(){
        return sp.getString("Id","");
    }
    public void setId(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Id", value);
        editor.commit();
    }

    /**
     * BaseActivity.onResume fills this from the "did" intent extra.
     */
    public String getDeviceId(){
        return sp.getString("DeviceId","");
    }
    public void setDeviceId(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("DeviceId", value);
        editor.commit();
    }

    public String getLongitude(){
        return sp.getString("Longitude","");
    }
    public void setLongitude(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Longitude", value);
        editor.commit();
    }

    public String getLatitude(){
        return sp.getString("Latitude","");
    }
    public void setLatitude(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Latitude", value);
        editor.commit();
    }

    /**
     * Resets the account, token, role, name, id and PIN keys and the two flags. DeviceId,
     * MoneyJson, Longitude, Latitude and the position keys keep their values.
     */
    public void logout(){
        setAccount("");
        setPassword("");
        setToken("");
        setTk("");
        setBravimexRole("");
        setName("");
        setId("");
        set35Age(true);
        setPin("");
        setPin2("");
        setmPinTXT("");
        setIsFirstGetMessage(true);
        // deleteInstanceId is a blocking call, so it runs on its own thread. If it fails, the
        // stack trace is printed and logout goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Clears the shared order lists and the Global order counters.
        DataUtil.getInstance(mContext).resetData();
    }

    public String getPositionVersion(){
        return sp.getString("positionVersion","");
    }

    public void setPositionVersion(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("positionVersion", value);
        editor.commit();
    }

    /**
     * Existing data is stored under this key spelling, so the key must stay exactly as written.
     */
    public String getPositionReadFrequncy(){
        return sp.getString("positionReadFrequncy","");
    }

    public void setPositionReadFrequncy(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("positionReadFrequncy", value);
        editor.commit();
    }

    public String getPositionLastUpdate(){
        return sp.getString("PositionLastUpdate","");
    }

    public void setPositionLastUpdate(String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PositionLastUpdate", value);
        editor.commit();
    }

    /**
     * The array is stored as its JSON text and parsed again in getPositionList.
     */
    public void setPositionList(JSONArray positionList) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PositionList", positionList.toString());
        editor.commit();
    }

    /**
     * A missing key parses "[]" and gives an empty array. A stored value that is not a valid JSON
     * array gives null, so callers must handle null.
     */
    public JSONArray getPositionList() {
        JSONArray positionList;

        try {
            positionList = new JSONArray(sp.getString("PositionList", "[]"));
        return positionList;
        }catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }
}
