/*
 * Drives UmengPushIntentService with pushed message bodies and checks what it stores in
 * MessageManager and which notification it posts under id 2. Each push builds the service and
 * hands it an intent whose body wraps the message JSON as a quoted string under custom. It then
 * polls until the service stops itself. Stored messages are found by noticeId. The store outlives
 * a test, so each pushed id is deleted after every test.
 */
package com.obbelix.bangbang.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.activity.CommonInvokerActivityTest;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.setting.CardCouponsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BangbangApplication.class)
public class UmengPushIntentServiceTest {

    /** Hands the service a pushed message as the push client does, and waits until it is handled. */
    private static void push(String custom) throws Exception {
        Intent intent = new Intent();
        // JSONObject.quote escapes the message JSON, so custom holds it as a string inside the
        // body, not as a nested object.
        intent.putExtra("body", "{\"custom\":" + JSONObject.quote(custom) + "}");
        UmengPushIntentService service = Robolectric.buildService(UmengPushIntentService.class, intent)
                .create().get();
        service.onStartCommand(intent, 0, 1);
        // the service handles it on its own thread and stops when done
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
    }

    /** The message store outlives a test, so the messages pushed here go again. */
    @After
    public void dropPushedMessages() {
        for (String noticeId : new String[]{"push-1", "push-2", "push-3"}) {
            MessageManager.deleteMessage(RuntimeEnvironment.getApplication(), null, noticeId);
        }
    }

    /**
     * Searches the stored messages one by one and returns null when none has the given id.
     */
    private static Message kept(Context context, String noticeId) {
        for (Message message : MessageManager.getMessages(context, null)) {
            if (noticeId.equals(message.getNoticeId())) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void messageIsKeptAndShownAsANotificationThatOpensTheScreenOfItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ObbelixMainActivity> main = Robolectric.buildActivity(ObbelixMainActivity.class).setup();
        // Clears activities the main screen started during setup, so the next started activity
        // read after the tap is the one the notification's intent starts.
        shadowOf(app).clearNextStartedActivities();
        push("{\"type\":1,\"noticeId\":\"push-1\",\"title\":\"新卡券\",\"content\":\"送你一张卡券\","
                + "\"scheme\":\"obbelix://xuebajun?view=kaquan\"}");
        // A type 1 message with a scheme posts a notification whose title and text come from the
        // message, and the message is also kept in the store.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals("新卡券", shadowOf(notification).getContentTitle());
        assertEquals("送你一张卡券", shadowOf(notification).getContentText());
        assertEquals("送你一张卡券", kept(app, "push-1").getContent());
        // a tap takes the link to the invoker, which opens the cards page while the main screen lives
        notification.contentIntent.send();
        // follow resolves the started invoker activity to the screen it leads to, here the card
        // coupons activity.
        Intent screen = CommonInvokerActivityTest.follow(shadowOf(app).getNextStartedActivity());
        assertEquals(CardCouponsActivity.class.getName(), screen.getComponent().getClassName());
        // Ends the main activity this test created.
        main.pause().stop().destroy();
    }

    @Test
    public void innerMessageIsKeptWithoutNotificationAndANoticeOnlyNotifiesTheHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"type\":4,\"noticeId\":\"push-2\",\"title\":\"站内信\",\"content\":\"作业已批改\"}");
        // A type 4 message posts nothing under id 2 but is kept with its content.
        assertNull(shadowOf(manager).getNotification(2));
        assertEquals("作业已批改", kept(app, "push-2").getContent());

        push("{\"type\":3,\"noticeId\":\"push-3\",\"title\":\"提醒\",\"content\":\"该练习了\"}");
        // A type 3 message posts a notification whose saved intent carries the home link, though
        // the message carried no scheme, and the message is not kept in the store.
        assertEquals("obbelix://xuebajun?view=home",
                shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent().getDataString());
        assertNull(kept(app, "push-3"));
    }
}
