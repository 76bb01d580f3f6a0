// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads SDK): the error an ad
// callback receives. Ads are not rebuilt here; the stand-ins build one to say that no ad came.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
