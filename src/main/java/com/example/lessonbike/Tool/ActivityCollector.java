package com.example.lessonbike.Tool;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's activity registry: screens add themselves, and finishAll
 * closes every one still open (used on logout). It holds them weakly, so a closed screen is not
 * kept in memory.
 */
public class ActivityCollector {

    private static final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
