package com.obbelix.bangbang.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.live.common.LiveManager;
import com.obbelix.bangbang.live.model.NotificationModel;
import com.obbelix.bangbang.live.ui.LiveFragment;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/**
 * A live tutoring session started from a question's picture, as the search result opens it, with
 * the microphone already checked: with no live server to sign in to, the session screen says so
 * and offers to ask again; without its picture, the page says its arguments are wrong and closes.
 * A session on an answer's text, once the teacher takes it, offers to load a text that failed to
 * load again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveSessionTest {

    /** Opens the session page on the question, with a balance and the microphone already checked. */
    private static CorePageActivity open(Bundle question) {
        UrlConfig.report("rtc_audio_check", "1");
        ExtraMap.forWrite(LiveFragment.class).put("available_balance", 600);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorePageActivity.class);
        intent.putExtra("switch_page", new CoreSwitchBean("LiveFragment", question));
        return Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
    }

    @Test
    public void sessionWithoutLiveServerOffersToAskAgain() throws Exception {
        Bundle question = new Bundle();
        question.putInt("src", 0);
        question.putString("fid", "f1");
        question.putString("img_url", "http://127.0.0.1/f1.jpg");
        View page = open(question).getWindow().getDecorView();
        // The failed connection comes back on another thread: wait for it, up to 10 s.
        for (int i = 0; i < 100 && !"\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25".equals(
                ((TextView) page.findViewById(R.id.skin_top_title)).getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25",
                ((TextView) page.findViewById(R.id.skin_top_title)).getText().toString());
        Button askAgain = (Button) page.findViewById(R.id.live_bottom_btn);
        assertEquals(View.VISIBLE, page.findViewById(R.id.live_bottom_layout).getVisibility());
        assertEquals("\u91cd\u65b0\u63d0\u95ee", askAgain.getText().toString());
    }

    @Test
    public void questionTextThatFailedToLoadIsLoadedAgainByItsButton() throws Exception {
        StubServer server = StubServer.start();
        try {
            // after the application's start, which sets the base URL from its setting
            RuntimeEnvironment.getApplication();
            ClientConfig.setBaseUrl(server.getBaseUrl());
            Bundle question = new Bundle();
            question.putInt("src", 2);
            question.putString("answer_id", "a1");
            View page = open(question).getWindow().getDecorView();
            FeedTestApp.settle();
            // The teacher takes the question: the board shows its text, which the server had not.
            LiveManager.getInstance().onNotification(new NotificationModel());
            FeedTestApp.settle();
            Button reload = (Button) page.findViewById(R.id.live_img_item_reupload);
            assertEquals(View.VISIBLE, reload.getVisibility());
            assertEquals("\u91cd\u65b0\u52a0\u8f7d", reload.getText().toString());
            server.register("live/getStem", new Handler() {
                @Override
                public JsonObject handle(Call call) {
                    JsonObject stem = Answers.ok();
                    stem.addProperty("question", "1+1=?");
                    stem.addProperty("domain", "");
                    return Answers.encode(stem, "question");
                }
            });
            FeedTestApp.tap(reload);
            for (int i = 0; i < 10 && page.findViewById(R.id.live_img_item_reupload).getVisibility() != View.GONE; i++) {
                FeedTestApp.settle();
            }
            assertEquals(View.GONE, page.findViewById(R.id.live_img_item_reupload).getVisibility());
        } finally {
            // the session would stay for the next test
            LiveManager.getInstance().destroy();
            RequestManager.getInstance().cancelAll();
            server.stop();
        }
    }

    @Test
    public void sessionWithoutItsPictureSaysSoAndCloses() throws Exception {
        Bundle question = new Bundle();
        question.putInt("src", 0);
        CorePageActivity activity = open(question);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.live_params_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
