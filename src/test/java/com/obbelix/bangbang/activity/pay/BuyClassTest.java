/*
 * Drives the older pay screens from the class-hour screen against a test server started fresh for
 * each test, with uid 10001 signed in. Each screen is reached by clicking the same button a user
 * would, then taking the started intent with next, building that activity and settling. Payment
 * results come from PayTask and WXAPIFactory flags that the tests set. Orders, records and
 * balances are then read from the server's JSON data. The pay flags are static, so the @After
 * method resets them before stopping the server.
 */
package com.obbelix.bangbang.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.setting.ClassHourActivity;
import com.obbelix.bangbang.feed.FeedTestApp;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.bangbang.wxapi.WXEntryActivity;
import com.obbelix.bangbang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import server.Answers;
import server.Call;
import server.Handler;
import server.StubServer;

/** The older pay screens, opened as the class-hour screen opens them, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BuyClassTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Every request the app makes goes to this test's server; the base URL has to be set
        // before any screen is built.
        ClientConfig.setBaseUrl(server.getBaseUrl());
        signIn(server, "10001");
    }

    @After
    public void stopServer() {
        // Resets the static paid flags, so a paid answer set in one test cannot carry over into
        // the next.
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
        server.stop();
    }

    /** Gives the app's cookie store a session of uid on the server, as a login would. */
    public static void signIn(StubServer server, final String uid) throws Exception {
        // Registers a one-off endpoint whose handler marks the calling connection as logged in as
        // uid.
        server.register("test_sign_in", new Handler() {
            @Override
            public JsonObject handle(Call call) {
                call.login(uid);
                return Answers.ok();
            }
        });
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "api/test_sign_in").openConnection();
        // Opening the input stream sends the request; the stream is closed at once because only
        // the session it sets is needed.
        connection.getInputStream().close();
    }

    /** Lets the server's answers and the app's background work reach the main thread. */
    public static void settle() throws InterruptedException {
        // Forty rounds of a 25 ms sleep and a main-looper idle give about one second. The sleeps
        // let server and background threads finish, and each idle runs what they posted to the
        // main thread.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Takes the next started intent off the application's queue and fails unless it targets
        // the expected class. The activity is built from that intent, so it gets the real extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private JsonArray orders() {
        // Returns the server's live orders array, so calls made after further actions see the new
        // orders.
        return server.data().getAsJsonObject("pay").getAsJsonArray("orders");
    }

    /** The buy screen as the class-hour screen's button opens it, with goods the page picked. */
    private BuyClassActivity openBuyClass() throws Exception {
        ClassHourActivity classHour = Robolectric.buildActivity(ClassHourActivity.class).setup().get();
        classHour.findViewById(R.id.skin_class_hour_buy_hour).performClick();
        BuyClassActivity buy = next(BuyClassActivity.class);
        // the class-hour tab
        ((ViewPager) buy.findViewById(R.id.viewpager)).setCurrentItem(1);
        // what the goods page calls through the web view's "obbelix" bridge
        ((CommHtmlView) buy.currentFragment.getView().findViewById(R.id.good_webview))
                .selectGoods("k60", "课时 60分钟", 1990);
        return buy;
    }

    @Test
    public void alipayOrderIsPlacedAndOnlyAPaidOneOpensTheResult() throws Exception {
        BuyClassActivity buy = openBuyClass();
        buy.findViewById(R.id.skin_buy_class_btn_self_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_class_dialog_pay_ali_layout).performClick();
        settle();
        // The first Alipay attempt places exactly one order, with payType 101.
        assertEquals(1, orders().size());
        assertEquals("101", orders().get(0).getAsJsonObject().get("payType").getAsString());
        // Alipay answers unpaid: no result page
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PayTask.setPaidForTest(true);
        buy.findViewById(R.id.skin_buy_class_btn_self_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_class_dialog_pay_ali_layout).performClick();
        settle();
        BuyClassPayResultActivity result = next(BuyClassPayResultActivity.class);
        // each row says what it shows; the class time the user now holds comes from the server
        String shown = FeedTestApp.texts(result.findViewById(android.R.id.content));
        // The result rows read title and value in turn: the amount paid, the goods bought and the
        // class time left from the server.
        assertTrue(shown, shown.contains("支付金额\n19.9元\n购买课时\n课时 60分钟\n剩余时间\n90分钟\n"));
        // the last row has no arrow: its hint keeps to the right of its title
        View have = result.findViewById(R.id.skin_buy_class_have_count);
        // The hint's left edge must lie past the title's right edge, so the two never overlap.
        assertTrue(have.findViewById(R.id.skin_hint_messsage).getLeft() > have.findViewById(R.id.skin_title).getRight());
        FeedTestApp.tap(result.findViewById(R.id.skin_buy_class_done));
        assertTrue(result.isFinishing());
    }
    @Test
    public void payButtonsNeedTheAgreementAndPickedGoods() throws Exception {
        ClassHourActivity classHour = Robolectric.buildActivity(ClassHourActivity.class).setup().get();
        classHour.findViewById(R.id.skin_class_hour_buy_hour).performClick();
        BuyClassActivity buy = next(BuyClassActivity.class);
        buy.findViewById(R.id.skin_buy_class_btn_self_pay).performClick();
        // With no goods picked, the pay button only shows a toast.
        assertEquals("请先选择购买项目", ShadowToast.getTextOfLatestToast());
        buy.currentFragment.onGoodSelected("k60", "课时 60分钟", 1990);
        ((CheckBox) buy.findViewById(R.id.skin_user_procotol_checkbox)).setChecked(false);
        buy.findViewById(R.id.skin_buy_class_btn_parent_pay).performClick();
        assertEquals("请勾选充值用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        buy.findViewById(R.id.skin_user_procotol_text).performClick();
        UserProtocolActivity protocol = next(UserProtocolActivity.class);
        // Tapping the agreement text opens the protocol screen, which loads the recharge agreement
        // page into its web view.
        assertEquals("http://protocol.example/recharge-agreement.html",
                shadowOf((WebView) protocol.findViewById(R.id.user_protocol_webView)).getLastLoadedUrl());
    }

    @Test
    public void wechatPaymentAnswersThroughItsEntryScreen() throws Exception {
        BuyClassActivity buy = openBuyClass();
        // The unpaid try comes first, then the paid one. Each try places an order and passes
        // through WXPayEntryActivity, which next pops off the queue.
        for (boolean paid : new boolean[]{false, true}) {
            WXAPIFactory.setPaidForTest(paid);
            buy.findViewById(R.id.skin_buy_class_btn_self_pay).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.buy_class_dialog_pay_wx_layout).performClick();
            settle();
            next(WXPayEntryActivity.class);
        }
        // The second order, from the paid try, is stored with payType 201.
        assertEquals("201", orders().get(1).getAsJsonObject().get("payType").getAsString());
        // only the paid answer opens the result
        next(BuyClassPayResultActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void parentGetsACodeOfAnUnpaidOrderPerWay() throws Exception {
        BuyClassActivity buy = openBuyClass();
        buy.findViewById(R.id.skin_buy_class_btn_parent_pay).performClick();
        // The parent pay screen is opened after the pay button, and its orders arrive after one
        // more settle.
        BuyClassPayActivity parent = next(BuyClassPayActivity.class);
        settle();
        assertEquals(2, orders().size());
        for (int i = 0; i < 2; i++) {
            // Both orders, one for each pay way, stay at status 1 because no one has paid them.
            assertEquals(1, orders().get(i).getAsJsonObject().get("status").getAsInt());
        }
        BuyClassPayFragment wechat = (BuyClassPayFragment) parent.fragments.get(0);
        assertNotNull(((ImageView) wechat.getView().findViewById(R.id.pay_qrcode_img)).getDrawable());
        assertEquals("¥19.9", ((TextView) wechat.getView().findViewById(R.id.skin_pay_count)).getText().toString());
        // what the share button sends: the WeChat order's page, and QQ and SMS for the Alipay one
        assertTrue(wechat.shareItem.getShareURL().endsWith("?orderNo=" + wechat.payNote));
        BuyClassPayFragment alipay = (BuyClassPayFragment) parent.fragments.get(1);
        assertEquals(2, alipay.shareModel.getShareList().size());
        // the order stays unpaid, so the screen keeps asking and opens no result
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wechatShareToAParentAnswersThroughItsEntryScreen() throws Exception {
        // Installs a fake package under WeChat's package name, so the app finds WeChat installed
        // and its share button goes ahead.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        BuyClassActivity buy = openBuyClass();
        buy.findViewById(R.id.skin_buy_class_btn_parent_pay).performClick();
        BuyClassPayActivity parent = next(BuyClassPayActivity.class);
        settle();
        parent.fragments.get(0).getView().findViewById(R.id.skin_pay_qrcode_share).performClick();
        settle();
        // The share result comes back through WXEntryActivity, which shows the success toast.
        next(WXEntryActivity.class);
        assertEquals("微信好友分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** The purchase records as the class-hour screen's title menu opens them. */
    private PurchaseRecordActivity openRecords() throws Exception {
        ClassHourActivity classHour = Robolectric.buildActivity(ClassHourActivity.class).setup().get();
        classHour.findViewById(R.id.skin_titlebar_menu).performClick();
        return next(PurchaseRecordActivity.class);
    }

    @Test
    public void purchaseRecordsListTheUsersOwnByMonth() throws Exception {
        PurchaseRecordActivity records = openRecords();
        // recordList is read from the screen directly, with no extra settle, because next has
        // already settled once.
        ExpandableListAdapter adapter = records.recordList.getExpandableListAdapter();
        // newest first: July's purchase, then June's purchase and answer (not the other user's)
        assertEquals(2, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
        // the server's times are seconds; a month of an earlier year reads with its year
        assertEquals("2024年7月", month(records, 0).getText().toString());
        assertEquals("2024年6月", month(records, 1).getText().toString());
    }

    @Test
    public void purchaseRecordsKeepThisMonthApartFromTheSameMonthOfLastYear() throws Exception {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Adds two records for uid 10001 in seconds: one exactly a year ago and one now, so both
        // fall in the same calendar month.
        for (long time : new long[] {lastYear.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000}) {
            server.data().getAsJsonObject("pay").getAsJsonArray("records").add(JsonParser.parseString(
                    "{\"uid\": \"10001\", \"status\": 1, \"amount\": \"3600\", \"createTime\": " + time + "}"));
        }
        // newest first: this month's purchase alone, then last year's
        assertEquals(1, openRecords().recordList.getExpandableListAdapter().getChildrenCount(0));
    }

    private static TextView month(PurchaseRecordActivity records, int group) {
        // Builds group view with no view to reuse, so the adapter creates and binds a fresh row.
        return (TextView) records.recordList.getExpandableListAdapter().getGroupView(group, true, null,
                records.recordList).findViewById(R.id.skin_feed_group_item_month);
    }

    @Test
    public void purchaseRecordsTakeTheirColoursFromTheDefaultSkin() throws Exception {
        PurchaseRecordActivity records = openRecords();
        // res/xml/skin_purchaserecordactivity.xml, found by the screen's class name
        assertEquals(records.getResources().getColor(R.color.te_text_segment_1), month(records, 0).getCurrentTextColor());
        TextView date = (TextView) records.recordList.getExpandableListAdapter().getChildView(0, 0, false, null,
                records.recordList).findViewById(R.id.skin_purchase_record_list_date);
        assertEquals(records.getResources().getColor(R.color.te_text_title_1), date.getCurrentTextColor());
    }

    @Test
    public void giftCardAddsItsClassTimeOnce() throws Exception {
        ClassHourActivity classHour = Robolectric.buildActivity(ClassHourActivity.class).setup().get();
        classHour.findViewById(R.id.skin_class_hour_giftcard).performClick();
        GiftCardExchange exchange = next(GiftCardExchange.class);
        ((EditText) exchange.findViewById(R.id.skin_giftcard_exchange_et)).setText("8888 0000 1111 2222");
        exchange.findViewById(R.id.skin_giftcard_exchange_btn).performClick();
        settle();
        assertTrue(exchange.isFinishing());
        assertEquals("兑换成功，获得60分钟课时", ShadowToast.getTextOfLatestToast());
        // After the card's 60 minutes are added, the account's secNum on the server reads 9000.
        assertEquals(9000, server.data().getAsJsonObject("pay").getAsJsonObject("accounts")
                .getAsJsonObject("10001").get("secNum").getAsInt());

        exchange = Robolectric.buildActivity(GiftCardExchange.class).setup().get();
        ((EditText) exchange.findViewById(R.id.skin_giftcard_exchange_et)).setText("8888000011112222");
        exchange.findViewById(R.id.skin_giftcard_exchange_btn).performClick();
        settle();
        // The used-card message shows in the screen's hint text, not as a toast.
        assertEquals("该卡已被兑换", exchange.hintText.getText().toString());
    }

    @Test
    public void refundShowsItsDetailAndTakesBackTheClassTime() throws Exception {
        // The records screen's title menu opens the refund screen.
        openRecords().findViewById(R.id.skin_titlebar_menu).performClick();
        ClassRefundActivity refund = next(ClassRefundActivity.class);
        // The refund amount is shown with two decimal places, as 39.80.
        assertEquals("39.80", ((TextView) refund.findViewById(R.id.amount)).getText().toString());
        refund.findViewById(R.id.part1).performClick();
        RefundDetailActivity detail = next(RefundDetailActivity.class);
        // a group row and the two purchases
        assertEquals(3, ((ListView) detail.findViewById(R.id.refund_list)).getAdapter().getCount());

        refund.findViewById(R.id.submit).performClick();
        settle();
        // Submitting without a reason only shows a dialog asking for one; the dialog is dismissed
        // before a reason is picked.
        assertEquals("请选择退款原因", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.skin_dialog_message))
                .getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        ListView reasons = (ListView) refund.findViewById(R.id.back_reason_list);
        assertEquals(3, refund.reasons.size());
        // Clicks the reason at position 1 of the three loaded reasons, passing no row view.
        reasons.performItemClick(null, 1, 1);
        refund.findViewById(R.id.submit).performClick();
        settle();
        assertTrue(refund.refundPending);
        // A pending refund takes the account's class time on the server back to 0.
        assertEquals(0, server.data().getAsJsonObject("pay").getAsJsonObject("accounts")
                .getAsJsonObject("10001").get("secNum").getAsInt());
    }
}
