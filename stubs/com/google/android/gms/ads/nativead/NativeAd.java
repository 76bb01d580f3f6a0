// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK): a loaded
// native ad. No native ad is ever loaded here, so no instance exists; the type is what the
// "loaded" callbacks and the populate call name.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
