/*
 * Application start-up: creates the app's documents folder, prepares preferences and the ad and
 * analytics libraries, and asynchronously fetches remote flags that control interstitial ads.
 * applyRemoteConfig copies the inter_intro and inter_file flags into static AdConfig fields and
 * into the "REMOTE" preferences, which CombineLoadingScreen reads for inter_file.
 */
package com.pelveno.converter.maker.imagetopdf;

import android.content.Context;
import android.os.Environment;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.o;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.pelveno.converter.maker.imagetopdf.MyActivity.SplashScreen;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;

import java.io.File;
import java.util.List;

public class MyApp extends o {

    private void applyRemoteConfig(Task<Boolean> task) {
        // Only a successful fetch returning true updates the flags; otherwise both the statics and
        // the stored values stay as they were.
        if (task.isSuccessful() && task.getResult().booleanValue()) {
            AdConfig.interIntroEnabled = AdConfig.fetchFlag("inter_intro");
            getSharedPreferences("REMOTE", Context.MODE_PRIVATE).edit().putBoolean("inter_intro", AdConfig.interIntroEnabled).apply();
            AdConfig.interFileEnabled = AdConfig.fetchFlag("inter_file");
            getSharedPreferences("REMOTE", Context.MODE_PRIVATE).edit().putBoolean("inter_file", AdConfig.interFileEnabled).apply();
        }
    }

    @Override
    public Boolean a() {
        return null;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public List<String> c() {
        return null;
    }

    @Override
    public String d() {
        return getString(R.string.appopen_resume);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // mkdirs also creates any missing parent directories, so this folder is created even when
        // its parent is missing.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/PDF Converter/");
        if (!file.exists()) {
            file.mkdirs();
        }

        AppHelper.initPrefs(this);
        AppOpenManager.G().A(SplashScreen.class);

        FirebaseApp.initializeApp(getBaseContext());

        // The fetch is asynchronous and applyRemoteConfig runs when it completes, so a screen
        // opened earlier sees the older values.
        AdConfig.fetchConfig(task -> applyRemoteConfig(task));
        AppsFlyerLib.getInstance().init(getString(R.string.AF_DEV_KEY), null, this);
        AppsFlyerLib.getInstance().start(this);
    }
}
