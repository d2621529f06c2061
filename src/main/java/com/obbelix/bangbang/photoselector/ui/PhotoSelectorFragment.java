/*
 * Shows every image in the external media store in a grid, newest first, lets the user pick up to
 * maxCount of them, and returns the picks as a parcelable list when send is pressed. The grid
 * adapter calls back through PhotoSelectListener to ask canSelectMore and to report check changes,
 * which keep selectedPhotos and the count label in step. The album button opens
 * PhotoSelectorAlbumFragment with request code 1, and the album name it returns is fed to the
 * adapter's filter. Send, the back key and the title-bar back all clear the shared
 * SelectionManager. The media cursor lives from onActivityCreated until onDestroyView.
 */
package com.obbelix.bangbang.photoselector.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.photoselector.adapter.PhotoGridAdapter;
import com.obbelix.bangbang.photoselector.manager.SelectionManager;
import com.obbelix.bangbang.photoselector.listener.PhotoSelectListener;
import com.obbelix.bangbang.comm.model.PhotoBean;

import java.util.ArrayList;

public class PhotoSelectorFragment extends BaseTitleBarFragment implements View.OnClickListener, PhotoSelectListener {

    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private TextView selectedCountText;
    private View bottomBar;
    private TextView sendButton;
    private Cursor cursor;
    /**
     * Chosen photos in selection order, each keyed by the media _ID stored as its index.
     */
    private ArrayList<PhotoBean> selectedPhotos = new ArrayList<>();
    /**
     * Upper bound on selections, taken from the "max_images" argument. A value of 1 means single
     * mode, which hides the bottom bar.
     */
    private int maxCount = 1;

    private boolean isSingleMode() {
        return maxCount == 1;
    }

    final void submitSelection() {
        SelectionManager.getInstance().clear();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selected_photos", selectedPhotos);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        popToBack();
    }

    private void openAlbumList() {
        // Request code 1 here is the one onFragmentResult checks.
        showFragment(PhotoSelectorAlbumFragment.class.getSimpleName(), null, CoreAnim.slide, 1);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent extra) {
        // Ignores results from other requests and returns that carry no intent.
        if (extra != null && requestCode == 1) {
            String albumName = extra.getExtras().getString("album_name");
            photoAdapter.getFilter().filter(albumName);
            // After filtering to the chosen album, the grid jumps back to the top so it does not
            // keep the previous list's offset.
            photoGrid.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onItemCheckChanged(int position, boolean checked) {
        Cursor cursor = (Cursor) photoAdapter.getItem(position);
        // The media _ID is the identity key: it is stored as the bean's index and matched on
        // uncheck.
        int photoHash = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        if (!checked) {
            for (PhotoBean item : selectedPhotos) {
                if (item.getIndex() == photoHash) {
                    // The method returns right after remove, so the for-each never advances past
                    // the modification, which would throw ConcurrentModificationException.
                    selectedPhotos.remove(item);
                    selectedCountText.setText(String.valueOf(selectedPhotos.size()));
                    return;
                }
            }
        }
        PhotoBean item = new PhotoBean();
        item.setOriginalPath(path);
        item.setIndex(photoHash);
        selectedPhotos.add(item);
        selectedCountText.setText(String.valueOf(selectedPhotos.size()));

        // In single mode, a check schedules a ScrollToPositionTask 50 ms later on the root view.
        if (checked && isSingleMode()) {
            rootView.postDelayed(new ScrollToPositionTask(this), 50);
        }
    }

    @Override
    public boolean canSelectMore() {

        // Example: with maxCount 3 and three photos chosen, 3 < 3 is false, so no further checks
        // are allowed.
        return selectedPhotos.size() < maxCount;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SelectionManager.getInstance().clear();
            popToBack();
            // Returning true consumes the back key so it is not handled further.
            return true;
        }
        return false;
    }

    @Override
    public void onAlbumButtonClick(View view) {
        openAlbumList();
    }

    @Override
    public void menuListener(View view) {
        onAlbumButtonClick(view);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void backListener(View view) {
        super.backListener(view);
        SelectionManager.getInstance().clear();
        selectedPhotos.clear();
        popToBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0, which is turned into 1, so an absent or zero max_images
            // gives single mode. With no arguments at all, the default of 1 stays.
            maxCount = bundle.getInt("max_images");
            if (maxCount == 0) {
                maxCount = 1;
            }
        }

        // These views are found in onCreateView, so this must run after it.
        selectedCountText.setText(String.valueOf(selectedPhotos.size()));
        bottomBar.setVisibility(isSingleMode() ? View.GONE : View.VISIBLE);
        String[] projection = new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_ADDED };

        cursor = getHostActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection,
                null, null, ImageColumns.DATE_ADDED + " DESC");
        photoAdapter = new PhotoGridAdapter(getHostActivity(), cursor, maxCount, this);
        photoAdapter.setFilterQueryProvider(new PhotoFilterProvider(this));
        photoGrid.setAdapter(photoAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.photoselector_send) {
            submitSelection();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.photoselector_fragment_main, null);
        photoGrid = (GridView) rootView.findViewById(R.id.photoselector_gridview);

        selectedCountText = (TextView) rootView.findViewById(R.id.photoselector_number);
        bottomBar = rootView.findViewById(R.id.photoselector_bottom_latout);
        sendButton = (TextView) rootView.findViewById(R.id.photoselector_send);
        initTitleBar();
        sendButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursor != null) {
            cursor.close();
        }
    }
}
