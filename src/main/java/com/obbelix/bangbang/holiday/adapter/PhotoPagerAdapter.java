/*
 * ViewPager adapter that builds a new AnswerPhotoPagerView for each page from a photo's image URL,
 * applying the same state and limitIndex rule as PhotoAdapter. Each page object is the view
 * itself: it is added in instantiateItem and removed in destroyItem. Every page reports
 * POSITION_NONE, so a data change rebuilds all of them.
 */
package com.obbelix.bangbang.holiday.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.holiday.listener.OnPhotoActionListener;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.bangbang.holiday.views.AnswerPhotoPagerView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<AnswerPhotoBean> photos;

    private OnPhotoActionListener listener;
    private int state = 2;
    private int limitIndex = 2;

    public PhotoPagerAdapter(Context context, ArrayList<AnswerPhotoBean> photos) {
        this.context = context;
        this.photos = photos;

        updateLimit();
    }

    @Override
    public void destroyItem(ViewGroup pager, int position, Object value) {
        View view = (View) value;
        pager.removeView(view);
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemPosition(Object value) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a new
        // state, limit or list shows up at once.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 1-based: position 0 is titled 1.
        return String.valueOf(position + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup pager, int position) {
        AnswerPhotoPagerView pagerView = createPage(position);
        pager.addView(pagerView);
        return pagerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object value) {
        // instantiateItem returns the page view itself, so an identity check is enough.
        return view == value;
    }

    /**
     * Sizes 1 and 2 set limitIndex to 0 and 1. Any other size keeps the current value, which
     * starts at 2.
     */
    public void updateLimit() {
        int size = getCount();
        if (size == 1) {
            limitIndex = 0;
        } else if (size == 2) {
            limitIndex = 1;
        }
    }

    /**
     * Takes effect only for pages created after this call.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    public AnswerPhotoPagerView createPage(int position) {
        AnswerPhotoPagerView pagerView = new AnswerPhotoPagerView(context);
        String photo = photos.get(position).getImgUrl();

        pagerView.setState(state);
        // the first pages are marked while the default state is active
        if (state == 2 && position < limitIndex) {
            pagerView.setState(3);
        }
        pagerView.bindData(position, photo);
        pagerView.setListener(listener);

        return pagerView;
    }
}
