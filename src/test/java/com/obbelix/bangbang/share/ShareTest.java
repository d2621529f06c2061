/*
 * Drives the share dialog on an activity, on a live feed and on a composition, and the share
 * reward page, checking the toasts and the server's stored claims. share() opens an activity's
 * detail through the web view's link handler, then its menu, and hands off to sendTo(). sendTo()
 * taps one platform cell and builds every page that the tap starts, in order, until none is left.
 * link() reads the address a cell would send, so tests can check it before sending. The reward
 * test signs in; the sign-out after each test clears that user so later tests start signed out.
 */
package com.obbelix.bangbang.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.act.ui.ActiveFragment;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.share.model.ShareItem;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing through the share dialog to each platform, and the share reward. */
public class ShareTest extends ActServerCase {

    /**
     * Follows an activity's link in the activity centre, taps the share menu and the platform's
     * cell, and goes through the pages that the share opens; gives the last of them.
     */
    private Activity share(CorePageActivity activity, int position) throws Exception {
        WebView web = (WebView) activity.findViewById(R.id.comm_webview);
        // The link handler is called directly with an app-scheme link carrying title, description,
        // channel and thumbnail. The thumbnail address is passed through Uri.encode, so its own
        // colon and slashes stay inside the one query value.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "obbelix://xuebajun?view=actDetail"
                + "&url=http%3A%2F%2Fact.example%2F1&title=T&desc=D&channel=63&thumb="
                + Uri.encode(server.getBaseUrl() + "thumb.png"));
        activity.findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();
        settle();
        // The dialog must hold six cells. The tests below use cells 0 to 4, and the order of their
        // success toasts fixes which platform each index stands for.
        assertEquals(6, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_gv))
                .getAdapter().getCount());
        return sendTo(position);
    }

    /** The link that the platform's cell of the open share dialog sends. */
    private static String link(int position) {
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_gv);
        // Reads the address from the adapter's item, not from a drawn cell, so no tap or layout is
        // needed.
        return ((ShareItem) grid.getAdapter().getItem(position)).getShareURL();
    }

    /**
     * Taps the platform's cell of the open share dialog and goes through the pages that the share
     * opens; gives the last of them.
     */
    private Activity sendTo(int position) throws Exception {
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_gv);
        // The double-tap guard keeps the last tap in a static, so without this a second share
        // within one test would have its tap dropped.
        ViewUtil.clearLastClickTime();
        // The cell view comes from the adapter, not from the grid's children, and the position is
        // passed again as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
        Activity page = null;
        Intent next;
        // Each started intent is built as its own activity class, found by name, so pages started
        // by those pages are picked up in turn. page ends as the last one built, or null if the
        // tap started none.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            settle();
        }
        return page;
    }

    @Test
    public void anActivityIsSharedToEachPlatform() throws Exception {
        // The same detail page serves every platform in turn, because share() only follows the
        // link again and reopens the menu.
        CorePageActivity activity = open(ActiveFragment.class.getSimpleName(), null);
        String[] shared = {"QQ好友分享成功", "QQ空间分享成功", "微信好友分享成功", "微信朋友圈分享成功"};
        for (int i = 0; i < shared.length; i++) {
            share(activity, i);
            // Cells 0 to 3 each end at their own success toast, with no page left to tap.
            assertEquals(shared[i], ShadowToast.getTextOfLatestToast());
        }
        // Weibo asks for an authorization first, then its page posts the text.
        Activity weibo = share(activity, 4);
        assertEquals("微博授权成功", ShadowToast.getTextOfLatestToast());
        // The share button on the page that the Weibo authorization opened posts the text.
        weibo.findViewById(R.id.share_btn).performClick();
        settle();
        assertEquals("新浪微博分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLiveFeedAndACompositionAreSentToWechatWithTheirImages() throws Exception {
        Bundle args = new Bundle();
        args.putString("fid", "o1");
        CorePageActivity feed = open("LiveFeedFragment", args);
        feed.findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();
        // The feed's fid "o1" becomes the link's orderId, and the feed marks its shares with
        // xbjfr=4. The composition below uses 8.
        assertEquals(server.getBaseUrl() + "h5/live-history.html?orderId=o1&xbjfr=4", link(2));
        sendTo(2);
        assertEquals("微信好友分享成功", ShadowToast.getTextOfLatestToast());

        args = new Bundle();
        args.putString("articalId", "a1");
        CorePageActivity article = open("CompDetailFragment", args);
        article.findViewById(R.id.comm_collect_titlebar_menu_tv).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.comm_lv_list_dialog);
        // The composition's menu is a list dialog first. Tapping the name in its second row opens
        // the share dialog that link(3) reads.
        menu.getAdapter().getView(1, null, menu).findViewById(R.id.comm_tv_name).performClick();
        assertEquals(server.getBaseUrl() + "h5/comp.html?articleId=a1&xbjfr=8", link(3));
        sendTo(3);
        assertEquals("微信朋友圈分享成功", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void signOut() {
        // Runs after every test, so the sign-in from the reward test does not carry into the next
        // one.
        UserManager.deleteCurUserInfo();
    }

    @Test
    public void aShareRewardIsClaimedOncePerChannel() throws Exception {
        // Signed in as user 10001, with no phone bound on the device.
        BuyClassTest.signIn(server, "10001");
        UserProfile user = new UserProfile();
        user.setUid("10001");
        // The profile saved on the device has only the uid and no phone, so the phone tab must ask
        // the server for the number.
        UserManager.saveUserProfile(user);
        // As the Qzone share's reward asks for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareRewardActivity.class)
                .putExtra("share_channel", "0");
        ShareRewardActivity reward = Robolectric.buildActivity(ShareRewardActivity.class, intent).setup().get();
        EditText number = (EditText) reward.findViewById(R.id.skin_edt_number);
        Button submit = (Button) reward.findViewById(R.id.skin_btn_submit);
        number.setText("12");
        // "12" fails the QQ number check, and the page shows an error toast without finishing.
        submit.performClick();
        settle();
        assertEquals("QQ号码有误", ShadowToast.getTextOfLatestToast());
        number.setText("123456");
        submit.performClick();
        settle();
        assertTrue(reward.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
        // Channel "0" answers with platform type 2, and the server records the claim with the
        // typed account as the first entry of shareRewards.
        assertEquals(2, shadowOf(reward).getResultIntent().getIntExtra("platform_type", -1));
        JsonObject claimed = server.data().getAsJsonArray("shareRewards").get(0).getAsJsonObject();
        assertEquals("123456", claimed.get("account").getAsString());

        // A second claim for Qzone, to the account's phone, is refused.
        reward = Robolectric.buildActivity(ShareRewardActivity.class, intent).setup().get();
        // Switches to the phone tab and asks the server for the account's phone, which comes back
        // masked and fills the number field.
        reward.findViewById(R.id.skin_tab_phone).performClick();
        reward.findViewById(R.id.skin_share_reward_get_phone).performClick();
        settle();
        // The views are looked up again because this is a new activity instance.
        number = (EditText) reward.findViewById(R.id.skin_edt_number);
        assertEquals("138****0001", number.getText().toString());
        submit = (Button) reward.findViewById(R.id.skin_btn_submit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        settle();
        // The server refuses a second claim for the same channel, whatever the account, so the
        // page stays open.
        assertEquals("已经领取过了", ShadowToast.getTextOfLatestToast());
        assertFalse(reward.isFinishing());
    }
}
