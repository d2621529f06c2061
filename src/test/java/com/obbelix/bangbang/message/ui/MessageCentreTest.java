/*
 * Feeds pushed messages into the message store as the push service would, then opens the message
 * centre and drives its tabs by reaching into the fragments' fields. The first test lists a
 * comment and a notification, marks the comment read, opens its reply box and deletes the
 * notification through the confirm dialog. The second, with a signed-in server and native
 * graphics, replies from the centre and then checks that those replies show on the comment's page
 * and under the article.
 */
package com.obbelix.bangbang.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.db.MessageStore;
import com.obbelix.bangbang.db.dao.MessageDao;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.push.Message;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /** As the push service keeps a pushed message. */
    private static void push(String json) {
        // Parses the JSON with the app's JsonParser into a Message and stores it through the DAO.
        MessageDao.getInstance().addMessage(JsonParser.getInstance().fromJson(json, Message.class));
    }

    /**
     * The strip's first child holds the tab views in order; a tab is marked when its red point is
     * visible.
     */
    private static boolean tabMarked(MessageFragment page, int tab) {
        View tabView = ((ViewGroup) page.tabStrip.getChildAt(0)).getChildAt(tab);
        return tabView.findViewById(R.id.comm_message_redpoint).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pushedCommentsAndNotificationsAreListedAnsweredAndDeleted() throws Exception {
        // A saved profile with uid 10001 is set before any page opens.
        UserProfile user = new UserProfile();
        user.setUid("10001");
        UserManager.saveUserProfile(user);
        // As the assertions show, category 4 is listed under comments and category 1 under
        // notifications.
        push("{\"type\":4,\"noticeId\":\"n1\",\"category\":4,\"title\":\"评论\",\"content\":\"写得真好\",\"createTime\":1700000000,"
                + "\"extData\":{\"targetId\":\"c7\",\"fromUser\":{\"nickName\":\"13800000002\"},\"data\":{\"articleId\":\"a3\",\"source\":1}}}");
        push("{\"type\":4,\"noticeId\":\"n2\",\"category\":1,\"title\":\"通知\",\"content\":\"作文被推荐了\",\"createTime\":1700000100,"
                + "\"extData\":{\"targetId\":\"c8\",\"data\":{\"articleId\":\"a3\",\"source\":1}}}");

        // As the settings tab's message entry and the "notice" scheme open it.
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("MessageFragment", null, CoreAnim.slide));
        // setup() takes the activity through create, start and resume, so the message page is on
        // top.
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        MessageFragment page = (MessageFragment) activity.getTopFragment();
        MessageCommentFragment comments = null;
        MessageNotificationFragment notifications = null;
        // Up to 500 rounds of 10 ms, about five seconds, rescanning the child fragments each round
        // since they may appear late and fill their lists later still.
        for (int i = 0; i < 500 && (comments == null || comments.messages.isEmpty()
                || notifications == null || notifications.messages.isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof MessageCommentFragment) {
                    comments = (MessageCommentFragment) child;
                } else if (child instanceof MessageNotificationFragment) {
                    notifications = (MessageNotificationFragment) child;
                }
            }
        }
        assertEquals("n1", comments.messages.get(0).getNoticeId());
        assertEquals("n2", notifications.messages.get(0).getNoticeId());
        // The unread comment marks the first tab.
        assertTrue(tabMarked(page, 0));

        // A tapped comment is read; answering it opens the page's reply box for its writer.
        comments.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Status 1 is the stored state after the tap.
        assertEquals(1, MessageStore.getInstance().getMessages(MessageStore.TYPE_COMMENT).get(0).getStatus());
        assertTrue(!tabMarked(page, 0));
        // The popup's response entry fills the page's reply state for the comment.
        comments.popupWindow.getContentView().findViewById(R.id.message_response).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c7", page.replyId);
        assertEquals("a3", page.replyArticleId);
        // The writer's number is masked in the hint: "13800000002" shows as "138****0002", its
        // first three and last four digits.
        assertEquals("回复138****0002:", page.replyEdit.getHint().toString());

        // A notification is deleted after the dialog's confirm.
        notifications.onItemLongClick(null, null, 0, 0);
        ((CommObbelixDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // The confirm removes the notification both from the list and from the store.
        assertTrue(notifications.messages.isEmpty());
        assertTrue(MessageStore.getInstance().getMessages(MessageStore.TYPE_NOTIFICATION).isEmpty());
    }

    /**
     * Native graphics mode gives views real sizes, which the screenshot and position checks below
     * need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void repliesFromTheMessageCentreShowUnderTheirArticleAndWithTheComment() throws Exception {
        StubServer server = FeedTestApp.startSignedIn();
        push("{\"type\":4,\"noticeId\":\"n3\",\"category\":4,\"title\":\"评论\",\"content\":\"写得真感人\",\"createTime\":1700000000,"
                + "\"extData\":{\"targetId\":\"c1\",\"fromUser\":{\"nickName\":\"小红\"},\"data\":{\"articleId\":\"a1\",\"source\":1}}}");
        push("{\"type\":4,\"noticeId\":\"n4\",\"category\":4,\"title\":\"回复\",\"content\":\"我也这么觉得\",\"createTime\":1700000100,"
                + "\"extData\":{\"targetId\":\"c2\",\"fromUser\":{\"nickName\":\"小刚\"},\"data\":{\"articleId\":\"a1\",\"source\":1}}}");
        CorePageActivity activity = FeedTestApp.openPage("MessageFragment", null);
        MessageFragment page = (MessageFragment) FeedTestApp.top(activity);
        // The first child fragment is taken as the comments page.
        MessageCommentFragment comments = (MessageCommentFragment) page.getChildFragmentManager().getFragments().get(0);
        // Tapping the comment marks it read and opens its popup.
        FeedTestApp.tap(FeedTestApp.find(comments.listView, "写得真感人"));
        // The read comment's writer, without the unread dot, stands at the row's left as the unread reply's does.
        FeedTestApp.screenshot(comments.listView, "message-comments-read");
        for (String writer : new String[] {"小红", "小刚"}) {
            View name = FeedTestApp.find(comments.listView, writer);
            // The name's left edge must fall in the first quarter of its row: in a 1080-wide row,
            // under 270.
            assertTrue(writer + " stands beside the time", name.getLeft() < ((View) name.getParent()).getWidth() / 4);
        }
        // The comment page's own reply box, which sends the comment's id and the text only.
        ((EditText) comments.getView().findViewById(R.id.message_comment_edit)).setText("谢谢你");
        // The comment page's own send sends the comment's id with the text.
        comments.getView().findViewById(R.id.message_comment_send_tv).performClick();
        FeedTestApp.settle();
        // A reply to 小刚's reply, through the popup's 回复 and the page's reply box.
        FeedTestApp.tap(FeedTestApp.find(comments.listView, "我也这么觉得"));
        FeedTestApp.tap(comments.popupWindow.getContentView().findViewById(R.id.message_response));
        page.replyEdit.setText("我也同意你的看法");
        // The send button sits next to the reply box in the same parent.
        FeedTestApp.tap(((View) page.replyEdit.getParent()).findViewById(R.id.message_comment_send_tv));

        // 查看原文 on the comment: the comment, its replies and the article's count.
        FeedTestApp.tap(FeedTestApp.find(comments.listView, "写得真感人"));
        FeedTestApp.tap(comments.popupWindow.getContentView().findViewById(R.id.message_see_comment));
        // The original comment opens as a new activity, so its intent is taken from the shadow and
        // built here.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        View original = Robolectric.buildActivity(CorePageActivity.class, opened).setup().get().getWindow().getDecorView();
        FeedTestApp.settle();
        // Collects every text on the screen, which the assertion also reports on failure.
        String shown = FeedTestApp.texts(original);
        assertTrue(shown, shown.contains("评论（1）") && shown.contains("写得真感人") && shown.contains("小刚：我也这么觉得")
                && shown.contains("谢谢你") && shown.contains("Xiaoming 回复 小刚：我也同意你的看法"));

        // The article's comments, scrolled to their end: the comment and the replies under it.
        Bundle args = new Bundle();
        // The article id is passed under the key "articalId".
        args.putString("articalId", "a1");
        View article = FeedTestApp.openPage("CompDetailFragment", args).getWindow().getDecorView();
        ListView list = (ListView) article.findViewById(R.id.comp_details_conments);
        // Up to five settles until the comment list is shown.
        for (int i = 0; i < 5 && list.getVisibility() != View.VISIBLE; i++) {
            FeedTestApp.settle();
        }
        // Selecting the last row brings the end of the list into view so its rows are bound.
        list.setSelection(list.getCount() - 1);
        FeedTestApp.settle();
        shown = FeedTestApp.texts(article);
        assertTrue(shown, shown.contains("写得真感人") && shown.contains("谢谢你") && shown.contains("我也同意你的看法"));
        // Stops the server started at the test's beginning.
        server.stop();
    }
}
