/*
 * Holds process-wide mutable state in static fields, such as open flags, order counters and a
 * store name. It also builds the version label from the package versionName, the modify suffix and
 * the packageType string resource.
 */
package tw.com.bravimex.rjcafe2.Misc;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import tw.com.bravimex.rjcafe2.R;

public class Global {
    public static ArrayList DetailList=new ArrayList();
    public static boolean isOrderFail=false;
    public static boolean fromDetail=false;
    /**
     * BaseActivity sets this to true in onResume and to false in onPause.
     */
    public static boolean isAppOpen=false;
    /**
     * Set once in BaseActivity.onResume so that app-info registration runs only once per process.
     */
    public static boolean isOpened=false;
    /**
     * DataUtil.resetData sets these three counters back to zero.
     */
    public static int hotOrderNum=0;
    public static int coldOrderNum=0;
    public static int cookieOrderNum=0;
    public static String storeName="";
    public static String modify=".0";
    /**
     * Example: versionName "2.1" with packageType "bravimexTest" gives "v2.1.0 beta". An unlisted
     * packageType, or package info that cannot be found, gives "".
     */
    public static String getVersion(Context c){
        String version="";
        try {
            String versionName = c.getPackageManager()
                    .getPackageInfo(c.getPackageName(), 0).versionName;
            if ( c.getString(R.string.packageType).equals("isobarTest")) {
                version = "v"+versionName+modify+" alpha";
            } else if (c.getString(R.string.packageType).equals("bravimexTest")) {
                version = "v"+versionName+modify+" beta";
            } else if (c.getString(R.string.packageType).equals("bravimexOfficial")) {
                version = "v"+versionName+modify;
            } else if (c.getString(R.string.packageType).equals("bravimexNet")) {
                version = "v"+versionName+modify+"bravimexNet";
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
