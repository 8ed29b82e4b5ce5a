/*
 * Reports uncaught exceptions to a remote log before the process dies. The first call to
 * instance() installs the handler as the thread default and keeps the previous default. Each call
 * also replaces the static context used to build the report, so the most recent caller's package
 * and device data are sent. On a crash the handler posts the report, blocks until the request
 * calls back, then hands the exception to the saved previous handler.
 */
package tw.com.bravimex.amwaysdk;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Handler that was the default before this one was installed; every crash ends by delegating
	 * to it.
	 */
	Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;  
	private static CrashHandler crashHandler; 
	/**
	 * Overwritten on every instance() call, even after the singleton exists, so the report uses
	 * the latest context passed in.
	 */
	static Context thisContext;
	@Override
	public void uncaughtException(Thread thread, Throwable ex) { 
		AQuery aq=new AQuery(thisContext);

		String url = "https://applog.example/api/AppExceptionLog.ashx";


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


		// The report is sent before the default handler ends the process: its callback runs on
		// AQuery's thread, as the crashed thread may be the main one, and is waited for here.
		final CountDownLatch reported = new CountDownLatch(1);
		aq.ajax(url, params,String.class, new AjaxCallback<String>(){

			@Override

			public void callback(String url,String  result, AjaxStatus status) {
				reported.countDown();
			}

		}.uiCallback(false));
		// An interrupt ends the wait early and the default handler still runs, so the crash is
		// never swallowed.
		try {
			reported.await();
		} catch (InterruptedException e) {
		}
		defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
	}  

	/**
	 * Renders the full stack trace, including "Caused by" sections, as it would print to a stream.
	 */
	static String getUncaughtException(Throwable e){
		StringWriter sw = new StringWriter();  
		PrintWriter pw = new PrintWriter(sw);  
		e.printStackTrace(pw);  
		pw.close();  
		return sw.toString();
	}

	/**
	 * Construction is what chains and installs the handler, so it must happen once; instance()
	 * guarantees that by caching the singleton.
	 */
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
