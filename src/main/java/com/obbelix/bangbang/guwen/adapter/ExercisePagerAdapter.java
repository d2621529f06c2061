package com.obbelix.bangbang.guwen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The pages of the classical text exercises: one exercise page a position, whose view has the
 * position as its id; the page fills each view as it is made.
 */
public class ExercisePagerAdapter extends PagerAdapter {

    /** Makes the view of a position and fills it. */
    public interface OnInstantiateItemListener {
        View getContentView();

        void onInstantiateItem(View view, int position);
    }

    private final int count;
    private OnInstantiateItemListener listener;

    public ExercisePagerAdapter(int count) {
        this.count = count;
    }

    public void setOnInstantiateItemListener(OnInstantiateItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listener.getContentView();
        view.setId(position);
        container.addView(view);
        listener.onInstantiateItem(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
