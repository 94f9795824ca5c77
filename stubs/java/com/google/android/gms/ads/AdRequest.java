// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: a request that is never sent.
package com.google.android.gms.ads;

/**
 * Asks for an ad.
 */
public final class AdRequest {

    /**
     * Failed to load: no ad was there to fill the request.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
