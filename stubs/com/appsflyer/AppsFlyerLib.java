// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer attribution SDK). Attribution is not rebuilt:
// init records the developer key and listener, start marks the SDK started, and nothing is ever
// sent or reported, so the conversion listener is never called.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    /** Starts the SDK for this app; as no attribution is tracked, it only records that. */
    public void start(Context context) {
        started = true;
    }
}
