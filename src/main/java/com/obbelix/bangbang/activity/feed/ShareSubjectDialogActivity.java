/*
 * A dialog-style screen where the user picks a subject from a grid, types an optional message and
 * sends a share request. onCreate reads the title, subject, fid and aid extras from the Intent,
 * fills the fixed subject list and wires the buttons and the grid. On confirm, the title is
 * compared with two string resources to choose shareAuto or shareSocial. Each of these builds a
 * parameter map, leaves out empty text or subject, and queues an ApiRequest that is parsed as
 * ShareResult. shareSubject holds the current subject and is handed to the adapter as its initial
 * selection.
 */
package com.obbelix.bangbang.activity.feed;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.adapter.SubjectAdapter;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ShareResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享的页面
 *
 */
public class ShareSubjectDialogActivity extends BaseActivity implements View.OnClickListener {
    private String shareTitle;
    /**
     * Subject code sent with the share; onCreate replaces a missing or "0" value with "6".
     */
    String shareSubject;
    SubjectAdapter subjectAdapter = null;
    /**
     * Subject codes in grid display order, filled once in onCreate.
     */
    List<String> subjects = new ArrayList();
    private EditText messageInput;
    private TextView titleView;
    private GridView subjectGrid;
    Button confirmButton;
    private Button cancelButton;
    private String fid;
    private String aid;

    /**
     * 分享给bang友 接口
     *
     * @param fid
     * @param text
     * @param subject
     */
    public void shareSocial(String fid, String text, String subject) {
        HashMap<String, String> params = new HashMap();
        ApiRequest shareSocialRequest = null;
        params.put("fid", fid);
        // Empty text and subject are omitted, so with both empty only fid is sent.
        if (StringUtils.isNotEmpty(text)) {
            params.put("text", text);
        }
        if (StringUtils.isNotEmpty(subject)) {
            params.put("subject", subject);
        }
        shareSocialRequest = new ApiRequest(ApiUrls.getUrl("1000052"), params,
                ShareResult.class, new ShareSocialResponseListener(this, fid));
        // The shared RequestManager is fetched with the application context, not this activity.
        RequestManager.getInstance(getApplicationContext()).addRequest(shareSocialRequest);
    }

    /**
     * 分享给更多人 接口
     *
     * @param fid
     * @param aid
     * @param text
     * @param subject
     */
    public void shareAuto(String fid, String aid, String text, String subject) {
        HashMap<String, String> params = new HashMap();
        ApiRequest shareAutoRequest = null;
        params.put("fid", fid);
        // Unlike text and subject, aid is added even when it is null or empty.
        params.put("aid", aid);

        if (StringUtils.isNotEmpty(text)) {
            params.put("text", text);
        }

        if (StringUtils.isNotEmpty(subject)) {
            params.put("subject", subject);
        }

        shareAutoRequest = new ApiRequest(ApiUrls.getUrl("1000051"), params,
                ShareResult.class, new ShareAutoResponseListener(this, fid, aid));
        RequestManager.getInstance(getApplicationContext()).addRequest(shareAutoRequest);
    }

    @Override
    public boolean applySkin() {
        boolean isApplied = false;
        // Returns true only when the base class applied the skin, and only then is the adapter
        // reskinned; the adapter is null until onCreate creates it.
        if ((super.applySkin())) {
            isApplied = true;
            if (subjectAdapter != null) {
                subjectAdapter.applySkinAttributes(getSkinAttrs());
            }
        }
        return isApplied;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_subject_dialog_cancel_btn:
                finish();

                break;
            case R.id.skin_subject_dialog_confirm_btn:
                String message = messageInput.getText().toString();
                // The title extra decides the endpoint; if it matches neither string, for example
                // when it is null, confirm sends nothing and the dialog stays open.
                if (getString(R.string.share_auto).equals(shareTitle)) {
                    //分享到更多人标题
                    shareAuto(fid, aid, message, shareSubject);
                } else if (getString(R.string.share_social).equals(shareTitle)) {
                    //分享给bang友标题
                    shareSocial(fid, message, shareSubject);
                }

                break;
            // A tap on the dialog's root view hides the soft keyboard.
            case R.id.feed_share_dialog_main:
                //关闭输入法键盘
                View view = getCurrentFocus();
                // With no focused view there is no window token to pass, so nothing is hidden.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_subject_dialog);
        shareTitle = getIntent().getStringExtra("share_title");
        shareSubject = getIntent().getStringExtra("share_subject");
        fid = getIntent().getStringExtra("fid");
        aid = getIntent().getStringExtra("aid");
        // Example: an Intent with no share_subject, or with "0", starts with subject "6" selected.
        if (StringUtils.isEmpty(shareSubject) || "0".equals(shareSubject)) {
            shareSubject = "6";
        }
        // Order here is grid order: 10, 9, 8, 7, then 1 to 6, so the default "6" is the last cell.
        subjects.add(String.valueOf(10));
        subjects.add(String.valueOf(9));
        subjects.add(String.valueOf(8));
        subjects.add(String.valueOf(7));
        subjects.add(String.valueOf(1));
        subjects.add(String.valueOf(2));
        subjects.add(String.valueOf(3));
        subjects.add(String.valueOf(4));
        subjects.add(String.valueOf(5));
        subjects.add(String.valueOf(6));
        titleView = (TextView) findViewById(R.id.skin_subject_dialog_title);
        messageInput = (EditText) findViewById(R.id.skin_subject_dialog_message);
        subjectGrid = (GridView) findViewById(R.id.skin_subject_dialog_subjects);
        confirmButton = (Button) findViewById(R.id.skin_subject_dialog_confirm_btn);
        cancelButton = (Button) findViewById(R.id.skin_subject_dialog_cancel_btn);
        findViewById(R.id.feed_share_dialog_main).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Without a title extra the layout's own title text stays.
        if (StringUtils.isNotEmpty(shareTitle)) {
            titleView.setText(shareTitle);
        }
        subjectAdapter = new SubjectAdapter(getApplicationContext(), subjects, shareSubject);
        subjectGrid.setAdapter(subjectAdapter);
        // Skin is applied right after creation because an earlier applySkin call had no adapter to
        // reach.
        subjectAdapter.applySkinAttributes(getSkinAttrs());

        subjectGrid.setOnItemClickListener(new SubjectClickListener(this));

        subjectGrid.setOnItemSelectedListener(new SubjectSelectedListener(this));

    }
}
