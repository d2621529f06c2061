package com.obbelix.bangbang.user.ui;

import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.user.UserTestSupport.account;
import static com.obbelix.bangbang.user.UserTestSupport.click;
import static com.obbelix.bangbang.user.UserTestSupport.clickText;
import static com.obbelix.bangbang.user.UserTestSupport.nextPage;
import static com.obbelix.bangbang.user.UserTestSupport.openPage;
import static com.obbelix.bangbang.user.UserTestSupport.signIn;
import static com.obbelix.bangbang.user.UserTestSupport.startServer;
import static com.obbelix.bangbang.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.photoselector.ui.Gallery;
import com.obbelix.pluginbase.corepage.CorePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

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
        account(server, "10002").addProperty("nickName", "Lili Wang");
        page = openPage("UserProfileFragment", new Bundle());
        waitFor(shows(R.id.user_info_item_nickname_name, "Lili Wang"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void genderPickedInTheDialogIsSaved() throws Exception {
        click(page.findViewById(R.id.user_info_item_sex_layout));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男生");
        waitFor(stored("sex", "1"));
    }

    @Test
    public void nicknameFromItsPageIsSavedAndShown() throws Exception {
        click(page.findViewById(R.id.user_info_item_nickname_layout));
        EditText nickName = (EditText) page.findViewById(R.id.user_nick_name_edit);
        nickName.requestFocus();
        nickName.setText("Lily");
        // The save button shows while the nickname is typed.
        assertTrue(page.findViewById(R.id.user_save).isShown());
        click(page.findViewById(R.id.user_save));
        waitFor(shows(R.id.user_info_item_nickname_name, "Lily"));
        assertEquals("Lily", account(server, "10002").get("nickName").getAsString());
    }

    @Test
    public void schoolFoundByNameThenGradeAndClassAreSaved() throws Exception {
        click(page.findViewById(R.id.user_info_item_school_layout));
        ((EditText) page.findViewById(R.id.user_auto_text)).setText("玄武");
        View pages = page.getWindow().getDecorView();
        clickText(pages, "南京市玄武中学");
        clickText(pages, "初一 (七年级)");
        clickText(pages, "初一(3)班");
        waitFor(stored("className", "初一(3)班"));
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
        final JsonArray schools = server.data().getAsJsonArray("schools");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "南京市鼓楼第二中学".equals(
                        schools.get(schools.size() - 1).getAsJsonObject().get("name").getAsString());
            }
        });
    }

    /** 头像 → 从相册: the album's picture is cropped, shown on the profile and uploaded as the new avatar. */
    @Test
    public void avatarFromTheAlbumIsCroppedShownAndUploaded() throws Exception {
        Gallery.install().add("Camera", "head.png", 100);
        click(page.findViewById(R.id.user_info_item_header_img));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册");
        Gallery.pickNewest(page);
        File cropped = Gallery.crop(page);
        waitFor(stored("avatarData", Base64.getEncoder().encodeToString(Files.readAllBytes(cropped.toPath()))));
        // The album's blank picture, cropped to a JPEG, shows black where the default head is grey.
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.user_info_item_header_img)).getDrawable()).getBitmap();
        assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** 绑定QQ: the unbind page names the number bound last, after a bind and after an unbind. */
    @Test
    public void theUnbindPageNamesTheQqBoundLast() throws Exception {
        bindQq("987654321");
        tapQqRow();
        assertEquals("已绑定QQ号：987654321", ((TextView) page.findViewById(R.id.user_unbind_qq_text)).getText().toString());
        tap(page.findViewById(R.id.user_unbindqq_btn));
        waitFor(shows(R.id.user_info_item_bindqq_name, ""));
        assertNull(UserManager.getCurUserProfile().getQQ());

        bindQq("11223344");
        tapQqRow();
        assertEquals("已绑定QQ号：11223344", ((TextView) page.findViewById(R.id.user_unbind_qq_text)).getText().toString());
    }

    @Test
    public void logoutAsksFirstThenOpensTheLogin() throws Exception {
        click(page.findViewById(R.id.user_info_item_logout_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_right_btn));
        assertEquals("LoginPhoneFragment", nextPage());
        assertNull(UserManager.getCurUserProfile());
    }

    /** Scrolls the profile to its 绑定QQ row, as a finger does, and taps the row. */
    private void tapQqRow() throws Exception {
        View row = page.findViewById(R.id.user_info_item_bindqq_layout);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        tap(row);
    }

    /** From the profile's 绑定QQ row: the number typed, bound and confirmed, shown on the row. */
    private void bindQq(String qq) throws Exception {
        tapQqRow();
        ((EditText) page.findViewById(R.id.user_bindqq_et)).setText(qq);
        tap(page.findViewById(R.id.user_bindqq_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_right_btn));
        waitFor(shows(R.id.user_info_item_bindqq_name, qq));
    }

    private Callable<Boolean> shows(final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = page.findViewById(id);
                return view != null && text.equals(((TextView) view).getText().toString());
            }
        };
    }

    private Callable<Boolean> stored(final String field, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account(server, "10002").has(field)
                        && value.equals(account(server, "10002").get(field).getAsString());
            }
        };
    }
}
