/*
 * Shows the "more" tab, a list of entry bars that open collections, composition, sharing,
 * invitations and word scanning. Their badges come from the tip cached by ShareSyncService and
 * from AccountUtil flags. They are drawn in onCreateView and redrawn by a local broadcast
 * receiver, which is registered in onCreate and unregistered in onDetach. Clicks share one 500 ms
 * debounce. A skin refresh reads the subtitle colour and restyles the invite entry's title.
 */
package com.obbelix.bangbang.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.activity.composition.CompositionActivity;
import com.obbelix.bangbang.activity.feed.CollectionListActivity;
import com.obbelix.bangbang.activity.feed.ShareActivity;
import com.obbelix.bangbang.activity.scan.ScanWordCameraActicity;
import com.obbelix.bangbang.activity.setting.ContactInviteActivity;
import com.obbelix.bangbang.api.DataRefresher;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.TipResult;
import com.obbelix.bangbang.service.ShareSyncService;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.bangbang.views.FuctionEntryBar;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.bangbang.views.ObbelixTitleBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 更多功能的碎片 包含拉题以外的额外功能的链接列表
 *
 */
@SuppressLint({"ValidFragment", "UseSparseArrays" })
public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private ObbelixTitleBarView titleBar;
	private FuctionEntryBar collectItem;// 我的收藏
	private FuctionEntryBar compositionItem; // 作文世界
	private FuctionEntryBar shareItem; // 分享帮帮
	private FuctionEntryBar inviteItem; // 邀请好友
	private FuctionEntryBar scanWordItem; // 扫单词
	DataRefresher tipApi;
	// Shared by all entries, so of two clicks within 500 ms, even on different entries, only the
	// first acts.
	private long lastClickTime = 0;
	// Stays 0, a fully transparent ARGB colour, until refreshItems finds the skin attribute.
	private int subtitleColor = 0;

	/**
	 * 获取新分享消息提示的广播接收者
	 */
	private BroadcastReceiver tipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both share actions redraw the share badge from the current cached tip. The red point
			// action redraws the invite and composition badges.
			String action = intent.getAction();
			TipResult tip = ShareSyncService.getTipResult();
			if ("com.obbelix.bangbang.broadcast.share_new_tip".equals(action)) {
				updateShareBadge(tip);
			} else if ("com.obbelix.bangbang.broadcast.cancel_share_tip".equals(action)) {
				updateShareBadge(tip);
			} else if ("com.obbelix.bangbang.broadcast.more_tabbar_red_point".equals(action)) {
				// 更多界面TABBAR的RED POINT
				refreshInviteTip();
				refreshCompositionTip();
			}
		}
	};

	// A null tip resets the badge text to "0" and hides both the number and the point. Otherwise
	// the tip count is added to the number already shown: "3" shown plus a tip count of 2 gives 5.
	// When the total is 0 or less, the number is hidden and the point is shown if either red dot
	// count is non-zero.
	private void updateShareBadge(TipResult tip) {
		if (tip == null) {
			shareItem.setRedMessage(String.valueOf(0));
			shareItem.hideRedPoint();
			shareItem.hideRedMessage();
		} else {
			String textTip = shareItem.getRedMessage().toString();

			int localTip = 0;
			if (StringUtils.isNumeric(textTip)) {
				try {
					// If the shown text can't be parsed as an int, the exception is caught and the
					// count starts from 0.
					localTip = Integer.valueOf(textTip);
				} catch (Exception ex) {
				}
			}

			if (null != tip) {
				localTip += tip.getTipCount();
				if (localTip > 0) { // 有提示数目时只显示数字
					shareItem.hideRedPoint();
					shareItem.showRedMessage(String.valueOf(localTip));
				} else {
					shareItem.setRedMessage(String.valueOf(0));
					shareItem.hideRedMessage();
					if (tip.getRedDotCount() != 0 || tip.getExtraRedDotCount() != 0) {
						shareItem.showRedPoint();
					} else {
						shareItem.hideRedPoint();
					}
				}
			}
		}
	}

	// Shows the "new" label while AccountUtil reports an invite tip, and hides it otherwise.
	final void refreshInviteTip() {
		boolean shown = AccountUtil.hasInviteTip();
		if (shown) {
			inviteItem.showRedMessage("new");
		} else {
			inviteItem.hideRedMessage();
		}
	}

	// The "new" label takes precedence. The red point is checked only when there is no label, so
	// while the label shows, the point keeps its previous state.
	final void refreshCompositionTip() {
		boolean shown = AccountUtil.hasCompositionNewTip();
		if (shown) {
			compositionItem.showRedMessage("new");
		} else {
			compositionItem.hideRedMessage();
			shown = AccountUtil.hasCompositionRedPoint();
			if (shown) {
				compositionItem.showRedPoint();
			} else {
				compositionItem.hideRedPoint();
			}
		}
	}

	private void handleShareClick() {
		// 用户资料已完善时直接进入分享
		if (UserSession.isInfoComplete()) {
			Intent intent = new Intent(getActivity(), ShareActivity.class);
			startActivity(intent);
		} else {
			// The dialog is skipped when isDestroyed reports true, since it needs a live activity.
			if (isDestroyed()) {
				return;
			}
			obbelixDialog = new ObbelixDialog(getActivity(), null, getString(R.string.tips_complete_msg), true);
			obbelixDialog.setPositiveListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					obbelixDialog.dismiss();
				}
			});
			obbelixDialog.show();
			obbelixDialog.setPositiveText(getString(R.string.tips_go_complete_msg));
		}
	}

	@Override
	public boolean refreshItems() {
		// Scans the cached skin attributes for entryBarSubtitleColor, where the last match wins,
		// then restyles the invite title.
		if (super.refreshItems()) {
			SkinManager sm = SkinManager.getInstance(getAppContext());
			for (ConfigStore.SkinAttr attr : getCachedItems()) {
				if ("entryBarSubtitleColor".equals(attr.name)) {
					this.subtitleColor = sm.getColor(attr.value);
				}
			}
			applySubtitleStyle();
			return true;
		}
		return false;
	}

	@Override
	public boolean isCacheEnabled() {
		return false;
	}

	public MoreFragment() {
		super();
	}

	public MoreFragment(DataRefresher tipApi) {
		super();
		this.tipApi = tipApi;
	}

	@Override
	public void onReady() {
	}

	// Colour and size are applied from index 4 to the end of the invite title, and the first four
	// characters keep the bar's default style. A title shorter than four characters makes setSpan
	// throw IndexOutOfBoundsException.
	public void applySubtitleStyle() {
		CharSequence title = inviteItem.getTitle();
		if (title != null) {
			SpannableString ss = new SpannableString(title);
			ss.setSpan(new ForegroundColorSpan(subtitleColor), 4, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			// The second argument true makes the size 14 dp rather than 14 px.
			ss.setSpan(new AbsoluteSizeSpan(14, true), 4, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			inviteItem.setTitle(ss);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		long curTime = System.currentTimeMillis();
		// Any click within 500 ms of the last accepted click is dropped.
		if (curTime - lastClickTime < 500) {
			return;
		}
		lastClickTime = curTime;
		switch (v.getId()) {
		case R.id.skin_more_share_item:
			handleShareClick();
			break;
		case R.id.skin_more_comp_item:
			// 清空更多TAB的红点提示
			AccountUtil.setMoreTabRedPoint(false);
			sendLocalBroadcast(new Intent("com.obbelix.bangbang.broadcast.more_tabbar_red_point"));
			Intent wordWorldIntent = new Intent(getActivity(), CompositionActivity.class);
			startActivity(wordWorldIntent);
			break;
		case R.id.skin_more_invite_item:
			Intent intent = new Intent(getActivity(), ContactInviteActivity.class);
			startActivity(intent);
			break;
		case R.id.skin_more_collect_item:
			Intent collect = new Intent(getActivity(), CollectionListActivity.class);
			startActivity(collect);
			break;
		case R.id.skin_more_scan_word:
			Map<String, String> params = new HashMap<String, String>();
			// Logs the network type as "v1" before opening the word scanner.
			params.put("v1", String.valueOf(NetworkUtils.getNetworkType(getAppContext())));
			StatisticsUtil.logEvent(getActivity(), "100288", params);
			Intent scanIntent = new Intent(getActivity(), ScanWordCameraActicity.class);
			startActivity(scanIntent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lists the three actions that tipReceiver handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obbelix.bangbang.broadcast.share_new_tip");
		filter.addAction("com.obbelix.bangbang.broadcast.cancel_share_tip");
		filter.addAction("com.obbelix.bangbang.broadcast.more_tabbar_red_point");
		registerLocalReceiver(tipReceiver, filter);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		rootView = layoutInflater.inflate(R.layout.activity_more, null);
		titleBar = (ObbelixTitleBarView) rootView.findViewById(R.id.skin_obbelix_titlebar);
		collectItem = (FuctionEntryBar) rootView.findViewById(R.id.skin_more_collect_item);
		compositionItem = (FuctionEntryBar) rootView.findViewById(R.id.skin_more_comp_item);
		shareItem = (FuctionEntryBar) rootView.findViewById(R.id.skin_more_share_item);
		inviteItem = (FuctionEntryBar) rootView.findViewById(R.id.skin_more_invite_item);
		scanWordItem = (FuctionEntryBar) rootView.findViewById(R.id.skin_more_scan_word);
		collectItem.setOnClickListener(this);
		compositionItem.setOnClickListener(this);
		shareItem.setOnClickListener(this);
		inviteItem.setOnClickListener(this);
		scanWordItem.setOnClickListener(this);
		// 只显示title,其它都隐藏
		titleBar.hideBack();
		// 获取内存缓冲中的提示消息
		TipResult tip = ShareSyncService.getTipResult();
		// Draws the badge from the cached tip first. The AccountUtil red point check below then
		// overrides the point visibility that updateShareBadge chose.
		updateShareBadge(tip);
		boolean show = AccountUtil.hasShareRedPoint();
		if (show) {
			shareItem.showRedPoint();
		} else {
			shareItem.hideRedPoint();
		}
		// Draws the invite and composition badges, which otherwise change only when the red point
		// broadcast arrives.
		refreshInviteTip();
		refreshCompositionTip();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters the receiver only while an activity is still attached.
		if (getActivity() != null) {
			unregisterLocalReceiver(tipReceiver);
		}
	}
}
