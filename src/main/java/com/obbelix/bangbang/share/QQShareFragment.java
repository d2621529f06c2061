/*
 * Passes the share request held by ShareManager to the QQ SDK, either as a QQ message or, when the
 * "share_to_qzone" argument is true, as a Qzone post, and then removes itself. onActivityCreated
 * checks the request and the installed client, fills a Bundle from the ShareContent and posts the
 * SDK call to the main handler. uiListener forwards cancel, complete or error to the request's
 * listener with code -1 and then pops the fragment. sharePerformed is kept in the saved state, so
 * a rebuilt fragment pops instead of sharing twice. operateShare makes onResume pop the page once
 * the SDK call has been made.
 */
package com.obbelix.bangbang.share;

import android.os.Bundle;
import android.util.Log;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.share.exception.QQClientNotExistException;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.platform.ShareRequest;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;

import java.util.ArrayList;

public class QQShareFragment extends BaseFragment {
    /**
     * 是否空间分享
     */
    private boolean qzoneShare = false;
    /**
     * Created in onActivityCreated and released in onDestroyView; the posted runnables check it
     * for null before use.
     */
    private Tencent tencent;
    private ShareRequest shareSession;
    private ShareContent shareModel;
    /**
     * Sent as "req_type". Both share paths set it to 1, so the reqType != 5 test in onCancel lets
     * every cancel reach the listener.
     */
    private int reqType = 1;
    private int cflag = 0;
    private boolean sharePerformed = false;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // operateShare is set only inside the posted runnable, after the SDK call. So this pops
        // the page on a resume that follows that call, such as the return from QQ.
        if (operateShare) {
            BBLog.d("dev", "onResume\tisOperateShare = true;");
            popToBack();
        }
    }

    private boolean operateShare = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_share_performed", sharePerformed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != savedInstanceState) {
            // A fragment recreated after its share was started closes at once instead of opening
            // QQ again.
            sharePerformed = savedInstanceState.getBoolean("is_share_performed", false);
            if (sharePerformed) {
                popToBack();
                return;
            }
        }

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        shareSession = ShareManager.getInstance().getCurrentRequest();
        if (null == shareSession || null == shareSession.getContent()) {
            popToBack();
            return;
        }

        // Used as the test for an installed QQ client. When it fails, the listener gets a
        // QQClientNotExistException with code -1 and the page closes before any Bundle is built.
        if (!tencent.isSupportSSOLogin(getActivity())) {
            if (null != shareSession.getListener()) {
                shareSession.getListener().onError(shareSession.getAction(),
                        -1,
                        new QQClientNotExistException());
            }
            popToBack();
            return;
        }
        shareModel = shareSession.getContent();
        // getArguments must be non-null here; a missing key means a plain QQ message.
        qzoneShare = getArguments().getBoolean("share_to_qzone", false);
        if (qzoneShare) {
            reqType = 1;
            shareToQzone();
        } else {
            reqType = 1;
            shareToQQ();
        }
    }

    IUiListener uiListener = new IUiListener() {
        @Override
        public void onCancel() {
            if (reqType != 5) {
                if (null != shareSession.getListener()) {
                    shareSession.getListener().onCancel(shareSession.getAction(), -1);
                }
            }
            popToBack();
        }

        @Override
        public void onComplete(Object o) {
            if (null != shareSession.getListener()) {
                shareSession.getListener().onComplete(shareSession.getAction(), -1, null);
            }
            Log.e("IUiListener", "onComplete");
            popToBack();
        }

        @Override
        public void onError(UiError uiError) {
            if (null != shareSession.getListener()) {
                shareSession.getListener().onError(shareSession.getAction(), -1,
                        new Throwable(uiError.errorMessage));
            }
            popToBack();
        }
    };

    private void shareToQQ() {
        final Bundle bundle = new Bundle();
        bundle.putString("title", shareModel.getTitle());
        // 分享消息的跳转URL
        bundle.putString("targetUrl", shareModel.getUrl());
        // 分享的消息摘要
        bundle.putString("summary", shareModel.getDescription());
        // 需要分享的图片
        if (StringUtil.isNotBlank(shareModel.getImageUrl())) {
            // A remote image URL wins over a local path. With neither, no image key is sent.
            bundle.putString("imageUrl", shareModel.getImageUrl());
        } else if (StringUtil.isNotBlank(shareModel.getLocalPath())) {
            bundle.putString("imageLocalUrl", shareModel.getLocalPath());
        }
        bundle.putString("appName", "示例应用");
        bundle.putInt("req_type", reqType);
        bundle.putInt("cflag", cflag);

        // The runnable checks getActivity because the fragment may be detached by the time the
        // main handler runs it.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (tencent != null && getActivity() != null) {
                    tencent.shareToQQ(getActivity(), bundle, uiListener);
                    operateShare = true;
                }
            }
        });
        // Set right away, before the posted call runs, so state saved in between still counts the
        // share as started.
        sharePerformed = true;
    }

    private void shareToQzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", reqType);
        params.putString("title", shareModel.getTitle());
        params.putString("summary", shareModel.getDescription());
        params.putString("targetUrl", shareModel.getUrl());
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (StringUtil.isNotBlank(shareModel.getImageUrl())) {
            imageUrls.add(shareModel.getImageUrl());
        } else if (StringUtil.isNotBlank(shareModel.getLocalPath())) {
            imageUrls.add(shareModel.getLocalPath());
        }
        // The list holds at most one entry and is sent even when it is empty.
        params.putStringArrayList("imageUrl", imageUrls);

        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (tencent != null && getActivity() != null) {
                    tencent.shareToQzone(getActivity(), params, uiListener);
                    operateShare = true;
                }
            }
        });
        sharePerformed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tencent != null) {
            // Frees the SDK instance made in onActivityCreated; it is null if the page popped
            // before creating it.
            tencent.releaseResource();
        }
    }
}
