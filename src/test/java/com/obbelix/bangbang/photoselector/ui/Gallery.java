package com.obbelix.bangbang.photoselector.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.GridView;

import com.obbelix.bangbang.R;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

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

    /** Taps the newest photo in the album picker that the activity shows; a single pick returns it at once. */
    public static void tapNewest(Activity selector) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) selector.findViewById(R.id.photoselector_gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The album picker that the page started in a new activity: its newest photo goes back to the page. */
    public static void pickNewest(Activity requester) {
        Intent toSelector = shadowOf(requester).getNextStartedActivityForResult().intent;
        CorePageActivity selector = Robolectric.buildActivity(CorePageActivity.class, toSelector).setup().get();
        tapNewest(selector);
        shadowOf(requester).receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Then the crop page that the page started: its title button, once the picture is in, hands back the cropped file. */
    public static File crop(Activity requester) throws InterruptedException {
        Intent toCrop = shadowOf(requester).getNextStartedActivityForResult().intent;
        CorePageActivity crop = Robolectric.buildActivity(CorePageActivity.class, toCrop).setup().get();
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            crop.findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();
        }
        shadowOf(requester).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return new File(shadowOf(crop).getResultIntent().getStringExtra("thumb_url"));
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
