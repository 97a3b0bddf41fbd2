// Stand-in for the Google Mobile Ads SDK, which no registry here serves: RewardedVideoAd, used
// here only as a field type.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
