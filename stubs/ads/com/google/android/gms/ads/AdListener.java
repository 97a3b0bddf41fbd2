// Stand-in for the Google Mobile Ads SDK, which no registry here serves: AdListener, the ad event
// callbacks. Every method is empty, so callers override only the events they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
