/*
 * Checks where links and notifications sent to the CommonInvokerFragment page lead, by reading the
 * CoreSwitchBean in the "switch_page" extra of the activity the app starts next. The invoke helper
 * puts the link under "uri", opens the invoker with ObbelixMainFragment.isForeground cleared,
 * checks that the invoker finishes itself, and returns the next page. That static flag is shared
 * by all tests, so the one test that sets it true clears it again right after opening. The chat
 * test reaches the invoker by firing a notification's pending intent rather than by passing a
 * link.
 */
package com.obbelix.bangbang.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.home.ui.ObbelixMainFragment;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;
import com.obbelix.bangbang.kefu.ui.KefuChatFragment;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The scheme invoker, as links from outside the app and notifications reach it. */
public class CommonInvokerFragmentTest extends ActServerCase {

    private static CoreSwitchBean invoke(String link) throws InterruptedException {
        // The flag is static, so it is cleared before every open to keep a value left by an
        // earlier test from changing the route.
        ObbelixMainFragment.isForeground = false;
        Bundle args = new Bundle();
        args.putParcelable("uri", Uri.parse(link));
        CorePageActivity invoker = open("CommonInvokerFragment", args);
        // The invoker is only a relay: once it has started the next page it must finish.
        assertTrue(invoker.isFinishing());
        // The application shadow returns the started intents in order, so this is the first page
        // the invoker opened.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getParcelableExtra("switch_page");
    }

    @Test
    public void activityLinkOpensTheWebPageBeforeTheAppHasStarted() throws Exception {
        CoreSwitchBean page = invoke("obbelix://xuebajun?view=activity&title=%E6%B4%BB%E5%8A%A8&url="
                + Uri.encode(server.getBaseUrl() + "h5/act.html"));
        // The percent-encoded title comes back in web_title already decoded, and the encoded url
        // comes back as the plain address.
        assertEquals("CommWebFragment", page.getPageName());
        assertEquals("活动", page.getBundle().getString("web_title"));
        assertEquals(server.getBaseUrl() + "h5/act.html", page.getBundle().getString("web_url"));
    }

    @Test
    public void otherLinksWaitForTheCoverAndTheMainScreen() throws Exception {
        CoreSwitchBean page = invoke("obbelix://xuebajun?view=kaquan");
        assertEquals("CoverFragment", page.getPageName());
        // Instead of opening the target, the invoker stores the whole link as the scheme page, so
        // it can be opened after the cover screen.
        assertEquals("obbelix://xuebajun?view=kaquan", ObbelixSetting.getSchemePage());
    }

    @Test
    public void compositionLinkWithoutItsSourceOpensTheComposition() throws Exception {
        // a link while the main screen is in front, whose source is missing
        ObbelixMainFragment.isForeground = true;
        Bundle args = new Bundle();
        args.putParcelable("uri", Uri.parse("obbelix://xuebajun?view=compositionDetail&articleID=c1"));
        CorePageActivity invoker = open("CommonInvokerFragment", args);
        // Reset at once so that later tests and invoke start from a main screen that is not in
        // front.
        ObbelixMainFragment.isForeground = false;
        assertTrue(invoker.isFinishing());
        CoreSwitchBean page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra("switch_page");
        assertEquals("CompDetailFragment", page.getPageName());
        assertEquals("c1", page.getBundle().getString("articalId"));
        // The -1 default tells a missing key apart from one set to zero, so this passes only if
        // the invoker put 0 there itself.
        assertEquals(0, page.getBundle().getInt("artical_source_from", -1));
    }

    @Test
    public void chatMessagesNotificationOpensItsChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("kefu_study");
        message.setReceipt("10001");
        message.addBody(new EMTextMessageBody("你好"));
        KefuChatManager.getInstance().notifyNewMessage(app, message);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(999).contentIntent.send();
        CorePageActivity invoker = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(invoker.isFinishing());
        // The invoker's own next activity is the chat page, opened for the sender set with
        // setFrom.
        CorePageActivity chat = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(chat.getTopFragment() instanceof KefuChatFragment);
        assertEquals("kefu_study", chat.getTopFragment().getArguments().getString("userId"));
    }
}
