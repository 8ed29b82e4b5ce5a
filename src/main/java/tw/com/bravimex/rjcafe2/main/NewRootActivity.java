/*
 * Base activity whose onCreate installs a crash handler through CrashHandler.instance before
 * subclasses continue setup. It also gives subclasses dp/pixel conversion helpers, device queries
 * that pass straight to Misc with this activity as the context, and an estimate of the physical
 * screen diagonal in inches.
 */
package tw.com.bravimex.rjcafe2.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import tw.com.bravimex.amwaysdk.CrashHandler;
import tw.com.bravimex.amwaysdk.Misc;

public class NewRootActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashHandler.instance(this);
    }

    /**
     * Multiplies by display density and adds 0.5 before truncating, so the result is rounded
     * rather than floored: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
     */
    protected int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    protected int px2dip(float pxValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    protected String getDeviceID() {
        return Misc.getDeviceID(this);
    }

    protected boolean haveInternet() {
        return Misc.haveInternet(this);
    }

    protected boolean isTablet() {
        return Misc.isTablet(this);
    }

    /**
     * Puts the longer pixel side in width, divides each side by a dpi value and returns the
     * hypotenuse: 1920x1080 at 480 dpi gives sqrt(4² + 2.25²) ≈ 4.59 inches.
     */
    protected double getScreenInch(Context cx) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width=0, height=0;
        if (dm.widthPixels > dm.heightPixels) {
            width = dm.widthPixels;
            height = dm.heightPixels;
        } else {
            height = dm.widthPixels;
            width = dm.heightPixels;
        }

        double x = Math.pow(width / dm.xdpi, 2);
        double y = Math.pow(height / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    protected void sendAppInfoRegistration(String Account) {
        Misc.sendAppInfoRegistration(this, Account);
    }
}
