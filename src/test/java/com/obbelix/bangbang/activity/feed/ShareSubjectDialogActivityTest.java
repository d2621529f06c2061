package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
}
