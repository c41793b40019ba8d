package com.jalnedor.codec.facebookdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.jalnedor.codec.facebookdownloader.Widget.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsWithTheBrowserLoadingTheStartPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Browser", tabs.getTabAt(0).getText());
        assertEquals("Images", tabs.getTabAt(1).getText());
        assertEquals("Videos", tabs.getTabAt(2).getText());
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());

        activity.showVideosTab();
        assertEquals(2, ((CustomViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
