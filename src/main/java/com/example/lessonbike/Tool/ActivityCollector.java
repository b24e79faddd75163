package com.example.lessonbike.Tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity registry: screens add themselves, and finishAll
 * closes every one still open (used on logout).
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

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
