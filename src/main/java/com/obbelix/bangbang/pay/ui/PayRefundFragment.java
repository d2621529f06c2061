/*
 * Runs the refund screen: it fetches the user's refund detail, then the configured refund reasons,
 * and then lets the user tick reasons, type a remark and submit. The calls chain as hideSoftInput
 * → showRefundDetail → loadRefundReasons → showRefundReasons. The error view stays visible and the
 * content invisible until the reason request answers. reasonList is shared by the adapter, the
 * item click handler and fillRefundParams, and its last entry is treated as the "other" reason
 * tied to the footer's remark box. refundDetail, stored from a successful detail response, gates
 * both the detail entry and the submit button.
 */
package com.obbelix.bangbang.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.comm.model.ConfigParam.ConfigContent;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.PayResources;
import com.obbelix.bangbang.pay.model.PayRefundDetail;
import com.obbelix.bangbang.pay.model.PayRefundResult;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lint warning is suppressed because the footer and the row views are inflated with a null
 * parent.
 */
@SuppressLint("InflateParams")
public class PayRefundFragment extends BaseTitleBarFragment implements View.OnClickListener {

	private View errorView;
	private CommBeatLoadingView loadingView;

	private View contentView;
    private View refundTitleView;
	private View detailEntryView;
	private TextView amountText;
	private ListView reasonListView;

	private View footerView;
	private View footerLine;
	private View editLayout;
	private EditText remarkEdit;
	private TextView submitButton;

	private int dividerColor;
	private int reasonTextColor;
	private Drawable uncheckedIcon;
	private Drawable checkedIcon;

	private int refundTextColor;
	private int emptyTextColor;
	private int itemBackgroundColor;
	private int pageBackgroundColor;

	/**
	 * The adapter wraps this same list object, so addAll, clear and haschecked changes show up
	 * once notifyDataSetChanged is called.
	 */
	private List<ConfigContent> reasonList = new ArrayList<ConfigContent>();
	private RefundReasonAdapter reasonAdapter;
	/**
	 * Stays null until a detail response succeeds; onClick checks it before opening details or
	 * submitting.
	 */
	private PayRefundDetail refundDetail;

	private boolean otherSelected;// 其他退款原因是否被选中了

	@Override
	protected String getPageCode() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(PayResources.PayLayout.pay_refund_fragment, container, false);
		initTitleBar();

		// Colors and icons are looked up once here so the adapter's getView can reuse them for
		// every row.
		dividerColor = getResources().getColor(PayResources.PayColor.listview_line_1);
		reasonTextColor= getResources().getColor(PayResources.PayColor.te_text_segment_1);
		uncheckedIcon = getResources().getDrawable(PayResources.PayDrawable.comm_complaint_ok);
		checkedIcon = getResources().getDrawable(PayResources.PayDrawable.comm_complaint_ok_hl);

		refundTextColor= getResources().getColor(PayResources.PayColor.button_bg_normal_1);
		emptyTextColor= getResources().getColor(PayResources.PayColor.te_text_note_1);
		itemBackgroundColor= getResources().getColor(PayResources.PayColor.item_bg_normal_1);
		pageBackgroundColor= getResources().getColor(PayResources.PayColor.view_bg_1);

		errorView=rootView.findViewById(PayResources.PayId.pay_layout_error_v);
		loadingView = (CommBeatLoadingView) rootView.findViewById(PayResources.PayId.pay_feed_list_loading_v);
		// A retry from the failure state restarts the whole chain at the refund detail request.
		loadingView.setOnReloadListener(new CommBeatLoadingView.OnReloadListener() {
			public void onReload() {
				hideSoftInput();
			}
		});
		contentView=rootView.findViewById(PayResources.PayId.pay_layout_show_v);
        refundTitleView = rootView.findViewById(PayResources.PayId.pay_show_title_v);
		amountText=(TextView) rootView.findViewById(PayResources.PayId.pay_amount_tv);
		reasonListView=(ListView) rootView.findViewById(PayResources.PayId.pay_back_reason_lv);
		detailEntryView = rootView.findViewById(PayResources.PayId.pay_part1_v);
		detailEntryView.setOnClickListener(this);

		// The footer is inflated without a parent because onActivityCreated attaches it to the
		// list as a footer view.
		footerView=inflater.inflate(PayResources.PayLayout.pay_class_refund_foot, null);
		footerLine=footerView.findViewById(PayResources.PayId.pay_line_top_footer_v);
		editLayout=footerView.findViewById(PayResources.PayId.pay_edit_layout_v);
		remarkEdit=(EditText) footerView.findViewById(PayResources.PayId.pay_back_reason_in_et);

		submitButton=(TextView) footerView.findViewById(PayResources.PayId.pay_submit_tv);
		submitButton.setOnClickListener(this);

		// The error view is shown and the content is hidden until the reason request answers.
		errorView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.INVISIBLE);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		reasonAdapter = new RefundReasonAdapter(getActivity(), 0, reasonList);

		// The footer is added before the adapter is set, which older Android versions require for
		// ListView footers.
		reasonListView.addFooterView(footerView);
		reasonListView.setAdapter(reasonAdapter);

		reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer's position equals reasonList.size(), so clicks on it are ignored. For
				// example, with 4 reasons, rows 0–3 are reasons and 4 is the footer.
				if (position < reasonList.size()) {
					// 其他选中
					if (position == reasonList.size() - 1) {
						// otherSelected and the last entry's haschecked are flipped together.
						// While "other" is checked, the footer's top line is hidden and the remark
						// box is shown.
						otherSelected = !otherSelected;
						if (otherSelected) {
							reasonList.get(position).haschecked = true;
							footerLine.setVisibility(View.GONE);
							editLayout.setVisibility(View.VISIBLE);
							reasonAdapter.notifyDataSetChanged();
						} else {
							reasonList.get(position).haschecked = false;
							footerLine.setVisibility(View.VISIBLE);
							editLayout.setVisibility(View.GONE);
							reasonAdapter.notifyDataSetChanged();
						}
					} else {
						// Every other row toggles on its own, so several reasons can be checked at
						// once.
						reasonList.get(position).haschecked = !reasonList.get(position).haschecked;
						reasonAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// The spinner starts before the detail request goes out.
		loadingView.startLoading();
		hideSoftInput();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before either button is handled.
		if (ViewUtil.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == PayResources.PayId.pay_part1_v) {
			// Opens the detail page only when at least one refundable or non-refundable record
			// exists. Otherwise it only shows a toast.
			if (refundDetail != null && (refundDetail.refundableList.size() > 0 || refundDetail.unrefundList.size() > 0)) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(PayRefundDetailFragment.REFUND_DETAIL_KEY, refundDetail);
				openPage(PayRefundDetailFragment.class.getSimpleName(), bundle);
			} else {
				APPUtil.showToast("没有可退记录哦");
			}
		} else if (id == PayResources.PayId.pay_submit_tv) {
			// Submission is ignored unless the loaded detail reports a refundable amount.
			if (refundDetail != null && refundDetail.hasRefound()) {
				submitRefund(refundDetail);
			}
		}
	}

	/**
	 * 请求用户退费详情
	 */
	private void hideSoftInput() {
		// The request carries no parameters. A successful answer goes to showRefundDetail, and
		// anything else leaves the loading view in its clickable retry state.
		HashMap<String, String> params = new HashMap<>();
		ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("pay_10010"), params,
				new ObbelixResponse<PayRefundDetail>() {
					public void handleResponse(PayRefundDetail refundDetail) {
						if (!isPageDestroyed()) {
							if (refundDetail != null) {
								if (refundDetail.isSuccess()) {
									showRefundDetail(refundDetail);
									// Reasons are requested only while the list is empty, because
									// showRefundReasons appends and a retry would otherwise
									// duplicate rows.
									if (reasonList.size() == 0) {
										loadRefundReasons();
									}
								} else {
									// A non-success answer and a null answer both get the same
									// retry state as a network exception.
									loadingView.setZeroStaticBackgroundClickAble(PayResources.PayDrawable.comm_location_fail, getResources()
											.getString(PayResources.PayString.comm_active_no_network));
								}
							} else {
								loadingView.setZeroStaticBackgroundClickAble(PayResources.PayDrawable.comm_location_fail, getResources()
										.getString(PayResources.PayString.comm_active_no_network));
							}
						}
					};

					@Override
					public void onExcepetion(String expMsg) {
						if (!isPageDestroyed()) {
							loadingView.setZeroStaticBackgroundClickAble(PayResources.PayDrawable.comm_location_fail, getResources()
									.getString(PayResources.PayString.comm_active_no_network));
							APPUtil.showToast(expMsg);
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onResponse(PayRefundDetail response) {
						handleResponse(response);
					}

					@Override
					public void onStart() {
					}

				}));

	}

	/**
	 * 请求退费原因列表
	 */
	private void loadRefundReasons() {
		HashMap<String, String> params = new HashMap<>();
		// The key list is a JSON array string, and its single key is the one showRefundReasons
		// looks for in the response.
		params.put("keys", "[\"refundReasonList\"]");
		ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("comm_10006"), params,
				new ObbelixResponse<ConfigParam>() {
					public void handleResponse(ConfigParam configParam) {
						if (!isPageDestroyed()) {
							// The content is revealed even when the config call reports failure;
							// the reason list is then left unchanged.
							loadingView.endLoading(true);
							errorView.setVisibility(View.GONE);
							contentView.setVisibility(View.VISIBLE);
							if (configParam != null && configParam.isSuccess()) {
								showRefundReasons(configParam);
							}
						}
					};

					// On failure a toast is shown, and the loading view offers a clickable retry
					// state.
					@Override
					public void onExcepetion(String expMsg) {
						if (!isPageDestroyed()) {
							loadingView.setZeroStaticBackgroundClickAble(PayResources.PayDrawable.comm_location_fail, getResources()
									.getString(PayResources.PayString.comm_active_no_network));
							APPUtil.showToast(expMsg);
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onResponse(ConfigParam response) {
						handleResponse(response);
					}

					@Override
					public void onStart() {
					}

				}));
	}

	/**
	 * 提交退款申请
	 *
	 */
	private void submitRefund(PayRefundDetail refundDetail) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The remark is read from the edit box at submit time, so text typed while "other" is
		// unchecked is still passed in.
		fillRefundParams(params, remarkEdit.getText().toString());
		ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("pay_10011"), params,
				new ObbelixResponse<PayRefundResult>() {
					public void handleResponse(PayRefundResult result) {
						if (!isPageDestroyed()) {
							if(result != null ){
								if(result.isSuccess()){
									// Both outcomes open the same dialog: success shows the
									// server's refundText, and failure shows its message.
									showResultDialog("申请成功", result.refundText);
								}else{
									showResultDialog("抱歉", result.getMsg());
								}
							}else{
								APPUtil.showToast("申请退款失败");
							}
						}
					};

					@Override
					public void onExcepetion(String expMsg) {
						if (!isPageDestroyed()) {
							APPUtil.showToast(expMsg);
						}
					}

					@Override
					public void onFinish() {
						// Closes the loading dialog opened in onStart, whatever the outcome.
						cancelLoadingDialog();
					}

					@Override
					public void onResponse(PayRefundResult response) {
						handleResponse(response);
					}

					@Override
					public void onStart() {
						showLoadingDialog("正在提交退款申请");
					}

				}));
	}

	/**
	 * 设置退款请求参数
	 * @param params 参数对象
	 * @param remark 输入的退款原因
	 */
	private void fillRefundParams(HashMap<String, String> params, String remark) {
		StringBuilder sb = new StringBuilder();
		// Worked example: with ids 3 and 5 checked, sb becomes "3,5," and reasonId becomes
		// "[3,5]".
		if (TextUtils.isEmpty(remark)) { // 获取所选reasonId
			for (int i = 0; i < reasonList.size() - 1; i++) {//最后一项为其它
				if (reasonList.get(i).haschecked) {
					sb.append(reasonList.get(i).getId()).append(",");
				}
			}
			// If nothing is checked, no reasonId is sent at all. With an empty remark, a checked
			// "other" contributes nothing.
			if (sb.length() > 0) {
				params.put("reasonId","[" + sb.substring(0, sb.length() - 1)+"]");
			}
		} else {
			// This branch reads the last entry, so it needs at least one reason in the list. The
			// remark is sent only when "other" is checked.
			if (reasonList.get(reasonList.size() - 1).haschecked) {
				params.put("remark", remark);
			}

			// Unlike the empty-remark branch, this loop includes the last "other" entry in
			// reasonId.
			for (int i = 0; i < reasonList.size(); i++) {
				if (reasonList.get(i).haschecked) {
					sb.append(reasonList.get(i).getId()).append(",");
				}
			}
			if (sb.length() > 0) {
				// Removing from the last comma to the end drops the trailing separator, giving the
				// same bracketed list as the other branch.
				sb.replace(sb.lastIndexOf(","), sb.length(), "");
				params.put("reasonId", "[" + sb.toString()+"]");
			}
		}
	}

	/**
	 * 显示退款由于列表扩包含其他
	 * @param configParam
	 */
	protected void showRefundReasons(ConfigParam configParam) {
		Map<String, List<ConfigContent>> listMap = configParam.getKvList();
		if (listMap != null) {
			Set<Map.Entry<String, List<ConfigContent>>> entrySet = listMap.entrySet();
			for (Map.Entry<String, List<ConfigContent>> entry : entrySet) {
				// Entries are added only while the submit button is enabled, which
				// showRefundDetail sets only when a refund amount exists. Otherwise the list stays
				// empty.
				if ("refundReasonList".equals(entry.getKey()) && submitButton.isEnabled()) {
					List<ConfigContent> resetList = entry.getValue();
					// Appends instead of replacing, so the caller's empty-list check is what
					// prevents duplicates.
					reasonList.addAll(resetList);
				}
			}
		}
		reasonAdapter.notifyDataSetChanged();

	}

	/**
	 * 显示退款金额等详情
	 *
	 * @param refundDetail
	 */
	protected void showRefundDetail(PayRefundDetail refundDetail) {
		this.refundDetail = refundDetail;
		// With a refundable amount, the amount is shown in the highlight color and submission is
		// enabled.
		if (this.refundDetail.hasRefound()){
			amountText.setText(this.refundDetail.refundMoney());
			amountText.setTextColor(refundTextColor);
            refundTitleView.setVisibility(View.VISIBLE);
			submitButton.setEnabled(true);
		} else {
			amountText.setText("0");
			amountText.setTextColor(emptyTextColor);
            refundTitleView.setVisibility(View.GONE);
			// Clearing the list and disabling submit here means a later showRefundReasons adds
			// nothing, so no reasons are offered.
			reasonList.clear();
			reasonAdapter.notifyDataSetChanged();
			submitButton.setEnabled(false);
		}
		footerView.setBackgroundColor(pageBackgroundColor);
	}

	/**
	 * 显示退款申请结果
	 *
	 * @param info
	 *        说明信息
	 * @param content
	 *        提示内容
	 */
	protected void showResultDialog(String info, String content) {
		if (!isPageDestroyed()) {
			// The dialog is kept in the inherited obbelixDialog field.
			obbelixDialog = new CommObbelixDialog(getActivity(), info, content,true);
			obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming closes the dialog, reports RESULT_OK to the caller and leaves the
					// page. Double taps are ignored.
					if (!ViewUtil.isFastDoubleClick()) {
						cancelDialog(false);
						setFragmentResult(Activity.RESULT_OK, null);
						popToBack();
					}
				}
			});
			obbelixDialog.show();
			// The right button's text is set after show().
			obbelixDialog.setRightButtonText("好，我知道了");
		}
	}

	/**
	 * 退款说明ListView适配器
	 *
	 */
	class RefundReasonAdapter extends ArrayAdapter<ConfigContent> {
		LayoutInflater inflater;

		/**
		 * The text view resource id is not used, because getView inflates its own row layout.
		 */
		public RefundReasonAdapter(Context context, int textViewResourceId, List<ConfigContent> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ReasonViewHolder reasonViewHolder;
			// New rows get a holder stored as the view tag, and recycled rows reuse it to skip
			// findViewById.
			if (view == null) {
				reasonViewHolder = new ReasonViewHolder();
				view = inflater.inflate(PayResources.PayLayout.pay_class_refund_item, null);
				view.setTag(reasonViewHolder);
				reasonViewHolder.iconView = (ImageView) view.findViewById(PayResources.PayId.pay_back_reason_icon_iv);
				reasonViewHolder.contentText = (TextView) view.findViewById(PayResources.PayId.pay_back_reason_tv);
				reasonViewHolder.dividerView = view.findViewById(PayResources.PayId.pay_line_top_footer_v);
			} else {
				reasonViewHolder = (ReasonViewHolder) view.getTag();
			}
			ConfigContent configContent = getItem(position);
			view.setBackgroundColor(itemBackgroundColor);
			reasonViewHolder.contentText.setTextColor(reasonTextColor);
			reasonViewHolder.contentText.setText(configContent.getContent());
			// The icon background switches between the highlighted and plain drawables according
			// to the entry's haschecked flag.
			if (configContent.haschecked) {
				reasonViewHolder.iconView.setBackgroundDrawable(checkedIcon);
			} else {
				reasonViewHolder.iconView.setBackgroundDrawable(uncheckedIcon);
			}
			reasonViewHolder.dividerView.setBackgroundColor(dividerColor);
			// The adapter's last row, the "other" reason, has no divider. The list footer is not
			// counted in getCount().
			if (position == getCount()-1){
				reasonViewHolder.dividerView.setVisibility(View.GONE);
			} else {
				reasonViewHolder.dividerView.setVisibility(View.VISIBLE);
			}
			return view;
		}

		class ReasonViewHolder {
			ImageView iconView;
			TextView contentText;
			View dividerView;
		}
	}

}
