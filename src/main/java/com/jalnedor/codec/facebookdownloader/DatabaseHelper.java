/*
 * Stores records of downloaded images and videos in a local SQLite database, with one table per
 * kind and the same id, name and path columns in each. The framework calls onCreate when the
 * database file is first made and onUpgrade when the version rises; both create whichever table is
 * missing. The get methods return every row newest first, the save methods insert or overwrite a
 * row, and the delete methods remove one row by id, each opening the database through the helper
 * on demand.
 */
package com.jalnedor.codec.facebookdownloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnedor.codec.facebookdownloader.media.AppUtils;
import com.jalnedor.codec.facebookdownloader.model.Image;
import com.jalnedor.codec.facebookdownloader.model.Video;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The database file is named DBName at schema version 1; raising the number makes the
        // framework call onUpgrade on the next open.
        super(context, "DBName", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The "if not exists" clause lets onUpgrade run this method on a database that already has
        // the tables. Path is NOT NULL, so a row is stored only when it has a path.
        String CREATE_IMAGES_TABLE = "create table if not exists Images ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "name text," + "path text not null);";
        db.execSQL(CREATE_IMAGES_TABLE);

        String CREATE_VIDEOS_TABLE = "create table if not exists Videos ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "name text," + "path text not null);";
        db.execSQL(CREATE_VIDEOS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Create any missing tables. Existing ones keep their rows.
        onCreate(db);
    }

    /**
     * Get all images in db
     */
    public ArrayList<Image> getImages() {
        // Rows are ordered by id descending, so with AUTOINCREMENT ids the most recently inserted
        // image comes first; an empty table gives an empty list because moveToFirst returns false.
        ArrayList<Image> imageList = new ArrayList<>();

        // Select All Query
        String selectQuery = "select * from Images ORDER BY id DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Image image = new Image();
                image.setId(cursor.getInt(cursor.getColumnIndex("id")));
                image.setName(cursor.getString(cursor.getColumnIndex("name")));
                image.setPath(cursor.getString(cursor.getColumnIndex("path")));
                imageList.add(image);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return imageList;
    }

    /**
     * replace is SQLite INSERT OR REPLACE: an id of 0 is left out so AUTOINCREMENT assigns a new
     * one, while a non-zero id overwrites the whole row with that id. Name and path are trimmed,
     * and each is left out when AppUtils.isNonEmpty rejects it; with no path the NOT NULL rule
     * makes the insert fail, which replace reports by returning -1 rather than throwing. Example:
     * id 0 with name " a.jpg " gives a new row named "a.jpg".
     */
    public void saveImage(Image image) {
        ContentValues values = new ContentValues();

        if (image.getId() != 0) {
            values.put("id", image.getId());
        }
        if (AppUtils.isNonEmpty(image.getName())) {
            values.put("name", image.getName().trim());
        }
        if (AppUtils.isNonEmpty(image.getPath())) {
            values.put("path", image.getPath().trim());
        }

        SQLiteDatabase db = this.getWritableDatabase();
        db.replace("Images", null, values);
    }

    public void deleteImage(Image image) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is an int, so concatenating it yields a plain number; an id with no matching row
        // deletes nothing.
        db.execSQL("delete from Images where id = " + image.getId());
    }

    /**
     * Get all videos in db
     */
    public ArrayList<Video> getVideos() {
        ArrayList<Video> videoList = new ArrayList<>();

        // Select All Query
        String selectQuery = "select * from Videos ORDER BY id DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Video video = new Video();
                video.setId(cursor.getInt(cursor.getColumnIndex("id")));
                video.setName(cursor.getString(cursor.getColumnIndex("name")));
                video.setPath(cursor.getString(cursor.getColumnIndex("path")));
                videoList.add(video);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return videoList;
    }

    public void saveVideo(Video video) {
        ContentValues values = new ContentValues();

        if (video.getId() != 0) {
            values.put("id", video.getId());
        }
        if (AppUtils.isNonEmpty(video.getName())) {
            values.put("name", video.getName().trim());
        }
        if (AppUtils.isNonEmpty(video.getPath())) {
            values.put("path", video.getPath().trim());
        }

        SQLiteDatabase db = this.getWritableDatabase();
        db.replace("Videos", null, values);
    }

    public void deleteVideo(Video video) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from Videos where id = " + video.getId());
    }
}
