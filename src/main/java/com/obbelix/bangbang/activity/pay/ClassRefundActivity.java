/*
 * Runs the class refund screen. onCreate binds views and shows the loading state, which requests
 * the refund detail. onRefundDetailLoaded either shows the refundable amount and enables submit,
 * or shows 0, clears the reasons and disables submit. onReasonsLoaded appends the server's reason
 * list, but only while submit is enabled. Submit sends the checked reason ids and an optional
 * remark built by fillRefundParams. Colors and drawables come from the skin in applySkin and are
 * pushed onto views by applyTheme and ReasonAdapter.getView, which use default zero values until
 * applySkin has run.
 */
package com.obbelix.bangbang.activity.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.model.RefundDetail;
import com.obbelix.bangbang.model.RefundResult;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退款
 */
@SuppressLint("InflateParams")
public class ClassRefundActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Made visible by showLoadingState together with the loading animation.
     */
    View errorLayout;

    BeatLoadingView loadingView;

    View editLayout;

    boolean refundPending;

    /**
     * Main content; kept INVISIBLE rather than GONE during loading, so its layout space stays
     * reserved.
     */
    View showLayout;
    private View showTitle;
    private View footerView;
    private EditText reasonInput;
    private TextView amountText;
    private ListView reasonList;
    private TextView submitButton;

    private RefundDetail refundDetail;
    ReasonAdapter reasonAdapter;
    /**
     * Backing list shared with reasonAdapter, so every change must be followed by
     * notifyDataSetChanged. The last entry is the option that decides whether typed text is sent
     * as a remark.
     */
    List<ConfigParam.ConfigContent> reasons = new ArrayList<>();

    View lineTopFooter;
    private View footerLine1;
    private View footerLine2;
    private View footerLine3;
    private View footerLine4;

    private View refundPart1;

    //皮肤包字段
    private int itemTextColor;
    /**
     * Skin values stay 0 or null until applySkin reads them.
     */
    private int submitTextColor;
    private Drawable submitBackground;
    private Drawable arrowNormal;
    private Drawable arrowSelected;
    //线的颜色
    private int lineColor;
    private int viewBgColor;
    private int itemBgColor;
    //金钱数字显示
    private int amountZeroColor;
    private int buttonBg;
    //填写框背景
    private int inputBgColor;
    private int inputHintColor;
    private Drawable listSelector;

    /**
     * Shows errorLayout with the loading animation and hides the content before sending the detail
     * request.
     */
    private void showLoadingState() {
        errorLayout.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.INVISIBLE);
        loadingView.showLoading();
        loadRefundDetail();
    }

    /**
     * Builds reasonId as a bracketed, comma-separated list of checked ids. With no typed text the
     * last reason is left out. With text, the last reason's check decides whether remark is sent,
     * and every checked id is listed. For example, ids 3, 5 and 9 with 3 and 9 checked: empty text
     * gives reasonId "[3]"; text "late" gives remark "late" and reasonId "[3,9]". Nothing checked
     * means no reasonId key at all.
     */
    private void fillRefundParams(HashMap<String, String> params, String content) {
        StringBuffer stringBuffer = new StringBuffer();

        if (TextUtils.isEmpty(content)) {
            for (int i = 0; i < reasons.size() - 1; i++) {
                if (reasons.get(i).haschecked) {
                    stringBuffer.append(reasons.get(i).getId() + ",");
                }
            }
            if (stringBuffer.length() > 0) {
                // Drops the trailing comma left by the loop.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                params.put("reasonId", "[" + stringBuffer.toString() + "]");
            }
        } else {
            // With text present, at least one reason must be loaded, because the last index is
            // read directly.
            if (reasons.get(reasons.size() - 1).haschecked) {
                params.put("remark", content);
            }
            for (int i = 0; i < reasons.size(); i++) {
                if (reasons.get(i).haschecked) {
                    stringBuffer.append(reasons.get(i).getId() + ",");
                }
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                params.put("reasonId", "[" + stringBuffer.toString() + "]");
            }
        }
    }

    private void bindViews() {
        errorLayout = findViewById(R.id.skin_layout_error);
        loadingView = (BeatLoadingView) findViewById(R.id.feed_list_loading);
        loadingView.setOnReloadListener(new RefundReloadListener(this));
        showLayout = findViewById(R.id.layout_show);

        showTitle = findViewById(R.id.show_title);
        amountText = (TextView) findViewById(R.id.amount);
        reasonList = (ListView) findViewById(R.id.back_reason_list);
        refundPart1 = findViewById(R.id.part1);
        refundPart1.setOnClickListener(this);

        //初始化底部footer
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_class_refund_foot, null);
        lineTopFooter = footerView.findViewById(R.id.line_top_footer);
        editLayout = footerView.findViewById(R.id.edit_layout);
        footerLine1 = footerView.findViewById(R.id.line_top_footer1);
        footerLine2 = footerView.findViewById(R.id.line_top_footer2);
        footerLine3 = footerView.findViewById(R.id.line_top_footer3);
        footerLine4 = footerView.findViewById(R.id.line_top_footer4);
        reasonInput = (EditText) footerView.findViewById(R.id.back_reason_in);
        submitButton = (TextView) footerView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // The adapter wraps the reasons list itself, so later addAll and clear calls on that list
        // show up after a notify.
        reasonAdapter = new ReasonAdapter(this, 0, reasons);
        // The footer is added before setAdapter, which ListView requires on older Android
        // versions.
        reasonList.addFooterView(footerView);
        reasonList.setAdapter(reasonAdapter);
        reasonList.setOnItemClickListener(new RefundReasonClickListener(this));
    }

    /**
     * 提交退款申请
     */
    private void submitRefund(RefundDetail refundDetail) {
        // The input text is read when the button is tapped, not when it was typed.
        HashMap<String, String> params = new HashMap<String, String>();
        fillRefundParams(params, reasonInput.getText().toString());
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000117"), params, RefundResult.class, new RefundResultListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    private void applyTheme() {
        // Does nothing until bindViews has set amountText, so a call before the views exist has no
        // effect. The amount color follows refundability only once a detail has loaded.
        if (amountText != null) {
            if (refundDetail != null) {
                if (refundDetail.isRefundable()) {
                    amountText.setTextColor(buttonBg);
                } else {
                    amountText.setTextColor(amountZeroColor);
                }
            }
            footerView.setBackgroundColor(viewBgColor);
            reasonInput.setTextColor(itemTextColor);
            reasonInput.setBackgroundColor(inputBgColor);
            reasonInput.setHintTextColor(inputHintColor);

            refundPart1.setBackgroundDrawable(listSelector);
            submitButton.setBackgroundDrawable(submitBackground);
            submitButton.setTextColor(submitTextColor);
            lineTopFooter.setBackgroundColor(lineColor);
            footerLine1.setBackgroundColor(lineColor);
            footerLine3.setBackgroundColor(lineColor);
            footerLine2.setBackgroundColor(lineColor);
            footerLine4.setBackgroundColor(lineColor);
        }
    }

    /**
     * 加载退款详情
     */
    final void loadRefundDetail() {
        // Sends no parameters; RefundDetailListener handles the reply.
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000116"), params, RefundDetail.class, new RefundDetailListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * 加载退款原因
     */
    final void loadRefundReasons() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The keys parameter is a JSON array with the single config key that onReasonsLoaded later
        // looks for.
        params.put("keys", "[\"refundReasonList\"]");
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000092"), params,
                ConfigParam.class, new RefundReasonsListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    protected void onReasonsLoaded(ConfigParam configParam) {
        // A null map skips straight to the refresh. Entries are appended rather than replacing the
        // list, so a second response adds the same reasons again. They are taken only while submit
        // is enabled, which means a refundable detail has already arrived.
        Map<String, List<ConfigParam.ConfigContent>> data = configParam.getKvList();
        if (data != null) {
            for (Map.Entry<String, List<ConfigParam.ConfigContent>> entry : data.entrySet()) {
                if ("refundReasonList".equals(entry.getKey()) &&
                        submitButton.isEnabled()) {
                    reasons.addAll(entry.getValue());
                }
            }
        }
        reasonAdapter.notifyDataSetChanged();
    }

    protected void onRefundDetailLoaded(RefundDetail refundDetail) {
        // The detail must be non-null. The non-refundable branch also disables submit, which makes
        // onReasonsLoaded ignore any later reason list.
        this.refundDetail = refundDetail;
        if (this.refundDetail.isRefundable()) {
            amountText.setText(this.refundDetail.getRefundablePriceYuan());
            amountText.setTextColor(buttonBg);
            showTitle.setVisibility(View.VISIBLE);
            submitButton.setEnabled(true);
        } else {
            amountText.setText("0");
            amountText.setTextColor(amountZeroColor);
            showTitle.setVisibility(View.GONE);
            reasons.clear();
            reasonAdapter.notifyDataSetChanged();
            submitButton.setEnabled(false);
        }
        footerView.setBackgroundColor(viewBgColor);
    }

    protected void showErrorDialog(String title, String message) {
        // Returns when a dialog is already showing, so only one error dialog is open at a time.
        // The positive text is set after show.
        if (isDialogShowing()) {
            return;
        }

        dialog = new ObbelixDialog(this, title, message, true);
        dialog.setDialogListener(new RefundDialogListener(this));
        dialog.show();
        dialog.setPositiveText("好，我知道了");
    }

    @Override
    public boolean applySkin() {
        // When the base class reports failure, no attributes are read and applyTheme does not run.
        // Unknown attribute names fall through every branch and are ignored.
        if (!super.applySkin()) {
            return false;
        }
        List<SkinAttr> all = getSkinAttrs();
        if (all != null) {
            SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
            for (SkinAttr save : all) {
                if ("itemcolor".equals(save.name)) {
                    itemTextColor = skinManager.getColor(save.value);
                } else if ("buttonbg".equals(save.name)) {
                    buttonBg = skinManager.getColor(save.value);
                } else if ("lineColor".equals(save.name)) {
                    lineColor = skinManager.getColor(save.value);
                } else if ("amountzero".equals(save.name)) {
                    amountZeroColor = skinManager.getColor(save.value);
                } else if ("inputhint".equals(save.name)) {
                    inputHintColor = skinManager.getColor(save.value);
                } else if ("inputbg".equals(save.name)) {
                    inputBgColor = skinManager.getColor(save.value);
                } else if ("arrownormal".equals(save.name)) {
                    arrowNormal = skinManager.getDrawable(save.value);
                } else if ("arrowselect".equals(save.name)) {
                    arrowSelected = skinManager.getDrawable(save.value);
                } else if ("submit".equals(save.name)) {
                    submitBackground = skinManager.getDrawable(save.value);
                } else if ("itembg".equals(save.name)) {
                    itemBgColor = skinManager.getColor(save.value);
                } else if ("submittext".equals(save.name)) {
                    submitTextColor = skinManager.getColor(save.value);
                } else if ("viewbg".equals(save.name)) {
                    viewBgColor = skinManager.getColor(save.value);
                } else if ("listSelector".equals(save.name)) {
                    listSelector = skinManager.getDrawable(save.value);
                }
            }
        }
        // Pushes the new values to views that are already bound; list rows pick them up on their
        // next getView.
        applyTheme();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.part1:
                // Opens RefundDetailActivity, with the detail as an extra, only when the loaded
                // detail lists at least one refundable or non-refundable entry; otherwise it shows
                // a toast.
                if (refundDetail != null && (refundDetail.refundableList.size() > 0 || refundDetail.unrefundList.size() > 0)) {
                    Intent intent = new Intent(this, RefundDetailActivity.class);
                    intent.putExtra(RefundDetailActivity.refundDetailExtra, refundDetail);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "没有可退记录哦");
                }
                break;
            case R.id.submit:
                // Taps before the detail loads, or on a non-refundable detail, are ignored.
                if (refundDetail != null && refundDetail.isRefundable()) {
                    submitRefund(refundDetail);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_refund);
        // bindViews must come first, since showLoadingState touches the bound layouts.
        bindViews();
        showLoadingState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the skin values each time the screen returns to the front.
        applyTheme();
    }

    /**
     * Binds each reason to a row with its text and a checked or unchecked icon. The resource id 0
     * passed to the base is never inflated, because getView builds the rows itself.
     */
    class ReasonAdapter extends ArrayAdapter<ConfigParam.ConfigContent> {
        LayoutInflater inflater;

        public ReasonAdapter(Context context, int resource, List<ConfigParam.ConfigContent> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their ViewHolder is stored as the tag; recycled rows reuse
            // it, so the findViewById lookups run once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_class_refund_item, null);
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.back_reason_icon);
                holder.text = (TextView) convertView.findViewById(R.id.back_reason);
                holder.divider = convertView.findViewById(R.id.line_top_footer);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ConfigParam.ConfigContent item = getItem(position);
            convertView.setBackgroundColor(itemBgColor);
            holder.text.setTextColor(itemTextColor);
            holder.text.setText(item.getContent());
            // The icon is set on every bind, so a recycled row never keeps the previous item's
            // checked state.
            if (item.haschecked) {
                holder.icon.setBackgroundDrawable(arrowSelected);
            } else {
                holder.icon.setBackgroundDrawable(arrowNormal);
            }
            holder.divider.setBackgroundColor(lineColor);
            // The divider is hidden on the last reason row; getCount here counts only reasons, not
            // the list footer.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView text;
            View divider;
        }

    }

}
