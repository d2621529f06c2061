/*
 * Lists the image albums in the external media store, one row per bucket display name, and returns
 * the tapped album's name to the caller as a fragment result. The cursor is opened in
 * onActivityCreated, after onCreateView has found the list view, and closed in onDestroyView.
 * Backing out clears the shared SelectionManager and returns no result.
 */
package com.obbelix.bangbang.photoselector.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.photoselector.adapter.AlbumAdapter;
import com.obbelix.bangbang.photoselector.manager.SelectionManager;
import com.obbelix.comm.AppContextHolder;

public class PhotoSelectorAlbumFragment extends BaseTitleBarFragment implements AdapterView.OnItemClickListener {

    private ListView albumList;
    private AlbumAdapter albumAdapter;
    private Cursor cursor;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void backListener(View view) {
        SelectionManager.getInstance().clear();
        goBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String[] album_projection = new String[] { ImageColumns._ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATE_ADDED };
        Context context = AppContextHolder.getInstance().getApplicationContext();
        // The resolver wraps the selection in parentheses, so this string closes the WHERE clause
        // early and appends a GROUP BY, giving one row per bucket, ordered by DATE_ADDED
        // descending. The query goes through the application context rather than the host
        // activity.
        cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, album_projection,
                "0=0) group by (bucket_display_name", null, ImageColumns.DATE_ADDED + " DESC");
        albumAdapter = new AlbumAdapter(context, cursor);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.photoselector_fragment_album, null);
        albumList = (ListView) rootView.findViewById(R.id.photoselector_album);
        initTitleBar();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The code relies on the adapter item being the cursor moved to the clicked row, so the
        // bucket name comes from that row.
        Cursor cursor = (Cursor) albumAdapter.getItem(position);
        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The "album_name" key must match the one PhotoSelectorFragment.onFragmentResult reads to
        // filter its grid.
        bundle.putString("album_name", name);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        popToBack();
    }
}
