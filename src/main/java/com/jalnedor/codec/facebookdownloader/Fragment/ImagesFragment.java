/*
 * Shows the saved images in a two-column staggered grid backed by ImagesAdapter, and swaps the
 * grid for an empty-state text whenever the adapter reports zero items. A tap opens the image in
 * an app the user picks and a long press shares it, both through a content URI from
 * AppUtils.getImageUri. Selection commands that arrive through DataObserver are passed to the
 * adapter, which exists only after onCreateView has run. A banner ad is loaded unless the app is
 * ad-free.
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
import com.jalnedor.codec.facebookdownloader.R;
import com.jalnedor.codec.facebookdownloader.adapter.ImagesAdapter;
import com.jalnedor.codec.facebookdownloader.listener.DataObserver;
import com.jalnedor.codec.facebookdownloader.listener.ItemCountListener;
import com.jalnedor.codec.facebookdownloader.media.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ImagesFragment extends Fragment implements DataObserver, ItemCountListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ImagesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.images_fragment, container, false);

        recyclerView = myFragmentView.findViewById(R.id.images_recyclerView);
        emptyView = myFragmentView.findViewById(R.id.noDownloads);
        final AdView adView = myFragmentView.findViewById(R.id.adView);
        // Ad-free users get no ad request and the banner is removed from the layout; otherwise a
        // failed load also hides it, through the listener below.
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

        // Two columns scrolling vertically; items of different heights are packed without aligning
        // rows.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new ImagesAdapter(getActivity());

        adapter.setOnItemClickListener(image -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(AppUtils.getImageUri(getActivity(), image.getPath()), "image/*");
            // createChooser shows the app picker every time instead of going to a default viewer.
            startActivity(Intent.createChooser(intent, "Open image using"));
        });

        adapter.setOnItemLongClickListener(image -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getImageUri(getActivity(), image.getPath()));
            startActivity(Intent.createChooser(intent, "Share image using"));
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
        // Called by the adapter after its count changes; afterwards exactly one of the grid and
        // the empty text is visible, and a count of 0 shows the text.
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
        // Opening and closing a helper here makes SQLiteOpenHelper run DatabaseHelper.onCreate
        // when the file is new, so both tables exist before onCreateView runs.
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
