/*
 * One-method callback kept in MyApp's single images listener slot.
 */
package com.jalnedor.codec.facebookdownloader.listener;

/**
 * Called by DownloadStatusReceiver once a downloaded image is saved.
 */
public interface ImageDownloadListener {
    void onDownloadComplete();
}
