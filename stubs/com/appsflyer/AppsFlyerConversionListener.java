// Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer attribution SDK): the type of
// the listener passed to AppsFlyerLib.init. The app passes null, and no conversion data is ever
// reported, so it declares no callbacks.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
