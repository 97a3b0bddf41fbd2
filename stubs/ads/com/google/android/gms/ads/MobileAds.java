// Stand-in for the Google Mobile Ads SDK, which no registry here serves: MobileAds, the SDK's
// entry point. There is no ad network here, so starting it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
