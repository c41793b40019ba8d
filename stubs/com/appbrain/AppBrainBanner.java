// Stand-in for the AppBrain SDK's banner: an empty view, as no ad service is bundled.
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppBrainBanner extends FrameLayout {

    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
