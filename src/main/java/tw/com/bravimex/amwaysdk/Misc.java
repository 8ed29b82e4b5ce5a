/*
 * Static helpers for a group of apps, plus a self-upgrade flow that runs through shared static
 * state. checkVersion asks the hub for the latest version and shows a dialog; Upgrade gets a
 * token, shows loadingDialog, and enqueues the APK download, storing downloadId and downloadFile.
 * DownloadCompleteReceiver matches the finished id, checks that the APK is signed like the running
 * app, starts the installer, and reports the installation with newVersion. Every server call first
 * builds a token through getDownloadToken from the server time and sends it prefixed with the
 * package name and an underscore.
 */
package tw.com.bravimex.amwaysdk;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Misc {
	/**
	 * Plain double division, so a zero total yields Infinity, or NaN when num is also zero,
	 * instead of throwing.
	 */
	public static double percent(int num,int total){
		return ((double)num)/((double)total);
	}
	/**
	 * Setting one minimum fraction digit also raises the percent format's maximum to one; for
	 * example, 1 of 3 gives 0.3333, formatted as "33.3%" in an English locale.
	 */
	public static String percentString(int num,int total){
		NumberFormat fmt= NumberFormat.getPercentInstance();
		fmt.setMinimumFractionDigits(1);
		return fmt.format(Misc.percent(num, total));
	}
	/**
	 * Equatorial radius in metres; gps2km scales by it before converting to kilometres.
	 */
	static double EARTH_RADIUS=6378137;
	/**
	 * Haversine distance: the local variables named long1 and long2 hold latitudes in radians, and
	 * b is the longitude difference. For example, points one degree of latitude apart give an
	 * angle of about 0.0174533 rad, times the radius 111319.4908 m (rounded to four decimals of a
	 * metre), divided by 1000, giving 111.3194908 km.
	 */
	public static double gps2km(double lat1,double lng1,double lat2,double lng2){  
		double  long1=lat1 * Math.PI / 180.0; 
		double  long2=lat2 * Math.PI / 180.0; 
	 			double  a=long1-long2;
	 			double b=(lng1 - lng2) * Math.PI / 180.0;  
	 			double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +Math.cos(long1) * Math.cos(long2) * Math.pow(Math.sin(b / 2), 2)));
	 			s = s * EARTH_RADIUS;
	 			s = Math.round(s * 10000) / 10000.0;
	 			s =s/1000;
	 			return s;  
	 	}

	public static boolean isTablet(Context context){
		 
		// For example, a 1920x1080 screen at 480 dpi on both axes measures sqrt(4² + 2.25²) ≈ 4.59
		// inches, so it is not treated as a tablet.
		return getScreenInch(context)>=7;
	 
	}
	public static String getVersionName(Context context,String packageName){ 
		  return getPackageInfo(context,packageName).versionName;
	}
	public static String getVersionName(Context context){
		return getVersionName(context,context.getPackageName());
	}
	/**
	 * A missing package yields null instead of an exception; isAppInstalled relies on that null.
	 */
	static public PackageInfo getPackageInfo(Context context,String packageName){
		
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
			
		} catch (PackageManager.NameNotFoundException e) {
			 
			return null;
		}
		
	}
	static public void openPackage(Context context,String packageName){
		Intent intent= context.getPackageManager().getLaunchIntentForPackage(packageName); 
		intent.addCategory(Intent.CATEGORY_LAUNCHER); 
		context.startActivity(intent);  
	}
	/**
	 * Unlike the two-argument form, this one adds CLEAR_TOP and the caller's extras to the launch
	 * intent.
	 */
	static public void openPackage(Context context,String packageName,Bundle extras){
		Intent intent= context.getPackageManager().getLaunchIntentForPackage(packageName); 
		intent.addCategory(Intent.CATEGORY_LAUNCHER); 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);
		context.startActivity(intent);  
	}
	static public boolean isAppInstalled(Context context,String packageName){
		return getPackageInfo(context,packageName)!=null;
	}
	static public String getDeviceID(Context ctx){
		
		 String m_szDevIDShort = Settings.Secure.getString(
		    		ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
		     return m_szDevIDShort;

	}
	/**
	 * True only when an active network exists and reports itself both connected and available.
	 */
	static public boolean haveInternet(Context ctx) {     
	    boolean result = false;     
	   ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
	   NetworkInfo info = connManager.getActiveNetworkInfo(); 
	    if (info == null || !info.isConnected()) {     
	        result = false;     
	    } else {     
	        if (!info.isAvailable()) {     
	            result = false;     
	        } else {     
	        	result = true;     
	        }     
	    }     
	        return result;     
	}
	 /**
	  * The longer pixel side always goes into int_width and is divided by xdpi, and the shorter by
	  * ydpi, whatever the orientation. The result is the diagonal in inches.
	  */
	 protected static double getScreenInch(Context ctx)  {
		  DisplayMetrics dm = new DisplayMetrics();
          ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
          int int_width, int_height;
          if (dm.widthPixels > dm.heightPixels) {
              int_width = dm.widthPixels;
              int_height = dm.heightPixels;
          } else {
              int_height = dm.widthPixels;
              int_width = dm.heightPixels;
          }
          return Math.sqrt(Math.pow(int_width / dm.xdpi, 2) + Math.pow(int_height / dm.ydpi, 2));
	  } 
	
	public static String downloadDirectory="Bravimex_Download";
	/**
	 * Id returned by DownloadManager.enqueue in Upgrade; the receiver ignores completions of any
	 * other download.
	 */
	static long downloadId;
	/**
	 * File name of the APK being downloaded (the token plus ".apk"), used by the receiver to find
	 * it in downloadDirectory.
	 */
	static String downloadFile;



	public static class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override 
		public void onReceive(final Context context, Intent intent) {
			// Broadcasts for every download reach this receiver, so only the id saved by Upgrade
			// is handled.
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			{

				long completeDownloadId =
						intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if(downloadId==completeDownloadId){ 
					// The dialog is dismissed before the signature check, so it closes even when
					// the APK is rejected and not installed.
					loadingDialog.dismiss();
					File apkFile=new File(Environment.getExternalStoragePublicDirectory(downloadDirectory).getAbsolutePath()+"/"+downloadFile);
					if(!isSameSignedPackage(context,apkFile)){
						return;
					}
					install(context,apkFile);
					
					// A fresh token is requested for the installation report; newVersion is the
					// value last parsed by checkVersion.
					getDownloadToken(context,isTablet(context), new AjaxCallback<String>(){

						@Override
						public void callback(String url,String token, AjaxStatus status) {

							 
								Map<String,Object> params = new HashMap<String, Object>();

								params.put("Token",context.getPackageName()+"_"+token); 
								params.put("AppCode", context.getPackageName());
								params.put("Version", newVersion);
								params.put("Type", 1);
								if(isTablet(context)){
									params.put("DeviceType", 2);
								}else{
									params.put("DeviceType", 1);
								}
								
								params.put("DeviceID",getDeviceID(context));

								 String apiSetAppInstallation=getMobileHubApiUrl(context)+"SetAppInstallation.ashx";
									AQuery aq=new AQuery(context);
 									aq.ajax(apiSetAppInstallation, params,String.class, new AjaxCallback<String>(){
									@Override
									public void callback(String url,  String string, AjaxStatus status) {
									}

								});
							 
						}
						
					}); 
					
						

				
				}
				  
			}
		}
	}
	
	/**
	 * Accepts the APK only when its package name equals the running app's and its set of
	 * signatures equals the installed one's. Comparing as sets ignores order and duplicates; an
	 * unreadable archive or a missing or empty signature array returns false.
	 */
	private static boolean isSameSignedPackage(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		PackageInfo installed;
		try {
			installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| installed == null || installed.signatures == null
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(archive.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
	}

	/**
	 * Created in Upgrade's token callback and dismissed by the receiver when the matching download
	 * completes.
	 */
	static ProgressDialog loadingDialog;

	 
	static double newVersion; 
	/**
	 * Reads the VersionType meta-data of the application manifest; this value picks the server in
	 * getMobileHubApiUrl and getPushCenterUrl.
	 */
	public static String getVersionType(Context context) {
	 		String versionType="";
			try {
				versionType =context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("VersionType");
			} catch (PackageManager.NameNotFoundException e) {
				 
				e.printStackTrace();
			}
			return versionType;
	}
	/**
	 * Set to true once a download is enqueued; while it is true, checkVersion shows no further
	 * update dialog.
	 */
	static Boolean isUpgradeing=false;
	public static void checkVersion(final Context context){
		String apiGetVersion=getMobileHubApiUrl(context)+"GetVersion.ashx";
		AQuery aq=new AQuery(context);
		final Map<String,Object> params = new HashMap<String, Object>();
		params.put("Type", 1);
		if(isTablet(context)){
			params.put("DeviceType", 2);
		}else{
			params.put("DeviceType", 1);
		}
		params.put("AppCode", context.getPackageName());

		


		aq.ajax(apiGetVersion, params,String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url,final String json, AjaxStatus status) {
				Log.i("tw.com.bravimex.amwaysdk.BaseUpgradeActivity",url+"/"+(params!=null?params.toString():"")+"/"+json);
				try {

					JSONObject obj=new JSONObject(json);
					newVersion=obj.getDouble("Version");

					final String updateUrl=obj.getString("Url");
					
					// The installed versionName must parse as a number, because it is compared
					// numerically with the server's Version.
					if(newVersion>Double.parseDouble(getVersionName(context))  
							&& !isUpgradeing){
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						 
						dialog.setTitle("版本更新");
						dialog.setMessage("有新版本請更新！");
						dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								Upgrade(context,updateUrl,context.getPackageName());
							}
						});

						// The dialog cannot be dismissed without pressing its button, which always
						// starts Upgrade.
						dialog.setCancelable(false);
						dialog.show();
						
					}
				} catch (JSONException e) {
					 
					e.printStackTrace();
				}
			}
		});

	}
	public static void getServerTime(Context context,final AjaxCallback<String> cb){
		String apiServerTime=getMobileHubApiUrl(context)+"GetServerDateTime.ashx";

		AQuery aq=new AQuery(context);
		aq.ajax(apiServerTime,null,String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url,  String string, AjaxStatus status) {
				// On any status other than 200, a JSON body with the device's local time in the
				// same pattern is built and passed on with a synthetic 200 status, so callers
				// always parse the same shape.
				if(status.getCode()==200){
					cb.callback(url, string, status);
				}else{
					String data="{\"ServerDateTime\":\""+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) +"\"}";
					AjaxStatus ajaxStatus;
					ajaxStatus=new AjaxStatus(200, "server error so use local time");
					cb.callback(url, data, ajaxStatus);
				}
			}
		});		
	}
	/**
	 * Produces a 48-character token and hands it to the callback with a null url and a null
	 * status. If the time JSON or its date cannot be parsed, the error is printed and the callback
	 * is never called.
	 */
	public static void getDownloadToken(final Context context,final boolean isTablet,final AjaxCallback<String> callback){


		UUID uuid = UUID.randomUUID();
		// 64 hex characters: the dash-free UUID repeated twice. The loop reads only indices below
		// 48 from it.
		final String rawStr=uuid.toString().replace("-",	"")+
				uuid.toString().replace("-",	"");
		getServerTime(context,new AjaxCallback<String>() {
			@Override
			public void callback(String url,  String serverTime, AjaxStatus status) {
				try {

					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


					JSONObject obj;

					obj = new JSONObject(serverTime);
					try {
						Date serverDateTime = format.parse(obj.getString("ServerDateTime"));
						SimpleDateFormat fmt=new SimpleDateFormat("yyyyMMddHHmmss");
						String serverDateTimeStr=fmt.format(serverDateTime);
						// Index table into the 14-digit server time string; twelve entries are
						// consumed in this order.
						Integer[] serverIndex={9,10,7,4,1,8,11,6,5,0,3,2};

						// Every third character carries device-type digits or shuffled server-time digits; the rest is random hex
						StringBuilder sb=new StringBuilder();
						for(int i=0,time=0;i<48;i++ ){
							// Positions 2, 5, 8, …, 41 (fourteen in all) are the special ones:
							// position 2 is always 1, position 5 is the device type (2 for a
							// tablet, otherwise 1), and positions 8 to 41 take the twelve
							// serverIndex digits. Every other position, including 44 and 47, keeps
							// the random character at the same index.
							if((i+1)%3==0 && i<42){
								if((i)<6){
									if(i==2){
										sb.append(1);
									}else{
										if(isTablet){
											sb.append(2);
										}else{
											sb.append(1);
										}

									}
								}else{
									sb.append(serverDateTimeStr.charAt(serverIndex[time++]))	;
								}
							}else{
								sb.append(rawStr.charAt(i));
							}
						} 
						callback.callback(null, sb.toString(),null);
					} catch (ParseException e) {
						 
						e.printStackTrace();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}});


	}
	static void Upgrade(final Context context,
			final String appUrl,final String appcode){
		

		// The match ignores case: URLs naming an APK or the upgrade endpoint are downloaded in the
		// app, and any other URL is opened with ACTION_VIEW.
		if(appUrl.toLowerCase().contains(".apk")
				|| appUrl.toLowerCase().contains("upgradeapp.ashx")
				 
				){
			getDownloadToken(context,isTablet(context), new AjaxCallback<String>(){

				

				@Override
					public void callback(String url, 
							String string, AjaxStatus status) {


						Log.i("Upgrade",appUrl+"?token="+appcode+"_"+string+"&DeviceID="+getDeviceID(context));



						  loadingDialog  				= ProgressDialog.show(
								context,
								"開始下載新版本",
								"請於下載完成後進行安裝");

						// Both the file name and the download URL carry the same token, so each
						// upgrade writes to a new file name.
						downloadFile=string+".apk";
						downloadId=downloadApp(context,appUrl+"?token="+
								appcode+"_"+string+"&DeviceID="+getDeviceID(context),downloadFile,appcode); 
						// Set only after the download has been enqueued, so the dialog could still
						// appear again while the token request is in flight.
						isUpgradeing=true;
					} 
			}); 

		}else{

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));  

			context.startActivity(intent);
		}
	}
	public static void sendAppInfoRegistration(final Context context,final String account){ 
		getDownloadToken(context,isTablet(context), new AjaxCallback<String>(){

			@Override
			public void callback(String url,  String string, AjaxStatus status) {
 
			String apiAppInfoRegistration=getMobileHubApiUrl(context)+"AppInfoRegistration.ashx";

			AQuery aq=new AQuery(context);
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("Account", account);
			params.put("Token", context.getPackageName()+"_"+string);
			params.put("AppCode", context.getPackageName());
			params.put("Version", Misc.getVersionName(context));
			params.put("Type", 1);
			if(isTablet(context)){
				params.put("DeviceType", 2);
			}else{
				params.put("DeviceType", 1);
			}

			params.put("DeviceID",Misc.getDeviceID(context)); 

			Log.i(apiAppInfoRegistration,params.toString());
			aq.ajax(apiAppInfoRegistration, params,String.class, new AjaxCallback<String>(){
				@Override
				public void callback(String url,  String string, AjaxStatus status) {
					Log.i(apiAppInfoRegistration,string);

				}

			});
		}
	}); 
	}
	public static void sendPushToken(final Context context,final String account,final  String token){
		sendPushToken(context,account,token,"");
	}
	 
	/**
	 * Id is added to the request only when it is not empty; the three-argument overload passes the
	 * empty string.
	 */
	public static void sendPushToken(final Context context,final String account,final  String token, final String id){
		getDownloadToken(context,isTablet(context), new AjaxCallback<String>(){

			@Override
			public void callback(String url,  String string, AjaxStatus status) {

 
		String apiSetRegistrationID=getPushCenterUrl(context)+"SetRegistrationID.ashx";


		AQuery aq=new AQuery(context);
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("Token", context.getPackageName()+"_"+string);
		params.put("AppCode", context.getPackageName());
		params.put("Account", account);
		if(isTablet(context)){
			params.put("DeviceType", 2);
		}else{
			params.put("DeviceType", 1);
		}
		 
		params.put("RegistrationID", token);
		params.put("DeviceID",Misc.getDeviceID(context));
		params.put("Type", 1);

		if(id.length()>0){
			params.put("Id", id);
		}

		Log.i(apiSetRegistrationID,params.toString());
		aq.ajax(apiSetRegistrationID, params,String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url,  String string, AjaxStatus status) {
				Log.i(apiSetRegistrationID,string);

			}

		});
			}
	}); 
	}
	public static void sendPushMessageRead(final Context context,final String account,final  int pushMessageNO){
		sendPushMessageRead(context,account,pushMessageNO,"");
	}
	 
	public static void sendPushMessageRead(final Context context,final String account,final  int pushMessageNO, final String id){
		getDownloadToken(context,isTablet(context), new AjaxCallback<String>(){

			@Override
			public void callback(String url,  String string, AjaxStatus status) {

				String apiSetPushMessageRead=getPushCenterUrl(context)+"SetPushMessageRead.ashx";
 

				AQuery aq=new AQuery(context);
				final Map<String, Object> thisParams = new HashMap<String, Object>();
				thisParams.put("Token", context.getPackageName()+"_"+string);
				thisParams.put("AppCode", context.getPackageName());
				thisParams.put("Account", account);
				if(isTablet(context)){
					thisParams.put("DeviceType", 2);
				}else{
					thisParams.put("DeviceType", 1);
				}

				thisParams.put("DeviceID",Misc.getDeviceID(context));
				thisParams.put("Type", 1);

				thisParams.put("PushMessageNO", pushMessageNO);

				// Unlike sendPushToken, Id is sent even when it is the empty string passed by the
				// three-argument overload.
				thisParams.put("Id", id);

 
				aq.ajax(apiSetPushMessageRead, thisParams,String.class, new AjaxCallback<String>(){
					@Override
					public void callback(String url,  String string, AjaxStatus status) {
						Log.i("amwaysdk sendPushMessageRead",url+"/"+(thisParams!=null?thisParams.toString():"")+"/"+string);

					}

				});
			}
		}); 
	}
	/**
	 * Each VersionType value, "alpha" or "beta", has its own base URL; any other value selects the
	 * default. Callers append an endpoint name directly, so each base URL ends with a slash.
	 */
	public static String getMobileHubApiUrl(Context context){
		switch (getVersionType(context)) {
		case "alpha":
			return "http://alpha-hub.example/api/";
		case "beta":
			return "https://qa-hub.example/mobilehub/api/";
		default:
			return "https://hub.example/api/";
		}

	}
	public static String getPushCenterUrl(Context context){
		switch (getVersionType(context)) {
		case "alpha":
			return "http://alpha-push.example/api/";
		case "beta":
			return "http://10.180.161.126/pushcenter/api/";
		default:
			return "https://push.example/appApi/pushcenter/api/";
		}
	}

	/**
	 * The returned id must be stored in downloadId, because DownloadCompleteReceiver matches
	 * completions against it. The file lands in the public external directory named by
	 * downloadDirectory.
	 */
	public static long downloadApp(Context context,String downurl,String filename, String title){
		Log.i("downloadApp",downurl+":"+filename+":");
		DownloadManager downloadManager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE); 
		DownloadManager.Request request=new DownloadManager.Request(Uri.parse(downurl));   
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);   
		request.setTitle(title);
		request.setDestinationInExternalPublicDir(downloadDirectory, filename);
		request.setMimeType("application/vnd.android.package-archive");


		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); 

		return downloadManager.enqueue(request);

	}

	/**
	 * NEW_TASK is set because the receiver calls this with a context that need not be an activity.
	 */
	public static void install(final Context context, File fsh) {

		Intent intent = new Intent(Intent.ACTION_VIEW);		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + fsh.getPath()),
				"application/vnd.android.package-archive");
		context.startActivity(intent); 
	}

	public static Bitmap zoomImg(Bitmap bm, float newWidth)  
	{  
		// 获得图片的宽高  
		int width = bm.getWidth();  
		// The scale comes only from the width and is applied to both axes, keeping the aspect
		// ratio; for example, 400x300 with newWidth 200 scales by 0.5 to 200x150.
		int height = bm.getHeight();  
		// 计算缩放比例  
		float scaleWidth = (newWidth) / width;  
		// 取得想要缩放的matrix参数  
		Matrix matrix = new Matrix();  
		matrix.postScale(scaleWidth, scaleWidth);  
		// 得到新的图片  
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
	} 

}
