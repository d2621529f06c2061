/*
 * Tests the profile page as the main page's setting tab reaches it, with the account 13800000002
 * (uid 10002) signed in and its nickname set on the stub server. setUp opens the main page on tab
 * 3, taps the account row, starts the profile from the queued intent, and waits for the nickname
 * to load. The tests change the nickname, gender, birthday, school, grade, class, avatar, phone
 * and QQ, then log out, checking the server's account with account and stored. Child pages are
 * started by follow from the intents their parents queued, and their results are handed back with
 * receiveResult, innermost first. Teardown cancels pending requests, stops the server and resets
 * the tap guard.
 */
package com.obbelix.bangbang.activity.user;

import static com.obbelix.bangbang.feed.FeedTestApp.tap;
import static com.obbelix.bangbang.user.UserTestSupport.account;
import static com.obbelix.bangbang.user.UserTestSupport.click;
import static com.obbelix.bangbang.user.UserTestSupport.draws;
import static com.obbelix.bangbang.user.UserTestSupport.idle;
import static com.obbelix.bangbang.user.UserTestSupport.sentCode;
import static com.obbelix.bangbang.user.UserTestSupport.signIn;
import static com.obbelix.bangbang.user.UserTestSupport.start;
import static com.obbelix.bangbang.user.UserTestSupport.startServer;
import static com.obbelix.bangbang.user.UserTestSupport.toast;
import static com.obbelix.bangbang.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.camera.CropPictureActivity;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.setting.BindQQActivity;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.School;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import server.StubServer;

/** The older profile page, as the More tab's account row opens it, for the signed-in Lili. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * A fresh stub server for each test; account(server, "10002") reads the signed-in account
     * stored in it.
     */
    private StubServer server;
    /**
     * Kept so that the avatar test can hand the profile's result back to it and reopen the profile
     * from its account row.
     */
    private ObbelixMainActivity main;
    /**
     * Replaced when a test opens the profile again.
     */
    private UserProfileActivity page;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signIn("13800000002", "study456");
        // The nickname is set on the server before the main page opens, so the profile loads it.
        account(server, "10002").addProperty("nickName", "Lili Wang");
        // The main page's setting tab (index 3) opens the profile from its account row.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), ObbelixMainActivity.class);
        main = start(ObbelixMainActivity.class, tab.putExtra("tab_index", 3));
        click(main.findViewById(R.id.skin_setting_item_account_layout));
        page = follow(main, UserProfileActivity.class);
        // Waiting for the loaded nickname makes sure the profile's data has arrived before a test
        // edits any field.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Lili Wang".equals(nickname().getText().toString());
            }
        });
    }

    @After
    public void stopServer() {
        // A save's answer that comes after the server has stored it is not handed to the next test.
        RequestManager.getInstance().cancelAll();
        server.stop();
        // The tap guard's last tap is static: later tests' clocks start over below it.
        ViewUtil.clearLastClickTime();
    }

    private EditText nickname() {
        return (EditText) page.findViewById(R.id.skin_userInfo_item_nickname_et);
    }

    /**
     * True once the server's account 10002 has the field and its string equals value. has() is
     * checked first so the get does not fail before the field exists. Saves are asynchronous, so
     * tests wait on this.
     */
    private Callable<Boolean> stored(final String field, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account(server, "10002").has(field)
                        && value.equals(account(server, "10002").get(field).getAsString());
            }
        };
    }

    /** The activity that the page started last, started as the app would. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // The intent is removed from the queue and its class checked before starting it, so a
        // wrong page fails with the two class names.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    @Test
    public void nicknameIsSavedOnLeaving() throws Exception {
        nickname().setText("Lily");
        // The nickname is saved when the page is left. Both the server and the session profile
        // must then hold it.
        page.onBackPressed();
        waitFor(toast(page.getString(R.string.user_toast_save_success)));
        assertEquals("Lily", account(server, "10002").get("nickName").getAsString());
        assertEquals("Lily", UserSession.getProfile().getNickName());
    }

    @Test
    public void aOneLetterNicknameIsRefused() throws Exception {
        // A one-letter name is refused with the length error, and the server keeps the old name.
        nickname().setText("L");
        page.onBackPressed();
        waitFor(toast(page.getString(R.string.error_username_length)));
        assertEquals("Lili Wang", account(server, "10002").get("nickName").getAsString());
    }

    @Test
    public void genderAndBirthdayAreSavedAsPicked() throws Exception {
        click(page.findViewById(R.id.skin_userInfo_item_sex_layout));
        // Item 1 of the gender dialog is stored as sex "1" and shown as 男.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(stored("sex", "1"));
        assertEquals("男", ((TextView) page.findViewById(R.id.skin_userInfo_item_sex_text)).getText());

        click(page.findViewById(R.id.skin_userInfo_item_brithday_layout));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2010, Calendar.MAY, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected birthDate is seconds since the epoch at local midnight: clear() zeroes the
        // time fields, and getTimeInMillis() / 1000 turns milliseconds into seconds.
        Calendar may6 = Calendar.getInstance();
        may6.clear();
        may6.set(2010, Calendar.MAY, 6);
        waitFor(stored("birthDate", String.valueOf(may6.getTimeInMillis() / 1000)));
        assertEquals("2010年05月06日",
                ((TextView) page.findViewById(R.id.skin_userInfo_item_brithday_text)).getText());
    }

    /**
     * No location is known, so the school page asks for the district first; it opens on the
     * junior schools, Lili's grade being a junior one.
     */
    @Test
    public void schoolOfTheDistrictThenGradeAndClassAreSaved() throws Exception {
        click(page.findViewById(R.id.skin_userInfo_item_school_layout));
        // peek leaves the intent queued for follow, and the same intent serves as the request code
        // when the school page's result is handed back.
        Intent schoolRequest = shadowOf(page).peekNextStartedActivity();
        final SchoolActivity school = schoolsOfDongcheng(follow(page, SchoolActivity.class));
        // A one-element array lets the anonymous Callable store the list it finds, since captured
        // locals must be final.
        final ListView[] junior = new ListView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                junior[0] = shownList((ViewGroup) school.findViewById(R.id.school_viewpager));
                return junior[0] != null && junior[0].getCount() > 0;
            }
        });
        // The stub data has one junior school in Dongcheng.
        assertEquals(1, junior[0].getCount());
        assertEquals("北京市第五十五中学", ((School) junior[0].getItemAtPosition(0)).getSchoolName());
        shadowOf(junior[0]).performItemClick(0);

        Intent gradeRequest = shadowOf(school).peekNextStartedActivity();
        SubmitPublicClassActivity grade = follow(school, SubmitPublicClassActivity.class);
        click(grade.findViewById(R.id.skin_grade_junior_one));
        Intent classRequest = shadowOf(grade).peekNextStartedActivity();
        final ClassActivity classes = follow(grade, ClassActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classes.gridView.isShown();
            }
        });
        // Clicks the first cell of the class grid, which picks 初一(1)班.
        classes.gridView.performItemClick(null, 0, 0);

        // Results are handed back innermost first: class to grade, grade to school, school to
        // profile. Each parent's result intent is read only after it has received its child's.
        shadowOf(grade).receiveResult(classRequest, shadowOf(classes).getResultCode(),
                shadowOf(classes).getResultIntent());
        shadowOf(school).receiveResult(gradeRequest, shadowOf(grade).getResultCode(),
                shadowOf(grade).getResultIntent());
        shadowOf(page).receiveResult(schoolRequest, shadowOf(school).getResultCode(),
                shadowOf(school).getResultIntent());
        waitFor(stored("className", "初一(1)班"));
        assertEquals("102", account(server, "10002").get("schoolId").getAsString());
        // The junior-one button is stored as grade "7", and its class name as 初一(1)班.
        assertEquals("7", account(server, "10002").get("grade").getAsString());
        assertEquals("北京市第五十五中学",
                ((TextView) page.findViewById(R.id.skin_userInfo_item_school_text)).getText());
    }

    /** Opened without primary schools, the page shows the junior ones and goes on to the senior ones. */
    @Test
    public void withoutPrimarySchoolsTheJuniorAndSeniorPagesShow() throws Exception {
        // Started directly from the profile's context rather than through its school row, with
        // show_primary_schools set to false.
        final SchoolActivity school = schoolsOfDongcheng(start(SchoolActivity.class,
                new Intent(page, SchoolActivity.class).putExtra("show_primary_schools", false)));
        final ViewGroup pager = (ViewGroup) school.findViewById(R.id.school_viewpager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView shown = shownList(pager);
                return shown != null && shown.getCount() > 0;
            }
        });
        // Without primary schools, the junior tab is selected first. Tapping senior selects it and
        // moves the pager to item 2.
        assertTrue(school.findViewById(R.id.skin_btn_junior).isSelected());
        assertEquals(1, shownList(pager).getCount());
        assertEquals("北京市第五十五中学", ((School) shownList(pager).getItemAtPosition(0)).getSchoolName());
        click(school.findViewById(R.id.skin_btn_senior));
        assertTrue(school.findViewById(R.id.skin_btn_senior).isSelected());
        assertEquals(2, ((ViewPager) pager).getCurrentItem());
    }

    /**
     * The school page, which asks for the district first, given Beijing's Dongcheng as the picker
     * answers it: the municipality's line names its city.
     */
    private SchoolActivity schoolsOfDongcheng(SchoolActivity school) {
        Intent cityRequest = shadowOf(school).peekNextStartedActivity();
        CityActivity picker = follow(school, CityActivity.class);
        // The first 北京 is picked from the province list and the second from the city list that
        // follows.
        CityActivityTest.pick(picker, "北京");
        CityActivityTest.pick(picker, "北京");
        CityActivityTest.pick(picker, "东城区");
        shadowOf(school).receiveResult(cityRequest, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // After the picker's result is handed back, the page shows the city and district as "北京市
        // 东城区".
        assertEquals("北京市 东城区",
                ((TextView) school.findViewById(R.id.skin_text_location)).getText().toString());
        return school;
    }

    /**
     * The search in the title bar, laid out between 返回 and the menu, asks the server across the
     * province, beyond the district.
     */
    @Test
    public void schoolSearchedByNameIsListed() throws Exception {
        click(page.findViewById(R.id.skin_userInfo_item_school_layout));
        SchoolActivity school = schoolsOfDongcheng(follow(page, SchoolActivity.class));
        click(school.findViewById(R.id.skin_text_search_school));
        // The search box must have a size and must overlap neither the back button nor the menu
        // button.
        Rect box = inWindow(school.findViewById(R.id.edit_search));
        assertFalse(box.isEmpty());
        assertFalse(Rect.intersects(box, inWindow(school.findViewById(R.id.skin_titlebar_back))));
        assertFalse(Rect.intersects(box, inWindow(school.findViewById(R.id.skin_titlebar_menu))));
        ((EditText) school.findViewById(R.id.edit_search)).setText("海淀实验");
        // The menu button starts the search page with the typed name, and its results come from
        // the server.
        click(school.findViewById(R.id.skin_titlebar_menu));
        final SearchSchoolActivity search = follow(school, SearchSchoolActivity.class);
        final ListView found = (ListView) search.findViewById(R.id.skin_school_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getCount() > 0;
            }
        });
        assertEquals(1, found.getCount());
        assertEquals("北京市海淀实验中学", ((School) found.getItemAtPosition(0)).getSchoolName());
    }

    /**
     * Window-relative bounds of a view: its location plus its width and height. For example, a 200
     * x 48 view at (40, 10) gives Rect(40, 10, 240, 58). A view of zero size gives an empty Rect.
     */
    private static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The school list of the page that the pager shows. */
    private static ListView shownList(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return (ListView) page.findViewById(R.id.school_list);
            }
        }
        return null;
    }

    /** Lili's school (2) has no classes yet: the class grid offers only its add cell. */
    @Test
    public void gradeAndANewClassOfTheSchoolAreSaved() throws Exception {
        // The grade row opens GradeActivity, which here goes straight on to ClassActivity.
        click(page.findViewById(R.id.skin_userInfo_item_grade_layout));
        Intent gradeRequest = shadowOf(page).peekNextStartedActivity();
        GradeActivity grade = follow(page, GradeActivity.class);
        click(grade.findViewById(R.id.skin_grade_junior_one));
        Intent classRequest = shadowOf(grade).peekNextStartedActivity();
        final ClassActivity classes = follow(grade, ClassActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classes.gridView.isShown();
            }
        });
        // A count of 1 is only the add cell, since the school has no classes yet.
        assertEquals(1, classes.gridView.getCount());
        classes.gridView.performItemClick(null, 0, 0);
        // Tapping the add cell opens an AlertDialog whose view is the EditText for the new class
        // name.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("初一(5)班");
        click(add.getButton(DialogInterface.BUTTON_POSITIVE));

        // Handed back innermost first: class to grade, then grade to profile.
        shadowOf(grade).receiveResult(classRequest, shadowOf(classes).getResultCode(),
                shadowOf(classes).getResultIntent());
        shadowOf(page).receiveResult(gradeRequest, shadowOf(grade).getResultCode(),
                shadowOf(grade).getResultIntent());
        waitFor(stored("className", "初一(5)班"));
        assertEquals("7", account(server, "10002").get("grade").getAsString());
        // The grade is stored as "7" but shown on the profile as 初一.
        assertEquals("初一", ((TextView) page.findViewById(R.id.skin_userInfo_item_grade_text)).getText());
    }

    /**
     * 头像 → gallery → 裁剪头像 → 完成: the picture is uploaded; after leaving, the 设置 tab and the
     * profile that it opens again show it, a second picture of another colour in turn, and the
     * gallery left without a pick changes nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheAlbumIsShownWhenTheTabAndTheProfileOpenAgain() throws Exception {
        // One file is rewritten each round, first with a red and then with a blue 300 x 300 PNG.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            FileOutputStream out = new FileOutputStream(photo);
            Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The gallery's answer is handed to the page with the file's Uri, as a picker would
            // return it.
            shadowOf(page).receiveResult(openGallery(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

            Intent cropRequest = shadowOf(page).peekNextStartedActivity();
            final CropPictureActivity crop = follow(page, CropPictureActivity.class);
            // "完成" does nothing until the photo is loaded under the crop box; once it has cropped,
            // the page's picture is freed and takes no more taps.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    if (!crop.isFinishing()) {
                        click(crop.findViewById(R.id.skin_titlebar_menu));
                    }
                    return crop.isFinishing();
                }
            });
            // Clears earlier toasts so that the wait below sees this round's save toast, not the
            // last round's.
            ShadowToast.reset();
            shadowOf(page).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
            waitFor(toast(page.getString(R.string.user_toast_save_success)));
            // As a back press ends, which Robolectric's back press skips.
            page.finish();
            // The main page gets the profile's result code, with an intent for UserProfileActivity
            // as the request.
            shadowOf(main).receiveResult(new Intent(main, UserProfileActivity.class), shadowOf(page).getResultCode(), null);
            // The setting tab's avatar must draw this round's colour before the profile is opened
            // again.
            waitFor(draws(main.findViewById(R.id.skin_setting_avatar), colour));
            tap(main.findViewById(R.id.skin_setting_item_account_layout));
            page = follow(main, UserProfileActivity.class);
            // The reopened profile shows the picture uploaded in this round.
            waitFor(draws(page.findViewById(R.id.userInfo_item_header_img), colour));
        }
        // Stored avatar data after the blue round, compared after a cancelled gallery.
        String kept = account(server, "10002").get("avatarData").getAsString();
        shadowOf(page).receiveResult(openGallery(), Activity.RESULT_CANCELED, null);
        idle();
        // Checked once after idle rather than waited on, because nothing is expected to change.
        assertTrue(draws(page.findViewById(R.id.userInfo_item_header_img), Color.BLUE).call());
        assertEquals(kept, account(server, "10002").get("avatarData").getAsString());
    }

    /** 头像 → 从相册: the gallery that the page asks for. */
    private Intent openGallery() throws Exception {
        tap(page.findViewById(R.id.skin_userInfo_item_avatar_layout));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        return album;
    }

    @Test
    public void phoneIsBoundWithThePasswordAndTheCodeSentToIt() throws Exception {
        click(page.findViewById(R.id.skin_userInfo_item_bindphone_layout));
        Intent bindRequest = shadowOf(page).peekNextStartedActivity();
        final BindPhoneActivity bind = follow(page, BindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.skin_bindphone_phone_et)).setText("13900000005");
        ((EditText) bind.findViewById(R.id.skin_bindphone_password_et)).setText("study999");
        // The wrong password, study999, is refused with the password error before any code is
        // sent.
        click(bind.findViewById(R.id.skin_bindphone_verify_btn));
        waitFor(toast(bind.getString(R.string.error_password)));

        ((EditText) bind.findViewById(R.id.skin_bindphone_password_et)).setText("study456");
        click(bind.findViewById(R.id.skin_bindphone_verify_btn));
        // The verify button turns disabled once a code has been sent and its countdown runs.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !bind.findViewById(R.id.skin_bindphone_verify_btn).isEnabled();
            }
        });
        ((EditText) bind.findViewById(R.id.skin_bindphone_verify_et)).setText(sentCode(server, "13900000005"));
        click(bind.findViewById(R.id.skin_bindphone_submit_btn));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        // The code's countdown runs on a Timer thread and would post to the next test's looper.
        bind.countdownTimer.cancel();
        // The server's account holds the new phone once the bind page has finished.
        assertEquals("13900000005", account(server, "10002").get("phone").getAsString());
        shadowOf(page).receiveResult(bindRequest, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // After the bind result is handed back, the profile shows the bound phone.
        assertEquals("13900000005",
                ((TextView) page.findViewById(R.id.skin_userInfo_item_bindphone_text)).getText());
    }

    /** The older screens draw their own title bar; the window shows none above it. */
    @Test
    public void theWindowShowsNoTitleBarOfItsOwn() {
        // getActionBar() returns null when the window has no action bar.
        assertNull(page.getActionBar());
    }

    /** The QQ bound from the profile is the one that the profile shows when it opens again. */
    @Test
    public void qqBoundIsShownWhenTheProfileOpensAgain() throws Exception {
        click(page.findViewById(R.id.skin_userInfo_item_bindqq_layout));
        BindQQActivity bind = follow(page, BindQQActivity.class);
        ((EditText) bind.findViewById(R.id.skin_bindqq_et)).setText("87654321");
        click(bind.findViewById(R.id.skin_bindqq_btn));
        // The confirm dialog's right button sends the QQ number to the server.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.skin_dialog_right_btn));
        waitFor(stored("qq", "87654321"));
        // A new profile instance must load the QQ from the server, not from the page that bound
        // it.
        page = start(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView qq = (TextView) page.findViewById(R.id.skin_userInfo_item_bindqq_text);
                return "87654321".equals(qq.getText().toString());
            }
        });
    }

    @Test
    public void logoutEndsTheSessionAndTheMainPageAsksForALogin() throws Exception {
        // Logout goes through the confirm dialog's right button. The page then finishes and starts
        // the main page with no session left, and the main page in turn starts
        // LoginRegisterActivity.
        click(page.findViewById(R.id.skin_userInfo_item_logout_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.skin_dialog_right_btn));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
        ObbelixMainActivity main = follow(page, ObbelixMainActivity.class);
        assertFalse(UserSession.isLoggedIn());
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
