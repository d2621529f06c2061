/*
 * Lets the user exchange points for an amount. onCreate builds the views and requests the user's
 * points and ratio, and the reply goes to ConvertInfoCallback. The exchange button checks
 * networkReady first and then qqBound. When the account is not bound, it opens BindQQActivity
 * under request code 10007, and an OK result there sets qqBound and bindQq in onActivityResult.
 * When it is bound, showExchangeDialog builds an input dialog from maxPoints, exchangeRatio,
 * bindQq and the skin colour from applySkin. exchangeCoins posts an amount and hands the reply to
 * ConvertResultCallback.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.ConvertInfoBean;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ConvertCentreActivity extends BaseActivity3 implements View.OnClickListener {

    private TextView ruleTextView;
    TextView tipView;
    TextView totalMoneyView;
    TextView noNetworkView;
    /**
     * Filled only by applySkin from the dialogTextColor skin attribute; until then it is 0, which
     * as an Android colour int is fully transparent.
     */
    private int dialogTextColor;

    /**
     * Decides what the exchange button does: false opens the bind screen, true opens the exchange
     * dialog; it is set to true in onActivityResult after an OK bind result.
     */
    Boolean qqBound = false;
    /**
     * Starts false; while it is false the exchange button does nothing beyond showing the
     * no-network toast.
     */
    Boolean networkReady = false;

    String bindQq;
    int maxPoints;
    /**
     * Divisor that turns points into the exchangeable amount in showExchangeDialog; it starts at
     * 10.
     */
    float exchangeRatio = 10f;
    public static final String TAG = SettingThemeActivity.class.getSimpleName();
    int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_convert);

        StatisticsUtil.addEvent(getApplicationContext(), "100163", null);

        initViews();
        // Runs after initViews so the views exist when the reply arrives; a click on the
        // no-network view calls it again to retry.
        loadExchangeInfo();
    }


    /**
     * 获取用户积分和兑换比例等信息
     */
    void loadExchangeInfo() {
        Map<String, String> params = new HashMap<String, String>();

        // No parameters are sent; the reply is parsed as ConvertInfoBean and handed to a
        // ConvertInfoCallback holding this activity.
        ApiRequest request = new ApiRequest(ApiUrls.buildUrl("1000089"), params,
                ConvertInfoBean.class, new ConvertInfoCallback(this));

        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        findViewById(R.id.skin_go_to_replace).setOnClickListener(this);

        totalMoneyView = (TextView) findViewById(R.id.skin_convert_totle_money_tv);
        noNetworkView = (TextView) findViewById(R.id.skin_convert_no_network);
        noNetworkView.setOnClickListener(this);

        tipView = (TextView) findViewById(R.id.skin_convert_tip);
        ruleTextView = (TextView) findViewById(R.id.skin_convert_rule_text);

        ruleTextView.setText(getResources().getString(R.string.convert_centre_rule_new));
    }

    /**
     * 兑换操作
     *
     * @param num
     */
    void exchangeCoins(String num) {
        Map<String, String> params = new HashMap<String, String>();
        // The amount is sent to the server as the string given, without checks in this method.
        params.put("num", num);

        ApiRequest request = new ApiRequest(ApiUrls.buildUrl("1000088"), params,
                BBObject.class, new ConvertResultCallback(this));

        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * 显示兑换对话框
     */
    private void showExchangeDialog() {
        dialog = new ObbelixDialog(this,
                getResources().getString(R.string.convert_centre_bt_tip1), R.layout.activity_convert_dialog, false);

        dialog.show();

        dialog.setOkButtonEnabled(true);
        dialog.setAutoDismiss(false);

        final EditText numberText = (EditText) dialog.findViewById(R.id.skin_convert_edittext);

        // The integer cast truncates: maxPoints 125 with exchangeRatio 10 gives 12.5, which is
        // shown as 12.
        int maxAvail = (int) (maxPoints / exchangeRatio);
        SpannableString hintText = new SpannableString("最多可兑换" + maxAvail + "Q币");
        // The span covers the whole hint, so it is drawn at 13dp whatever the field's own text
        // size is.
        hintText.setSpan(new AbsoluteSizeSpan(13, true), 0, hintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberText.setHint(new SpannedString(hintText));

        TextView dialogTv = (TextView) dialog.findViewById(R.id.skin_convert_dialog_tv);

        dialogTv.setTextColor(dialogTextColor);

        // bindQq is the value taken from the bind screen's OK result in onActivityResult.
        dialogTv.setText(getResources().getString(R.string.convert_dialog_tip) + bindQq);

        dialog.setPositiveText(getResources().getString(R.string.convert_dialog_ok));
        dialog.setNegativeText(getResources().getString(R.string.convert_dialog_cancel));

        dialog.setCancelable(false);

        dialog.setPositiveListener(new ConvertConfirmListener(this, numberText));

        dialog.setNegativeListener(new ConvertCancelListener(this));

        // The task runs 100 ms after show() on the Timer's own thread, not the UI thread, and is
        // given the dialog's EditText.
        new Timer().schedule(new ShowKeyboardTask(this, numberText), 100);
    }

    /**
     * Appends the two-character suffix and enlarges everything before it: "350" becomes "350积分",
     * with the 75dp span on indices 0 to 3 and the suffix left at the view's normal size.
     */
    public void setPointsText(TextView tv, String text) {
        text += "积分";
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new AbsoluteSizeSpan(75, true), 0, ss.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller, whatever happened on this screen.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public boolean applySkin() {
        // If the base class declines the skin, the dialog colour is left as it is and false is
        // passed on.
        if (!super.applySkin()) {
            return false;
        }

        SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
        List<ConfigStore.SkinAttr> infos = getSkinAttrs();
        for (ConfigStore.SkinAttr attr : infos) {
            // Only this attribute name is read; any other names in the list are ignored.
            if ("dialogTextColor".equals(attr.name)) {
                dialogTextColor = skinManager.getColor(attr.value);
            }
        }

        return true;
    }

    @Override
    public void menuListener(View v) {
        super.menuListener(v);
        // The base handling runs first; the detail screen opens only when the network check
        // passes, otherwise a toast is shown.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            startActivity(new Intent(this, ConvertDetailActivity.class));
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10007:
                // Request 10007 is the one onClick starts for binding; only an OK result marks the
                // account bound and stores the new_bind_qq extra.
                if (resultCode == RESULT_OK) {
                    qqBound = true;
                    bindQq = data.getStringExtra("new_bind_qq");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ToastUtil treats as too fast are dropped before any branch runs.
        if (ToastUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.skin_convert_no_network:
                loadExchangeInfo();
                break;

            case R.id.skin_go_to_replace:
                Map<String, String> map = new HashMap<String, String>();
                map.put("v1", "1");
                StatisticsUtil.addEvent(getApplicationContext(), "100166", map);
                // This is checked before binding, so without network neither the bind screen nor
                // the dialog opens.
                if (!networkReady) {
                    ToastUtil.showToastText(getApplicationContext(),
                            getResources().getString(R.string.convert_centre_no_network_toast));
                    break;
                }
                if (!qqBound) {
                    Intent intent = new Intent(ConvertCentreActivity.this, BindQQActivity.class);
                    intent.putExtra("bind_status", "bind_qq_convert");
                    startActivityForResult(intent, 10007);
                } else {
                    showExchangeDialog();
                }

                break;
            default:
                break;
        }
    }

}
