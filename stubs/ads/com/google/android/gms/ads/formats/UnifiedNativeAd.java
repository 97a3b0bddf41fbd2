// Stand-in for the Google Mobile Ads SDK, which no registry here serves: UnifiedNativeAd, a loaded
// native ad, and the callback that would deliver one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
