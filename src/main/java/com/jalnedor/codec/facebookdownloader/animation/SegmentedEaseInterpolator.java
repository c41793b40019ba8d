/*
 * Maps progress to a rise that reaches 1 at 0.46667, followed by two shallow dips that return to 1
 * at 0.73333 and at 1.
 */
package com.jalnedor.codec.facebookdownloader.animation;

import android.animation.TimeInterpolator;

public class SegmentedEaseInterpolator implements TimeInterpolator {
    private float easeFirst(float input){
        return 4.592f*input*input;
    }

    private float easeMiddle(float input){
        // Lowest point is about 0.956, at input 0.6.
        return 2.5f*input*input-3f*input+1.85556f;
    }

    private float easeLast(float input){
        // Lowest point is about 0.989, near input 0.866; returns 1 at input 1.
        return 0.625f*input*input-1.083f*input+1.458f;
    }

    @Override
    public float getInterpolation(float input) {
        if (input<0.46667f)
            return easeFirst(input);
        if (input<0.73333f)
            return easeMiddle(input);
        return easeLast(input);

    }
}
