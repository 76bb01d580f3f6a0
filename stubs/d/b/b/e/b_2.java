// Stand-in for the Amazic ads library's interstitial callback, obfuscated in package d.b.b.e
// under a name that collides with another class on case-insensitive file systems (hence b_2). The
// same callback is also named AdLoadCallback in three packages (sdk.ads.core.callback,
// ads.sdk.core.callback, ads.lib.admob.callback); those extend this class, which answers to both
// the obfuscated and the plain member names: a() calls onNextAction(), c(..) calls
// onAdFailedToLoad(..), e(..) calls onInterstitialLoad(..) and onInterstitialLoaded(..). A caller
// overrides whichever name it uses. Ads are not rebuilt: a load only ever reports c(..), a show
// only ever reports a().
package d.b.b.e;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class b_2 {

    /** Next action: the interstitial step is over (closed, not shown, or none), go on. */
    public void a() {
        onNextAction();
    }

    /** The interstitial load failed; here every load reports that no ad came. */
    public void c(LoadAdError loadAdError) {
        onAdFailedToLoad(loadAdError);
    }

    /** An interstitial was loaded. Never called here, as no ad is ever loaded. */
    public void e(InterstitialAd interstitialAd) {
        onInterstitialLoad(interstitialAd);
        onInterstitialLoaded(interstitialAd);
    }

    public void onNextAction() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onInterstitialLoad(InterstitialAd interstitialAd) {
    }

    public void onInterstitialLoaded(InterstitialAd interstitialAd) {
    }
}
