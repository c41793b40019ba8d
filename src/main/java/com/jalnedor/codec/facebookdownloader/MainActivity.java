/*
 * Builds the three-tab main screen and sends menu actions to the tab in view. onCreate fills a
 * ViewPager from the fixed pages array, takes the tab labels from the parallel titles array, and
 * links a TabLayout to the pager. The public tab methods and the options menu both index that same
 * array, so positions 0, 1 and 2 must stay browser, images and videos. An interstitial ad is
 * loaded once and shown on a page change when the throttle allows it and the app is not ad-free.
 */
package com.jalnedor.codec.facebookdownloader;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalnedor.codec.facebookdownloader.Fragment.ImagesFragment;
import com.jalnedor.codec.facebookdownloader.Fragment.MainFragment;
import com.jalnedor.codec.facebookdownloader.Fragment.VideoFragment;
import com.jalnedor.codec.facebookdownloader.Widget.CustomViewPager;
import com.jalnedor.codec.facebookdownloader.listener.DataObserver;
import com.jalnedor.codec.facebookdownloader.media.AdRequestThrottle;
import com.jalnedor.codec.facebookdownloader.media.AppUtils;

/**
 * Shows the browser, the saved images and the saved videos as three tabs. Swiping is off so the
 * web page keeps its own gestures; the tabs switch pages.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These instances are created with the activity and handed out by the adapter's getItem.
     * onOptionsItemSelected reads the current tab from this array, so code relies on its order by
     * index.
     */
    private final Fragment[] pages = {new MainFragment(), new ImagesFragment(), new VideoFragment()};
    /**
     * Parallel to pages: titles[i] labels pages[i].
     */
    private final int[] titles = {R.string.browser, R.string.images, R.string.videos};
    private CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.view_pager);
        // A limit of two keeps all three pages alive, so switching tabs never destroys the
        // browser's page or the lists' views.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        viewPager.setPagingEnabled(false);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        AdRequestThrottle adRequestThrottle = new AdRequestThrottle(this);
        viewPager.setOnPageChange(pageIndex -> {
            // The throttle is asked first, so it records each allowed request even when the
            // ad-free flag then stops the ad. Swapping the two operands would change that.
            if (adRequestThrottle.shouldShowAd() && !MyApp.getInstance().isAdFree()) {
                interstitialAd.show();
            }
        });
    }

    /**
     * Index 1 is ImagesFragment in pages. Changing the tab here also fires the page-change
     * listener, so it can trigger an ad.
     */
    public void showImagesTab() {
        viewPager.setCurrentItem(1);
    }

    public void showVideosTab() {
        viewPager.setCurrentItem(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment current = pages[viewPager.getCurrentItem()];
        // Selection items act on the images or videos tab only.
        DataObserver observer = current instanceof DataObserver ? (DataObserver) current : null;
        // On the browser tab, observer is null. The selection items then do nothing but still
        // return true, which consumes the click.
        switch (item.getItemId()) {
            case R.id.action_select:
                if (observer != null) observer.setSelectionMode(true);
                return true;
            case R.id.action_select_all:
                if (observer != null) observer.selectAll();
                return true;
            case R.id.action_delete:
                if (observer != null) observer.deleteSelected();
                return true;
            case R.id.action_cancel:
                if (observer != null) {
                    // Ticks are cleared before selection mode ends, so no row is already checked
                    // when selection starts again.
                    observer.deselectAll();
                    observer.setSelectionMode(false);
                }
                return true;
            case R.id.action_rate:
                AppUtils.rateApp(this);
                return true;
            case R.id.action_share:
                AppUtils.shareApp(this);
                return true;
        }
        // Ids not listed here fall through to the framework's own handling.
        return super.onOptionsItemSelected(item);
    }
}
