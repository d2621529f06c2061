package com.obbelix.bangbang.adapter;

import android.os.Handler;
import android.os.Looper;

import com.obbelix.bangbang.model.FeedCollect;

import java.util.ArrayList;
import java.util.List;

/**
 * Off the UI thread, draws the text-only collects of a CollectionListAdapter into cached
 * bitmaps, then has the list shown again with them.
 */
class CollectGroupLoader implements Runnable {
    private final CollectionListAdapter adapter;
    private final List<FeedCollect> items;

    CollectGroupLoader(CollectionListAdapter adapter, List<FeedCollect> items) {
        this.adapter = adapter;
        this.items = new ArrayList<FeedCollect>(items);
    }

    @Override
    public void run() {
        for (FeedCollect item : items) {
            adapter.cacheTextBitmap(item);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.dataLoaded = true;
                adapter.notifyDataSetChanged();
            }
        });
    }
}
