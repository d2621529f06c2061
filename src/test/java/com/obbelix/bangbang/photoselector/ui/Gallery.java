package com.obbelix.bangbang.photoselector.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The device's photo gallery for tests: MediaStore's images table, its WHERE in brackets. */
public class Gallery extends ContentProvider {

    private SQLiteDatabase db;

    /** A gallery in place of the device's. */
    public static Gallery install() {
        return Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** Writes a photo file and lists it in album, added at time (seconds); returns its path. */
    public String add(String album, String name, int time) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put("_data", photo.getAbsolutePath());
        values.put("bucket_display_name", album);
        values.put("date_added", time);
        db.insert("images", null, values);
        return photo.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String sql = "SELECT " + TextUtils.join(",", projection) + " FROM images"
                + (selection == null ? "" : " WHERE (" + selection + ")")
                + (order == null ? "" : " ORDER BY " + order);
        return db.rawQuery(sql, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
