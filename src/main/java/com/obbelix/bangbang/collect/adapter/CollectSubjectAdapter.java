package com.obbelix.bangbang.collect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.collect.ui.CollectListFragment;
import com.obbelix.bangbang.common.ImageArgUtils;

import java.util.List;

/**
 * The subjects that the collection holds, as a grid to filter it by; the chosen one is marked.
 */
public class CollectSubjectAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Integer> subjects;

    public CollectSubjectAdapter(Context context, List<Integer> subjects) {
        this.inflater = LayoutInflater.from(context);
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.collect_subject_item, parent, false));
        int subject = subjects.get(position);
        view.setText(ImageArgUtils.getSubjectName(String.valueOf(subject), true));
        view.setSelected(isChosen(subject));
        return view;
    }

    /** Whether subject is the one to mark: here the subject that the list is filtered by. */
    protected boolean isChosen(int subject) {
        return subject == CollectListFragment.selectedSubject;
    }
}
