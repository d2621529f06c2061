/*
 * Entry activity for incoming URIs that carry a "view" query parameter. A "search" view is checked
 * by verifySignature and, if it passes, its file_uri is uploaded as one image. Other views are
 * routed by handleViewUri when ObbelixMainActivity is alive, and otherwise stored through
 * AccountUtil as a pending URI. When there is no URI, verification fails or the view is unknown,
 * onCreate starts CoverActivity and finishes. submitUpload turns one image path into a queued
 * upload task plus an uploading FeedDetail entry and returns the entry's id.
 */
package com.obbelix.bangbang.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.act.ActiveActivity;
import com.obbelix.bangbang.activity.act.ActivityEntryActivity;
import com.obbelix.bangbang.activity.composition.CompositionActivity;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.pay.BuyClassActivity;
import com.obbelix.bangbang.activity.setting.CardCouponsActivity;
import com.obbelix.bangbang.activity.setting.ClassHourActivity;
import com.obbelix.bangbang.activity.setting.ContactInviteActivity;
import com.obbelix.bangbang.activity.setting.ConvertCentreActivity;
import com.obbelix.bangbang.activity.setting.MessageActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.UploadTaskFactory;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.data.manager.FeedDetailManager;
import com.obbelix.bangbang.data.manager.UploadTaskManager;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.UploadImageTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommonInvokerActivity extends BaseActivity {

    /**
     * file_uri is URL-decoded before verification, so the signature is checked against the decoded
     * path. If decoding throws, the raw value is kept.
     */
    private boolean handleSearchUri(Uri data) {
        String files = data.getQueryParameter("file_uri");
        String caller = data.getQueryParameter("search_channel");
        String ts = data.getQueryParameter("search_time");
        String sig = data.getQueryParameter("search_token");
        try {
            if (files != null) {
                files = URLDecoder.decode(files, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both a matching signature and a valid path are required; false sends onCreate on to
        // CoverActivity.
        if (verifySignature(files, caller, ts, sig) && StringUtils.isValid(files)) {
            uploadFiles(files);
            return true;
        }
        return false;
    }

    /**
     * Static, so it works with any Context. Each known view value starts one activity and returns
     * true; a missing or unknown value returns false and starts nothing. "home" and "attend" both
     * open the main activity with no extras, while "exercise" adds tab_index 1.
     */
    public static boolean handleViewUri(Uri data, Context ctx) {
        String view = data.getQueryParameter("view");
        if (view != null) {
            if ("home".equals(view)) {
                Intent intent = new Intent(ctx, ObbelixMainActivity.class);
                ctx.startActivity(intent);
            } else if ("exercise".equals(view)) {
                Intent intent = new Intent(ctx, ObbelixMainActivity.class);
                intent.putExtra("tab_index", 1);
                ctx.startActivity(intent);
            } else if ("composition".equals(view)) {
                Intent intent = new Intent(ctx, CompositionActivity.class);
                ctx.startActivity(intent);
            } else if ("invite".equals(view)) {
                ctx.startActivity(new Intent(ctx, ContactInviteActivity.class));
            } else if ("attend".equals(view)) {
                ctx.startActivity(new Intent(ctx, ObbelixMainActivity.class));
            } else if ("keshi".equals(view)) {
                ctx.startActivity(new Intent(ctx, ClassHourActivity.class));
            } else if ("activity".equals(view)) {
                // Built from the actId, status, title and url query parameters, each null when
                // absent, with modal view 0.
                ActivityEntry ae = new ActivityEntry();
                ae.setActId(data.getQueryParameter("actId"));
                ae.setStatus(data.getQueryParameter("status"));
                ae.setTitle(data.getQueryParameter("title"));
                ae.setUrl(data.getQueryParameter("url"));
                ae.setModalView(0);
                Intent intent = new Intent(ctx, ActivityEntryActivity.class);
                intent.putExtra("ActivityEntry", ae);
                ctx.startActivity(intent);
            } else if ("kaquan".equals(view)) {
                //卡券
                Intent in = new Intent(ctx, CardCouponsActivity.class);
                ctx.startActivity(in);
            } else if ("jifen".equals(view)) {
                //积分
                Intent in = new Intent(ctx, ConvertCentreActivity.class);
                ctx.startActivity(in);

            } else if ("notice".equals(view)) {
                //消息中心
                Intent in = new Intent(ctx, MessageActivity.class);
                ctx.startActivity(in);

            } else if ("actList".equals(view)) {
                //活动列表
                Intent in = new Intent(ctx, ActiveActivity.class);
                ctx.startActivity(in);
            } else if ("purchase".equals(view)) {
                //购买课时
                Intent i = new Intent(ctx, BuyClassActivity.class);
                ctx.startActivity(i);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean verifySignature(String file_uri, String caller, String ts, String sig) {

        // Any missing parameter rejects the request before hashing.
        if (file_uri == null || ts == null || caller == null || sig == null) {
            return false;
        }

        if (!"kyd".equals(caller)) {
            return false;
        }

        long priv;
        try {
            priv = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            return false;
        }
        // The timestamp is read as epoch milliseconds and accepted only while at most 30 seconds
        // old. For ts = now - 31000 the difference 31000 exceeds 30000, so it is refused; an
        // unparsable ts is refused earlier.
        if (System.currentTimeMillis() - priv > 30 * 1000) {
            // expired already.
            return false;
        }
        // The expected signature is the hash of file_uri, ts, caller and key joined in that order,
        // compared exactly with sig.
        String key = ApiUrls.getKey("4000007");
        StringBuffer source = new StringBuffer();
        source.append(file_uri).append(ts).append(caller).append(key);
        String expected = StringUtils.hash(source.toString());

        return sig.equals(expected);
    }

    private void uploadFiles(String filePaths) {

        // The whole decoded file_uri value goes in as a single path in a one-element array.
        new SearchUploadTask(this).upload(new String[]{filePaths});
    }

    final String submitUpload(String imagePath) {
        // Fixed extra parameters sent with every upload from this activity.
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("photoType", String.valueOf(100));
        extraParams.put("blur_value", String.valueOf(0));
        extraParams.put("ocrTime", String.valueOf(0));

        // City is added, URL-encoded as UTF-8, only when a location with a non-null city exists;
        // if encoding fails it is left out.
        BBLocation address = AccountUtil.getLocation(getApplicationContext());
        if (address != null) {
            String convertCity = null;
            try {
                if (address.getCity() != null) {
                    convertCity = URLEncoder.encode(address.getCity(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (convertCity != null) {
                extraParams.put("city", convertCity);
            }
        }

        // The task is built for the current user and upload host and handed to the shared upload
        // manager before the feed entry is made.
        UploadImageTask uploadTask = UploadTaskFactory.createTask(UploadTaskFactory.getUploadHost(), UserSession.getUserId(), imagePath, ApiUrls.getUrl("1000033"), extraParams);
        UploadTaskManager.getInstance().addTask(uploadTask);

        FeedDetail detail = new FeedDetail();
        // Create time is in whole seconds: 5500 ms becomes "5".
        detail.setCreateTime(String.valueOf(TimeUtils.currentTimeMillis() / 1000));
        // The feed entry reuses the task id, so the entry and the upload share one identifier,
        // which is also the return value.
        detail.setFid(uploadTask.getTaskId());
        detail.setImg(uploadTask.getImagePath());
        detail.setStatsDsc(getString(R.string.upload_status_pre));
        detail.setUploading(true);
        FeedDetailManager.getInstance().addFeed(detail);

        return detail.getFid();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoker);
        Uri data = getIntent().getData();
        if (data != null) {
            String view = data.getQueryParameter("view");
            // A successful search returns without calling finish() here, so this activity stays
            // open.
            if ("search".equals(view)) {
                if (handleSearchUri(data)) {
                    return;
                }
            } else {
                // Views are routed directly only when the main activity is already running, and a
                // handled view finishes this activity.
                if (ObbelixMainActivity.isAlive) {
                    if (handleViewUri(data, CommonInvokerActivity.this)) {
                        finish();
                        return;
                    }
                } else {
                    // The URI is saved as a string, and the flow continues to CoverActivity like
                    // the other unhandled cases.
                    AccountUtil.setPendingInvokeUri(data.toString());
                }
            }
        }
        // Reached with no data, a failed search, an unhandled view, or a pending URI just saved.
        Intent intent = new Intent(CommonInvokerActivity.this, CoverActivity.class);
        startActivity(intent);
        finish();
    }
}
