// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): the request object
// handed to an ad load. It carries nothing, since no request is ever sent.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
