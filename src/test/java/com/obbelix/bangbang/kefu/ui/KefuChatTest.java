/*
 * Robolectric tests of the customer service flow against a StubServer whose URL goes into
 * ClientConfig before each test. The service page loads three question categories, and picking one
 * opens that category's chat through the Hyphenate EMClient. openChat drives this opening and
 * returns the chat fragment, handing back the activity through a one-element array. The tests then
 * work on the chat's message list through the KefuMessageAdapter unwrapped from its header
 * adapter. They check both the rows shown and the conversation the chat client keeps for the
 * category's user.
 */
package com.obbelix.bangbang.kefu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.kefu.adapter.KefuMessageAdapter;
import com.obbelix.bangbang.photoselector.ui.Gallery;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KefuChatTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Set before any page is built, so the category load goes to the stub.
        ClientConfig.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idleUntilShown(ListView list) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and idling the main looper on each pass, for about
        // 5 s, until the list has an adapter with at least one item. A timeout returns quietly and
        // leaves the count assertion to fail.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String rowText(KefuMessageAdapter adapter, ListView list, int position) {
        // Builds a fresh row for the position, with no view to reuse, and reads its
        // kefu_row_content text.
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.kefu_row_content)).getText().toString();
    }

    /**
     * Opens the service page as the settings tab's entry and the "adviceOnline" scheme do, then
     * the chat of the category at position (each test its own, as the chat client keeps them).
     */
    private static KefuChatFragment openChat(CorePageActivity[] opened, int position, String chatUser) throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("chat_clear_cache", false);
        Intent intent = new Intent();
        intent.putExtra("switch_page", new CoreSwitchBean("KefuMainFragment", args, CoreAnim.slide));
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        // The activity goes back through opened[0] because the return value is taken by the chat.
        opened[0] = activity;
        KefuMainFragment main = (KefuMainFragment) activity.getTopFragment();
        ListView questions = (ListView) main.getView().findViewById(R.id.kefu_main_questions);
        // The categories arrive from the stub after the page opens, so they are waited for before
        // being counted.
        idleUntilShown(questions);
        assertEquals(3, questions.getAdapter().getCount());
        assertEquals("010-12345678", main.bottomPhoneView.getText().toString());

        // Clicks with the position as both the position and the id, and with no row view; the idle
        // that follows runs the page switch so the chat is on top.
        questions.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        KefuChatFragment chat = (KefuChatFragment) activity.getTopFragment();
        // Position 1 opens "kefu_search" and position 0 opens "kefu_account", as the two tests use
        // them.
        assertEquals(chatUser, chat.userId);
        return chat;
    }

    private static KefuMessageAdapter adapterOf(KefuChatFragment chat) {
        // The list wraps its adapter in a HeaderViewListAdapter, so unwrapping it is the only way
        // to reach getMessage; any other adapter fails the cast.
        return (KefuMessageAdapter) ((HeaderViewListAdapter) chat.messageList.getListView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void servicePageOpensTheChatWhichSendsAndShowsTextAndImages() throws Exception {
        CorePageActivity[] opened = new CorePageActivity[1];
        KefuChatFragment chat = openChat(opened, 1, "kefu_search");
        CorePageActivity activity = opened[0];
        ListView list = chat.messageList.getListView();
        KefuMessageAdapter adapter = adapterOf(chat);
        // At first only the welcome row is shown.
        assertEquals(1, adapter.getCount());
        assertEquals(activity.getString(R.string.kefu_welcome), rowText(adapter, list, 0));

        EditText input = (EditText) chat.getView().findViewById(R.id.kefu_input_edittext);
        input.setText("拍照搜不到答案");
        chat.getView().findViewById(R.id.kefu_input_send_btn).performClick();
        // These checks run without idling the looper, so sending must clear the input, add the row
        // and mark it SUCCESS within the click itself.
        assertEquals("", input.getText().toString());
        assertEquals(2, adapter.getCount());
        assertEquals("拍照搜不到答案", rowText(adapter, list, 1));
        assertEquals(EMMessage.Status.SUCCESS, adapter.getMessage(1).status());

        // The album opens over the chat; a photo picked there comes back to the chat, which sends it.
        Gallery.install().add("Camera", "question.png", 100);
        chat.getView().findViewById(R.id.kefu_input_select_layout).performClick();
        Gallery.tapNewest(activity);
        // Three rows: the welcome, the text and the image.
        assertEquals(3, adapter.getCount());
        assertEquals(EMMessage.Type.IMAGE, adapter.getMessage(2).getType());

        // The conversation stays on this machine for the next opening.
        EMConversation kept = EMClient.getInstance().chatManager().getConversation("kefu_search",
                EMConversation.EMConversationType.Chat, false);
        // false means no conversation is created if none exists. The count of 3 includes the
        // welcome, so the welcome is stored in the conversation as well.
        assertEquals(3, kept.getAllMsgCount());
        // Index 1 is the text that was sent, whose sender id starts with "bb_".
        assertTrue(kept.getAllMessages().get(1).getFrom().startsWith("bb_"));
    }

    @Test
    public void menuAndRatingMessagesAnswerThroughTheirRows() throws Exception {
        KefuChatFragment chat = openChat(new CorePageActivity[1], 0, "kefu_account");
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("kefu_account",
                EMConversation.EMConversationType.Chat, false);
        EMMessage menu = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        menu.setFrom("kefu_account");
        menu.addBody(new EMTextMessageBody("请选择问题"));
        // A msgtype attribute holding a choice menu with one item, given its name and its id.
        menu.setAttribute("msgtype", new JSONObject("{\"choice\":{\"items\":[{\"name\":\"找不到答案\",\"id\":\"m1\"}]}}"));
        conversation.insertMessage(menu);
        EMMessage invite = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        invite.setFrom("kefu_account");
        invite.addBody(new EMTextMessageBody("请评价本次服务"));
        // A weichat attribute whose ctrlType marks the message as a rating invitation.
        invite.setAttribute("weichat", new JSONObject("{\"ctrlType\":\"inviteEnquiry\",\"ctrlArgs\":{}}"));
        conversation.insertMessage(invite);
        // Reloads the list so that the adapter sees the two inserted messages.
        chat.messageList.refresh();
        KefuMessageAdapter adapter = adapterOf(chat);
        ListView list = chat.messageList.getListView();

        // A menu item sends its name with its id as the choice.
        LinearLayout items = (LinearLayout) adapter.getView(adapter.getCount() - 2, null, list).findViewById(R.id.kefu_row_extra);
        items.getChildAt(0).performClick();
        EMMessage choice = adapter.getMessage(adapter.getCount() - 1);
        assertEquals("找不到答案", ((EMTextMessageBody) choice.getBody()).getMessage());
        // The item's id "m1" comes back under "menuid" inside the choice.
        assertEquals("m1", choice.getJSONObjectAttribute("msgtype").getJSONObject("choice").getString("menuid"));

        // A rating answers the invitation, which then leaves the conversation.
        int invitePosition = conversation.getAllMessages().indexOf(invite);
        LinearLayout levels = (LinearLayout) adapter.getView(invitePosition, null, list).findViewById(R.id.kefu_row_extra);
        assertEquals(5, levels.getChildCount());
        // Five level views; clicking child 0 sends a summary of "5", so the first child is the
        // highest level.
        levels.getChildAt(0).performClick();
        assertTrue(!conversation.getAllMessages().contains(invite));
        // The rating is the last message in the conversation.
        EMMessage rating = conversation.getAllMessages().get(conversation.getAllMsgCount() - 1);
        assertEquals("5", rating.getJSONObjectAttribute("weichat").getJSONObject("ctrlArgs").getString("summary"));
    }
}
