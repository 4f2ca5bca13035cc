package com.caldatix.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, registered by BaseActivity from onCreate until onDestroy.
 */
public class ActivityManage {
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
