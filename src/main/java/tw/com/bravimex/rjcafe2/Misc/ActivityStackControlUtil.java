/*
 * Keeps a static registry of live activities so that groups of them can be finished together from
 * anywhere. BaseActivity adds each activity in onCreate and removes it in onDestroy. Each finish
 * method walks the whole list and picks activities by exact class, so a subclass of a named class
 * is never matched.
 */
package tw.com.bravimex.rjcafe2.Misc;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import tw.com.bravimex.rjcafe2.MainActivity;
import tw.com.bravimex.rjcafe2.OrderCommingActivity;
import tw.com.bravimex.rjcafe2.OrderDetailActivity;

public class ActivityStackControlUtil {
    /**
     * Holds strong references. An entry stays here until remove is called, and calling finish does
     * not remove it.
     */
    private static List<Activity> activityList = new ArrayList<Activity>();

    public static void remove(Activity activity) {
        activityList.remove(activity);
    }

    public static void add(Activity activity) {
        activityList.add(activity);
    }

    public static void finishProgram() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public static void finishMain() {
        for (Activity activity : activityList) {
            if(activity.getClass().equals(MainActivity.class)){
                activity.finish();
            }
        }
    }
    public static void finishProgramWithoutMain() {
        for (Activity activity : activityList) {
            if(!activity.getClass().equals(MainActivity.class)){
                activity.finish();
            }
        }
    }

    public static void finishActivate() {
        for (Activity activity : activityList) {

        }
    }

    /**
     * Returns false for an empty list. Otherwise it returns true as soon as an entry's class is
     * exactly MainActivity.
     */
    public static boolean checkMain() {
        Boolean check = false;

        for (Activity activity : activityList) {

            if (activity.getClass().equals(MainActivity.class)) {

                check = true;
                break;
            }
            check = false;
        }
        return check;
    }
    public static void finishAlertActivity() {
        for (Activity activity : activityList) {
            if(activity.getClass().equals(OrderCommingActivity.class)){
                activity.finish();
            }
        }
    }
    public static void finishOrderDetailActivity() {
        for (Activity activity : activityList) {
            if(activity.getClass().equals(OrderDetailActivity.class)){
                activity.finish();
            }
        }
    }

}
