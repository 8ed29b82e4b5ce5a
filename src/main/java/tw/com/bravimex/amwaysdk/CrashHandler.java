package tw.com.bravimex.amwaysdk;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;  
	private static CrashHandler crashHandler; 
	static Context thisContext;
	@Override
	public void uncaughtException(Thread thread, Throwable ex) { 
		AQuery aq=new AQuery(thisContext);

		String url = "http://applog.example/api/AppExceptionLog.ashx";


		Map<String,Object> params = new HashMap<String, Object>();
		params.put("Message", 
		"packageName:"+thisContext.getPackageName()

		+"/ app version:"+Misc.getVersionName(thisContext)
		+"/ deviceID:"+Misc.getDeviceID(thisContext)
		+"/ android version:"+android.os.Build.VERSION.RELEASE
		+"/ android sdk:"+android.os.Build.VERSION.SDK_INT
		+"/ BRAND:"+android.os.Build.BRAND
		+"/ MODEL:"+android.os.Build.MODEL
		+	"/ error:"+getUncaughtException(ex));


		aq.ajax(url, params,String.class, new AjaxCallback<String>(){

			@Override

			public void callback(String url,String  result, AjaxStatus status) {
			}

		});
		defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
	}  

	static String getUncaughtException(Throwable e){
		StringWriter sw = new StringWriter();  
		PrintWriter pw = new PrintWriter(sw);  
		e.printStackTrace(pw);  
		pw.close();  
		return sw.toString();
	}

	CrashHandler(){  
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();  
		Thread.setDefaultUncaughtExceptionHandler(this);  
	}  

	public static CrashHandler instance(Context context)  
	{  	thisContext=context;
	if(crashHandler == null){  
		crashHandler = new CrashHandler();  
	}  
	return crashHandler;  
	}  
}
