/*
 * Base activity that installs the crash reporter on every create, refreshing the context it
 * reports from, and exposes Misc helpers bound to itself. It also offers density-based dp/px
 * conversion and a check for an enabled location provider.
 */
package tw.com.bravimex.amwaysdk;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

public class RootActivity  extends  Activity{ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CrashHandler.instance(this);
	}
	 
	 /**
	  * Adding 0.5 before truncating rounds to the nearest pixel for positive values; at density
	  * 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21.
	  */
	 protected int dip2px(float dpValue) { 
		 final float scale =getResources().getDisplayMetrics().density;
		 return (int) (dpValue * scale + 0.5f); 
    } 
		 protected int px2dip(float pxValue) {
		      final float scale = getResources().getDisplayMetrics().density;
		      return (int) (pxValue / scale + 0.5f);
		 }

	/**
	 * True when either GPS or network location is enabled, not only GPS.
	 */
	protected boolean isGPSOpen() {
		LocationManager locationManager               
				           = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		 
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return ( gps|| network);
	}
	
	protected  String getDeviceID(){
		return Misc.getDeviceID(this);
	}
	
	protected boolean haveInternet    
	(){     
	    return Misc.haveInternet(this);     
	}
	protected boolean isTablet()   {    
	    return Misc.isTablet(this);     
	}
	protected double getScreenInch(){ 
		return Misc.getScreenInch(this);
	}
	 
	protected void sendAppInfoRegistration(final String account){
		Misc.sendAppInfoRegistration(this, account);
	}
}
