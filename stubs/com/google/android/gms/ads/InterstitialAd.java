// Stand-in for the Google Mobile Ads SDK's full-screen ad: with no ad network here it never loads,
// so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
