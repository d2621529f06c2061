package com.obbelix.bangbang.share;

import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.comm.model.CommShareModel;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.model.InviteShareBean;
import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.bangbang.share.platform.ShareAction;

import java.util.HashMap;

/**
 * An activity that can open the share sheet for what the server offers to share.
 */
public class BaseShareActivity extends BaseActivity3 {

    /** Told when a share has gone out. */
    public interface ShareDialogChooseListener {
        void onCompleteShare();
    }

    /** Whether the activity is going away, so that no dialog is shown on it. */
    public boolean isClosing() {
        return isFinishing();
    }

    /**
     * Opens the share sheet with the invitation's QQ, WeChat and SMS texts, those that it has.
     */
    public void share(InviteShareBean invite, final ShareDialogChooseListener listener) {
        InviteShareBean.InviteShareModel items = invite.getShare();
        if (items == null) {
            return;
        }
        CommShareModel model = new CommShareModel();
        model.setSrcType(BottomShareDialog.TYPE_INVITE);
        addItem(model, items.getQq(), ShareType.Q_Q);
        addItem(model, items.getWeixin(), ShareType.WECHAT);
        addItem(model, items.getSms(), ShareType.SMS);
        BottomShareDialog dialog = new BottomShareDialog(this, model);
        dialog.setOnShareListener(new BottomShareDialog.OnShareListener() {
            @Override
            public void onStarted(ShareAction action) {
            }

            @Override
            public void onComplete(ShareAction action, int requestCode, HashMap<String, Object> data) {
                if (listener != null) {
                    listener.onCompleteShare();
                }
            }

            @Override
            public void onError(ShareAction action, int requestCode, Throwable error) {
            }

            @Override
            public void onPlatformCanceled(ShareAction action, int requestCode) {
            }

            @Override
            public void onAppCanceled() {
            }
        });
        dialog.show();
    }

    private static void addItem(CommShareModel model, Object item, int type) {
        if (item != null) {
            CommShareModel.CommShareItem shareItem = BeanCopier.copy(item, CommShareModel.CommShareItem.class);
            shareItem.setShareType(new ShareType(type));
            model.addShareItem(shareItem);
        }
    }
}
