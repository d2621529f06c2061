package com.obbelix.bangbang.collect.adapter;

import android.content.Context;

import com.obbelix.bangbang.collect.ui.CollectDetailFragment;

import java.util.List;

/**
 * The subjects that a collected question can move to; its present subject is marked.
 */
public class CollectModifySubjectAdapter extends CollectSubjectAdapter {

    public CollectModifySubjectAdapter(Context context, List<Integer> subjects) {
        super(context, subjects);
    }

    @Override
    protected boolean isChosen(int subject) {
        return CollectDetailFragment.currentCollect != null
                && String.valueOf(subject).equals(CollectDetailFragment.currentCollect.getSubject());
    }
}
