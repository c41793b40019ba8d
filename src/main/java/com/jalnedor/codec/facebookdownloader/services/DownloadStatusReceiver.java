/*
 * Handles a DownloadManager broadcast by looking up the download whose id the intent carries. When
 * it finished successfully, the local file is recorded in the database: as an image for a jpg
 * extension or a video for mp4. An analytics event is sent and the matching screen listener is
 * notified. Other statuses and extensions only reach the log line.
 */
package com.jalnedor.codec.facebookdownloader.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.jalnedor.codec.facebookdownloader.MyApp;
import com.jalnedor.codec.facebookdownloader.DatabaseHelper;
import com.jalnedor.codec.facebookdownloader.model.Image;
import com.jalnedor.codec.facebookdownloader.model.Video;

import java.io.File;

public class DownloadStatusReceiver extends BroadcastReceiver {

    /**
     *  Find the file and save it to the database.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager manager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        DatabaseHelper db = new DatabaseHelper(context);

        Bundle extras = intent.getExtras();
        DownloadManager.Query q = new DownloadManager.Query();
        // getLong returns 0 when the extra is absent.
        q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
        Cursor c = manager.query(q);

        // An empty cursor, for example for a removed download, skips all work.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // process download
                String filePath = c.getString(c.getColumnIndex(
                        DownloadManager.COLUMN_LOCAL_URI));
                String realPath= Uri.parse(filePath).getPath();
                File file=new File(realPath);

                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                // Only an exact "jpg" or "mp4" is recorded, so .jpeg, .png or upper-case
                // extensions stay on disk without a database row.
                if(extension.equals("jpg")){
                    db.saveImage(new Image(0,file.getName(),file.getPath()));
                    MyApp.getInstance().trackEvent("DownloadImage",
                            "DoneDownload",
                            file.getName());
                    // The row is saved even when no screen listener is registered.
                    if(MyApp.getInstance().getImagesListener()!=null)
                        MyApp.getInstance().getImagesListener().onDownloadComplete();
                }
                else if(extension.equals("mp4")){
                    db.saveVideo(new Video(0,file.getName(),file.getPath()));
                    MyApp.getInstance().trackEvent("DownloadVideo",
                            "DoneDownload",
                            file.getName());
                    if(MyApp.getInstance().getVideosListener()!=null)
                        MyApp.getInstance().getVideosListener().onDownloadComplete();
                }

                Log.i("downloaded_pth",MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
            }
        }
        // Closed whether or not a row matched.
        c.close();
    }
}
