/*
 * Stores rating-prompt state in the data preferences file: a rated flag plus rate and inter_intro
 * counters, each read and written by its own getter and incrementer. The two static fields live
 * only for the process and are not saved.
 */
package com.pelveno.converter.maker.imagetopdf.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePrefs {
    public static int rateDialogCount;
    public static boolean isRatingShown;

    public static void markRated(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rated", true);
        editor.apply();

    }

    public static int getInterIntroCount(Context context) {
        int openCount;
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        openCount = prefs.getInt("inter_intro", 1);

        return openCount;
    }

    public static void incrementInterIntro(Context context) {

        int openCount;

        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Both readers default to 1, so the first increment stores 2.
        openCount = prefs.getInt("inter_intro", 1);
        editor.putInt("inter_intro", openCount + 1);
        editor.apply();

    }

    public static boolean isRated(Context context) {

        boolean rated;

        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        rated = prefs.getBoolean("rated", false);

        return rated;
    }

    public static int getRateCount(Context context) {
        int rateCount;
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Default 1 here but 0 in incrementRateCount, so the first increment stores 1 and this
        // returns 1 both before and after it.
        rateCount = prefs.getInt("rate", 1);

        return rateCount;
    }

    public static void incrementRateCount(Context context) {

        int rateCount;

        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        rateCount = prefs.getInt("rate", 0);
        editor.putInt("rate", rateCount + 1);
        editor.apply();

    }
}
