/*
 * Scans one file or directory through its own MediaScannerConnection. The constructor connects,
 * the connected callback requests a scan of the stored target, and the completion callback
 * disconnects, so each instance performs one scan.
 */
package com.jalnedor.codec.facebookdownloader.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private File target;

    public MediaScanNotifier(Context context,File file) {
        target=file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(target.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }

}
