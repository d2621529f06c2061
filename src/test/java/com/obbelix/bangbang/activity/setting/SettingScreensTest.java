package com.obbelix.bangbang.activity.setting;

import static com.obbelix.bangbang.user.UserTestSupport.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.au.util.Md5Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.act.ui.ActServerCase;
import com.obbelix.bangbang.activity.CommonInvokerActivity;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.pay.AnswerIntroducationActivity;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.activity.pay.GiftCardExchange;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.db.MessageDBHelper;
import com.obbelix.bangbang.db.dao.MessageDao;
import com.obbelix.bangbang.push.Message;
import com.obbelix.bangbang.views.FuctionEntryBar;
import com.obbelix.comm.ViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Scanner;

/** The older setting screens, opened with the intents the settings tab and its links give. */
public class SettingScreensTest extends ActServerCase {

    @After
    public void leaveNoTaps() throws Exception {
        // Clearing after the test as well keeps the last remembered tap, which is static state,
        // from reaching any test that runs next in the same process.
        forgetEarlierTaps();
    }

    @Before
    public void signIn() throws Exception {
        // Cleared before signing in, so this test's first tap is not taken as a repeat of the
        // previous test's last one.
        forgetEarlierTaps();
        BuyClassTest.signIn(server, "10001");
        // The saved local profile carries the same uid the server was given, and the request
        // addresses asserted later (uid=10001) depend on that match.
        UserProfile user = new UserProfile();
        user.setUid("10001");
        UserManager.saveUserProfile(user);
    }

    /** The clock starts again with each test, so a tap of an earlier one would count as recent. */
    public static void forgetEarlierTaps() throws Exception {
        ViewUtil.clearLastClickTime();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Callers get the screen only after settle(), the same step the tests take after a tap
        // before they read what the server stored.
        settle();
        return activity;
    }

    private static <T extends Activity> T start(Class<T> type) throws Exception {
        // This intent only names the class, so a screen that reads extras must be started with the
        // two-argument form.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the last one started, as the system would. */
    private static <T extends Activity> T next(Class<T> type) throws Exception {
        // Robolectric records every started activity, and this call takes the oldest intent not
        // yet read, so repeated calls walk the starts in the order they were fired.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checking the class first makes a wrong navigation fail here with both names, rather than
        // later on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The real intent is passed on, so any extras the previous screen put on it reach the new
        // one.
        return start(type, intent);
    }

    /** The main screen on its setting tab, with what its start opened cleared away. */
    private static ObbelixMainActivity settingTab() throws Exception {
        ObbelixMainActivity main = start(ObbelixMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObbelixMainActivity.class).putExtra("tab_index", 3));
        // Every intent fired while the main screen started is drained, so the next call to next()
        // sees only what a later tap or link starts; the empty body is intended and the loop ends
        // when none is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen's own start
        }
        return main;
    }

    /** Taps an entry of the main screen's setting tab and opens the screen it starts. */
    private static <T extends Activity> T fromSettingTab(Class<T> type, int entry) throws Exception {
        ObbelixMainActivity main = settingTab();
        // Clearing again keeps a tap recorded while the tab was starting from making this tap
        // count as a repeat.
        forgetEarlierTaps();
        main.findViewById(entry).performClick();
        // The intent is read only after settle(), because the wealth entries start their screen
        // only once the server's account has arrived (see
        // wealthEntriesWaitForTheServersAccountOfTheUser).
        settle();
        return next(type);
    }

    /** Follows an obbelix://xuebajun link while the main screen runs, as the invoker opens it. */
    private static <T extends Activity> T fromLink(Class<T> type, String view) throws Exception {
        settingTab();
        start(CommonInvokerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("obbelix://xuebajun?view=" + view)));
        return next(type);
    }

    private int points() {
        // The stored scoreNum is read straight from the server's JSON at pay.accounts.10001, so
        // the balance can be checked apart from the screen's text.
        return server.data().getAsJsonObject("pay").getAsJsonObject("accounts").getAsJsonObject("10001")
                .get("scoreNum").getAsInt();
    }

    @Test
    public void convertCentreExchangesPointsAndTheDetailListsIt() throws Exception {
        // The balance starts at 120 points. By the assertions below, exchanging 5 costs 50 points
        // (10 each), leaving 70.
        ConvertCentreActivity convert = fromLink(ConvertCentreActivity.class, "jifen");
        assertEquals("120积分", ((TextView) convert.findViewById(R.id.skin_convert_totle_money_tv)).getText().toString());
        convert.findViewById(R.id.skin_go_to_replace).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = (EditText) dialog.findViewById(R.id.skin_convert_edittext);
        number.setText("20");
        dialog.findViewById(R.id.skin_dialog_right_btn).performClick();
        // A count of 20 would cost 200 at that price, more than the 120 held, and the balance
        // stays untouched.
        assertEquals(120, points());
        // The same dialog is used again, because it stays open after the refused count.
        number.setText("5");
        dialog.findViewById(R.id.skin_dialog_right_btn).performClick();
        settle();
        // The balance is read only after settle(), once the exchange has reached the server.
        assertEquals(70, points());
        assertEquals("70积分", ((TextView) convert.findViewById(R.id.skin_convert_totle_money_tv)).getText().toString());

        // The title bar's menu opens the detail list, which the next call picks up.
        convert.findViewById(R.id.skin_titlebar_menu).performClick();
        ConvertDetailActivity detail = next(ConvertDetailActivity.class);
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.skin_purchase_record_list);
        // Records are summed over all groups, so the count does not depend on how the list groups
        // its entries.
        int records = 0;
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            records += list.getExpandableListAdapter().getChildrenCount(group);
        }
        assertEquals(3, records);
    }

    @Test
    public void pointsLogKeepsThisMonthApartFromTheSameMonthOfLastYear() throws Exception {
        Calendar lastYear = Calendar.getInstance();
        // Going back one year keeps the same calendar month, so the two entries differ only in
        // their year.
        lastYear.add(Calendar.YEAR, -1);
        // the log lists the newest first: this month's entry, then last year's
        for (long time : new long[] {lastYear.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000}) {
            // createTime is stored in seconds, hence the division by 1000 above.
            server.data().getAsJsonObject("setting").getAsJsonArray("pointLogs").add(JsonParser.parseString(
                    "{\"uid\": \"10001\", \"type\": \"7\", \"score\": \"5\", \"createTime\": \"" + time + "\"}"));
        }
        ExpandableListView list = (ExpandableListView) start(ConvertDetailActivity.class)
                .findViewById(R.id.skin_purchase_record_list);
        // Group 0 holding a single child shows that the entries landed in separate groups;
        // grouping by month alone would put both in one group with 2 children.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void qqIsBoundForTheExchangeAndUnbound() throws Exception {
        // Removing the qq key makes the exchange button lead to binding first, instead of the
        // count dialog.
        account(server, "10001").remove("qq");
        ConvertCentreActivity convert = fromLink(ConvertCentreActivity.class, "jifen");
        convert.findViewById(R.id.skin_go_to_replace).performClick();
        BindQQActivity bindQq = next(BindQQActivity.class);
        ((EditText) bindQq.findViewById(R.id.skin_bindqq_et)).setText("87654321");
        bindQq.findViewById(R.id.skin_bindqq_btn).performClick();
        // The dialog's right button confirms the number before it is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.skin_dialog_right_btn).performClick();
        settle();
        // The bound number is read back from the server's account for 10001.
        assertEquals("87654321", account(server, "10001").get("qq").getAsString());

        // as the profile screen opens it for a bound number
        UnBindQQActivity unbind = start(UnBindQQActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UnBindQQActivity.class).putExtra("bind_qq_string", "87654321"));
        unbind.findViewById(R.id.unbindqq_btn).performClick();
        // the dialog's confirm is its left button
        ShadowDialog.getLatestDialog().findViewById(R.id.skin_dialog_left_btn).performClick();
        settle();
        // After unbinding, the qq key holds an empty string rather than being removed; with the
        // key removed, get would return null and this line would throw.
        assertEquals("", account(server, "10001").get("qq").getAsString());
    }

    @Test
    public void classHoursShowTheUsersClassTimeAndOpenTheGiftCard() throws Exception {
        ObbelixMainActivity main = settingTab();
        // the tab's points and class time come from the server (1000105)
        assertEquals("90分钟", ((FuctionEntryBar) main.findViewById(R.id.skin_setting_wealth_class_layout))
                .getTvHintMessage().getText().toString());
        // fromLink starts a new main screen, so the class time is fetched again and shown on the
        // class hour screen.
        ClassHourActivity classHour = fromLink(ClassHourActivity.class, "keshi");
        assertEquals("90分钟", ((TextView) classHour.findViewById(R.id.class_hour_totle_tv)).getText().toString());
        View giftCard = classHour.findViewById(R.id.skin_class_hour_giftcard);
        // the lowest row keeps its own height instead of stretching to the screen's bottom
        assertTrue(giftCard.getBottom() < giftCard.getRootView().getHeight());
        FeedTestApp.tap(giftCard);
        // next() checks the started class; the gift card screen itself is not needed.
        next(GiftCardExchange.class);
    }

    @Test
    public void answerIntroductionShowsOnceTheClassHoursLoadedMonthDaysLeft() throws Exception {
        for (String uid : new String[]{"10001", "10002"}) {
            // Each user signs in with a matching local profile, as signIn() does for 10001.
            BuyClassTest.signIn(server, uid);
            UserProfile user = new UserProfile();
            user.setUid(uid);
            UserManager.saveUserProfile(user);
            ObbelixMainActivity main = settingTab();
            ClassHourActivity classHour = null;
            // the first visit loads the month days (1000105: 0 for 10001, 12 for 10002), the second reads them
            for (int visit = 0; visit < 2; visit++) {
                FeedTestApp.tap(main.findViewById(R.id.skin_setting_wealth_class_layout));
                classHour = next(ClassHourActivity.class);
            }
            View introduce = FeedTestApp.find(classHour.getWindow().getDecorView(), "答疑介绍");
            // The uid serves as the failure message, so a failure names the user; only 10002,
            // whose month days are 12, should see the entry.
            assertEquals(uid, uid.equals("10002"), introduce.isShown());
            // The entry is tapped only when shown, since for 10001 it is hidden.
            if (introduce.isShown()) {
                FeedTestApp.tap(introduce);
                next(AnswerIntroducationActivity.class);
            }
        }
    }

    @Test
    public void wealthEntriesWaitForTheServersAccountOfTheUser() throws Exception {
        // no answer to the tab's request for points and class time (1000105)
        server.stop();
        ObbelixMainActivity main = settingTab();
        // No settle() runs here: with no reply, the tap shows the no-network toast at once and
        // starts nothing, and the check below reads the same queue of started screens.
        main.findViewById(R.id.skin_setting_wealth_class_layout).performClick();
        assertEquals(main.getString(R.string.convert_centre_no_network_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void systemSettingsStoreTheSwitchesAndClearTheCache() throws Exception {
        SettingSystemActivity system = fromSettingTab(SettingSystemActivity.class, R.id.skin_setting_item_common_layout);
        // The current state is read first, so the test holds whichever way an earlier run left the
        // switch.
        boolean sound = AccountUtil.isCameraSoundEnabled();
        // The tap goes to the arrow inside the entry row, which toggles the stored switch.
        system.findViewById(R.id.skin_setting_system_camera_voice).findViewById(R.id.skin_arrow).performClick();
        assertEquals(!sound, AccountUtil.isCameraSoundEnabled());

        FeedTestApp.tap(system.findViewById(R.id.skin_setting_system_clear_cache));
        ShadowDialog.getLatestDialog().findViewById(R.id.skin_dialog_right_btn).performClick();
        // Clearing the cache takes an unknown number of settle rounds. The loop settles at most 10
        // times and stops as soon as the success toast is the latest, so the assertion below
        // reports the case where it never came.
        for (int i = 0; i < 10 && !system.getString(R.string.system_clear_cache_success).equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle();
        }
        assertEquals(system.getString(R.string.system_clear_cache_success), ShadowToast.getTextOfLatestToast());
        // The row's hint is refreshed to 0.0M after the clear.
        assertEquals("0.0M", ((FuctionEntryBar) system.findViewById(R.id.skin_setting_system_clear_cache))
                .getTvHintMessage().getText().toString());
    }

    @Test
    public void cardCouponsListTheUsersOwn() throws Exception {
        CardCouponsActivity coupons = fromSettingTab(CardCouponsActivity.class, R.id.skin_setting_wealth_card_layout);
        // The count comes from the list adapter, one row per coupon the server holds for 10001.
        assertEquals(2, ((ListView) coupons.findViewById(R.id.card_list)).getAdapter().getCount());
    }

    @Test
    public void themeChoiceShowsTheServersThemes() throws Exception {
        SettingThemeActivity themes = fromSettingTab(SettingThemeActivity.class, R.id.skin_setting_item_skin_layout);
        LinearLayout first = (LinearLayout) themes.findViewById(R.id.skin_setting_theme_linearlayout1);
        LinearLayout second = (LinearLayout) themes.findViewById(R.id.skin_setting_theme_linearlayout2);
        // Titles from both columns are joined, each followed by ';', so a search for "Sky blue;"
        // cannot match a longer title that only starts with it.
        StringBuilder titles = new StringBuilder();
        for (LinearLayout column : new LinearLayout[]{first, second}) {
            for (int i = 0; i < column.getChildCount(); i++) {
                titles.append(((TextView) column.getChildAt(i).findViewById(R.id.skin_theme_item_title)).getText()).append(';');
            }
        }
        // The joined titles serve as the failure message, so a failure shows what the server's
        // themes produced.
        assertTrue(titles.toString(), titles.toString().contains("Sky blue;") && titles.toString().contains("Leaf green;"));
        // a theme's picture shows its screenshots
        first.getChildAt(0).findViewById(R.id.skin_theme_item_icon).performClick();
        SettingThemeThumbActivity thumbs = next(SettingThemeThumbActivity.class);
        // The container holds one child per screenshot of the chosen theme.
        assertEquals(2, ((LinearLayout) thumbs.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aboutChecksForAnUpgradeAndOpensTheTermsAndTheMarket() throws Exception {
        AboutActivity about = fromSettingTab(AboutActivity.class, R.id.skin_setting_item_about_layout);
        about.findViewById(R.id.skin_about_item_term).performClick();
        SettingTermActivity terms = next(SettingTermActivity.class);
        // The terms screen loads termsofuse.html from the server's base address.
        assertEquals(server.getBaseUrl() + "termsofuse.html",
                shadowOf((WebView) terms.findViewById(R.id.web)).getLastLoadedUrl());
        // the server's latest is the app's own version: nothing to update
        JsonObject latest = server.data().getAsJsonObject("setting").getAsJsonObject("upgrade");
        latest.addProperty("version", 5001000);
        FeedTestApp.tap(about.findViewById(R.id.skin_about_item_updateapp));
        assertEquals(about.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
        // With nothing newer, no screen is started.
        assertEquals(null, shadowOf(about).getNextStartedActivity());

        latest.addProperty("version", 5002000);
        // This tap follows the last one within the same test, so the click time is cleared again
        // for it to count.
        forgetEarlierTaps();
        about.findViewById(R.id.skin_about_item_updateapp).performClick();
        settle();
        // 5.2.0 on the server is newer than the app; with no storage to keep it, its address opens
        assertEquals(server.getBaseUrl() + "apk/bangbang-5.2.0.apk",
                String.valueOf(shadowOf(about).getNextStartedActivity().getData()));
        // with storage, the apk kept there with the server's checksum goes to the installer under
        // the app's own address, as Android refuses to hand a file:// one to another app
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file name is the server's version number with .apk, in a download folder under
        // external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/5002000.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk".getBytes());
        // The checksum is set to the file's own MD5, so the kept file matches what the server
        // reports and is handed over instead of being downloaded.
        latest.addProperty("checkSum", Md5Util.getFileMd5(apk));
        forgetEarlierTaps();
        about.findViewById(R.id.skin_about_item_updateapp).performClick();
        settle();
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals("content://" + about.getPackageName() + ".fileprovider/download/5002000.apk",
                String.valueOf(install.getData()));
        // The rating entry opens the store page named by the app's package.
        FeedTestApp.tap(about.findViewById(R.id.skin_about_item_score));
        assertEquals("market://details?id=" + about.getPackageName(),
                String.valueOf(shadowOf(about).getNextStartedActivity().getData()));
    }

    @Test
    public void feedbackAndCreditMallLoadTheirPages() throws Exception {
        OpinionCallbackActivity opinion = fromSettingTab(OpinionCallbackActivity.class, R.id.skin_setting_item_advice_layout);
        String page = shadowOf((WebView) opinion.findViewById(R.id.opinion_callback_webview)).getLastLoadedUrl();
        // Only the start is compared, because phoneType carries a value from the device.
        assertTrue(page, page.startsWith(server.getBaseUrl() + "api/1000039?uid=10001&phoneType="));

        // the points entry asks the server for the mall's address (1000127)
        CreditMallActivity mall = fromSettingTab(CreditMallActivity.class, R.id.skin_setting_wealth_money_layout);
        String mallPage = shadowOf((WebView) mall.findViewById(R.id.base_web_view)).getLastLoadedUrl();
        // credits=120 is the balance of 10001 in the server data, passed on in the mall's address.
        assertEquals(server.getBaseUrl() + "chome/index?uid=10001&credits=120", mallPage);
    }

    @Test
    public void messageListShowsThePushedMessages() throws Exception {
        Message message = new Message();
        message.setNoticeId("setting-1");
        message.setTitle("New exercises");
        message.setContent("Chapter 3 is ready");
        message.setCreateTime(System.currentTimeMillis());
        // An empty JSON object is given as extra data, so the row has no extras to read.
        message.setExtData(new JSONObject());
        // The message is written straight into the message store, so the list reads it as if it
        // had been pushed.
        MessageDao.getInstance().addMessage(message);
        MessageActivity messages = fromSettingTab(MessageActivity.class, R.id.skin_setting_item_message_layout);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.skin_message_list)).getRefreshableView();
        // Row 0 is built straight from the adapter, which does not need the list to have been laid
        // out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New exercises", ((TextView) row.findViewById(R.id.message_item_title)).getText().toString());
        // the store outlives the test: leave it as it was
        MessageDBHelper.getInstance().delete("setting-1");
    }

    @Test
    public void contactInviteShowsWhoMayBeInvitedAndKeepsTheInvite() throws Exception {
        // Two rows with contact id, name and number; the first number is the one expected to be
        // invited later.
        final MatrixCursor book = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        book.addRow(new Object[]{"1", "Li Lei", "13900000009"});
        book.addRow(new Object[]{"2", "Xiaohong", "13800000002"});
        // Registered under the contacts authority, so the screen's phone book queries reach it;
        // every query gets the same cursor, whatever its uri or selection.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return book; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        ContactInviteActivity invite = fromLink(ContactInviteActivity.class, "invite");
        // One more settle(), after the screen's own start, before the statuses are read.
        settle();
        // the other one is a user already (4); Li Lei may be invited (1)
        assertEquals("1", invite.allContacts.get(0).getStatus());
        assertEquals("4", invite.allContacts.get(1).getStatus());

        ListView list = ((PullToRefreshListView) invite.findViewById(R.id.contact_list)).getRefreshableView();
        // Row 0 is the contact with status 1, the one that may be invited.
        invite.adapter.getView(0, null, list).findViewById(R.id.skin_btn_invite).performClick();
        settle();
        // The server records the invite with the contact's number as phoneNo.
        assertEquals("13900000009", server.data().getAsJsonObject("setting").getAsJsonArray("invites")
                .get(0).getAsJsonObject().get("phoneNo").getAsString());
        // the invite goes out through the share dialog (QQ, WeChat, SMS), here by SMS to Li Lei
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_gv);
        assertEquals(3, grid.getAdapter().getCount());
        // The invite tap came moments earlier, so the click time is cleared for the grid's tap to
        // count.
        ViewUtil.clearLastClickTime();
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        // The SMS intent is addressed to the invited number, and its body carries that number as
        // phone=.
        assertEquals("smsto:13900000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("phone=13900000009"));
    }

    @Test
    public void inviteOpensTheWifiShareWhoseLocalServerHandsOutTheApp() throws Exception {
        InviteActivity invite = start(InviteActivity.class);
        invite.findViewById(R.id.skin_wifi_share).performClick();
        // Sent the way the system reports a hotspot state change; the values 13 and 12 are the
        // ones this screen answers to by starting the share screen.
        Intent state = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
        state.putExtra("wifi_state", 13);
        state.putExtra("previous_wifi_state", 12);
        invite.sendBroadcast(state);
        settle();
        Intent share = shadowOf(invite).getNextStartedActivity();
        // The share intent carries XueBaJun as its uuid extra.
        assertEquals("XueBaJun", share.getStringExtra("uuid"));

        WifiShareActivity wifi = start(WifiShareActivity.class, share);
        String url = ((TextView) wifi.findViewById(R.id.skin_url_name)).getText().toString();
        // The port is the text after the last colon of the address the screen shows.
        String port = url.substring(url.lastIndexOf(':') + 1);
        // The screen's local server is reached over loopback on that port.
        InputStream in = new URL("http://127.0.0.1:" + port + "/").openStream();
        // The \A delimiter makes Scanner return the whole response as one token, and the page must
        // link /bangbang.apk.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("/bangbang.apk"));
        in.close();
        wifi.finish();
    }

    @Test
    public void wifiShareThatFailsToStartTakesItsProgressAway() throws Exception {
        InviteActivity invite = start(InviteActivity.class);
        invite.findViewById(R.id.skin_wifi_share).performClick();
        // The loading shows as soon as the tap is made, before any state is reported.
        assertTrue(invite.isLoadingShown());
        Intent state = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // A different new state from the one in the test above; on this one the screen takes its
        // loading away.
        state.putExtra("wifi_state", 14);
        state.putExtra("previous_wifi_state", 12);
        invite.sendBroadcast(state);
        settle();
        assertFalse(invite.isLoadingShown());
    }

    @Test
    public void videoMarksItselfWatched() throws Exception {
        // The watched flag is reset first, so the assertions below show that the screen set it
        // again.
        AccountUtil.setCameraVideoWatched(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        // The video is named by a raw resource id passed as an extra.
        intent.putExtra("video_id", R.raw.camera_video);
        VideoActivity video = start(VideoActivity.class, intent);
        // its hint has turned and gone, and the video has started
        assertTrue(AccountUtil.isCameraVideoShown());
        assertTrue(video.started);
        // The hint layout has been hidden once the video started.
        assertEquals(View.GONE, video.findViewById(R.id.video_hit_layout).getVisibility());
    }
}
