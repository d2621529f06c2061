/*
 * Routes an external launch from its arguments, which hold either a "notification_id" or a "uri".
 * A notification goes through handleNotification. If ObbelixMainFragment is in the foreground, a
 * URI is given to a SchemeExecutor. Otherwise a URI with view=activity opens a web page directly,
 * and any other URI is saved to ObbelixSetting before the cover page opens. Most paths finish the
 * hosting activity, and onFragmentDataReset reroutes notifications when the page receives new
 * data.
 */
package com.obbelix.bangbang.boot;

import android.net.Uri;
import android.os.Bundle;

import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.config.Constants;
import com.obbelix.bangbang.home.ui.ObbelixMainFragment;
import com.obbelix.bangbang.utils.SchemeExecutor;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

public class CommonInvokerFragment extends BaseFragment {

    private void handleNotification(int notificationId, Bundle bundle) {
        // A chat notification opens KefuChatFragment with the whole bundle and finishes. A live
        // notification opens LiveFragment without finishing. Any other id only finishes.
        if (notificationId == Constants.CHAT_NOTIFY_ID) {
            // 进入客服
            gotoPage("KefuChatFragment", bundle, CoreAnim.slide, true);
            finishActivity();
        } else if (notificationId == Constants.LIVE_NOTIFICATION_ID) {
            gotoPage("LiveFragment", null, CoreAnim.slide);
        } else {
            finishActivity();
        }
    }

    private void openWebPage(Uri uri) {
        String title = uri.getQueryParameter("title");
        String url = uri.getQueryParameter("url");

        Bundle bundle = new Bundle();
        // These are the same keys CoverAdFragment reads for its title and address.
        bundle.putString("web_title", title);
        bundle.putString("web_url", url);
        openPage(CommWebFragment.class.getSimpleName(), bundle, CoreAnim.slide, true, true);
        finishActivity();
    }

    /**
     * scheme的统一分发接口
     *
     * @param uri
     * @param fragment
     * @return 找到对应的执行器并执行时返回true
     */
    public static boolean dispatchScheme(Uri uri, BaseFragment fragment) {
        // Returns true only when an executor is found. What the executor itself does with the URI
        // is not checked.
        SchemeExecutor executor = SchemeExecutor.findSchemeExecutor(uri);
        boolean isHandled = false;
        if (executor != null) {
            executor.execute(fragment, uri);
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getInt yields 0 for a missing key, so 0 means no notification here, unlike
        // onFragmentDataReset, which uses -1.
        int notificationId = bundle.getInt("notification_id");
        if (notificationId != 0) {
            handleNotification(notificationId, bundle);
        } else {
            Uri uri = bundle.getParcelable("uri");
            if (uri != null) {
                String view = uri.getQueryParameter("view");
                if (ObbelixMainFragment.isForeground) {
                    // If no executor matches, control falls through to opening the cover page.
                    if (dispatchScheme(uri, this)) {
                        finishActivity();
                        return;
                    }
                } else {
                    if ("activity".equals(view)) {
                        openWebPage(uri);
                        return;
                    } else {
                        ObbelixSetting.saveSchemePage(uri.toString());
                    }
                }
            }
            // Reached when there is no URI, no executor matched, or the URI was saved for later.
            openPage(CoverFragment.class.getSimpleName(), null, CoreAnim.slide, true, true);
            finishActivity();
        }
    }

    @Override
    public void onFragmentDataReset(Bundle bundle) {
        int notificationId = bundle.getInt("notification_id", -1);
        if (notificationId != -1) {
            handleNotification(notificationId, bundle);
        }
    }
}
