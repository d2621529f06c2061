/*
 * Covers the session's rating page and the coin purchase page. The rating test edits the server's
 * live feed records first, opens the rating page through the session feed's menu, submits a star
 * count with one reason, and reads the stored comment back from the same record. The coin tests
 * open the purchase page with goods parsed from JSON. One starts a purchase from the web page's
 * link and waits for the page's JavaScript callback. The other omits the page's URL and only
 * checks that the screen finishes and tears down.
 */
package com.obbelix.bangbang.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.model.LiveFeedResponse;
import com.obbelix.bangbang.share.model.ShareItem;
import com.obbelix.bangbang.views.RatingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The first live screens' end of a session: the rating page that a session's feed opens, and the
 * coin purchase that a promotion on the rating opens (the Alipay stand-in answers unpaid).
 */
public class RatingActivityTest extends ActServerCase {

    /**
     * Scans the server's liveFeeds array for the record whose fid matches and returns that
     * element, so changes made to it change the server's data. It returns null when no record
     * matches, and callers would then fail on their next call.
     */
    private JsonObject session(String fid) {
        for (int i = 0; i < server.data().getAsJsonArray("liveFeeds").size(); i++) {
            JsonObject session = server.data().getAsJsonArray("liveFeeds").get(i).getAsJsonObject();
            if (fid.equals(session.get("fid").getAsString())) {
                return session;
            }
        }
        return null;
    }

    @Test
    public void ratingFromTheSessionsFeedIsStoredOnTheOrder() throws Exception {
        BuyClassTest.signIn(server, "10003");
        // a session that ended just now can still be rated
        session("o3").addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000));
        // its share reward was claimed, so the share button offers the session's end share
        session("o3").addProperty("shareRewarded", 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveFeedActivity.class);
        intent.putExtra("fid", "o3");
        LiveFeedActivity feed = Robolectric.buildActivity(LiveFeedActivity.class, intent).setup().get();
        settle();
        feed.findViewById(R.id.skin_titlebar_menu).performClick();
        // The rating page is built from the intent that the feed's menu started, so it gets the
        // same extras a real tap would pass.
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        // The page's main layout becomes visible only after its data loads, so that is the signal
        // to stop settling.
        for (int i = 0; i < 10 && activity.findViewById(R.id.main_layout).getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        ((RatingView) activity.findViewById(R.id.skin_rating_view)).selectRating(2);
        GridView reasons = (GridView) activity.findViewById(R.id.skin_options_grid);
        // Two stars offer three reason options in the grid.
        assertEquals(3, reasons.getAdapter().getCount());
        // The option is clicked through the view the adapter returns for position 0.
        reasons.getAdapter().getView(0, null, reasons).performClick();
        activity.findViewById(R.id.skin_btn_rate_submit).performClick();
        // The submit answer arrives off the main thread, so the loop settles until any toast has
        // been shown, for up to ten rounds.
        for (int i = 0; i < 10 && ShadowToast.shownToastCount() == 0; i++) {
            settle();
        }

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject comment = session("o3").getAsJsonObject("commentInfo");
        assertEquals(2, comment.get("starNum").getAsInt());
        JsonArray picked = comment.getAsJsonArray("reasons");
        // "11" is the first option's id on the server, so the first picked reason must be stored
        // under that id.
        assertEquals("11", picked.get(0).getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skin_bottom_button_layout).getVisibility());
        activity.findViewById(R.id.skin_btn_share).performClick();
        GridView channels = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_gv);
        // The first share channel must carry the session's end-of-class page on the server's base
        // URL.
        assertEquals(server.getBaseUrl() + "h5/live-end.html?xbjfr=1",
                ((ShareItem) channels.getAdapter().getItem(0)).getShareURL());
    }

    @Test
    public void coinPurchaseOrdersAndTellsThePageItIsUnpaid() throws Exception {
        BuyClassTest.signIn(server, "10001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinDetailActivity.class);
        intent.putExtra("good_info", new Gson().fromJson(
                "{\"goodsNo\":\"k60\",\"name\":\"课时 60分钟\",\"price\":1,\"activeName\":\"一分钱充值\",\"url\":\"h5/coin.html\"}",
                LiveFeedResponse.ActivityGoods.class));
        CoinDetailActivity activity = Robolectric.buildActivity(CoinDetailActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.skin_coin_detail);
        // the page's link starts the purchase, and the student picks Alipay
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "obbelix://activity?goodsNo=k60");
        settle();
        View alipay = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.buy_class_dialog_pay_ali_layout);
        assertNotNull(alipay);
        alipay.performClick();
        // The page's result arrives as a "javascript:" URL loaded into the web view, so the loop
        // waits for the last loaded URL to take that form.
        for (int i = 0; i < 10 && !shadowOf(web).getLastLoadedUrl().startsWith("javascript:"); i++) {
            settle();
        }

        // An unpaid answer must reach the page as a call to payResultCallBack with a result of
        // "false".
        assertEquals("javascript:payResultCallBack({\"result\":\"false\"})", shadowOf(web).getLastLoadedUrl());
        JsonArray orders = server.data().getAsJsonObject("pay").getAsJsonArray("orders");
        // Takes the newest order, because the server's data may already hold other orders.
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals("k60", order.get("goodsNo").getAsString());
        assertEquals("101", order.get("payType").getAsString());
    }

    @Test
    public void coinPageOfAPromotionWithoutItsPageClosesWithoutACrash() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinDetailActivity.class);
        intent.putExtra("good_info", new Gson().fromJson("{\"goodsNo\":\"k60\",\"price\":1}",
                LiveFeedResponse.ActivityGoods.class));
        // With no page URL in the goods, the screen has to finish during setup.
        ActivityController<CoinDetailActivity> page = Robolectric.buildActivity(CoinDetailActivity.class, intent).setup();
        assertTrue(page.get().isFinishing());
        // Drives the finished screen through the rest of its lifecycle, so the test fails if
        // pause, stop or destroy throws.
        page.pause().stop().destroy();
    }
}
