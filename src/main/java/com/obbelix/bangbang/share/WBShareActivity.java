/*
 * Compose screen that posts the last ShareManager request to Weibo through StatusesAPI, using an
 * access token read from ShareTokenStore. onCreate reserves part of a 140-unit budget for the
 * link, trims the description to fit the rest and prefills the editor, while a TextWatcher shows
 * the units left. Units come from countLength, where ASCII characters count half. The share button
 * sends the edited text with the link appended, through uploadUrlText with a remote image URL or
 * through upload with a decoded bitmap, and results go to WeiboRequestListener. Pressing back
 * reports a cancel to the request's listener.
 */
package com.obbelix.bangbang.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.share.platform.ShareRequest;
import com.obbelix.bangbang.share.manager.ShareManager;
import com.obbelix.bangbang.share.manager.ShareTokenStore;
import com.obbelix.bangbang.share.model.ShareContent;

public class WBShareActivity extends BaseActivity3 implements View.OnClickListener {
    private static final String TAG = WBShareActivity.class.getName();
    EditText contentInput;
    TextView leftCountText;
    Button shareButton;
    private StatusesAPI statusesApi;
    private Oauth2AccessToken accessToken;
    private ImageView shareImage;
    ShareRequest shareRequest;
    private ShareContent shareContent;
    /**
     * Weighted length of shareUrl, which is subtracted from the 140-unit budget for the editable
     * text.
     */
    int contentLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_weibo);
        contentInput = (EditText) findViewById(R.id.skin_share_content);
        shareImage = (ImageView) findViewById(R.id.share_image);
        leftCountText = (TextView) findViewById(R.id.skin_text_left);
        shareButton = (Button) findViewById(R.id.skin_btn_share);
        shareButton.setOnClickListener(this);
        accessToken = ShareTokenStore.readAccessToken(this);
        statusesApi = new StatusesAPI(this, "YOUR_WEIBO_APP_KEY", accessToken);
        shareRequest = ShareManager.getInstance().getLastRequest();
        if (shareRequest != null && shareRequest.getContent() != null) {
            shareContent = shareRequest.getContent();
            // The original URL is measured first; if it alone exceeds 140 units, the fixed site
            // address replaces it and is measured instead.
            contentLength = countLength(shareContent.getUrl());
            // The watcher is attached before setText, so the prefilled text already updates the
            // counter.
            contentInput.addTextChangedListener(textWatcher);
            content = shareContent.getDescription();
            if (contentLength > 140) {
                shareUrl = "http://www.studyapp.example";
                contentLength = countLength(shareUrl);
            } else {
                shareUrl = shareContent.getUrl() == null ? "" : shareContent.getUrl();
            }
            // The check is in weighted units but the cut is in characters. E.g. with a
            // 40-character ASCII URL (20 units), a 300-character ASCII description (150 units)
            // exceeds 120 and is cut to 120 characters, which is 60 units. A null or empty
            // description is left as is.
            if (StringUtils.isNotEmpty(content) && countLength(content) > 140 - contentLength) {
                content = content.substring(0, 140 - contentLength);
            }
            contentInput.setText(content);
            // The cursor goes to the end of the prefilled text, or to 0 when there is no
            // description.
            contentInput.setSelection(content != null ? content.length() : 0);
            // 显示图片
            RequestManager.getInstance().display(shareImage, shareContent.getImageUrl());
        } else {//数据异常
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (shareRequest.getListener() != null) {
            // The cancel is reported with code -1 before the default back handling closes the
            // screen.
            shareRequest.getListener().onCancel(shareRequest.getAction(), -1);
        }
        super.onBackPressed();
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = countLength(s);
            // Remaining = 140 - text units - link units; e.g. 100 units of text with a 20-unit
            // link leaves 20, and a negative value turns the counter red.
            leftCountText.setText(String.valueOf(140 - length - contentLength));
            if (140 - length - contentLength < 0) {
                leftCountText.setTextColor(getResources().getColor(R.color.text_alert));
            } else {
                leftCountText.setTextColor(getResources().getColor(R.color.text_black));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private RequestListener requestListener = new WeiboRequestListener(this);
    private String shareUrl;
    private String content;

    // 半角字符计 0.5，其余计 1，四舍五入
    final int countLength(CharSequence str) {
        double len = 0.0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                int tmp = str.charAt(i);
                if (tmp >= 0 && tmp <= 127) {
                    len += 0.5;
                } else {
                    len++;
                }
            }
        }
        return (int) Math.round(len);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_btn_share:
                // Uses the request's content rather than the shareContent field.
                shareWeibo(shareRequest.getContent());
                break;
        }
    }

    private void shareWeibo(ShareContent content) {
        if (content != null) {
            // Without a stored, session-valid token, only a toast is shown and nothing is posted.
            if (accessToken != null && accessToken.isSessionValid()) {
                showLoading();
                // Disabled so that a second tap cannot post the status again.
                shareButton.setEnabled(false);
                if (StringUtils.isNotEmpty(content.getImageUrl())) {
                    // The posted text is the trimmed input with shareUrl appended directly, with
                    // no separator.
                    statusesApi.uploadUrlText(contentInput.getText().toString().trim() + shareUrl, content.getImageUrl(), null, null, null, requestListener);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inInputShareable = true;
                    options.inPurgeable = true;
                    Bitmap bitmap;
                    if (StringUtils.isNotEmpty(content.getLocalPath())) {
                        try {
                            // On a failure the decode is retried at half resolution. If that
                            // also fails or nothing is decoded, the content's own bitmap is used.
                            bitmap = BitmapFactory.decodeFile(content.getLocalPath(), options);
                        } catch (Throwable e) {
                            try {
                                options.inSampleSize = 2;
                                bitmap = BitmapFactory.decodeFile(content.getLocalPath(), options);
                            } catch (Throwable e1) {
                                e.printStackTrace();
                                bitmap = content.getThumbnail();
                            }
                        }
                        // decodeFile can also return null without throwing, for example for an
                        // unreadable file, so that case falls back to the thumbnail as well.
                        if (bitmap == null) {
                            bitmap = content.getThumbnail();
                        }
                    } else {
                        bitmap = content.getThumbnail();
                    }
                    statusesApi.upload(contentInput.getText().toString().trim() + shareUrl, bitmap, null, null, requestListener);
                }
            } else {
                Toast.makeText(this,
                        R.string.weibosdk_access_token_is_empty, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }


}
