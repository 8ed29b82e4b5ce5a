/*
 * Handles GCM push traffic for the app: each incoming message that carries a title becomes a
 * status-bar notification that opens MainActivity when tapped, and also opens OrderCommingActivity
 * with the order number while Global.isAppOpen is true. When GCM reports a registration id, the id
 * is posted to the server together with the token, account, id and device details read from
 * Storage. The notification and the popup run one after the other in onMessage; the registration
 * upload runs on its own in onRegistered.
 */
package tw.com.bravimex.rjcafe2;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.amwaysdk.Misc;
import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.Misc.Storage;

public class GCMIntentService extends GCMBaseIntentService{

	/**
	 * The constructor passes this value to GCMBaseIntentService as the sender id.
	 */
	public static final String SENDER_ID = "211971198843";
	Dialog dialog;

	public GCMIntentService(){
		super(SENDER_ID);
	}
	@Override
	protected void onError(Context context, String error) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		//取得系統狀態bar通知服務
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Context applicationContext = getApplicationContext();

		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		// A message without a title is dropped whole: it gets no notification and no order popup.
		if(title==null){
			return;
		}
		Intent clickIntent = new Intent(this,MainActivity.class);
		//ex:   GCMNotification:message is too long
		if(message!=null && message.length()>=20){
			message = message.subSequence(0, 20).toString();
		}

		// The request code comes from the current time, cast to int (its low 32 bits), so separate
		// messages rarely reuse a PendingIntent; FLAG_UPDATE_CURRENT refreshes one that matches.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				(int) System.currentTimeMillis(), clickIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext);

		Notification notification = builder.setAutoCancel(true) //當使用者點選開啟訊息後，自動移除通知訊息
				.setContentTitle(title) //通知主旨
				.setContentText(message) //通知內容
				.setTicker(message) //手機狀態匣會顯示的通知文字
				.setContentIntent(pendingIntent)
				.setColor(applicationContext.getResources().getColor(R.color.grey)) //設定該通知主題顏色
				.setSmallIcon(R.drawable.ic_launcher) //設定狀態列小圖示
				.setWhen(System.currentTimeMillis())
				.setVibrate(new long[]{0, 2000, 1000, 2000, 1000, 2000}) //設定通知震動效果, 0 為開始震動時間, 以下為震動延遲, 震動與延遲交互進行
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.build(); //建立通知

		// Every message is posted under the same id, so a new push replaces the previous
		// notification instead of adding another.
		final int id = 1;
		notificationManager.notify(id,notification); //送出通知
		// OrderNumber is null when the push has no such extra, and the popup then receives a null
		// "number".
		showOrderPopup(context,intent.getStringExtra("OrderNumber")); //alert訊息

	}

	private void showOrderPopup(final Context context, String OrderNumber) {

		// The popup is started only while the static Global.isAppOpen flag is true; otherwise the
		// notification is the only visible result.
		if (Global.isAppOpen) {
			Intent popup = new Intent(this, OrderCommingActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
			// context, not an Activity.
			popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popup.putExtra("number", OrderNumber);
			startActivity(popup);
		}
	}

	/**
	 * Returns true only when a process named exactly like this package has foreground importance;
	 * a null process list gives false.
	 */
	private boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The match uses startsWith, so process names such as "<package>:suffix" also count as
	 * running.
	 */
	public boolean appIsRunning(Context cx, String packageName) {
		ActivityManager activityManager = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses(); // 取得啟動中的應用程序列表
		if (appProcessList != null) {
			for (RunningAppProcessInfo rapi : appProcessList) {
				if (rapi.processName.startsWith(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("miyaki", getClass().getName()+ " 推播key :" + registrationId);
		Storage storage = new Storage(context);
		AQuery aq = new AQuery(context);
		Map<String, Object> params = new HashMap<>();

		params.put("Token", storage.getToken());
		params.put("AdaNumber", storage.getAccount());
		// The server receives DeviceType 2 for tablets and 1 for all other devices, as decided by
		// Misc.isTablet.
		if(Misc.isTablet(this)){
			params.put("DeviceType", 2);
		}else{
			params.put("DeviceType", 1);
		}
		params.put("RegistrationID", registrationId);
		params.put("DeviceID",Misc.getDeviceID(this));
		params.put("Type", 1);
		params.put("Last4",storage.getId());
		params.put("IsPlayStore", true);
		// The endpoint URL joins the base API string resource and the SetRegistrationID path
		// resource.
		String url = context.getString(R.string.rjApiUrl) + context.getString(R.string.SetRegistrationID);
		aq.ajax(url,params, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// The response is only logged. Nothing in the callback stores the registration id
				// or retries a failed upload.
				if(json!=null){
					Log.d("miyaki",getClass().getName() + ":" + json.toString());
				}
				if(json!=null && json.has("ErrorMsg")){
					try {
						String Msg = json.getString("ErrorMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

}
