// Stand-in for ads.sdk.nativeads.callback.NativeAdListener, a plain-name spelling of the Amazic ads library's
// native-ad callback (d.b.b.e.c_2 here). It adds nothing: c_2 declares the plain members
// onAdFailedToLoad() and onNativeAdLoaded(NativeAd), and the native-ad calls that take a c_2 take
// this listener too.
package ads.sdk.nativeads.callback;

import d.b.b.e.c_2;

public class NativeAdListener extends c_2 {
}
