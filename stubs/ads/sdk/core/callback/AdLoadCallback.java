// Stand-in for ads.sdk.core.callback.AdLoadCallback, a plain-name spelling of the Amazic ads library's
// interstitial callback (d.b.b.e.b_2 here). It adds nothing: b_2 declares the plain members
// onNextAction, onAdFailedToLoad, onInterstitialLoad and onInterstitialLoaded, and the ad calls
// that take a b_2 take this callback too.
package ads.sdk.core.callback;

import d.b.b.e.b_2;

public class AdLoadCallback extends b_2 {
}
