/*
 * Off the main thread, it walks a cursor of collect rows for the subject and decodes each row's
 * encrypted bytes into a FeedCollect. On the main thread it replaces the fragment's collects with
 * the result and refreshes the adapter. It then expands every group, and the loading view either
 * shows the empty hint or is hidden.
 */
package com.obbelix.bangbang.activity.feed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.db.CollectDBHelper;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.web.ObbelixEncryptHandler;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.json.JSONFormatExcetion;

import java.util.ArrayList;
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
        // Whole records, newest first (the subject's getAllData leaves out the questions, which the
        // list draws).
        List<FeedCollect> collects = new ArrayList<FeedCollect>();
        Cursor cursor = CollectDBHelper.getInstance().getCursorBySubject(subject);
        try {
            while (cursor.moveToNext()) {
                // Column 1 holds the encrypted record bytes.
                collects.add(ObbelixEncryptHandler.fromEncryptByteArray(cursor.getBlob(1), FeedCollect.class));
            }
        } catch (JSONFormatExcetion e) {
            BBLog.w("obbelix", e);
        } finally {
            // The cursor is closed in finally, whether the loop ends normally or a decode fails.
            cursor.close();
        }
        return collects;
    }

    @Override
    protected void onPostExecute(List<FeedCollect> result) {
        // The fragment may have been detached while the query ran; its views are then left alone.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.collects.clear();
        fragment.collects.addAll(result);
        fragment.adapter.refresh(true);
        // The group count is read after the refresh, so each group of the new data gets expanded.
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
