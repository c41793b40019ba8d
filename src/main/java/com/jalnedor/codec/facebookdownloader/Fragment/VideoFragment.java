/*
 * Shows the saved videos in a two-column staggered grid backed by VideosAdapter, and swaps the
 * grid for an empty-state text whenever the adapter reports no items. A tap plays the stored path
 * in PlayerActivity and a long press shares it through a content URI from AppUtils.getVideoUri.
 * Selection commands that arrive through DataObserver are passed to the adapter, which exists only
 * after onCreateView. A banner ad is loaded unless the app is ad-free, and it is hidden if it
 * fails to load.
 */
package com.jalnedor.codec.facebookdownloader.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnedor.codec.facebookdownloader.DatabaseHelper;
import com.jalnedor.codec.facebookdownloader.MyApp;
import com.jalnedor.codec.facebookdownloader.PlayerActivity;
import com.jalnedor.codec.facebookdownloader.R;
import com.jalnedor.codec.facebookdownloader.adapter.VideosAdapter;
import com.jalnedor.codec.facebookdownloader.listener.DataObserver;
import com.jalnedor.codec.facebookdownloader.listener.ItemCountListener;
import com.jalnedor.codec.facebookdownloader.media.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class VideoFragment extends Fragment implements DataObserver, ItemCountListener {

    private VideosAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.video_fragment, container, false);
        recyclerView = myFragmentView.findViewById(R.id.images_recyclerView);
        emptyView = myFragmentView.findViewById(R.id.noDownloads);

        // Initializes the Mobile Ads SDK with the app id before the banner below makes its
        // request.
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        final AdView adView = myFragmentView.findViewById(R.id.adView);
        // Ad-free users get no ad request and the banner is removed; otherwise a failed load hides
        // it through the listener below.
        if (!MyApp.getInstance().isAdFree()) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                //Nothing
            }

            @Override
            public void onAdLoaded() {
                //Nothing
            }

            @Override
            public void onAdClosed() {
                //Nothing
            }

            @Override
            public void onAdLeftApplication() {
                //Nothing
            }
        });
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        adapter = new VideosAdapter(getActivity());

        adapter.setOnItemClickListener(video -> {
            // The stored path is passed as the "url" extra, the same key that
            // MainFragment.processVideo uses for a remote URL.
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("url", video.getPath());
            getActivity().startActivity(intent);
        });

        adapter.setOnItemLongClickListener(video -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getVideoUri(getActivity(), video.getPath()));
            // createChooser shows the app picker every time instead of using a default share
            // target.
            startActivity(Intent.createChooser(intent, "Share Video using"));
        });

        // Initial empty check. Later changes arrive through onItemCountChanged, which works only
        // once the listener below is set.
        if (adapter.getItemCount() < 1) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // Registered after the initial check and before the adapter is attached, so every count
        // change from here on updates the visibility.
        adapter.setItemCountListener(this);
        recyclerView.setAdapter(adapter);

        return myFragmentView;
    }

    @Override
    public void onItemCountChanged(int itemCount) {
        // Called by the adapter after its count changes; a count of 0 shows the empty text and
        // hides the grid, and any positive count does the reverse.
        if (itemCount > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening and closing a helper makes SQLiteOpenHelper run DatabaseHelper.onCreate when the
        // file is new, so both tables exist before onCreateView runs.
        DatabaseHelper db = new DatabaseHelper(getContext());
        db.getReadableDatabase();
        db.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setSelectionMode(boolean start) {
        adapter.setCheckBoxVisible(start);
    }

    @Override
    public void deselectAll() {
        adapter.deselectAll();
    }

    @Override
    public void deleteSelected() {
        adapter.deleteSelected();
    }

    @Override
    public void selectAll() {
        adapter.selectAll();
    }
}
