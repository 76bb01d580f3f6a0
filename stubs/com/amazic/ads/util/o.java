// Stand-in for com.amazic.ads.util.o, the Amazic ads library's Application base class (obfuscated
// name). The app's Application extends it and answers its four settings. Ads are not rebuilt, so
// nothing here loads an ad with them: they are the hooks the app overrides.
package com.amazic.ads.util;

import android.app.Application;

import java.util.List;

public abstract class o extends Application {

    /** Whether this is a debug build of the ads setup (null: not set). */
    public abstract Boolean a();

    /** Whether app-open ads are shown when the app comes back to the foreground. */
    public abstract boolean b();

    /** Ids of test devices for ad requests (null: none). */
    public abstract List<String> c();

    /** The ad unit id of the app-open ad shown on resume. */
    public abstract String d();
}
