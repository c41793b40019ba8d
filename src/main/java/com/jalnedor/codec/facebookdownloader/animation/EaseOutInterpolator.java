/*
 * Maps animation progress to a damped wobble made of three quadratic pieces that meet at 0 at
 * inputs 0, 0.375, 0.625 and 1.
 */
package com.jalnedor.codec.facebookdownloader.animation;

import android.animation.TimeInterpolator;

public class EaseOutInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        // Segment 0
        if (input < 0.375f) {
            // Peaks at 1 when input is 0.1875.
            return -28.4444f * input * input + 10.66667f * input;
        }
        // Segment 1
        if (input < 0.625f) {
            return 21.33312f * input * input - 21.33312f * input + 4.99995f;
        }
        // Segment 2
        return -9.481481f * input * input + 15.40741f * input - 5.925926f;
    }
}
