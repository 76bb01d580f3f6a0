package com.pelveno.converter.maker.imagetopdf.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every persisted value here lives in the "data" preferences file.
 */
public class RatePrefs {
    /**
     * These fields are in memory only and reset when the process restarts.
     */
    public static int rateDialogCount;
    public static boolean isRatingShown;

    public static void markRated(Context context) {

        SharedPreferences prefs1 = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorAudio = prefs1.edit();
        editorAudio.putBoolean("rated", true);
        editorAudio.apply();

    }

    public static int getInterIntroCount(Context context) {
        int openCount;
        SharedPreferences prefs1 = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        openCount = prefs1.getInt("inter_intro", 1);

        return openCount;
    }

    /**
     * A missing key reads as 1, so the first call stores 2.
     */
    public static void incrementInterIntro(Context context) {

        int openCount;

        SharedPreferences prefs1 = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorAudio = prefs1.edit();
        openCount = prefs1.getInt("inter_intro", 1);
        editorAudio.putInt("inter_intro", openCount + 1);
        editorAudio.apply();

    }

    public static boolean isRated(Context context) {

        boolean openCount;

        SharedPreferences prefs1 = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        openCount = prefs1.getBoolean("rated", false);

        return openCount;
    }

    /**
     * Before any increment this returns 1. incrementRateCount reads a missing key as 0, so after
     * its first call the stored value is also 1.
     */
    public static int getRateCount(Context context) {
        int openCount;
        SharedPreferences prefs1 = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        openCount = prefs1.getInt("rate", 1);

        return openCount;
    }

    public static void incrementRateCount(Context context) {

        int openCount;

        SharedPreferences prefs1 = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorAudio = prefs1.edit();
        openCount = prefs1.getInt("rate", 0);
        editorAudio.putInt("rate", openCount + 1);
        editorAudio.apply();

    }
}
