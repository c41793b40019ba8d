/*
 * Robolectric tests of MainActivity as a whole: its three tabs and start page, the banners and the
 * ad-free flag, the ad throttle's stored time on page changes, and the rate and share menu items.
 * The preferences helper opens the "content_" file that both MyApp.isAdFree and AdRequestThrottle
 * read. Tests use it to set the flag or read the stored time.
 */
package com.jalnedor.codec.facebookdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;

import com.jalnedor.codec.facebookdownloader.Widget.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, its tabs and menu, and the ads and their limits. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("content_", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsThreeTabsWithTheBrowserLoadingTheStartPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The adapter's getPageTitle takes titles from string resources, in pages order.
        assertEquals("Browser", tabs.getTabAt(0).getText());
        assertEquals("Images", tabs.getTabAt(1).getText());
        assertEquals("Videos", tabs.getTabAt(2).getText());
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());

        // Selecting a tab moves the pager, because setupWithViewPager links the two in both
        // directions.
        tabs.getTabAt(2).select();
        assertEquals(2, ((CustomViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void bannersShowUnlessAdFreeAndAFailedLoadHidesThem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_brain_banner).getVisibility());
        // The ads stand-in has no network, so the list tab's banner load fails.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // commit writes synchronously, so the next activity reads the flag.
        preferences().edit().putBoolean("adFree", true).commit();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.app_brain_banner).getVisibility());
    }

    @Test
    public void pageChangeAsksTheThrottleForAnAdOncePerTwoMinutes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // In seconds, the unit of the stored value.
        long before = System.currentTimeMillis() / 1000;
        activity.showImagesTab();
        // "lastReq" holds the time, in seconds, from which the next ad is allowed: now plus 120,
        // with one second of slack for the clock moving on.
        long next = preferences().getLong("lastReq", 0);
        assertTrue(next >= before + 120 && next <= before + 121);

        activity.showVideosTab();
        // Within the interval, the throttle refuses and leaves the stored time as it was.
        assertEquals(next, preferences().getLong("lastReq", 0));
    }

    @Test
    public void menuRatesTheAppInTheMarketOrSaysItCannotAndSharesIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        // By default the market intent resolves and is started directly.
        assertEquals("market://details?id=com.jalnedor.codec.facebookdownloader",
                shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on, no activity handles the market URI, so the app falls back to
        // a toast.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());

        // Checking is turned off again so the share chooser is recorded as started.
        shadowOf(activity.getApplication()).checkActivities(false);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The started intent is a chooser; the ACTION_SEND it wraps sits in EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(activity.getString(R.string.shareApp), shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
