/*
 * Lets the user enter a QQ number, confirm it in a dialog, and submit it with request "1000085"
 * and a BindQqListener. The title, hint, button text and dialog texts come from one of two string
 * sets, chosen by the intent extra "bind_status". onCreate must call initViews before applyTexts,
 * because applyTexts writes into the views that initViews looks up. A submitted number is checked
 * to be 5 to 13 characters long before the confirmation dialog opens.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.bangbang.views.ObbelixTitleBarView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BindQQActivity extends BaseActivity3 implements View.OnClickListener {

    private Button submitButton;
    EditText qqInput;
    private ObbelixTitleBarView titleBar;

    String qqNumber;
    private String dialogTitle;
    private String dialogEnsureText;
    private String dialogEnsureHint;
    private String dialogHint;
    private String okText;

    /**
     * Only "bind_qq" and "bind_qq_convert" select texts; for any other value, or with no intent,
     * the five fields stay null, and null is set as the title, the hint and the button text.
     */
    private void applyTexts() {
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("bind_status");
            if ("bind_qq".equals(type)) {
                dialogTitle = getResources().getString(
                        R.string.convert_bind_qq_title2);
                dialogEnsureText = getResources().getString(
                        R.string.convert_bind_qq_ensure2);
                dialogEnsureHint = getResources().getString(
                        R.string.convert_bind_qq_ensure_hint2);
                dialogHint = getResources().getString(
                        R.string.convert_bind_qq_hint2);
                okText = getResources().getString(R.string.convert_bind_qq_ok2);
            } else if ("bind_qq_convert".equals(type)) {
                dialogTitle = getResources().getString(
                        R.string.convert_bind_qq_title);
                dialogEnsureText = getResources().getString(
                        R.string.convert_bind_qq_ensure);
                dialogEnsureHint = getResources().getString(
                        R.string.convert_bind_qq_ensure_hint);
                dialogHint = getResources().getString(
                        R.string.convert_bind_qq_hint);
                okText = getResources().getString(R.string.convert_bind_qq_ok);
            }
        }
        titleBar.setTitleBarText(dialogTitle);
        qqInput.setHint(dialogHint);
        submitButton.setText(okText);
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.skin_bindqq_btn);
        submitButton.setOnClickListener(this);
        qqInput = (EditText) findViewById(R.id.skin_bindqq_et);
        // The length filter stops typing past 13 characters, which matches the upper bound checked
        // in onClick.
        qqInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        titleBar = (ObbelixTitleBarView) findViewById(R.id.skin_obbelix_titlebar);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 100);
    }

    /**
     * The message is the ensure hint with the number appended. Because the dialog is not
     * cancelable and auto-dismiss is off, it stays open until a button handler acts; here only the
     * negative button dismisses it, while the positive button sends the bind request.
     */
    private void showConfirmDialog(final String qqNumber) {
        obbelixDialog = new ObbelixDialog(BindQQActivity.this,
                dialogEnsureText, dialogEnsureHint + qqNumber, false);
        obbelixDialog.show();
        obbelixDialog.setSingleButtonMode(false);
        obbelixDialog.setAutoDismiss(false);
        obbelixDialog.setPositiveText(getResources().getString(R.string.convert_bind_qq_ok));
        obbelixDialog.setNegativeText(getResources()
                .getString(R.string.convert_bind_qq_reset));
        obbelixDialog.setCancelable(false);
        obbelixDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obbelixDialog.dismiss();
            }
        });
        obbelixDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindQq(qqNumber);
            }
        });
    }

    /**
     * Package-visible and final; the request carries the number as its only parameter, "qq", and
     * the result is handled by BindQqListener.
     */
    final void bindQq(final String qq) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("qq", qq);
        ApiRequest req = new ApiRequest(ApiUrls
                .getUrl("1000085"), params, BBObject.class,
                new BindQqListener(this));
        RequestManager.getInstance(getApplicationContext()).add(req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_bindqq_btn:
                qqNumber = qqInput.getText().toString();
                // The number "1234" is rejected with a toast, while "12345" opens the confirmation
                // dialog; only the length is checked here.
                if (qqNumber.equals("") || qqNumber.length() < 5
                        || qqNumber.length() > 13) {
                    ToastUtil.showToast(getApplicationContext(), getResources()
                            .getString(R.string.convert_dialog_bind_error_toast));
                } else {
                    showConfirmDialog(qqNumber);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_bind_qq);
        initViews();
        applyTexts();
    }
}
