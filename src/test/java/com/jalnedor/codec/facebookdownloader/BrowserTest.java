/*
 * Robolectric tests of the browser tab, driven through the shadow of the activity's web view.
 * setUp launches MainActivity and takes the MainFragment from the JavaScript interface registered
 * as "FBDownloader", so each test calls the same object the page scripts call. The tests cover the
 * start page and its settings, pull to refresh, which link URLs load in place, the back key, and
 * low-memory handling.
 */
package com.jalnedor.codec.facebookdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnedor.codec.facebookdownloader.Fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The browser tab. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * The start page the fragment loads at launch, and again after low memory.
     */
    private static final String START = "https://m.facebook.com";

    private MainFragment browser;
    private WebView webView;
    private ShadowWebView shadow;

    @Before
    public void setUp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.findViewById(R.id.web_view);
        shadow = shadowOf(webView);
        browser = (MainFragment) shadow.getJavascriptInterface("FBDownloader");
    }

    @Test
    public void startPageLoadsWithScriptsOnAndCacheFirst() {
        assertEquals(START, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
    }

    @Test
    public void pullToRefreshReloadsAndClearsTheSpinner() {
        // The web view's direct parent is the refresh layout, so this cast depends on the layout
        // keeping that nesting.
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) webView.getParent();
        swipeLayout.setRefreshing(true);
        browser.onRefresh();
        assertEquals(1, shadow.getReloadInvocations());
        assertFalse(swipeLayout.isRefreshing());
    }

    @Test
    public void linksLoadInPlaceExceptIntentsAndYouTube() {
        WebViewClient client = shadow.getWebViewClient();
        // shouldOverrideUrlLoading returns true for these URLs yet loads nothing, so the last
        // loaded URL stays the start page.
        String[] dropped = {"intent://scan/#Intent;scheme=zxing;end", "https://m.youtube.com/watch?v=1",
                "https://youtu.be/1"};
        for (String url : dropped) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            assertEquals(START, shadow.getLastLoadedUrl());
        }
        // Other URLs are also claimed (true), but they are loaded into the same web view, so
        // getLastLoadedUrl becomes the URL itself.
        for (String url : new String[] {"https://m.facebook.com/photos", "about:blank"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            assertEquals(url, shadow.getLastLoadedUrl());
        }
    }

    @Test
    public void backStepsThroughHistoryOnlyWhileThereIsSome() {
        // The key listener as View.dispatchKeyEvent calls it: Robolectric's WebView has no engine
        // to pass the key on.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history, the listener returns false and leaves the back key to the activity.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        shadow.setCanGoBack(true);
        // Once the shadow reports history, the key is consumed and goBack is called exactly once.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void lowMemoryClearsTheCacheAndStartsOver() {
        // The test navigates away first to show that onLowMemory reloads the start page rather
        // than the current one.
        webView.loadUrl("https://m.facebook.com/photos");
        browser.onLowMemory();
        assertTrue(shadow.wasClearCacheCalled());
        assertEquals(START, shadow.getLastLoadedUrl());
    }
}
