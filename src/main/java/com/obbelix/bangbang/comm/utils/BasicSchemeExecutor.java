/*
 * Maps URLs coming from web pages or scheme links to in-app actions: each constant recognizes one
 * URL form in match and performs its action in execute on the hosting BaseLiveFragment.
 * findSchemeExecutor tries the constants in declaration order and returns the first that matches,
 * so the order decides which constant wins when several could accept a URL. Most match methods
 * store the URL in the constant's schemeUrl field, which execute later reads, so execute must
 * follow a match call for the same URL on the same constant. Because each constant is a single
 * instance, that field is shared by every caller.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obbelix.bangbang.base.BaseLiveFragment;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import org.json.JSONException;
import org.json.JSONObject;

public enum BasicSchemeExecutor {

    OPENURL {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            // Query values come back URL-decoded; a missing title or url is put into the bundle as
            // null.
            Uri uri = Uri.parse(this.schemeUrl);
            String title = uri.getQueryParameter("title");
            String url = uri.getQueryParameter("url");
            Bundle bundle = new Bundle();
            bundle.putString("web_title", title);
            bundle.putString("web_url", url);
            baseLiveFragment.gotoPage(CommWebFragment.class.getSimpleName(), bundle, CoreAnim.slide);
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            return url.startsWith("obbelix://openUrl");
        }
    },

    SHARE {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            // Fragments that are not a BaseWebFragment ignore the share request; the whole URL,
            // not a parsed field, is passed on.
            if (baseLiveFragment instanceof BaseWebFragment) {
                ((BaseWebFragment) baseLiveFragment).share(schemeUrl);
            }
        }

        @Override
        public boolean match(String url) {
            this.schemeUrl = url;
            return url.startsWith("obbelix://xuebajun?action=share");
        }
    },

    TEL {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
            // the tel: URI is used unchanged.
            baseLiveFragment.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(schemeUrl)));
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            return url.startsWith("tel:");
        }
    },

    OPENINBROWSER {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            // data carries a JSON object such as {"url":"<target>"}, and without it nothing
            // happens. Invalid JSON or a missing url key raises JSONException, which is logged,
            // and no activity starts.
            String url = Uri.parse(schemeUrl).getQueryParameter("data");
            if (url == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(url);
                Uri target = Uri.parse(jsonObject.getString("url"));
                Intent intent = new Intent(Intent.ACTION_VIEW, target);
                baseLiveFragment.startActivity(intent);
            } catch (JSONException e) {
                BBLog.w("obbelix", e);
            }
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            return url.startsWith("obbelix://xuebajun?action=openInBrowser");
        }
    },

    LIVE {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            if (baseLiveFragment instanceof BaseWebFragment) {
                Uri uri = Uri.parse(schemeUrl);
                String source = uri.getQueryParameter("source");
                String subjectId = uri.getQueryParameter("subjectid");
                // aid is passed on even when absent, as null.
                String answerId = uri.getQueryParameter("aid");
                ((BaseWebFragment) baseLiveFragment).setAnswerId(answerId);

                // source and subjectid are applied only when present and numeric. A value such as
                // "abc" is logged and skipped while the other fields are still set, and
                // checkLive(false) runs afterwards either way.
                if (StringUtil.isNotBlank(source)) {
                    try {
                        ((BaseWebFragment) baseLiveFragment).setLiveSrc(Integer.parseInt(source));
                    } catch (NumberFormatException e) {
                        BBLog.w("obbelix", e);
                    }
                }

                if (StringUtil.isNotBlank(subjectId)) {
                    try {
                        ((BaseWebFragment) baseLiveFragment).setSubjectId(Integer.parseInt(subjectId));
                    } catch (NumberFormatException e) {
                        BBLog.w("obbelix", e);
                    }
                }

                baseLiveFragment.checkLive(false);
            }
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            // view must equal "live" exactly, wherever it sits in the query; see matchViewParam.
            return matchViewParam(url, "live");
        }
    },
    COMPOSITION {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            baseLiveFragment.gotoPage("CompMainFragment", new Bundle(), CoreAnim.slide);
        }

        @Override
        boolean match(String url) {
            // COMPOSITION, NOTICE and KEFU do not store schemeUrl, and their execute methods never
            // read it.
            return matchViewParam(url, "composition");
        }
    },
    /**
     * 跳转到消息界面
     */
    NOTICE {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            baseLiveFragment.gotoPage("MessageFragment", null,
             CoreAnim.slide, true);
        }

        @Override
        boolean match(String url) {
            return matchViewParam(url, "notice");
        }
    },
    /**
     * 跳转到咨询界面
     */
    KEFU {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            // The chat_clear_cache preference is forwarded to the page and then reset to false
            // below, so a true value affects only the next opening of the page.
            boolean enableLocalHistory = PrefsMgr.getBoolean("chat",
                    "chat_clear_cache", false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("chat_clear_cache", enableLocalHistory);
            baseLiveFragment.openPage("KefuMainFragment", bundle, CoreAnim.none);
            PrefsMgr.putBoolean("chat",
                    "chat_clear_cache", false);
        }

        @Override
        boolean match(String url) {
            return matchViewParam(url, "adviceOnline");
        }
    },

    PAYMENT_LIVECLASS {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            // Each of the five query parameters is copied to its bundle key; absent ones are
            // stored as null and nothing is validated here.
            Uri uri = Uri.parse(this.schemeUrl);
            String price = uri.getQueryParameter("price");
            String direct = uri.getQueryParameter("direct");
            String goodsNo = uri.getQueryParameter("goodsNo");
            String name = uri.getQueryParameter("name");
            String source = uri.getQueryParameter("source");
            BBLog.e("CLASS_LIVE", "CLASS_LIVE " + source);
            Bundle bundle = new Bundle();
            bundle.putString("class_live_pay_source", source);
            bundle.putString("class_live_pay_name", name);
            bundle.putString("class_live_pay_price", price);
            bundle.putString("class_live_pay_goodsno", goodsNo);
            bundle.putString("class_live_pay_sucess_url", direct);

            baseLiveFragment.openPage("ClassLiveSubmitOrderFragment", bundle, CoreAnim.slide, true, true);
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            return matchViewParam(url, "payment_liveclass");
        }
    },

    SCANCODE {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            baseLiveFragment.scanCode(schemeUrl);
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            // Because this is a prefix test, action=scan also accepts longer action names that
            // start with it, such as action=scanner.
            return url.startsWith("obbelix://xuebajun?action=scan");
        }
    },
    CAMERA {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            baseLiveFragment.openCamera(schemeUrl);
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            return url.startsWith("obbelix://xuebajun?action=getPhoto");
        }
    },
    EXIT {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            baseLiveFragment.popToBack();
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            return url.startsWith("obbelix://xuebajun?action=exit");
        }
    },

    HOMEWORK {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            // Without a type parameter nothing opens. type new opens the start page with request
            // code 3003; my opens the edit page and other opens the list page, both with 3004; any
            // other value does nothing. Example: ?view=homework&type=my&aid=7&bid=2 opens
            // HolidayAnswerEditFragment with aid "7" and bid "2".
            Uri uri = Uri.parse(this.schemeUrl);
            String type = uri.getQueryParameter("type");
            if (type == null) {
                return;
            }
            String bid = uri.getQueryParameter("bid");
            String aid = uri.getQueryParameter("aid");
            Bundle bundle = new Bundle();
            if (type.equals("new")) {
                bundle.putString("bid", bid);
                baseLiveFragment.openPageForResult(true, "HolidayAnswerStartFragment",
                        bundle, CoreAnim.slide, 3003);
            } else if (type.equals("my")) {
                bundle.putString("aid", aid);
                bundle.putString("bid", bid);
                baseLiveFragment.openPageForResult(true, "HolidayAnswerEditFragment",
                        bundle, CoreAnim.slide, 3004);
            } else if (type.equals("other")) {
                String name = uri.getQueryParameter("name");
                String voteNum = uri.getQueryParameter("voteNum");
                bundle.putString("aid", aid);
                bundle.putString("bid", bid);
                bundle.putString("title", name);
                bundle.putString("voteNum", voteNum);
                baseLiveFragment.openPageForResult(true, "HolidayAnswerListFragment",
                        bundle, CoreAnim.slide, 3004);
            }
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            // Unlike the other view handlers this is a prefix test, so view=homework must come
            // first in the query.
            return url.startsWith("obbelix://xuebajun?view=homework");
        }
    },
    LOCATION {
        // The fragment is cast without an instanceof check, so this action needs a BaseWebFragment
        // host.
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            ((BaseWebFragment) baseLiveFragment).getLocation(schemeUrl);
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            return url.startsWith("obbelix://xuebajun?action=getLocation");
        }
    },

    HOST_HELP {
        @Override
        public void execute(BaseLiveFragment baseLiveFragment) {
            baseLiveFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl)));
        }

        @Override
        boolean match(String url) {
            this.schemeUrl = url;
            if(url.startsWith("obbelix://xuebajun")) {
                return true;
            }
            Uri uri = Uri.parse(url);
            String useBrowser = uri.getQueryParameter("useBrowser");
            if(null == useBrowser) {
                return false;
            }
            if("1".equals(useBrowser)) {
                return true;
            }
            return false;
        }
    };

    public static final String SCHEME_HOMEWORK_INDEX = "activity/holiday/html/index.html";

    /**
     * Written by match and read by execute; it holds the most recent URL tested against this
     * constant.
     */
    String schemeUrl;

    abstract boolean match(String url);

    public abstract void execute(BaseLiveFragment baseLiveFragment);

    private static boolean matchViewParam(String schemeUrl, String match) {
        if (schemeUrl.startsWith("obbelix://xuebajun")) {
            Uri uri = Uri.parse(schemeUrl);
            String param = uri.getQueryParameter("view");
            if (param != null && param.equals(match)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static BasicSchemeExecutor findSchemeExecutor(String url) {
        BasicSchemeExecutor[] lists = BasicSchemeExecutor.values();
        for (BasicSchemeExecutor basicScheme : lists) {
            if (basicScheme.match(url)) {
                return basicScheme;
            }
        }
        return null;
    }
}
