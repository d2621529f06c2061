/*
 * Tests the profile page against the local server, for the account signed in through its phone.
 * setUp() signs in, changes the nickname in the server's stored account, and opens the page. It
 * then waits for the new name, which can only come from the page loading the profile from the
 * server. Each test taps through one row's pages and dialogs. It then polls with waitFor():
 * stored() watches the server's account, and shows() or draws() watch the page. After each test,
 * pending requests are cancelled before the server stops, so late answers cannot reach the next
 * test.
 */
package com.obbelix.bangbang.user.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.user.UserTestSupport.account;
import static com.obbelix.bangbang.user.UserTestSupport.click;
import static com.obbelix.bangbang.user.UserTestSupport.clickText;
import static com.obbelix.bangbang.user.UserTestSupport.draws;
import static com.obbelix.bangbang.user.UserTestSupport.idle;
import static com.obbelix.bangbang.user.UserTestSupport.nextPage;
import static com.obbelix.bangbang.user.UserTestSupport.openPage;
import static com.obbelix.bangbang.user.UserTestSupport.signIn;
import static com.obbelix.bangbang.user.UserTestSupport.startServer;
import static com.obbelix.bangbang.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.photoselector.ui.Gallery;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/** The profile page as the settings tab opens it, for the signed-in Lili (uid 10002). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private StubServer server;
    private CorePageActivity page;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signIn("13800000002", "study456");
        // The saved profile predates this change, so the wait below passes only after the page has
        // read the server.
        account(server, "10002").addProperty("nickName", "Lili Wang");
        page = openPage("UserProfileFragment", new Bundle());
        waitFor(shows(R.id.user_info_item_nickname_name, "Lili Wang"));
    }

    @After
    public void stopServer() {
        // A save's answer that comes after the server has stored it is not handed to the next test.
        RequestManager.getInstance().cancelAll();
        server.stop();
    }

    @Test
    public void genderPickedInTheDialogIsSaved() throws Exception {
        click(page.findViewById(R.id.user_info_item_sex_layout));
        // The choice is found by its shown text in the dialog's window, and the tap goes to the
        // row that listens for clicks.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男生");
        waitFor(stored("sex", "1"));
    }

    @Test
    public void nicknameFromItsPageIsSavedAndShown() throws Exception {
        click(page.findViewById(R.id.user_info_item_nickname_layout));
        EditText nickName = (EditText) page.findViewById(R.id.user_nick_name_edit);
        nickName.requestFocus();
        // The field takes focus before the text is typed, and the save button shows only while the
        // nickname is being typed.
        nickName.setText("Lily");
        // The save button shows while the nickname is typed.
        assertTrue(page.findViewById(R.id.user_save).isShown());
        click(page.findViewById(R.id.user_save));
        waitFor(shows(R.id.user_info_item_nickname_name, "Lily"));
        // The page showing the name does not prove the save, so the server's stored nickName is
        // checked too.
        assertEquals("Lily", account(server, "10002").get("nickName").getAsString());
    }

    @Test
    public void schoolFoundByNameThenGradeAndClassAreSaved() throws Exception {
        click(page.findViewById(R.id.user_info_item_school_layout));
        ((EditText) page.findViewById(R.id.user_auto_text)).setText("玄武");
        View pages = page.getWindow().getDecorView();
        // Typing in the search field lists matching schools. Each pick opens the next list, from
        // school to grade to class.
        clickText(pages, "南京市玄武中学");
        clickText(pages, "初一 (七年级)");
        clickText(pages, "初一(3)班");
        waitFor(stored("className", "初一(3)班"));
        // The class is saved together with the school's id and the grade number. The grade label
        // "初一" is stored as 7.
        assertEquals("201", account(server, "10002").get("schoolId").getAsString());
        assertEquals("7", account(server, "10002").get("grade").getAsString());
        waitFor(shows(R.id.user_info_item_school_name, "南京市玄武中学"));
        assertEquals("初一", ((TextView) page.findViewById(R.id.user_info_item_grade_name)).getText().toString());
    }

    /** A school that the search misses is added from the list's "search more" row. */
    @Test
    public void schoolNotFoundIsAddedFromSearchMore() throws Exception {
        click(page.findViewById(R.id.user_info_item_school_layout));
        ((EditText) page.findViewById(R.id.user_auto_text)).setText("鼓楼第二");
        clickText(page.getWindow().getDecorView(), "没有找到学校？点这里搜索更多");
        ((EditText) page.findViewById(R.id.user_school_newschool_et)).setText("南京市鼓楼第二中学");
        click(page.findViewById(R.id.user_school_newschool_submit));
        // The new school is expected as the last entry of the server's school list.
        final JsonArray schools = server.data().getAsJsonArray("schools");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "南京市鼓楼第二中学".equals(
                        schools.get(schools.size() - 1).getAsJsonObject().get("name").getAsString());
            }
        });
    }

    /** A school refused by the server after the user has gone back leaves the search page as it is. */
    @Test
    public void schoolRefusedAfterGoingBackLeavesTheSearchPage() throws Exception {
        final CountDownLatch back = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        // Holds the answer to the new-school request until the test has gone back, for up to 10 s,
        // then refuses it.
        server.register("user_10021", new Handler() {
            @Override
            public JsonObject handle(Call call) throws Exception {
                back.await(10, TimeUnit.SECONDS);
                answered.set(true);
                return Answers.fail(1, "refused");
            }
        });
        click(page.findViewById(R.id.user_info_item_school_layout));
        ((EditText) page.findViewById(R.id.user_auto_text)).setText("鼓楼第二");
        clickText(page.getWindow().getDecorView(), "没有找到学校？点这里搜索更多");
        ((EditText) page.findViewById(R.id.user_school_newschool_et)).setText("南京市鼓楼第二中学");
        click(page.findViewById(R.id.user_school_newschool_submit));
        // Goes back while the request is still waiting on the server, so its refusal arrives at a
        // page that has already been left.
        page.onBackPressed();
        idle();
        // Releases the held answer only after the back press has been handled on the main looper.
        back.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered.get();
            }
        });
        // answered is set on the server's side before the reply is sent. The pause and idle let
        // the refusal reach the page and run its callback before the check.
        Thread.sleep(200);
        idle();
        // The refusal must not move the page, so the search field is still the one shown.
        assertTrue(page.findViewById(R.id.user_auto_text).isShown());
    }

    /**
     * 头像 → 从相册: the album's picture is cropped, shown and uploaded; after leaving, the 我的 tab and
     * the profile that it opens again show it, a second picture of another colour in turn, and the
     * album left without a pick changes nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheAlbumIsShownWhenTheTabAndTheProfileOpenAgain() throws Exception {
        Gallery gallery = Gallery.install();
        String kept = null;
        int[] colours = {Color.RED, Color.BLUE};
        for (int i = 0; i < colours.length; i++) {
            int colour = colours[i];
            // Each round adds a 300×200 picture of one plain colour as the album's newest entry,
            // red first and then blue.
            FileOutputStream out = new FileOutputStream(gallery.add("Camera", "head" + i + ".png", 100 + i));
            Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            tap(page.findViewById(R.id.user_info_item_header_img));
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册");
            Gallery.pickNewest(page);
            // The server is expected to store the cropped file, not the picked picture,
            // base64-encoded.
            kept = Base64.getEncoder().encodeToString(Files.readAllBytes(Gallery.crop(page).toPath()));
            waitFor(stored("avatarData", kept));
            // draws() compares the middle pixel of the avatar to the colour, allowing a summed RGB
            // difference under 24 for JPEG shift.
            waitFor(draws(page.findViewById(R.id.user_info_item_header_img), colour));
            page.finish();
            // The profile is reopened through the 我的 tab, so each round checks the tab's avatar as
            // well as the profile's.
            page = profileFromMyTab(colour);
        }
        tap(page.findViewById(R.id.user_info_item_header_img));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册");
        // Answers the album request with a cancel and no data, as when the album is left without a
        // pick.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(draws(page.findViewById(R.id.user_info_item_header_img), Color.BLUE).call());
        // After the cancel the page still draws blue, and the server still holds the second crop.
        assertEquals(kept, account(server, "10002").get("avatarData").getAsString());
    }

    /**
     * The 我的 tab of a main page opened anew, once it draws the avatar in the colour, and the
     * profile that a finger on that avatar opens, once it draws it too.
     */
    private static CorePageActivity profileFromMyTab(int colour) throws Exception {
        // A fresh main page loads the avatar again, so the tab's drawing cannot come from the
        // profile page just finished.
        CorePageActivity main = openPage("ObbelixMainFragment", new Bundle());
        tap(main.findViewById(R.id.home_main_fragment_bar_setting));
        waitFor(draws(main.findViewById(R.id.setting_avatar), colour));
        tap(main.findViewById(R.id.setting_avatar));
        // Tapping the tab's avatar starts a new CorePageActivity, which is built from that intent.
        CorePageActivity profile = Robolectric.buildActivity(CorePageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(draws(profile.findViewById(R.id.user_info_item_header_img), colour));
        return profile;
    }

    /** 绑定QQ: the unbind page names the number bound last, after a bind and after an unbind. */
    @Test
    public void theUnbindPageNamesTheQqBoundLast() throws Exception {
        bindQq("987654321");
        tapQqRow();
        // Once a number is bound, the QQ row opens the unbind page, and that page names the bound
        // number.
        assertEquals("已绑定QQ号：987654321", ((TextView) page.findViewById(R.id.user_unbind_qq_text)).getText().toString());
        tap(page.findViewById(R.id.user_unbindqq_btn));
        waitFor(shows(R.id.user_info_item_bindqq_name, ""));
        // Unbinding empties the row and clears the QQ from the saved current profile.
        assertNull(UserManager.getCurUserProfile().getQQ());

        bindQq("11223344");
        tapQqRow();
        // The second bind must show its own number, not the one bound first.
        assertEquals("已绑定QQ号：11223344", ((TextView) page.findViewById(R.id.user_unbind_qq_text)).getText().toString());
    }

    @Test
    public void logoutAsksFirstThenOpensTheLogin() throws Exception {
        click(page.findViewById(R.id.user_info_item_logout_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_right_btn));
        // Confirming the dialog signs the user out and starts the login page.
        assertEquals("LoginPhoneFragment", nextPage());
        assertNull(UserManager.getCurUserProfile());
    }

    /** Scrolls the profile to its 绑定QQ row, as a finger does, and taps the row. */
    private void tapQqRow() throws Exception {
        View row = page.findViewById(R.id.user_info_item_bindqq_layout);
        // Scrolls the row into the visible part of its scroll parent at once, before the tap lands
        // on it.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        tap(row);
    }

    /** From the profile's 绑定QQ row: the number typed, bound and confirmed, shown on the row. */
    private void bindQq(String qq) throws Exception {
        tapQqRow();
        ((EditText) page.findViewById(R.id.user_bindqq_et)).setText(qq);
        tap(page.findViewById(R.id.user_bindqq_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_right_btn));
        // The bind is done once the profile's row shows the number.
        waitFor(shows(R.id.user_info_item_bindqq_name, qq));
    }

    private Callable<Boolean> shows(final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = page.findViewById(id);
                // findViewById can give null while another part of the page is showing, and the
                // condition then stays false.
                return view != null && text.equals(((TextView) view).getText().toString());
            }
        };
    }

    private Callable<Boolean> stored(final String field, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // has() guards against a field the account has not stored yet.
                return account(server, "10002").has(field)
                        && value.equals(account(server, "10002").get(field).getAsString());
            }
        };
    }
}
