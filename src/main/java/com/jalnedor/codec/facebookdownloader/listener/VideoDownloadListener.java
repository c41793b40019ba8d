/*
 * One-method callback kept in MyApp's single videos listener slot.
 */
package com.jalnedor.codec.facebookdownloader.listener;

/**
 * Called by DownloadStatusReceiver once a downloaded video is saved.
 */
public interface VideoDownloadListener {
    void onDownloadComplete();
}
