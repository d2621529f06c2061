/*
 * Drives a finished session's order through the live feed, rating and complaint pages against the
 * local server, checking each result by reading the order back. order() fetches the server's copy
 * of an order, and the tests poll it after a submit until the answer has landed. Pages open by
 * fragment name with a Bundle of arguments, and most waits are bounded loops of ten settle()
 * calls. Some tests edit server.data() in place before a page opens, so the page reads the altered
 * session.
 */
package com.obbelix.bangbang.live.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.comm.views.CommRatingView;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;

/**
 * A finished session's order on the stand-in server: its feed page from the history, its rating
 * and its complaint, each page opened by name as the app opens it.
 */
public class LiveOrderTest extends ActServerCase {

    /**
     * Builds the order query with the id as its orderId parameter and parses the UTF-8 body as
     * JSON, returning only its "orderInfo" object; for "o1" the request goes to base +
     * "api/live_10002?orderId=o1". Each call is a fresh request, so polling loops see the server's
     * latest state.
     */
    private JsonObject order(String orderId) throws Exception {
        URL url = new URL(server.getBaseUrl() + "api/live_10002?orderId=" + orderId);
        return JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("orderInfo");
    }

    @Test
    public void historyOpensTheSessionFeedWithItsRecordedPage() throws Exception {
        Bundle args = new Bundle();
        args.putString("fid", "o1");
        CorePageActivity activity = open("LiveFeedFragment", args);
        WebView web = (WebView) activity.findViewById(R.id.comm_webview);
        // A null last URL means the web view has loaded nothing yet; up to ten settles give the
        // page time to request it.
        for (int i = 0; i < 10 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            settle();
        }
        // The loaded address is the relative page path with the order id appended, not prefixed
        // with the server's base URL.
        assertEquals("h5/live-history.html?orderId=o1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sessionFeedShowsItsShareMenuAndOpensTheRatingFromItsMenu() throws Exception {
        // Returns only once the share menu is visible or ten settles have passed.
        CorePageActivity activity = openFeedWithItsMenu("o1");
        View share = activity.findViewById(R.id.comm_collect_titlebar_menu_tv);
        assertEquals(View.VISIBLE, share.getVisibility());
        // the menu is wider than its padding: its icon shows, and a tap opens the share dialog
        assertTrue(share.getWidth() > share.getPaddingLeft() + share.getPaddingRight());
        share.performClick();
        // Only the most recent dialog is inspected, so the share click must be the last thing that
        // opened one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.comm_titlebar_menu2).performClick();
        // The rating page opens through a fragment switch, which needs a settle before
        // getTopFragment sees it.
        settle();
        assertTrue(activity.getTopFragment() instanceof LiveRatingFragment);
    }

    @Test
    public void ratingStoresTheStarsAndTheReasonTappedByFingerAndRefusesASecondSubmit() throws Exception {
        BuyClassTest.signIn(server, "10001");
        Bundle args = new Bundle();
        args.putString("order_id", "o1");
        args.putInt("techer_uid", 20001);
        // Both pages on the same order are opened before any submit, so the second still holds the
        // unrated state it loaded.
        CorePageActivity first = open("LiveRatingFragment", args);
        CorePageActivity second = open("LiveRatingFragment", args);
        // A hidden loading view shows the first page has finished loading before it is tapped.
        assertEquals(View.GONE, first.findViewById(R.id.live_rating_beat_loading_view).getVisibility());
        // by finger: two stars, then the third reason, which shows its check
        tap(((CommRatingView) first.findViewById(R.id.live_rating_view)).getChildAt(1));
        CheckBox reason = (CheckBox) find(first.findViewById(R.id.live_rating_options_grid), "没有讲懂");
        tap(reason);
        // A positive intrinsic width shows the checked box really carries a check image.
        assertTrue(reason.isChecked() && reason.getButtonDrawable().getIntrinsicWidth() > 0);
        first.findViewById(R.id.live_rating_rate_submit_btn).performClick();
        // A starNum of 0 is the unrated default, so the loop waits until the submit has reached
        // the server.
        for (int i = 0; i < 10 && order("o1").getAsJsonObject("commentInfo").get("starNum").getAsInt() == 0; i++) {
            settle();
        }
        JsonObject comment = order("o1").getAsJsonObject("commentInfo");
        assertEquals(2, comment.get("starNum").getAsInt());
        // The reasons are stored as a JSON array of the tapped texts.
        assertEquals("[\"没有讲懂\"]", comment.getAsJsonArray("reasons").toString());

        // The page opened before that rating submits too: the server refuses it, the page shows
        // its rating as given and offers no submit.
        ViewUtil.clearLastClickTime();
        ((CommRatingView) second.findViewById(R.id.live_rating_view)).ratingTo(4);
        // The last click time was cleared just above, so this click counts even though it follows
        // the first page's closely.
        second.findViewById(R.id.live_rating_rate_submit_btn).performClick();
        settle();
        // A hidden submit button is the page's state after the refusal.
        assertEquals(View.GONE, second.findViewById(R.id.live_rating_rate_submit_btn).getVisibility());
        // The server keeps the first rating of 2; the second page's 4 is not stored.
        assertEquals(2, order("o1").getAsJsonObject("commentInfo").get("starNum").getAsInt());
    }

    @Test
    public void ratingOpenedFromTheFeedOfARatedSessionShowsItsReasons() throws Exception {
        // the server gives the order its defaults when it is first read; then it was rated
        order("o1");
        // Walks the sessions in the server's data and attaches a two-star comment to the one whose
        // fid is "o1", so the feed's rating page loads it as already given.
        for (JsonElement session : server.data().getAsJsonArray("liveFeeds")) {
            if ("o1".equals(session.getAsJsonObject().get("fid").getAsString())) {
                session.getAsJsonObject().add("commentInfo", JsonParser.parseString(
                        "{\"reasons\":[\"没有讲懂\"],\"remark\":\"\",\"starNum\":2,\"chooseType\":0}"));
            }
        }
        CorePageActivity activity = openFeedWithItsMenu("o1");
        // The second title bar menu opens the rating page for the feed's session.
        activity.findViewById(R.id.comm_titlebar_menu2).performClick();
        settle();
        View grid = activity.findViewById(R.id.live_rating_options_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // find returns null when no view in the grid carries the text.
        assertTrue(find(grid, "没有讲懂") != null);
    }

    @Test
    public void ratingStartsWithNoStarAndATapOnTheFifthLightsFive() throws Exception {
        Bundle args = new Bundle();
        args.putString("order_id", "o1");
        // No teacher uid is passed here, only the order.
        CorePageActivity activity = open("LiveRatingFragment", args);
        // a submit with no star chosen sends none, which the server refuses
        activity.findViewById(R.id.live_rating_rate_submit_btn).performClick();
        settle();
        // The order keeps its unrated default of 0 after the refused submit.
        assertEquals(0, order("o1").getAsJsonObject("commentInfo").get("starNum").getAsInt());
        CommRatingView stars = (CommRatingView) activity.findViewById(R.id.live_rating_view);
        // The fifth star is child index 4.
        ImageView fifth = (ImageView) stars.getChildAt(4);
        // Kept so the drawable after the touch can be compared by identity.
        Drawable unlit = fifth.getDrawable();
        // The touch lands at the fifth star's centre in the rating view's own coordinates, since
        // getLeft and getTop are relative to that parent; a star at left 200 and width 40 is
        // touched at x 220.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                fifth.getLeft() + fifth.getWidth() / 2f, fifth.getTop() + fifth.getHeight() / 2f, 0));
        assertEquals(5, stars.getRating());
        // A different drawable object shows the star was switched to its lit image.
        assertNotSame(unlit, fifth.getDrawable());
    }

    @Test
    public void ratingFromTheSessionFeedReachesTheServerWithTheSessionsTeacher() throws Exception {
        BuyClassTest.signIn(server, "10001");
        // a session that ended just now can still be rated
        for (JsonElement session : server.data().getAsJsonArray("liveFeeds")) {
            if ("o1".equals(session.getAsJsonObject().get("fid").getAsString())) {
                session.getAsJsonObject().addProperty("createTime", String.valueOf(System.currentTimeMillis() / 1000));
            }
        }
        Bundle args = new Bundle();
        args.putString("fid", "o1");
        // Only the feed's fid is given; the rating page reached through its menu must carry that
        // order on to the server.
        CorePageActivity activity = open("LiveFeedFragment", args);
        activity.findViewById(R.id.comm_titlebar_menu2).performClick();
        settle();
        ((CommRatingView) activity.findViewById(R.id.live_rating_view)).ratingTo(4);
        ((EditText) activity.findViewById(R.id.live_rating_comment_edt)).setText("讲得很清楚");
        activity.findViewById(R.id.live_rating_rate_submit_btn).performClick();
        // Polls until the stored starNum leaves its 0 default.
        for (int i = 0; i < 10 && order("o1").getAsJsonObject("commentInfo").get("starNum").getAsInt() == 0; i++) {
            settle();
        }
        JsonObject comment = order("o1").getAsJsonObject("commentInfo");
        assertEquals(4, comment.get("starNum").getAsInt());
        // The comment text typed into the box is stored as the remark.
        assertEquals("讲得很清楚", comment.get("remark").getAsString());
    }

    @Test
    public void complaintSendsThePickedReasonAndClosesThePage() throws Exception {
        Bundle args = new Bundle();
        args.putString("order_id", "o1");
        // The teacher uid goes in as a String here.
        args.putString("techer_uid", "20001");
        CorePageActivity activity = open("LiveComplaintFragment", args);
        ListView reasons = (ListView) activity.findViewById(R.id.live_complain_list);
        // the header row comes first
        assertEquals(3 + 2, reasons.getAdapter().getCount());
        // the picked reason shows its check, and a second tap un-picks it
        Drawable.ConstantState checked = activity.getResources().getDrawable(R.drawable.comm_complaint_ok_hl).getConstantState();
        // Constant states are compared so that equality means the same drawable resource, whatever
        // the instance the row holds.
        Drawable.ConstantState unchecked = activity.getResources().getDrawable(R.drawable.comm_complaint_ok).getConstantState();
        tap(find(reasons, "讲解错误"));
        // Tapping a reason checks its row only; the other rows keep the unchecked image.
        assertEquals(checked, check(reasons, "讲解错误"));
        assertEquals(unchecked, check(reasons, "老师迟到"));
        // A second tap on the same reason toggles it back off.
        tap(find(reasons, "讲解错误"));
        assertEquals(unchecked, check(reasons, "讲解错误"));
        // With no reason picked, the submit button is disabled.
        assertFalse(activity.findViewById(R.id.live_complain_submit_btn).isEnabled());
        // The reason is picked again before the submit.
        tap(find(reasons, "讲解错误"));
        tap(activity.findViewById(R.id.live_complain_submit_btn));
        // The success toast is the sign the request has returned, so the loop waits for any toast.
        for (int i = 0; i < 10 && ShadowToast.shownToastCount() == 0; i++) {
            settle();
        }
        assertTrue(order("o1").get("complained").getAsBoolean());
        // The server records the picked reason as the string "2", not its text.
        assertEquals("[\"2\"]", server.data().getAsJsonArray("liveComplaints").get(0).getAsJsonObject().get("reasons").toString());
        assertEquals(activity.getString(R.string.live_post_complaint_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void complaintAnsweredAfterThePageWasLeftIsKept() throws Exception {
        Bundle args = new Bundle();
        args.putString("order_id", "o1");
        args.putString("techer_uid", "20001");
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("LiveComplaintFragment", args, CoreAnim.slide));
        // The activity is built by hand with its switch_page extra so the test holds its
        // controller and can pause, stop and destroy it.
        ActivityController<CorePageActivity> page = Robolectric.buildActivity(CorePageActivity.class, intent).setup();
        settle();
        tap(find(page.get().findViewById(R.id.live_complain_list), "讲解错误"));
        // The submit goes out before the back press, so the server's answer arrives after the page
        // is gone.
        page.get().findViewById(R.id.live_complain_submit_btn).performClick();
        // the user goes back before the server answers
        page.get().onBackPressed();
        // The page is torn down completely before the answer is handled.
        page.pause().stop().destroy();
        // Polls until the server marks the order as complained.
        for (int i = 0; i < 10 && !order("o1").get("complained").getAsBoolean(); i++) {
            settle();
        }
        // One more settle runs anything the answer queued against the destroyed page before the
        // final check.
        settle();
        assertTrue(order("o1").get("complained").getAsBoolean());
    }

    /** The state of the check that the reason's row shows. */
    private static Drawable.ConstantState check(View list, String reason) {
        // The reason's text view sits directly in its row, so its parent is the row holding the
        // check image.
        View row = (View) find(list, reason).getParent();
        // Returns the check image's constant state, which callers compare with those of the
        // checked and unchecked drawables.
        return ((ImageView) row.findViewById(R.id.live_comlaint_checkbox)).getDrawable().getConstantState();
    }

    /**
     * Opens the feed for the given fid and settles up to ten times until the share menu shows; it
     * returns even if the menu never appears, leaving the check to the caller.
     */
    private CorePageActivity openFeedWithItsMenu(String fid) throws Exception {
        Bundle args = new Bundle();
        args.putString("fid", fid);
        CorePageActivity activity = open("LiveFeedFragment", args);
        View share = activity.findViewById(R.id.comm_collect_titlebar_menu_tv);
        for (int i = 0; i < 10 && share.getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        return activity;
    }
}
