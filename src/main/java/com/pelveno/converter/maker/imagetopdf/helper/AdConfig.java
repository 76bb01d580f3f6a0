package com.pelveno.converter.maker.imagetopdf.helper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad settings shared by the screens: the on/off flags for the interstitials, which come from
 * Firebase Remote Config, and the ad-unit ids.
 */
public class AdConfig {
    /**
     * Remote flags "inter_intro" and "inter_file". MyApp sets them after a fetch that brought new
     * values and stores them in the "REMOTE" prefs. The screens read "REMOTE" and use these only
     * as the default when nothing has been stored yet.
     */
    public static boolean interIntroEnabled = true;
    public static boolean interFileEnabled = true;

    /**
     * Ad-unit ids from the server, filled by SplashScreen by the name of each entry. The lists
     * live as long as the process.
     */
    public static List<String> openSplashIds = new ArrayList<>();
    public static List<String> interAllIds = new ArrayList<>();
    public static List<String> nativeLanguageIds = new ArrayList<>();
    public static List<String> nativeIntroIds = new ArrayList<>();
    public static List<String> collapseBannerIds = new ArrayList<>();

    /**
     * Interstitial shown when a result file is first opened (the result screens and the file
     * lists).
     */
    public static String interstitialId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Fetches and activates the remote config. The listener gets a task whose result is true only
     * when new values were activated; it runs on the main thread at some later time.
     */
    public static void fetchConfig(OnCompleteListener<Boolean> listener) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(listener);
    }

    /**
     * The activated remote value of a boolean flag, false when the config has none.
     */
    public static boolean fetchFlag(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }
}
