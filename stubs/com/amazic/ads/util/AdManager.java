// Stand-in for com.amazic.ads.util.AdManager, the plain-name spelling of the Amazic ads library's
// AdMob helper n. It is the one shared instance that n.p() also returns; the ad calls themselves
// (loadBanner, loadInterstitial, showInterstitial and their obfuscated names) are declared in n.
package com.amazic.ads.util;

public class AdManager extends n {
    private static AdManager instance;

    /**
     * Whether a screen's next action runs while the interstitial is still up (true) or once it is
     * closed (false). No interstitial is ever shown here, so the next action always runs at once.
     */
    private boolean openActivityAfterInterstitial = true;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setOpenActivityAfterInterstitial(boolean openActivityAfterInterstitial) {
        this.openActivityAfterInterstitial = openActivityAfterInterstitial;
    }
}
