/*
 * Article complaint form: the user types a reason and sees how many of 60 characters are left.
 * Submit is enabled only while the text is non-empty. Pressing it sends the article id, text and
 * source to the server, but only once the text is at least 15 characters. Without an article id
 * argument the page closes.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;

/**
 * 文章投诉界面
 *
 */
public class CompComplaintFragment extends CompBaseFragment implements TextWatcher, View.OnClickListener {

    private String articleId;
    private int source;
    private EditText contentInput;
    private TextView remainingCountView;
    Button submitButton;

    @Override
    public void afterTextChanged(Editable s) {
        // Enables submit only while some text is present, so an empty report cannot be sent.
        if (TextUtils.isEmpty(s)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
        // Remaining count shown as a number plus "字", e.g. 12 characters typed gives 60 - 12 =
        // "48字".
        int remaining = 60 - s.length();
        SpannableString result = new SpannableString(String.valueOf(remaining) + "字");
        remainingCountView.setText(result);
    }

    @Override
    public void backListener(View v) {
        // Hides the soft keyboard before the normal back handling closes the page.
        hideKeyboard(contentInput);
        super.backListener(v);
    }

    private void submitComplaint(String content, String articleId) {
        // Anything under 15 characters only shows an error toast, e.g. 14 is rejected and 15 is
        // sent.
        if (content.length() < 15) {
            ToastUtils.showToast(getPageContext(), getString(R.string.complaint_length_error));
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("article_id", articleId);
            params.put("content", content);
            params.put("source", String.valueOf(source));
            ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10018"), params,
                    BBObject.class, new ComplaintRequestListener(this));
            RequestManager.getInstance(getPageContext()).add(request);
        }
    }

    @Override
    protected void onThumbUploaded(String url) {


    }

    @Override
    protected String getPageCode() {
        return null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        articleId = bundle.getString("articalId");
        // The source defaults to 0 when the argument is absent and is sent as a string with the
        // request.
        source = bundle.getInt("artical_source_from", 0);
        // An empty article id leaves nothing to report, so the page closes.
        if (StringUtils.isEmpty(articleId)) {
            finishPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_btn_submit:
                submitComplaint(contentInput.getText().toString(), articleId);
                break;

            default:
                break;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_complaint, null);
        initTitleBar();
        contentInput = (EditText) rootView.findViewById(R.id.comp_edt_complaint_content);
        submitButton = (Button) rootView.findViewById(R.id.comp_btn_submit);
        submitButton.setOnClickListener(this);
        remainingCountView = (TextView) rootView.findViewById(R.id.comp_remaining_count);
        submitButton.setEnabled(false);
        contentInput.addTextChangedListener(this);
        // Setting empty text after adding the watcher fires afterTextChanged once, which shows the
        // starting count "60字" and keeps submit disabled.
        contentInput.setText("");
        return rootView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

}
