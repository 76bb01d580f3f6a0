/*
 * Static app-wide utilities: share and browser intents, a Wi-Fi or mobile connectivity check,
 * simple settings reads and writes, and status bar styling. The settings methods share one static
 * SharedPreferences handle that initPrefs must set before any of them runs. incrementFirstLaunch
 * opens its own preferences file instead.
 */
package com.pelveno.converter.maker.imagetopdf.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelveno.converter.maker.imagetopdf.R;

public class AppHelper {

    /**
     * Null until initPrefs runs; every getter and saver below dereferences it, so an earlier call
     * throws NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void shareApp(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The store link is built from this app's package name, so it follows whatever application
        // id is installed.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download application :https://play.google.com/store/apps/details?id="
                + context.getPackageName());
        context.startActivity(Intent.createChooser(shareIntent, "Share with"));
    }
    public static boolean isNetworkAvailable(Context context) {
        boolean wifiDataAvailable = false;
        boolean mobileDataAvailable = false;
        //watch out for permission
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true if any entry whose type name is WIFI or MOBILE (any case) reports
        // connected; entries of other types are ignored.
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected()) {
                    wifiDataAvailable = true;
                }
            }

            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInfo.isConnected()) {
                    mobileDataAvailable = true;
                }
            }
        }
        return wifiDataAvailable || mobileDataAvailable;
    }

    private static SharedPreferences.Editor getPrefsEditor() {
        return prefs.edit();
    }

    public static boolean getBooleanPref(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getIntPref(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
    /**
     * Reads the same key with the same default as getIntPref.
     */
    public static int getIntOrDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
    public static void incrementFirstLaunch(Context context) {

        int launchCount;

        // Counter in the dataAudio file under key first; its default of 0 means the first call
        // stores 1.
        SharedPreferences launchPrefs = context.getSharedPreferences("dataAudio",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = launchPrefs.edit();
        launchCount = launchPrefs.getInt("first",0);
        editor.putInt("first", launchCount + 1);
        editor.apply();

    }
    /**
     * Must run before the other settings methods; it binds the shared handle to the PDF
     * preferences file.
     */
    public static void initPrefs(Context context){
        prefs = context.getSharedPreferences("PDF", Context.MODE_PRIVATE);
    }

    public static void openPrivacyPolicy(Context context){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://firebasestorage.googleapis.com/v0/b/your-project-id" +
                ".appspot.com/o/Privacy-Policy.html?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
        context.startActivity(browserIntent);
    }
    public static void saveInt(String key, int value) {
        getPrefsEditor().putInt(key, value).apply();
    }
    /**
     * Writes exactly as saveInt does; apply stores asynchronously.
     */
    public static void saveIntValue(String key, int value) {
        getPrefsEditor().putInt(key, value).apply();
    }
    /**
     * Only runs on Lollipop or later. The system bar flag lets the window draw behind a
     * transparent status bar, so the gradient background shows there. Clearing the
     * light-status-bar bit keeps the status icons light.
     */
    public static void applyTransparentStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = activity.getWindow();
            if (w != null) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.bg_gradient_toolbar);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
                w.setBackgroundDrawable(drawable);
                //noinspection ConstantConditions,deprecation
                w.getDecorView().setSystemUiVisibility(w.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

}
