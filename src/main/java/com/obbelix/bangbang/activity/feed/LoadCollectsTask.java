package com.obbelix.bangbang.activity.feed;

import android.os.AsyncTask;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.db.CollectDBHelper;
import com.obbelix.bangbang.model.FeedCollect;

import java.util.List;

/**
 * Reads the stored collects of one subject (0: all) into the collection list.
 */
class LoadCollectsTask extends AsyncTask<Void, Void, List<FeedCollect>> {

    private final FeedCollectFragment fragment;
    private final int subject;

    LoadCollectsTask(FeedCollectFragment fragment, int subject) {
        this.fragment = fragment;
        this.subject = subject;
    }

    @Override
    protected List<FeedCollect> doInBackground(Void... params) {
        return BeanCopier.copyAll(CollectDBHelper.getInstance().getAllData(subject), FeedCollect.class);
    }

    @Override
    protected void onPostExecute(List<FeedCollect> result) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.collects.clear();
        fragment.collects.addAll(result);
        fragment.adapter.refresh(true);
        for (int i = 0; i < fragment.adapter.getGroupCount(); i++) {
            fragment.collectListView.expandGroup(i);
        }
        if (result.isEmpty()) {
            fragment.loadingView.showBackgroundHint(R.drawable.feed_img_none, "还没有收藏过题目");
        } else {
            fragment.loadingView.setVisibility(View.GONE);
        }
    }
}
