// Stand-in for the Google Mobile Ads SDK's banner view: an empty view. With no ad network here,
// every load fails with a network error.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Asks no ad size or unit ID first, unlike the SDK, which throws.
     */
    public void loadAd(AdRequest request) {
        // Reported later, as a real load is, so a listener set after this call hears of it.
        post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
