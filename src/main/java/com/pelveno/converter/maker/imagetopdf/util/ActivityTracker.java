package com.pelveno.converter.maker.imagetopdf.util;

import android.app.Activity;
import android.util.Log;

/**
 * Logs which screen starts an export, so a failed export can be traced to its screen.
 */
public class ActivityTracker {

    public ActivityTracker(Activity activity) {
        Log.d("ActivityTracker", "export started from " + activity.getClass().getSimpleName());
    }
}
