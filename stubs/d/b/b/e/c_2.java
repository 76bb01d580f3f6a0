// Stand-in for the Amazic ads library's native-ad callback, obfuscated in package d.b.b.e under
// a name that collides with another class on case-insensitive file systems (hence c_2). The same
// callback is also named NativeAdListener in two packages (ads.lib.admob.callback,
// ads.sdk.nativeads.callback); those extend this class, which answers to both names: a() calls
// onAdFailedToLoad(), c(..) calls onNativeAdLoaded(..). Ads are not rebuilt: a native load only
// ever reports a().
package d.b.b.e;

import com.google.android.gms.ads.nativead.NativeAd;

public class c_2 {

    /** No native ad came. */
    public void a() {
        onAdFailedToLoad();
    }

    /** A native ad was loaded. Never called here, as no ad is ever loaded. */
    public void c(NativeAd nativeAd) {
        onNativeAdLoaded(nativeAd);
    }

    public void onAdFailedToLoad() {
    }

    public void onNativeAdLoaded(NativeAd nativeAd) {
    }
}
