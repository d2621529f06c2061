/*
 * Delivers the outcome of a WeChat share back to the share request that ShareManager holds as
 * pending, then closes. onCreate reads that request first, then hands the launch intent to the
 * WeChat API with this activity as the handler, so the API's response arrives in onResp. onResp
 * turns the response code into exactly one listener callback and finishes the screen.
 */
package com.obbelix.bangbang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.platform.ShareRequest;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private ShareRequest shareTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is read only here; onNewIntent does not reread it, so a later response in
        // the same instance reports to this same request.
        shareTask = ShareManager.getInstance().getPendingRequest();

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so that getIntent returns the newest one rather than the
        // launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // With no request or no listener there is no one to notify, so the screen just closes.
        if (shareTask == null || shareTask.getListener() == null) {
            finish();
            return;
        }
        // Success goes to onComplete, a user cancel goes to onCancel, and a denial or any other
        // code goes to onError with a localized message; each call passes -1 as its second
        // argument.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                shareTask.getListener().onComplete(shareTask.getAction(), -1, null);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                shareTask.getListener().onCancel(shareTask.getAction(), -1);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                shareTask.getListener().onError(shareTask.getAction(), -1, new Throwable(
                        getString(R.string.wechat_errcode_deny)));
                break;
            default:
                shareTask.getListener().onError(shareTask.getAction(), -1, new Throwable(
                        getString(R.string.wechat_errcode_unknown)));
                break;
        }
        finish();
    }
}
