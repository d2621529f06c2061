/*
 * Shows the stored record of one live session, fetched by the fid passed in the intent, and
 * finishes at once if there is none. When the detail arrives, its live items fill images, and
 * initViews builds a pager of FeedTitleFragment pages with a dot indicator, plus a list of the
 * teacher's drawing images labelled by page number. The menu action opens RatingActivity with the
 * whole record for request code 10001. The result updates the complaint flag and comment info in
 * place when the order ids match, so a later menu tap passes the updated record.
 */
package com.obbelix.bangbang.activity.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.model.LiveFeedDetailResponse;
import com.obbelix.bangbang.model.LiveFeedResponse;
import com.obbelix.bangbang.model.LiveImage;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.ApiRequest.Listener;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.views.CircleFlowIndicator;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.bangbang.views.ImageTouchView;
import com.obbelix.comm.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveFeedActivity extends BaseActivity3 {

    ViewPager pager;
    private GalleryAdapter pagerAdapter;
    ImageTouchView detailImageView;
    /**
     * Filled once from the detail response before initViews runs; GalleryAdapter holds this same
     * list.
     */
    List<LiveImage> images = new ArrayList<LiveImage>();
    LiveFeedResponse feedResponse;

    /**
     * Dereferences feedResponse, so it must only run after a detail response with non-null order
     * info, which is the only place it is called from.
     */
    final void initViews() {
        detailImageView = (ImageTouchView) findViewById(R.id.live_feed_image_detail);
        pager = (ViewPager) findViewById(R.id.live_viewpager);
        pagerAdapter = new GalleryAdapter(getSupportFragmentManager(), images, new CommHtmlView.SizeChangedListener() {

            @Override
            public void onSizeChanged(CommHtmlView view, float height) {
            }
        });
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                setIndicatorPage(pos);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        drawListView = (ListView) findViewById(R.id.skin_drawpage_list);
        List<String> imgList = feedResponse.getTeacherImgList();
        // With no teacher images the list is left without an adapter and shows nothing.
        if (imgList != null && imgList.size() > 0) {
            drawAdapter = new DrawPageAdapter(imgList);
            drawListView.setAdapter(drawAdapter);
        }
        indicator = (CircleFlowIndicator) findViewById(R.id.live_gallery_flow_indicator);
        indicator.setActiveColor(Color.parseColor("#7ED4FF"));
        indicator.setInactiveColor(Color.parseColor("#FFFFFF"));
        // The indicator gets a count only when there are pages, so a session with no items shows
        // no dots.
        if (images.size() > 0) {
            pager.setCurrentItem(0);
            indicator.setCount(pager, images.size());
        }
    }

    private void setIndicatorPage(int pos) {
        indicator.setCurrentPosition(pager, pos);
    }

    private CircleFlowIndicator indicator;
    private DrawPageAdapter drawAdapter;
    private ListView drawListView;

    /**
     * Labels pages from 1, so position 0 shows "第1页". The empty-page picture is used both while
     * loading and on error. Child views are looked up again on every bind.
     */
    class DrawPageAdapter extends BaseAdapter {

        private List<String> items;

        public DrawPageAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_live_draw_img_item, null);
            }
            ImageView imageView = (ImageView) v.findViewById(R.id.history_screen_draw_image);
            TextView pageText = (TextView) v.findViewById(R.id.history_screen_draw_footer_page);
            pageText.setText("第" + (position + 1) + "页");
            String url = items.get(position);
            RequestManager.getInstance(getApplicationContext()).loadImage(imageView, url, R.drawable.respage_img_empty, R.drawable.respage_img_empty, RequestManager.DEFAULT_OPTIONS);
            return v;
        }
    }

    @Override
    public void menuListener(View v) {
        super.menuListener(v);
        Intent intent = new Intent(LiveFeedActivity.this, RatingActivity.class);
        intent.putExtra("param_feed_detail_bean", feedResponse);
        startActivityForResult(intent, 10001);
    }

    @Override
    public void menu2Listener(View v) {
    }

    private String fid;

    /**
     * Sends fid as the orderId parameter. A response without order info leaves the screen empty,
     * with no views built and no title set.
     */
    private void requestDetail() {
        final HashMap<String, String> parMap = new HashMap<String, String>();
        parMap.put("orderId", fid);
        String url = ApiUrls.getUrl("1000109");
        ApiRequest request = new ApiRequest(url, parMap, LiveFeedDetailResponse.class, new Listener<LiveFeedDetailResponse>() {

            @Override
            public void onResponse(LiveFeedDetailResponse data) {
                feedResponse = data.getOrderInfo();
                if (feedResponse != null) {
                    images.addAll(feedResponse.getLiveImageList());
                    initViews();
                    setTitleText(feedResponse.getTitle());
                }
            }
        });
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rating result with a non-null extra and an already loaded record is used;
        // results for another order id are ignored.
        if (requestCode == 10001 && data != null) {
            Serializable obj = data.getSerializableExtra("after_rating_live_detail");
            if (obj != null && feedResponse != null) {
                LiveFeedResponse fr = (LiveFeedResponse) obj;
                if (fr.getOrderId().equals(feedResponse.getOrderId())) {
                    feedResponse.setComplaint(Boolean.valueOf(fr.isComplaint()));
                    feedResponse.setCommentInfo(fr.getCommentInfo());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livefeed);
        fid = getIntent().getStringExtra("fid");
        // Without a fid there is nothing to request, so the screen closes before any network call.
        if (StringUtils.isEmpty(fid)) {
            finish();
        } else {
            requestDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One FeedTitleFragment page for each item of the session; the pages set their own size
     * listener, so the given one is not handed on.
     */
    static class GalleryAdapter extends FragmentStatePagerAdapter {
        /**
         * Same list object as the activity's images, so the page count follows it.
         */
        private final List<LiveImage> items;

        GalleryAdapter(FragmentManager fm, List<LiveImage> items, CommHtmlView.SizeChangedListener sizeListener) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * A new page is built each time the pager asks for one. No handler is set on it, so its
         * re-upload button posts nothing.
         */
        @Override
        public Fragment getItem(int position) {
            FeedTitleFragment page = new FeedTitleFragment();
            page.setImage(items.get(position), position);
            return page;
        }
    }
}
