/*
 * Lets Picasso load thumbnails for Uris with the "video" scheme. The local path from the Uri goes
 * to ThumbnailUtils for a mini-kind frame, which is reported as loaded from disk.
 */
package com.jalnedor.codec.facebookdownloader.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailHandler extends RequestHandler {

    public static String videoScheme = "video";

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) {

        Bitmap bitmap= ThumbnailUtils.createVideoThumbnail(request.uri.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (videoScheme.equals(scheme));
    }
}
