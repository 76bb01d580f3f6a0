// Stand-in for com.amazic.ads.util.AppOpenManager, the Amazic ads library's app-open ad manager
// (obfuscated members G/A/D/z/C/J/O/P, plus the plain names some screens use). Ads are not
// rebuilt: no app-open ad is ever loaded or shown. It keeps the resume-ad switches the screens set
// (on/off as a whole, and off for single activities), and the splash app-open call goes on to the
// callback's next action on the main thread, as when no ad came.
package com.amazic.ads.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import d.b.b.e.a;

public class AppOpenManager {
    private static AppOpenManager instance;

    private final Set<Class<?>> disabledActivities = new HashSet<>();
    private boolean appResumeDisabled;

    private AppOpenManager() {
    }

    /** The shared instance (getInstance). */
    public static synchronized AppOpenManager G() {
        if (instance == null) {
            instance = new AppOpenManager();
        }
        return instance;
    }

    public static AppOpenManager getInstance() {
        return G();
    }

    /** No resume ad over this activity (disableAppResumeWithActivity). */
    public void A(Class<?> activityClass) {
        disabledActivities.add(activityClass);
    }

    /** Resume ads allowed over this activity again (enableAppResumeWithActivity). */
    public void D(Class<?> activityClass) {
        disabledActivities.remove(activityClass);
    }

    public void disableAppResumeWithActivity(Class<?> activityClass) {
        A(activityClass);
    }

    public void enableAppResumeWithActivity(Class<?> activityClass) {
        D(activityClass);
    }

    /** No resume ads anywhere (disableAppResume). */
    public void z() {
        appResumeDisabled = true;
    }

    /** Resume ads allowed again (enableAppResume). */
    public void C() {
        appResumeDisabled = false;
    }

    /** Whether resume ads are switched off as a whole. */
    public boolean J() {
        return appResumeDisabled;
    }

    /**
     * Loads the splash app-open ad from the ids in order and shows it, then runs the callback's
     * next action. No ad is ever loaded, so the next action runs once the load has failed, on the
     * main thread.
     */
    public void O(Activity activity, List<String> adUnitIds, boolean showOnLoad, a callback) {
        new Handler(Looper.getMainLooper()).post(callback::g);
    }

    /**
     * On the splash's resume: shows a splash ad that loaded while the app was in the background,
     * after the delay, then runs the callback. No splash ad is ever loaded, so there is nothing
     * to show, and the next action has already been given by O.
     */
    public void P(Activity activity, a callback, int delayMillis) {
    }
}
