/*
 * Static helpers that work with a caller's Context. They cover store-rating and share intents that
 * also send analytics events, a confirm dialog, checking and creating a Downloads/Facebook
 * Downloader folder, media-scanner requests and mapping a file path to a MediaStore content Uri.
 * The two Uri lookups query the external video or image table by path. When no row matches but the
 * file exists, they insert a row; otherwise they return null.
 */
package com.jalnedor.codec.facebookdownloader.media;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.jalnedor.codec.facebookdownloader.MyApp;
import com.jalnedor.codec.facebookdownloader.R;

import java.io.File;

public class AppUtils {

    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id="+context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
            // The event is tracked only after startActivity returns. When no app handles market:
            // links, the exception skips tracking and a toast is shown instead.
            MyApp.getInstance().trackEvent("About_Screen",
                    "Rate Application",
                    "");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    "Couldn't launch the market", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showConfirmDialog(Context ctx, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel, int messageRes) {

        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(ctx);

        confirmDialogBuilder.setTitle(messageRes);

        // The trash icon is fixed; only the title varies with messageRes.
        confirmDialogBuilder.setIcon(R.drawable.ic_trash_blue);

        confirmDialogBuilder.setPositiveButton(R.string.ok, ok);

        confirmDialogBuilder.setNegativeButton(R.string.cancel, cancel);

        confirmDialogBuilder.show();
    }

    public static void scanMediaFile(Context context,String filePath){
        // Uses the application context, so notifiers that stay connected until their scan
        // completes don't keep a shorter-lived context alive. The parent directory is scanned as
        // well as the file.
        new MediaScanNotifier(context.getApplicationContext(),new File(filePath).getParentFile());
        new MediaScanNotifier(context.getApplicationContext(),new File(filePath));
        // The same path is scanned twice more through the static helper; only the second call logs
        // completion.
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null,
                (path, uri) -> Log.i("TAG", "Finished scanning " + path));
    }

    public static boolean appFolderExists(){
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        // Same path that createAppFolder builds: the public Downloads directory plus "/Facebook
        // Downloader".
        File folder = new File(dir.getPath()+"/Facebook Downloader");
        return folder.exists();
    }

    public static boolean isNonEmpty(String str){
        // Null and "" give false; whitespace such as " " gives true.
        return str!=null && !str.equals("");
    }

    public static Uri getVideoUri(Context context, String filePath) {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Video.Media._ID },
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[] { filePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The projection holds only _ID, so this index is 0.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                Uri baseUri = Uri.parse("content://media/external/video/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                // not in the media store yet: insert it if the file exists
                if (cursor != null) {
                    cursor.close();
                }
                if (new File(filePath).exists()) {
                    ContentValues values = new ContentValues();
                    // Only the DATA path is set; insert returns the Uri of the new row.
                    values.put(MediaStore.Video.Media.DATA, filePath);

                    return context.getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    // Null only when no row matched and the file is absent on disk.
                    return null;
                }
            }
    }

    public static void createAppFolder(){
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        File folder = new File(dir.getPath()+"/Facebook Downloader");
        // Also creates missing parent directories; does nothing when the folder already exists.
        folder.mkdirs();
    }

    public static void shareApp(Context context){
        // The event is tracked before the chooser opens, whether or not the user goes on to share.
        MyApp.getInstance().trackEvent("About_Screen",
                "Share Application",
                "");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Facebook Downloader");
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareApp));
        sendIntent.putExtra(Intent.EXTRA_STREAM, "https://play.google.com/store/apps/details?id=com.jalnedor.codec.facebookdownloader");
        sendIntent.putExtra(Intent.EXTRA_TITLE, "Facebook Downloader");
        // The chooser lists apps that accept text/plain sends, under the title "Share link!".
        context.startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }

    public static boolean isHttpUrl(String link){
        return link.startsWith("http:") || link.startsWith("https:");
    }

    public static Uri getImageUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // not in the media store yet: insert it if the file exists
            if (cursor != null) {
                cursor.close();
            }
            if (new File(filePath).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);

                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

}
