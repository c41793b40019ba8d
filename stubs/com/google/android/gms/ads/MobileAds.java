// Stand-in for the Google Mobile Ads SDK, which is not bundled: there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        // Nothing to start without an ad network.
    }
}
