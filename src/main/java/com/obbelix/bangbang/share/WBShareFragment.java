/*
 * Lets the user edit and post a Weibo status for the last share request, built from its
 * description, its link and one image. onActivityCreated reads the stored token, builds a
 * StatusesAPI and weighs the URL. It then cuts the description so text and link fit 140 weighted
 * units and fills the editor. textWatcher keeps later edits within that room and shows what is
 * left. The share button calls doShare, which posts a remote image URL with uploadUrlText or else
 * a bitmap with upload. requestListener re-enables the button and, on a created status, tells the
 * request's listener and closes the page; errors also go to the listener.
 */
package com.obbelix.bangbang.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.manager.ShareTokenStore;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.platform.ShareRequest;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.share.R;

public class WBShareFragment extends BaseTitleBarFragment implements View.OnClickListener {
    private static final String TAG = WBShareFragment.class.getName();

    private Oauth2AccessToken accessToken;
    /**
     * 用于上传微博的API
     */
    private StatusesAPI statusesApi;
    private ShareRequest shareSession;
    private ShareContent shareModel;
    /**
     * The link appended to the posted text. A fixed shorter URL takes its place when the request's
     * URL weighs more than 140.
     */
    private String shareUrl;
    private String shareContent;
    private EditText contentEditText;
    private ImageView shareImage;
    private TextView remainingCountText;
    private Button shareButton;

    /**
     * Each char above 0x7F counts 1, each ASCII char 0.5, and the sum is rounded half up. Example:
     * "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5, rounded to 2. Null gives 0. The result
     * never exceeds the char count.
     */
    private int countWeightedLength(CharSequence cs) {
        int length = 0;
        if (cs != null) {
            double chineseAndSuffix = 0;
            for (int i = 0; i < cs.length(); i++) {
                if (cs.charAt(i) < 0x0 || cs.charAt(i) > 0x7F) {
                    chineseAndSuffix += 1;
                } else {
                    chineseAndSuffix += 0.5;
                }
            }
            length = (int) Math.round(chineseAndSuffix);
        }

        return length;
    }

    /**
     * Weighted length of shareUrl, subtracted from 140 to get the room left for the editable text.
     */
    private int urlLength = 0;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removed while s is edited so the deletions below do not re-enter this watcher; it is
            // added back at the end.
            contentEditText.removeTextChangedListener(textWatcher);
            int selectionStart = contentEditText.getSelectionStart();
            int selectionEnd = contentEditText.getSelectionEnd();
            // Deletes from one before the selection start to the selection end, stepping both back
            // each time, until the text fits. With a URL of weight 20, the text may weigh at most
            // 120. At the start of the text the loop stops and the text stays over the limit.
            while (countWeightedLength(s) > 140 - urlLength) {
                // 超出长度时从光标处向前删除字符
                if (selectionStart - 1 >= 0 && selectionEnd >= 0) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                } else {
                    break;
                }
            }

            BBLog.e(TAG, "afterTextChanged");
            // Shows the remaining weighted room; it goes negative when the loop above had to stop
            // early.
            remainingCountText.setText("您还可以输入" + String.valueOf(140 - urlLength - countWeightedLength(s)) + "个字");
            contentEditText.addTextChangedListener(textWatcher);
        }
    };

    private RequestListener requestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // Undoes what doShare set before the request, whatever the response.
            shareButton.setEnabled(true);
            cancelLoadingDialog();
            if (!TextUtils.isEmpty(response)) {
                BBLog.i(TAG, response);
                // The response is classed by its JSON prefix. A status list is only counted in a
                // toast, and a created status counts as a finished share and closes the page.
                // Anything else is shown raw.
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0) {
                        Toast.makeText(getActivity(),
                                "获取微博信息流成功, 条数: " + statuses.statusList.size(),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    if (null != shareSession.getListener()) {
                        shareSession.getListener().onComplete(shareSession.getAction(),
                                -1, null);
                    }

                    popToBack();
                } else {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            shareButton.setEnabled(true);
            cancelLoadingDialog();
            // On an error the page stays open with the button enabled again, so the user can press
            // share once more.
            BBLog.e(TAG, e.getMessage());
            if (null != shareSession.getListener()) {
                shareSession.getListener().onError(shareSession.getAction(),
                        -1, e);
            }
        }
    };

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_weibo, null);

        initTitleBar();

        contentEditText = (EditText) rootView.findViewById(R.id.share_content_et);
        shareImage = (ImageView) rootView.findViewById(R.id.share_iv);
        remainingCountText = (TextView) rootView.findViewById(R.id.share_text_left_tv);
        shareButton = (Button) rootView.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored through ShareTokenStore by the authorization flow. It may be missing or expired,
        // which doShare checks before any request.
        accessToken = ShareTokenStore.readAccessToken(getActivity());
        statusesApi = new StatusesAPI(getActivity(), "YOUR_WEIBO_APP_KEY", accessToken);
        // Uses getLastRequest; without a request or its content the page closes.
        shareSession = ShareManager.getInstance().getLastRequest();
        if (null == shareSession || null == shareSession.getContent()) {
            popToBack();
            return;
        }
        shareModel = shareSession.getContent();
        urlLength = countWeightedLength(shareModel.getUrl());
        // Registered before setText below, so filling the editor already runs the trim and sets
        // the remaining count.
        contentEditText.addTextChangedListener(textWatcher);

        shareContent = shareModel.getDescription();
        // A blank description closes the page without notifying the request's listener.
        if (StringUtil.isBlank(shareContent)) {
            popToBack();
            return;
        }
        BBLog.e(TAG, "url:" + shareModel.getUrl() + "\nurlLenght:" + urlLength +
                "\nshareContent:" + shareContent);

        // If the URL alone exceeds the whole 140 budget, it is swapped for a fixed short URL and
        // its weight recomputed.
        if (urlLength > 140) {
            shareUrl = "http://www.share.example";
            urlLength = countWeightedLength(shareUrl);
            BBLog.e(TAG, "url is too long ; replace with http://www.share.example");
        } else {
            shareUrl = shareModel.getUrl() == null ? "" : shareModel.getUrl();
        }

        // 总长度140，中文算一个字，英文算半个字

        if (StringUtil.isNotBlank(shareContent)) {
            // Cuts by char count, not weight. With urlLength 20 the first 120 chars are kept,
            // which for all-ASCII text weigh only 60. Because weight never exceeds char count, the
            // cut index stays within the string.
            if (countWeightedLength(shareContent) > 140 - urlLength) {
                shareContent = shareContent.substring(0, 140 - urlLength);
            }
        }

        contentEditText.setText(shareContent);
        contentEditText.setSelection(shareContent.length());
        ObbelixImageLoader.getInstance(getActivity()).displayImage(shareModel.getImageUrl(),
                shareImage);
    }

    /**
     * 分享到微博
     *
     * @param shareContent 分享内容
     */
    private void doShare(ShareContent shareContent) {
        if (shareContent == null) {
            return;
        }

        // Without a valid token only a toast is shown; the listener is not told.
        if (accessToken == null || !accessToken.isSessionValid()) {
            Toast.makeText(getActivity(), R.string.weibosdk_access_token_is_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // Both are undone in requestListener, on success and on error.
        showLoadingDialog();
        shareButton.setEnabled(false);
        if (StringUtil.isNotBlank(shareContent.getImageUrl())) {
            // The trimmed text and shareUrl are joined with no separator between them.
            statusesApi.uploadUrlText(contentEditText.getText().toString().trim() + shareUrl, shareContent.getImageUrl(),
                    null, null, null, requestListener);
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inInputShareable = true;
            options.inPurgeable = true;
            Bitmap bitmap = null;
            if (StringUtil.isNotBlank(shareContent.getLocalPath())) {
                try {
                    // If decoding throws, a retry with inSampleSize 2 reads the image at half
                    // width and height. If that throws too, or decoding yields null, the content's
                    // thumbnail is used.
                    bitmap = BitmapFactory.decodeFile(shareContent.getLocalPath(), options);
                } catch (Throwable e) {
                    try {
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeFile(shareContent.getLocalPath(), options);
                    } catch (Throwable e1) {
                        BBLog.w("app", e);
                        bitmap = shareContent.getThumbnail();
                    }
                }
                if (bitmap == null) {
                    bitmap = shareContent.getThumbnail();
                }
            } else {
                bitmap = shareContent.getThumbnail();
            }

            // bitmap can still be null here when the content has no thumbnail.
            statusesApi.upload(contentEditText.getText().toString().trim() + shareUrl,
                    bitmap,
                    null, null, requestListener);
        }
    }

    @Override
    public void onClick(View view) {
        // A click that follows too closely on the previous one is ignored, so one tap does not
        // start two uploads.
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.share_btn) {
            doShare(shareSession.getContent());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a cancel to the listener and then leaves the key handling to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != shareSession.getListener()) {
                shareSession.getListener().onCancel(shareSession.getAction(),
                        -1);
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
