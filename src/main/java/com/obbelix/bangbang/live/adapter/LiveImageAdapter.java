package com.obbelix.bangbang.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.live.model.LiveImage;
import com.obbelix.bangbang.live.ui.LiveFeedTitleFragment;

import java.util.Map;

/**
 * The pages of a session's question images, one LiveFeedTitleFragment each, by position.
 */
public class LiveImageAdapter extends FragmentStatePagerAdapter {
    private final Map<Integer, LiveImage> images;
    private final SparseArray<LiveFeedTitleFragment> pages = new SparseArray<LiveFeedTitleFragment>();

    public LiveImageAdapter(FragmentManager fm, Map<Integer, LiveImage> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Fragment getItem(int position) {
        LiveFeedTitleFragment page = new LiveFeedTitleFragment();
        page.setImageItem(images.get(position), position);
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LiveFeedTitleFragment page = (LiveFeedTitleFragment) super.instantiateItem(container, position);
        page.setImageItem(images.get(position), position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** Pages are rebuilt on each change, since images are replaced by position. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Sets the image's status; while it uploads, its page shows the progress (neededHighlight,
     * in percent).
     */
    public void updateStatus(int position, int status, int neededHighlight) {
        LiveImage image = images.get(position);
        if (image == null) {
            return;
        }
        image.setStatus(status);
        LiveFeedTitleFragment page = pages.get(position);
        if (page != null) {
            page.updateProgress(position, neededHighlight,
                    status == LiveImage.UPLOAD_ING ? View.VISIBLE : View.GONE);
        }
        refresh(position);
    }

    /** Shows the image's current state on its page, if the page is built. */
    public void refresh(int position) {
        LiveFeedTitleFragment page = pages.get(position);
        if (page != null) {
            page.setImageItem(images.get(position), position);
            page.refreshView();
        }
    }
}
