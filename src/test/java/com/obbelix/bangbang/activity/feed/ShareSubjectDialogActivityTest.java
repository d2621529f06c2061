package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.feed.FeedTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareSubjectDialogActivityTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = FeedTestApp.startSignedIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void askingForHelpPutsTheSearchedQuestionBeforeTheClassmates() throws Exception {
        // The search page's "求助" on the seeded feed f1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSubjectDialogActivity.class);
        intent.putExtra("share_title", RuntimeEnvironment.getApplication().getString(R.string.share_social));
        intent.putExtra("fid", "f1");
        ShareSubjectDialogActivity dialog = Robolectric.buildActivity(ShareSubjectDialogActivity.class, intent)
                .setup().get();
        ((EditText) dialog.findViewById(R.id.skin_subject_dialog_message)).setText("Which unit is it?");
        dialog.findViewById(R.id.skin_subject_dialog_confirm_btn).performClick();
        settle();
        String shares = FeedTestApp.ask(server, "1000048", "");
        assertTrue(shares, shares.contains("Which unit is it?") && shares.contains("Xiaoming"));
        assertTrue(dialog.isFinishing());
    }

    /**
     * By finger, on the More tab's classmates' list (whose subject dock measures text, so it needs
     * real graphics): a shared answer opens its page, and on the other tab a request for help its
     * comments.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFingerOpensARowOfEachTabOfTheClassmatesList() throws Exception {
        ShareActivity list = Robolectric.buildActivity(ShareActivity.class).setup().get();
        settle();
        View screen = list.getWindow().getDecorView();
        tap(find(screen, "Give the past tense of \"go\"."));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareAutoDetailActivity.class.getName(), opened.getComponent().getClassName());
        ShareAutoDetailActivity answer = Robolectric.buildActivity(ShareAutoDetailActivity.class, opened).setup().get();
        settle();
        assertTrue(shadowOf((WebView) answer.findViewById(R.id.skin_content_webview)).getLastLoadedUrl()
                .endsWith("h5/share-answer.html?aid=q2"));

        tap(find(screen, list.getString(R.string.share_social)));
        tap(find(screen, "Is it the newton?"));
        opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareSocialDetailActivity.class.getName(), opened.getComponent().getClassName());
        ShareSocialDetailActivity help = Robolectric.buildActivity(ShareSocialDetailActivity.class, opened).setup().get();
        settle();
        assertTrue(texts(help.getWindow().getDecorView()).contains("Yes, force is measured in newtons."));
    }

    /** By finger: a comment on a request for help raises its row's count when the list is opened again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCommentRaisesItsRowsCountInTheClassmatesList() throws Exception {
        ShareActivity list = Robolectric.buildActivity(ShareActivity.class).setup().get();
        settle();
        tap(find(list.getWindow().getDecorView(), list.getString(R.string.share_social)));
        View row = (View) find(list.getWindow().getDecorView(), "Is it the newton?").getParent();
        assertTrue(texts(row), texts(row).endsWith("评论 1\n"));
        tap(row);
        ShareSocialDetailActivity help = Robolectric.buildActivity(ShareSocialDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        ((EditText) help.findViewById(R.id.skin_share_social_send_comment_text)).setText("Thanks!");
        tap(help.findViewById(R.id.skin_share_social_send_comment_submit));

        list = Robolectric.buildActivity(ShareActivity.class).setup().get();
        settle();
        tap(find(list.getWindow().getDecorView(), list.getString(R.string.share_social)));
        row = (View) find(list.getWindow().getDecorView(), "Is it the newton?").getParent();
        assertTrue(texts(row), texts(row).endsWith("评论 2\n"));
    }
}
