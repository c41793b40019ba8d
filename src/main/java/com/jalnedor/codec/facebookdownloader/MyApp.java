/*
 * Application object that keeps process-wide state for the download flow. It holds a static
 * reference set in onCreate, the list of enqueued download ids, and one listener slot each for the
 * images and videos lists. It also reads the ad-free flag from the "content_" preferences file,
 * which MainActivity's ad check consults.
 */
package com.jalnedor.codec.facebookdownloader;

import android.app.Application;
import android.util.Log;

import com.jalnedor.codec.facebookdownloader.listener.ImageDownloadListener;
import com.jalnedor.codec.facebookdownloader.listener.VideoDownloadListener;

import java.util.ArrayList;

/**
 * Application object: holds the enqueued download ids and the list adapters that
 * DownloadStatusReceiver tells about finished downloads.
 */
public class MyApp extends Application {

    private static MyApp instance;

    private final ArrayList<Long> downloadIds = new ArrayList<>();
    private ImageDownloadListener imagesListener;
    private VideoDownloadListener videosListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs. Android calls Application.onCreate before
        // creating any activity, receiver or service, so those can rely on it.
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * A stored flag, false unless the "adFree" preference is set. Nothing in the app sets it.
     */
    public boolean isAdFree() {
        return getSharedPreferences("content_", MODE_PRIVATE).getBoolean("adFree", false);
    }

    /**
     * No analytics service is bundled, so events are only logged.
     */
    public void trackEvent(String category, String action, String label) {
        Log.i("trackEvent", category + " / " + action + " / " + label);
    }

    public ArrayList<Long> getDownloadIds() {
        // This is the live list, not a copy: callers add ids and read them through it directly.
        return downloadIds;
    }

    public void addDownloadListener(ImageDownloadListener listener) {
        // There is one slot per kind, so a later call replaces the earlier listener rather than
        // adding another.
        imagesListener = listener;
    }

    public void addDownloadListener(VideoDownloadListener listener) {
        videosListener = listener;
    }

    public ImageDownloadListener getImagesListener() {
        return imagesListener;
    }

    public VideoDownloadListener getVideosListener() {
        return videosListener;
    }
}
