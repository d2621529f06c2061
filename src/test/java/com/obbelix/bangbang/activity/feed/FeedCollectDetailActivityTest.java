/*
 * Checks that the collect detail pager keeps the opened collect when the activity is recreated.
 * The activity gets its month groups and indices from IntentExtras params registered for its
 * class, not from an intent, so the test fills them before building it. It then compares the pager
 * position, the static currentCollect and the shown comment before and after recreate.
 */
package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.adapter.CollectionListAdapter;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.model.FeedCollect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedCollectDetailActivityTest {

    /**
     * Builds a collect of type 0 and subject "2"; only the id and comment differ between pages, so
     * the comment identifies which page is shown.
     */
    private static FeedCollect collect(String favId, String comment) {
        FeedCollect collect = new FeedCollect();
        collect.setFavId(favId);
        collect.setType(0);
        collect.setSubject("2");
        collect.setCommentText(comment);
        return collect;
    }

    /** The collects of a month, opened on the second; turned, the page shows the same collect. */
    @Test
    public void theOpenedCollectStaysWhenThePageIsTurned() throws Exception {
        List<FeedCollect> collects = new ArrayList<FeedCollect>();
        collects.add(collect("1", "第一题的批注"));
        collects.add(collect("2", "第二题的批注"));
        ArrayList<CollectionListAdapter.CollectItemByMonth> months = new ArrayList<CollectionListAdapter.CollectItemByMonth>();
        // One month group, built with 4 and the current time, holds both collects.
        months.add(new CollectionListAdapter.CollectItemByMonth(4, System.currentTimeMillis(), collects));
        HashMap<String, Object> params = IntentExtras.createParams(FeedCollectDetailActivity.class);
        params.put("feed_collect_list", months);
        // Month index 0 with bean index 1 opens the second collect of the first month.
        params.put("feed_collect_month_index", 0);
        params.put("feed_collect_bean_index", 1);
        ActivityController<FeedCollectDetailActivity> detail = Robolectric.buildActivity(FeedCollectDetailActivity.class).setup();
        settle();
        // The pager starts on item 1, the collect opened.
        assertEquals(1, ((ViewPager) detail.get().findViewById(R.id.container)).getCurrentItem());

        detail.recreate();
        settle();
        ViewPager pager = (ViewPager) detail.get().findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        // currentCollect is a static field of the activity; after recreation it must still point
        // at favId "2".
        assertEquals("2", FeedCollectDetailActivity.currentCollect.getFavId());
        // The fragment at position 1 must show the second collect's comment.
        String shown = texts(detail.get().pagerAdapter.getItem(1).getView());
        assertTrue(shown, shown.contains("第二题的批注"));
        detail.destroy();
    }
}
