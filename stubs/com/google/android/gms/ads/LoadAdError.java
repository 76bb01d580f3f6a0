// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK): the error a failed
// ad load reports. The ad stand-ins report every load with noFill(), since no ad is ever served.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The code the SDK uses for "the request succeeded but no ad was returned". */
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The error every load reports here: no ad inventory is ever available. */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show: ads are not served in this build.");
    }
}
