package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request: ads are not rebuilt here, so a request carries nothing.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
