/*
 * Maps the view query parameter of an incoming URI to a navigation action. findSchemeExecutor
 * walks the constants in declaration order and returns the first whose matchesView accepts the
 * value. The caller then passes the host fragment and the same URI to execute. execute builds a
 * Bundle from fixed values or URI query parameters, then opens a page by name, opens a page for a
 * result, or sends a broadcast. Matching is exact, case-sensitive string equality, and page names
 * come either from a fragment class's simple name or from a string literal.
 */
package com.obbelix.bangbang.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obbelix.bangbang.act.ui.ActiveFragment;
import com.obbelix.bangbang.act.ui.ActivityEntryFragment;
import com.obbelix.bangbang.act.ui.SignCreditFragment;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.home.ui.DefaultTabFragment;
import com.obbelix.bangbang.home.ui.ObbelixMainFragment;
import com.obbelix.bangbang.pay.ui.PayCardCouponsFragment;
import com.obbelix.bangbang.pay.ui.PayClassMainFragment;
import com.obbelix.bangbang.pay.ui.PaySubmitOrderFragment;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

public enum SchemeExecutor {

    /**
     * Opens the main page with tab_index 0. The last argument is false here, as it is for TAB1V1,
     * while most other gotoPage calls in this enum pass true.
     */
    HOME() {
        @Override
        boolean matchesView(String target) {
            return "home".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            Bundle bundle = new Bundle();
            bundle.putInt("tab_index", 0);
            mainFragment.gotoPage(ObbelixMainFragment.class.getSimpleName(), bundle, CoreAnim.slide, false);
        }
    },
    /**
     * Passes from_tab false to DefaultTabFragment and opens it with the last flag true.
     */
    EXERCISE() {
        @Override
        boolean matchesView(String target) {
            return "exercise".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_tab", false);
            mainFragment.gotoPage(DefaultTabFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
        }
    },
    /**
     * Same target page and flags as HOME, but with tab_index 1.
     */
    TAB1V1() {
        @Override
        boolean matchesView(String target) {
            return "".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            Bundle bundle = new Bundle();
            bundle.putInt("tab_index", 1);
            mainFragment.gotoPage(ObbelixMainFragment.class.getSimpleName(), bundle, CoreAnim.slide, false);
        }
    },
    /**
     * Opens the main page with no Bundle and the last flag true, unlike HOME and TAB1V1.
     */
    ATTEND() {
        @Override
        boolean matchesView(String target) {
            return "attend".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            mainFragment.gotoPage(ObbelixMainFragment.class.getSimpleName(), null, CoreAnim.slide, true);
        }
    },
    /**
     * Opens PayClassMainFragment with no arguments; PURCHASE opens the same page with
     * activity_from set to 0.
     */
    KESHI() {
        @Override
        boolean matchesView(String target) {
            return "keshi".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            mainFragment.gotoPage(PayClassMainFragment.class.getSimpleName(), null, CoreAnim.slide, true);
        }
    },
    /**
     * Builds an ActivityEntry from the actId, status, title and url query parameters and hands it
     * to ActivityEntryFragment as a Serializable extra. Absent parameters come through as null.
     */
    ACTIVITY() {
        @Override
        boolean matchesView(String target) {
            return "activity".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            ActivityEntry entry;
            entry = new ActivityEntry();
            String actid = uri.getQueryParameter(ACT_ID);
            entry.setActId(actid);
            String status = uri.getQueryParameter(STATUS);
            entry.setStatus(status);
            String title = uri.getQueryParameter(TITLE);
            entry.setTitle(title);
            String url = uri.getQueryParameter(URL);
            entry.setUrl(url);
            String hideNaviBar = uri.getQueryParameter(NAVI_BAR);
            // hideNaviBar is parsed only when non-empty. A non-numeric value such as "yes" prints
            // a stack trace and leaves the entry's own default in place.
            if (StringUtil.isNotEmpty(hideNaviBar)) {
                try {
                    entry.setIsHideNaviBar(Integer.parseInt(hideNaviBar));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Every entry opened through this scheme gets modal view 0.
            entry.setModalView(0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ActivityEntry", entry);
            mainFragment.gotoPage(ActivityEntryFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
        }
    },
    KAQUAN() {
        @Override
        boolean matchesView(String target) {
            return "kaquan".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            mainFragment.gotoPage(PayCardCouponsFragment.class.getSimpleName(), null, CoreAnim.slide, true);
        }
    },
    /**
     * Forwards the redirect_url query parameter to SignCreditFragment under the same key. A
     * missing parameter is stored as null.
     */
    JIFEN() {
        @Override
        boolean matchesView(String target) {
            return "jifen".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            String redirectUrl = uri.getQueryParameter(REDIRECT_URL);
            Bundle bundle = new Bundle();
            bundle.putString(REDIRECT_URL, redirectUrl);
            mainFragment.gotoPage(SignCreditFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
        }
    },
    /**
     * Opens ActiveFragment with no arguments.
     */
    ACT_LIST() {
        @Override
        boolean matchesView(String target) {
            return "actList".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            mainFragment.gotoPage(ActiveFragment.class.getSimpleName(), null, CoreAnim.slide, true);
        }
    },
    PURCHASE() {
        @Override
        boolean matchesView(String target) {
            return "purchase".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            Bundle bundle = new Bundle();
            bundle.putInt("activity_from", 0);
            mainFragment.gotoPage(PayClassMainFragment.class.getSimpleName(), bundle, CoreAnim.slide, true);
        }
    },
    /**
     * From here on, several pages are named by string literals instead of class references, so a
     * renamed fragment is not caught at compile time.
     */
    NOTICE() {
        @Override
        boolean matchesView(String target) {
            return "notice".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            mainFragment.gotoPage("MessageFragment", null, CoreAnim.slide, true);
        }
    },
    /**
     * Passes an empty Bundle rather than null.
     */
    COMPOSITION() {
        @Override
        boolean matchesView(String target) {
            return "composition".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            Bundle bundle = new Bundle();
            mainFragment.gotoPage("CompMainFragment", bundle, CoreAnim.slide, true);
        }
    }, PAYMENT() {
        @Override
        boolean matchesView(String target) {
            return "payment".equals(target);
        }

        // Gathers order details from the query parameters and opens PaySubmitOrderFragment for a
        // result with request code 101.
        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            String sourceStr = uri.getQueryParameter("source");
            //商品号
            String goodsNo = uri.getQueryParameter("goodsNo");
            //商品名
            String goodsName = uri.getQueryParameter("name");
            //商品价钱
            String goodsPriceStr = uri.getQueryParameter("price");
            //商品简介
            String goodsDesc = uri.getQueryParameter("desc");
            //支付完毕跳转的URL
            String directURL = uri.getQueryParameter("direct");
            //支付的渠道
            String payChanel = uri.getQueryParameter("channel");
            //商品的类型
            String payType = uri.getQueryParameter("type");
            // Numeric parameters default to 0 when blank or unparsable. For example, price=abc
            // leaves goodsPrice at 0 and only logs the exception, while price=12.5 gives 12.5f.
            // The same rule applies to source, channel and type.
            float goodsPrice = 0;
            if (StringUtil.isNotBlank(goodsPriceStr)) {
                try {
                    goodsPrice = Float.parseFloat(goodsPriceStr);
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }
            int source = 0;
            if (StringUtil.isNotBlank(sourceStr)) {
                try {
                    source = Integer.parseInt(sourceStr);
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }

            int payChanelNum = 0;
            if (StringUtil.isNotBlank(payChanel)) {
                try {
                    payChanelNum = Integer.parseInt(payChanel);
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }
            int paytype = 0;
            if (StringUtil.isNotBlank(payType)) {
                try {
                    paytype = Integer.parseInt(payType);
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                }
            }

            // Reads activity_from from the parameters ParamHelper holds for PayClassMainFragment.
            // The cast below needs an Integer, and the key is left out of args when the value is
            // null.
            Object paramObj = ParamHelper.acceptParams(PayClassMainFragment.class.getName()).get("activity_from");

            Bundle args = new Bundle();
            // String values go in unparsed, so goodsNo, name, desc and direct may each be null.
            args.putString("goode_no", goodsNo);
            args.putString("goode_name", goodsName);
            args.putFloat("goode_price", goodsPrice);
            args.putInt("goode_source", source);
            args.putString("pay_result_direct", directURL);
            args.putString("goode_desc", goodsDesc);
            args.putInt("pay_channel", payChanelNum);
            args.putInt("pay_type", paytype);

            if (paramObj != null) {
                args.putInt("activity_from", (Integer) paramObj);
            }
            mainFragment.openPageForResult(true, PaySubmitOrderFragment.class.getSimpleName(), args, CoreAnim.slide, 101);
        }
    },
    /**
     * Opens no page. It sends the main_start_live broadcast with start_live_to_web set to false
     * through the fragment.
     */
    LIVE() {
        @Override
        boolean matchesView(String target) {
            return "live".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {

            Intent intent = new Intent("com.obbelix.bangbang.broadcast.main_start_live");
            intent.putExtra("start_live_to_web", false);
            mainFragment.sendBroadcast(intent);
        }
    },
    /**
     * Reads the chat_clear_cache preference, passes it to the page, then resets it to false. A
     * stored true therefore reaches only the first opening after it was set.
     */
    KEFU() {
        @Override
        boolean matchesView(String target) {
            return "adviceOnline".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            boolean chatClear = PrefsMgr.getBoolean("chat", "chat_clear_cache", false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("chat_clear_cache", chatClear);
            // The only constant that opens with CoreAnim.none; all the others use slide.
            mainFragment.openPage("KefuMainFragment", bundle, CoreAnim.none, true, true);
            PrefsMgr.putBoolean("chat", "chat_clear_cache", false);
        }
    },
    /**
     * 直播课购买跳转
     */
    PAYMENT_LIVECLASS() {
        @Override
        boolean matchesView(String target) {
            return "payment_liveclass".equals(target);
        }

        // Unlike PAYMENT, every query parameter, price included, is passed on as a raw string, and
        // nothing is parsed or defaulted.
        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            String price = uri.getQueryParameter("price"); // 商品价钱
            String direct = uri.getQueryParameter("direct"); // 支付完毕跳转的URL
            String goodsNo = uri.getQueryParameter("goodsNo");
            String name = uri.getQueryParameter("name"); // 商品的标题
            String source = uri.getQueryParameter("source");
            BBLog.e("CLASS_LIVE", "CLASS_LIVE " + source);
            Bundle bundle = new Bundle();
            bundle.putString("class_live_pay_source", source);
            bundle.putString("class_live_pay_name", name);
            bundle.putString("class_live_pay_price", price);
            bundle.putString("class_live_pay_goodsno", goodsNo);
            bundle.putString("class_live_pay_sucess_url", direct);
            mainFragment.openPage("ClassLiveSubmitOrderFragment", bundle, CoreAnim.slide, true, true);
        }
    },

    /**
     * QUESTION_FAV, TESTSITE_FAV and COMPOSITION_FAV open the same page and differ only by type,
     * set to 1, 2 and 3 in that order.
     */
    QUESTION_FAV(){
        @Override
        boolean matchesView(String target){
            return "questionFav".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment,Uri uri){
            Bundle bundle = new Bundle();
            bundle.putInt("type",1);
            mainFragment.openPage("CollectEntranceFragment",bundle,CoreAnim.slide,true,true);
        }
    },
    TESTSITE_FAV(){
        @Override
        boolean matchesView(String target){
            return "testSiteFav".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri){
            Bundle bundle = new Bundle();
            bundle.putInt("type",2);
            mainFragment.openPage("CollectEntranceFragment",bundle,CoreAnim.slide,true,true);
        }
    },
    COMPOSITION_FAV(){
        @Override
        boolean matchesView(String target){
            return "compositionFav".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment,Uri uri){
            Bundle bundle = new Bundle();
            bundle.putInt("type",3);
            mainFragment.openPage("CollectEntranceFragment",bundle,CoreAnim.slide,true,true);
        }
    },
    /**
     * CLASSICAL_VIEW, EDIT_USER_INFO and SEARCH_HISTORY open their pages by name with no
     * arguments.
     */
    CLASSICAL_VIEW() {
        @Override
        boolean matchesView(String target) {
            return "classicalView".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            mainFragment.openPage("GuWenMainFragment", null, CoreAnim.slide, true, true);
        }
    },
    EDIT_USER_INFO() {
        @Override
        boolean matchesView(String target) {
            return "editUserInfo".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            mainFragment.openPage("UserProfileFragment", null, CoreAnim.slide, true, true);
        }
    },
    SEARCH_HISTORY() {
        @Override
        boolean matchesView(String target) {
            return "searchHistory".equals(target);
        }

        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            mainFragment.openPage("HistoryListMainFragment", null, CoreAnim.slide, true, true);
        }
    },
    COMPOSITION_DETAIL() {
        @Override
        boolean matchesView(String target) {
            return "compositionDetail".equals(target);
        }

        // articleSource is parsed without a blank check. When it is absent, Integer.parseInt(null)
        // throws NumberFormatException, which is caught, and sourceFrom stays 0. articleID is
        // passed through as is and may be null.
        @Override
        public void execute(BaseFragment mainFragment, Uri uri) {
            String artical_source_from = uri.getQueryParameter("articleSource");
            String articalId = uri.getQueryParameter("articleID");
            int sourceFrom = 0;
            try {
                sourceFrom = Integer.parseInt(artical_source_from);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("artical_source_from", sourceFrom);
            bundle.putString("articalId", articalId);
            mainFragment.openPage("CompDetailFragment", bundle, CoreAnim.slide, true, true);
        }
    };

    /**
     * Query parameter keys used by ACTIVITY and JIFEN; REDIRECT_URL is also the Bundle key that
     * JIFEN writes.
     */
    public static final String ACT_ID = "actId";
    public static final String STATUS = "status";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String NAVI_BAR = "hideNaviBar";
    public static final String REDIRECT_URL = "redirect_url";

    /**
     * Returns null when the URI has no view parameter or no constant matches. For example,
     * view=kaquan yields KAQUAN, but view=Kaquan yields null because matching is case-sensitive.
     */
    public static SchemeExecutor findSchemeExecutor(Uri uri) {
        String view = uri.getQueryParameter("view");
        if (view == null) {
            return null;
        } else {
            // values() returns constants in declaration order, so if two constants accepted the
            // same string, the earlier one would be returned.
            for (SchemeExecutor e : SchemeExecutor.values()) {
                if (e.matchesView(view))
                    return e;
            }
        }
        return null;
    }

    /**
     * Every implementation calls equals on a literal, so a null target returns false instead of
     * throwing.
     */
    abstract boolean matchesView(String target);

    /**
     * Every implementation calls a method on the fragment, and those that read query parameters
     * also call methods on the URI, so both must be non-null for them.
     */
    abstract public void execute(BaseFragment mainFragment, Uri uri);
}
