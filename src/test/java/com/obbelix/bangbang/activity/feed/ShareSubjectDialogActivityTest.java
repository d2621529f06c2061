/*
 * Robolectric tests that drive the share screens as a user would: the help-request dialog, the
 * classmates' list in ShareActivity, and the answer and help-request detail pages that list opens.
 * Each test checks the result both on screen and through replies read from a StubServer. signIn
 * starts that server before each test and stopServer stops it afterwards. After each action,
 * settle is called to let pending work finish before anything is asserted.
 */
package com.obbelix.bangbang.activity.feed;

import static com.obbelix.bangbang.feed.FeedTestApp.find;
import static com.obbelix.bangbang.feed.FeedTestApp.settle;
import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.feed.FeedTestApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.comm.DateFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareSubjectDialogActivityTest {

    /**
     * Assigned in signIn and stopped in stopServer; tests also pass it to FeedTestApp.ask to read
     * back what the server holds.
     */
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = FeedTestApp.startSignedIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The More tab's classmates' list, once its first answers are in. */
    private static ShareActivity openClassmatesList() throws Exception {
        // setup() takes the activity through create, start and resume so its views exist, and
        // settle lets its first requests complete so rows are present before callers search for
        // their text.
        ShareActivity list = Robolectric.buildActivity(ShareActivity.class).setup().get();
        settle();
        return list;
    }

    @Test
    public void askingForHelpPutsTheSearchedQuestionBeforeTheClassmates() throws Exception {
        // The search page's "求助" on the seeded feed f1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSubjectDialogActivity.class);
        // These extras launch the dialog as the search page would: the title is the share_social
        // string and fid names the seeded feed f1.
        intent.putExtra("share_title", RuntimeEnvironment.getApplication().getString(R.string.share_social));
        intent.putExtra("fid", "f1");
        ShareSubjectDialogActivity dialog = Robolectric.buildActivity(ShareSubjectDialogActivity.class, intent)
                .setup().get();
        ((EditText) dialog.findViewById(R.id.skin_subject_dialog_message)).setText("Which unit is it?");
        dialog.findViewById(R.id.skin_subject_dialog_confirm_btn).performClick();
        settle();
        // Asks the server's 1000048 endpoint with empty parameters; the reply doubles as the
        // assertion message, so a failure prints what the server actually returned.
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
        ShareActivity list = openClassmatesList();
        // The decor view spans the whole window, so searches cover the tabs and the list together;
        // the same view is reused after the tab switch below.
        View screen = list.getWindow().getDecorView();
        tap(find(screen, "Give the past tense of \"go\"."));
        // Under Robolectric a tap only records the Intent, so it is read back here and used to
        // build the detail activity by hand.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareAutoDetailActivity.class.getName(), opened.getComponent().getClassName());
        ShareAutoDetailActivity answer = Robolectric.buildActivity(ShareAutoDetailActivity.class, opened).setup().get();
        settle();
        // The answer is shown in a WebView, so only its last loaded URL is checked, and it must
        // end with the answer's aid, q2.
        assertTrue(shadowOf((WebView) answer.findViewById(R.id.skin_content_webview)).getLastLoadedUrl()
                .endsWith("h5/share-answer.html?aid=q2"));

        // Switches to the tab labelled with the share_social string before tapping the help
        // request's row.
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
        ShareActivity list = openClassmatesList();
        tap(find(list.getWindow().getDecorView(), list.getString(R.string.share_social)));
        // The matched text view's parent is the whole row, so texts(row) gathers all of the row's
        // texts, ending with its comment count label.
        View row = (View) find(list.getWindow().getDecorView(), "Is it the newton?").getParent();
        // Passing texts(row) as the message shows the row's actual text if the count differs.
        assertTrue(texts(row), texts(row).endsWith("评论 1\n"));
        tap(row);
        ShareSocialDetailActivity help = Robolectric.buildActivity(ShareSocialDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        ((EditText) help.findViewById(R.id.skin_share_social_send_comment_text)).setText("Thanks!");
        tap(help.findViewById(R.id.skin_share_social_send_comment_submit));

        // A new ShareActivity loads again from the server, so the count reflects the stored
        // comment rather than the first list's state; the seeded count of 1 must now read 2.
        list = openClassmatesList();
        tap(find(list.getWindow().getDecorView(), list.getString(R.string.share_social)));
        row = (View) find(list.getWindow().getDecorView(), "Is it the newton?").getParent();
        assertTrue(texts(row), texts(row).endsWith("评论 2\n"));
    }

    /** By finger, a shared answer (type 3) is collected, un-collected and collected again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSharedAnswerIsCollectedUncollectedAndCollectedAgain() throws Exception {
        ShareActivity list = openClassmatesList();
        tap(find(list.getWindow().getDecorView(), "Give the past tense of \"go\"."));
        ShareAutoDetailActivity answer = Robolectric.buildActivity(ShareAutoDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        // One view toggles collection, so three taps should give the success, cancel and success
        // toasts in turn and leave the icon selected.
        View collect = answer.findViewById(R.id.skin_share_auto_detail_collect_layout);
        tap(collect);
        assertEquals(answer.getString(R.string.share_collect_success), ShadowToast.getTextOfLatestToast());
        tap(collect);
        assertEquals(answer.getString(R.string.share_collect_cancel_success), ShadowToast.getTextOfLatestToast());
        tap(collect);
        assertEquals(answer.getString(R.string.share_collect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(answer.findViewById(R.id.share_auto_detail_collect_icon).isSelected());
    }

    /** The radar's answer: the class's members (the user and a classmate) and their count, above the list; a finger on an avatar names its member. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theClassmatesAndTheirCountShowAboveTheList() throws Exception {
        ShareActivity list = openClassmatesList();
        // isShown requires the count label and every ancestor to be visible, not merely present in
        // the tree.
        assertTrue(find(list.getWindow().getDecorView(), "2人").isShown());
        ViewGroup members = (ViewGroup) list.findViewById(R.id.share_class_list);
        assertTrue(members.isShown());
        // The member list's first child holds one avatar per member; with the user and one
        // classmate that is 2, and the second avatar is expected to name Xiaogang.
        ViewGroup avatars = (ViewGroup) members.getChildAt(0);
        assertEquals(2, avatars.getChildCount());
        tap(avatars.getChildAt(1));
        assertEquals("Xiaogang", ShadowToast.getTextOfLatestToast());
    }

    /** A finger pulls the list down from its top: the load starts, and once its page is in the pull ends. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPullDownEndsOnceTheListIsLoaded() throws Exception {
        ShareActivity list = openClassmatesList();
        View screen = list.getWindow().getDecorView();
        int[] at = new int[2];
        // The gesture is anchored to the list's position in the window: the finger goes down 50 px
        // below its top, moves to 200 and then 350 px, and lifts there, with event times 50 ms
        // apart.
        list.findViewById(R.id.shares_listview).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, at[1] + 50, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, at[1] + 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, at[1] + 350, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, at[1] + 350, 0));
        // Immediately after the lift, the refresh header shows its text; once settle has let the
        // page load, that text and the loading view must both be gone.
        assertTrue(texts(screen).contains("正在刷新…"));
        settle();
        assertFalse(texts(screen).contains("正在刷新…"));
        assertFalse(list.findViewById(R.id.shares_loading).isShown());
    }

    /** A day row's date is drawn in the list as the row draws it alone: no group indicator over its first digit. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDayRowsShowTheirDatesWhole() throws Exception {
        ShareActivity list = openClassmatesList();
        View screen = list.getWindow().getDecorView();
        // 1762000000 * 1000L is computed as a long, because the product of about 1.76e12 would
        // overflow an int; the parent of the matched date text is the whole day row.
        View day = (View) find(screen, DateFormatter.formatDate(list, 1762000000 * 1000L)).getParent();
        Bitmap window = FeedTestApp.screenshot(screen, "share-days");
        Bitmap row = Bitmap.createBitmap(day.getWidth(), day.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the row by itself into its own bitmap gives the reference image, with no list
        // decorations drawn over it.
        day.draw(new Canvas(row));
        int[] at = new int[2];
        day.getLocationInWindow(at);
        // Compares the left half of the row, where the date's first digit lies, pixel by pixel
        // against the window capture; the second condition stops at the window's bottom edge when
        // the row extends past it.
        for (int y = 0; y < row.getHeight() && at[1] + y < window.getHeight(); y++) {
            for (int x = 0; x < row.getWidth() / 2; x++) {
                assertEquals("at " + x + "," + y, row.getPixel(x, y), window.getPixel(at[0] + x, at[1] + y));
            }
        }
    }
}
