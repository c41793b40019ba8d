/*
 * Robolectric tests of smaller parts, one at a time. They cover PlayerActivity's handling of its
 * url extra, AdRequestThrottle's one-ad-per-interval rule, sample values of the two interpolators,
 * CustomViewPager's touch handling with paging off and on, and CustomVideoView's play and pause
 * callbacks.
 */
package com.jalnedor.codec.facebookdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.jalnedor.codec.facebookdownloader.Widget.CustomVideoView;
import com.jalnedor.codec.facebookdownloader.Widget.CustomViewPager;
import com.jalnedor.codec.facebookdownloader.animation.EaseOutInterpolator;
import com.jalnedor.codec.facebookdownloader.animation.SegmentedEaseInterpolator;
import com.jalnedor.codec.facebookdownloader.media.AdRequestThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

/** The player, the ad throttle's rule and the library pieces. */
@RunWith(RobolectricTestRunner.class)
public class PiecesTest {

    /**
     * The application context is enough for the throttle, the preferences and a bare video view.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void playerPlaysTheUrlExtra() {
        Intent intent = new Intent(context, PlayerActivity.class).putExtra("url", "https://video.example.com/v.mp4");
        // setup runs create, start and resume, so onCreate has already begun playback.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("https://video.example.com/v.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void throttleAllowsOneAdPerInterval() {
        AdRequestThrottle throttle = new AdRequestThrottle(context);
        // With nothing stored, the first call allows an ad and stores the next allowed time. The
        // second call, made straight after, is refused.
        assertTrue(throttle.shouldShowAd());
        assertFalse(throttle.shouldShowAd());
        // Moving the stored time one second into the past opens the interval again. This shows
        // that the stored value is the time the next ad becomes allowed.
        context.getSharedPreferences("content_", Context.MODE_PRIVATE).edit()
                .putLong("lastReq", System.currentTimeMillis() / 1000 - 1).commit();
        assertTrue(throttle.shouldShowAd());
    }

    @Test
    public void interpolatorsPassThroughTheValuesTheirCommentsGive() {
        EaseOutInterpolator easeOut = new EaseOutInterpolator();
        // Each pair is an input and its expected output, compared within 0.001.
        float[][] easeOutPoints = {{0, 0}, {0.1875f, 1}, {0.375f, 0}, {0.5f, -0.333f}, {0.8125f, 0.333f}, {1, 0}};
        for (float[] point : easeOutPoints) {
            assertEquals(point[1], easeOut.getInterpolation(point[0]), 0.001f);
        }
        SegmentedEaseInterpolator segmented = new SegmentedEaseInterpolator();
        float[][] segmentedPoints = {{0, 0}, {0.46667f, 1}, {0.6f, 0.956f}, {0.73333f, 1}, {1, 1}};
        for (float[] point : segmentedPoints) {
            assertEquals(point[1], segmented.getInterpolation(point[0]), 0.001f);
        }
    }

    @Test
    public void pagerPassesTouchesOnWhilePagingIsOff() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CustomViewPager pager = activity.findViewById(R.id.view_pager);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // With paging off, neither method consumes the down event, so it reaches child views such
        // as the web view.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setPagingEnabled(true);
        // Once paging is enabled, the pager handles the touch itself.
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void videoViewReportsPlayAndPause() {
        CustomVideoView video = new CustomVideoView(context);
        List<String> heard = new ArrayList<>();
        video.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                heard.add("play");
            }

            @Override
            public void onPause() {
                heard.add("pause");
            }
        });
        // start and pause each notify the listener in call order, even with no video source set.
        video.start();
        video.pause();
        assertEquals("[play, pause]", heard.toString());
    }
}
