/*
 * Opens the pay pages inside CorePageActivity against a StubServer started fresh for each test,
 * with the client's base URL pointed at it and user 10001 signed in, then checks what each page
 * loads, shows and sends. Pages are opened in one of two ways. One names the page in a
 * CoreSwitchBean under the "switch_page" extra. The other passes an app-scheme link through
 * CommonInvokerFragment, which starts a new activity that the test then builds itself. After each
 * tap the test calls BuyClassTest.settle before it reads views or server data.
 */
package com.obbelix.bangbang.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.pay.BuyClassTest;
import com.obbelix.bangbang.comm.views.CommFuctionEntryBar;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.home.ui.ObbelixMainFragment;
import com.obbelix.bangbang.pay.PayResources.PayId;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The newer pay pages, opened as the app opens them, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayPagesTest {

    /**
     * Started anew before each test and stopped after it; tests read its data to see which
     * requests reached it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // Points the client at this server's address, so page requests go to it.
        ClientConfig.setBaseUrl(server.getBaseUrl());
        // Signs in as user 10001 against this server before any page opens.
        BuyClassTest.signIn(server, "10001");
        // a tap of an earlier test is no double tap here
        ViewUtil.clearLastClickTime();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static CorePageActivity open(Intent intent) throws InterruptedException {
        // setup() drives the activity through create, start and resume, so the page named in the
        // intent is shown before settle runs.
        CorePageActivity activity = Robolectric.buildActivity(CorePageActivity.class, intent).setup().get();
        BuyClassTest.settle();
        return activity;
    }

    private static CorePageActivity open(String page, Bundle args) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorePageActivity.class);
        // The page is named by its simple class name; CoreAnim.slide is the animation the switch
        // bean carries.
        intent.putExtra("switch_page", new CoreSwitchBean(page, args, CoreAnim.slide));
        return open(intent);
    }

    /** A link of the app's scheme, as a page of the app hands it on while the main screen shows. */
    private static CorePageActivity openScheme(String link) throws InterruptedException {
        // A static flag, so it stays true for the rest of this test and for later ones in the same
        // JVM unless something resets it.
        ObbelixMainFragment.isForeground = true;
        Bundle args = new Bundle();
        // The link goes in as a parsed Uri under "uri", the key the invoker page reads it from.
        args.putParcelable("uri", Uri.parse(link));
        open("CommonInvokerFragment", args);
        // The invoker page does not show the target itself: it starts a new activity, which is
        // taken from the application's started-activity queue and built like any other.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private String urlError() {
        // The text of the URL-error string resource, compared with the latest toast wherever a
        // page's request fails on its address.
        return RuntimeEnvironment.getApplication().getString(R.string.error_request_url_error);
    }

    @Test
    public void classMainPageLoadsTheServersGoodsPage() throws Exception {
        // as the class-time entry of the "me" tab opens it
        CorePageActivity activity = open(PayClassMainFragment.class.getSimpleName(), null);
        // The class-time page is a web page: its WebView should have loaded goods.html from the
        // server's base URL.
        assertEquals(server.getBaseUrl() + "h5/goods.html",
                shadowOf((WebView) activity.findViewById(R.id.comm_webview)).getLastLoadedUrl());
    }

    @Test
    public void goodsLinkOpensTheOrderWhosePaymentHasNoAddress() throws Exception {
        // A payment link for goods k60: price 1990 is shown below as ￥19.90 (1990 / 100), and the
        // percent-encoded name is expected to appear decoded.
        CorePageActivity activity = openScheme("obbelix://xuebajun?view=payment&goodsNo=k60&name=%E8%AF%BE%E6%97%B6&price=1990&source=1");
        // The link lands on the submit-order page as the top fragment of the newly built activity.
        assertEquals("PaySubmitOrderFragment", activity.getTopFragment().getClass().getSimpleName());
        assertEquals("课时", ((TextView) activity.findViewById(PayId.pay_select_package_name_tv)).getText().toString());
        assertEquals("￥19.90", ((TextView) activity.findViewById(PayId.pay_total_value_tv)).getText().toString());
        // the coupons' address is a hidden key
        assertEquals(urlError(), ShadowToast.getTextOfLatestToast());

        // Tapping buy must create no order: the server's pay.orders array stays empty after the
        // page settles.
        activity.findViewById(PayId.pay_buy_class_btn_self_btn).performClick();
        BuyClassTest.settle();
        assertEquals(0, server.data().getAsJsonObject("pay").getAsJsonArray("orders").size());

        // the agreement link
        activity.findViewById(PayId.pay_user_procotol_tv).performClick();
        BuyClassTest.settle();
        // The agreement opens in the shared web page, which loads recharge-agreement.html from the
        // server.
        assertEquals("CommWebFragment", activity.getTopFragment().getClass().getSimpleName());
        assertEquals(server.getBaseUrl() + "recharge-agreement.html",
                shadowOf((WebView) activity.findViewById(R.id.comm_webview)).getLastLoadedUrl());
    }

    @Test
    public void couponsAndGiftCardPagesStopAtTheirHiddenAddresses() throws Exception {
        // The cards-and-coupons link lands on PayCardCouponsFragment, whose list request ends in
        // the URL-error toast.
        CorePageActivity activity = openScheme("obbelix://xuebajun?view=kaquan");
        assertEquals("PayCardCouponsFragment", activity.getTopFragment().getClass().getSimpleName());
        assertEquals(urlError(), ShadowToast.getTextOfLatestToast());
        // the failed list ends its loading view
        assertEquals(View.GONE, activity.findViewById(PayId.pay_feed_list_loading_view).getVisibility());

        // Clears earlier toasts, so the toast checked after the exchange tap comes from that tap
        // alone.
        ShadowToast.reset();
        activity.findViewById(PayId.pay_card_exchange).performClick();
        BuyClassTest.settle();
        assertEquals("PayGiftCardExchangeFragment", activity.getTopFragment().getClass().getSimpleName());
        ((EditText) activity.findViewById(PayId.pay_giftcard_exchange_et)).setText("8888 0000 1111 2222");
        // Exchanging a typed card number also ends in the URL-error toast, and the first gift card
        // in the server data gains no usedBy field, so no card was redeemed.
        activity.findViewById(PayId.pay_giftcard_exchange_btn).performClick();
        BuyClassTest.settle();
        assertEquals(urlError(), ShadowToast.getTextOfLatestToast());
        assertFalse(server.data().getAsJsonObject("pay").getAsJsonArray("giftCards").get(0).getAsJsonObject().has("usedBy"));
    }

    @Test
    public void monthCardResultSaysWhatEachRowShows() throws Exception {
        // as the order page opens it once a month card is paid
        Bundle args = new Bundle();
        args.putString("current_class_name", "包月 30天");
        args.putFloat("current_class_price", 8990);
        args.putInt("current_class_status", 2);
        // Opened directly by name with a month card's arguments; the test checks only the row
        // titles and their layout.
        CorePageActivity activity = open(PayResultFragment.class.getSimpleName(), args);
        // For a month card, the pay-count row is titled with the amount paid and the have-count
        // row with the month term.
        assertEquals("支付金额", ((CommFuctionEntryBar) activity.findViewById(PayId.pay_buy_class_pay_count_bar)).getTitle());
        CommFuctionEntryBar term = (CommFuctionEntryBar) activity.findViewById(PayId.pay_buy_class_have_count_bar);
        assertEquals("包月期限", term.getTitle());
        // the row has no arrow: its hint keeps to the right of its title
        assertTrue(term.getTvHintMessage().getLeft() > term.findViewById(R.id.comm_fuction_title).getRight());
    }
}
