// Stand-in for the Google Mobile Ads SDK, which no registry here serves: AdRequest, an empty
// request passed to loadAd, and the no-fill error code every load answers with.
package com.google.android.gms.ads;

public class AdRequest {

    /** The ad server answered but had no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
