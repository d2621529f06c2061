/*
 * Shows one tab of saved clips: fragmentType 1 lists whole articles as cards, and type 2 lists
 * single paragraphs grouped under their article's title. refreshClipList points currentClips at
 * articleClips or paragraphClips and hands that same list object to ClipListAdapter, so changes to
 * it appear after notifyDataSetChanged. A long press opens a popup whose one action removes the
 * clip through ClipManager and posts message 2 to the ClipsHandler. onCreateView schedules delayed
 * handler messages chosen from the stored counts. A local receiver for the clips-changed broadcast
 * lives from onCreate to onDestroy, and tapping an article opens its detail page, whose result can
 * drop it from the list.
 */
package com.obbelix.bangbang.activity.composition;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.clip.ClipManager;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.Clip;
import com.obbelix.bangbang.model.EssayDetailBean;
import com.obbelix.bangbang.views.BeatLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClipsListFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;

	private BeatLoadingView loadingView;

	private Button emptyButton;

	/**
	 * Host context, used here only to convert dp to pixels for the popup offset.
	 */
	Context context;

	/**
	 * What a long press captured: the removal id, the clip type and the list row. The row is what
	 * makes the popup toggle.
	 */
	private static class ClipSelection {
		String clipId;
		int clipType;
		int position;
	}

	private ClipListAdapter listAdapter;

	/**
	 * 1 means articles and any other value means paragraphs. It is read by refreshClipList,
	 * onItemClick and the adapter's getView.
	 */
	int fragmentType;

	private PopupWindow popupWindow;

	private View anchorView;

	private List<Clip> currentClips = new ArrayList<Clip>();

	List<Clip> articleClips = new ArrayList<Clip>();

	List<Clip> paragraphClips = new ArrayList<Clip>();

	/**
	 * Row whose popup is open, or -1 when none. It is set in showClipPopup and reset only by
	 * dismissPopup.
	 */
	private int selectedPosition = -1;

	private Drawable.ConstantState popBackground = null;

	/**
	 * Popup colours default to -1, which as an ARGB int is opaque white, until refreshItems finds
	 * the matching skin keys.
	 */
	private int popDividerColor = -1;

	private int popTextColor = -1;

	/**
	 * The skin map is kept by reference, so values the host adds to it later are seen by later
	 * loadSkin calls.
	 */
	public ClipsListFragment(Context context, int fragmentType, HashMap<String, Object> skinValues) {
		this.context = context;
		this.fragmentType = fragmentType;
		this.skinValues = skinValues;
	}

	private void showClipPopup(final View anchorView, final ClipSelection selection) {

		// A second long press on the same row only closes the popup, so the popup toggles per row.
		if (selection.position == selectedPosition) {
			dismissPopup();

		} else {
			// The anchor is stored before dismissPopup, so that call clears the selected state of
			// this new row. onItemLongClick selects it again after this method returns.
			this.anchorView = anchorView;
			dismissPopup();

			View contentView = LayoutInflater.from(getAppContext()).inflate(R.layout.view_essay_detail_popup, null);
			if (popBackground != null) {
				// A new drawable is made from the constant state, so the popup does not share
				// drawable state with other users of the skin entry.
				contentView.setBackgroundDrawable(popBackground.newDrawable());
			}
			contentView.findViewById(R.id.skin_essay_popup_divider).setBackgroundColor(popDividerColor);
			TextView titleText = (TextView) contentView.findViewById(R.id.skin_save_clip);
			titleText.setTextColor(popTextColor);
			titleText.setText("取消收集");
			titleText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeClip(selection.clipId);

				}
			});
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
					metrics);
			// Measuring with UNSPECIFIED gives the content's natural size, which then becomes the
			// popup window size.
			contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			popupWindow.setAnimationStyle(R.style.AnimationPopup);
			// Places the popup above the row, overlapping it by 8 dp. For example, row top 500,
			// popup height 120 and density 2 give 500 - 120 + 16 = 396.
			int y = (int) (location[1] - contentView.getMeasuredHeight() + 8 * metrics.density);
			Rect mRect = new Rect();
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);
			// The popup is never placed above the top of the visible frame, so a row near the top
			// edge cannot push it out of the visible area.
			if (y < mRect.top) {
				y = mRect.top;
			}
			selectedPosition = selection.position;
			// getView sets this tag on every row, true only for a paragraph row showing its
			// article title. Such rows move the popup 42 dp down, below that title. A view without
			// the tag would make the unboxing throw.
			boolean rightTag = (Boolean) anchorView.getTag(R.id.skin_title1);
			if (rightTag) {
				y = y + ToastUtil.dpToPx(context, 42);
			}
			// Centred across the screen: for example, width 1080 and popup width 300 give x = 540
			// - 150 = 390.
			popupWindow.showAtLocation(anchorView.getRootView(), Gravity.NO_GRAVITY, metrics.widthPixels / 2
					- contentView.getMeasuredWidth() / 2, y);
		}
	}

	/**
	 * The clip is removed from ClipManager first, so by the time message 2 is handled the store
	 * has already changed.
	 */
	void removeClip(String clipId) {
		ClipManager.getInstance().removeClip(clipId);
		ToastUtil.showToast(getActivity(), "已取消收集");
		StatisticsUtil.recordEvent(getAppContext(), "100122", null);
		Message message = handler.obtainMessage(2);
		handler.sendMessage(message);

	}

	/**
	 * Returns true only when a popup was open and is now closed; onItemClick relies on this so the
	 * tap does nothing else. The anchor's selection is cleared even when no popup is open.
	 */
	public boolean dismissPopup() {
		if (anchorView != null) {
			anchorView.setSelected(false);
		}
		if (popupWindow != null) {
			selectedPosition = -1;
			popupWindow.dismiss();
			popupWindow = null;

			return true;
		}
		return false;
	}

	Handler handler = new ClipsHandler(this);
	/**
	 * 皮肤存储在内存
	 */
	private HashMap<String, Object> skinValues;
	private BroadcastReceiver clipsChangedReceiver = new ContentReceiver(this);

	private void collectClip(final String clipId, final int type) {

		// Without an id, no request is built or sent.
		if (clipId == null) {
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("favId", clipId);
		params.put("type", String.valueOf(type));

		final String url = ApiUrls.getUrl("1000098");
		// The reply goes to CollectClipListener along with the clip id. This method returns before
		// any reply arrives.
		ApiRequest request = new ApiRequest(url, params, BBObject.class, new CollectClipListener(this, clipId));
		RequestManager.getInstance(getAppContext()).addRequest(request);
	}

	void refreshClipList() {
		// currentClips becomes the chosen list object itself, not a copy.
		if (fragmentType == 1) {
			currentClips = articleClips;
		} else {
			currentClips = paragraphClips;
		}

		// A missing or empty list shows a picture and hint for this tab, plus the button leading
		// to the excellent-composition list. In this case the adapter keeps whatever list it had.
		if (null == currentClips || currentClips.size() <= 0) {
			if (fragmentType == 1) {
				loadingView.showBackgroundText(R.drawable.clips_article_list_empty, "点击文章右上角图标可收藏整篇文章");
				emptyButton.setVisibility(View.VISIBLE);
			} else {
				loadingView.showBackgroundText(R.drawable.clips_paragraph_list_empty, "长按段落可单独收藏段落");
				emptyButton.setVisibility(View.VISIBLE);
			}
		} else {
			loadingView.setLoadingVisible(true);
			emptyButton.setVisibility(View.GONE);
			// There is no redraw here; callers such as reloadClips and onActivityResult call
			// notifyDataSetChanged.
			listAdapter.setClips(currentClips);

		}
	}

	@Override
	public boolean refreshItems() {
		if (!super.refreshItems()) {
			return false;
		}

		SkinManager skinManager = SkinManager.getInstance(getAppContext());
		// Only the three popup keys are read, and they take effect the next time showClipPopup
		// builds a popup.
		for (SkinAttr skinAttr : getCachedItems()) {
			if ("popBackground".equals(skinAttr.key)) {
				popBackground = skinManager.getConstantState(skinAttr.value);
			} else if ("popDivider".equals(skinAttr.key)) {
				popDividerColor = skinManager.getColor(skinAttr.value);
			} else if ("popTextColor".equals(skinAttr.key)) {
				popTextColor = skinManager.getColor(skinAttr.value);
			}
		}
		return true;
	}

	public void reloadClips() {
		refreshClipList();
		// Reloads the adapter's skin fields. Rows already inflated keep their colours, since
		// getView applies them only to newly inflated rows.
		listAdapter.loadSkin(skinValues);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10000 is the request code onItemClick uses for the detail page, which reports the
		// article to drop under the extra key articalId.
		if (requestCode == 10000 && resultCode == Activity.RESULT_OK && data != null) {
			String id = data.getStringExtra("articalId");
			if (StringUtils.isNotEmpty(id)) {
				// Only the first clip with a matching article id is removed. refreshClipList then
				// shows the empty state if it was the last one.
				for (int i = 0; i < currentClips.size(); i++) {
					if ((id).equals(currentClips.get(i).getArticleId())) {
						currentClips.remove(i);
						listAdapter.notifyDataSetChanged();
						refreshClipList();
						return;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_btn_empty:
			startActivity(new Intent(getActivity(), ExcellentCompositionActivity.class));

			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the fragment receives clips-changed
		// broadcasts for its whole life, even while its view is gone.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obbelix.bangbang.broadcast.clips_changed");
		registerLocalReceiver(clipsChangedReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's own layout parameters are not applied.
		View root = inflater.inflate(R.layout.fragment_clips, null);
		listView = (ListView) root.findViewById(R.id.skin_clips_list_view);
		loadingView = (BeatLoadingView) root.findViewById(R.id.clips_list_loading);
		emptyButton = (Button) root.findViewById(R.id.skin_btn_empty);
		emptyButton.setOnClickListener(this);
		listAdapter = new ClipListAdapter(getAppContext());
		listAdapter.setClips(currentClips);
		listAdapter.loadSkin(skinValues);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The list starts in the loading state; the delayed messages below follow it.
		loadingView.showLoading();
		listView.setOnScrollListener(new ClipsScrollListener(this));
		listAdapter.setClips(currentClips);
		int articles = ClipManager.getInstance().getArticleCount();
		int paragraphs = ClipManager.getInstance().getParagraphCount();

		// With no clips at all, message 5 is sent after 100 ms. Otherwise 3 is sent when there are
		// no articles and 4 when there are no paragraphs, each after 100 ms, and then 2 after 300
		// ms. For example, 2 articles and 0 paragraphs sends 4, then 2.
		if (articles == 0 && paragraphs == 0) {
			handler.sendEmptyMessageDelayed(5, 100);
		} else {
			if (articles == 0) {
				handler.sendEmptyMessageDelayed(3, 100);
			}
			if (paragraphs == 0) {
				handler.sendEmptyMessageDelayed(4, 100);
			}
			handler.sendEmptyMessageDelayed(2, 300);

		}
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterLocalReceiver(clipsChangedReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Checks run in this order: a tap that closes a popup does nothing else, fast repeats are
		// dropped, paragraph rows open nothing, and positions outside the list are ignored.
		if (dismissPopup()) {
			return;
		}
		if (ToastUtil.isFastClick()) {
			return;
		}
		if (fragmentType == 2) {
			return;
		}
		if (position < 0 || position > currentClips.size() - 1) {
			return;
		}

		Clip clip = currentClips.get(position);

		Intent intent = new Intent(getActivity(), EssayDetailActivity.class);
		// 把属性值传递过去
		intent.putExtra("clip_bean", clip);
		// The clip travels as an intent extra, so Clip must be Serializable or Parcelable. The
		// answer returns to onActivityResult under code 10000.
		startActivityForResult(intent, 10000);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The position is read without a bounds check, so it must lie inside currentClips.
		Clip clip = currentClips.get(position);
		ClipSelection selection = new ClipSelection();
		// Removal is keyed by the clip's favourite id, which the clip store deletes by.
		selection.clipId = clip.getFavId();
		selection.clipType = clip.getPid();
		selection.position = position;
		showClipPopup(view, selection);
		view.setSelected(true);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Draws the list given to setClips, and the host fragment's type decides each row's layout.
	 */
	public class ClipListAdapter extends BaseAdapter {
		private int lineColor;

		private int titleBackgroundColor;

		private int summaryColor;

		private int titleTextColor;

		private Drawable.ConstantState cardBackgroundState;

		/**
		 * A key that is absent or null leaves its field unchanged, which is 0 or null before any
		 * skin has loaded. Present values must be Integer or ConstantState, as cast.
		 */
		public void loadSkin(HashMap<String, Object> values) {
			if (values.get("lineColor") != null) {
				lineColor = (Integer) values.get("lineColor");
			}
			if (values.get("titleBackgroundColor") != null) {
				titleBackgroundColor = (Integer) values.get("titleBackgroundColor");
			}
			if (values.get("te_text_section_1") != null) {
				summaryColor = (Integer) values.get("te_text_section_1");
			}
			if (values.get("te_text_segment_1") != null) {
				titleTextColor = (Integer) values.get("te_text_segment_1");
			}
			if (values.get("item_card_deep_selector") != null) {
				cardBackgroundState = (Drawable.ConstantState) values.get("item_card_deep_selector");
			}
		}

		/**
		 * 最大的位置
		 */
		private int maxPosition = 0;

		private LayoutInflater inflater;

		private List<Clip> clips = new ArrayList<Clip>();

		public ClipListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the caller's list rather than a copy, so callers must call notifyDataSetChanged
		 * after changing it.
		 */
		public void setClips(List<Clip> clips) {
			this.clips = clips;
		}

		@Override
		public int getCount() {
			return clips.size();
		}

		@Override
		public Object getItem(int position) {
			return clips.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ClipViewHolder {

			TextView titleView;
			TextView cardTitleView;
			TextView summaryView;
			View topLineView;
			View centerLineView;
			View bottomLineView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Highest position requested so far.
			maxPosition = Math.max(maxPosition, position);
			ClipViewHolder clipViewHolder;
			// Skin colours and the card background are applied only here, when a row is first
			// inflated. A recycled view keeps what it received then.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_clip_list_item, null);
				TextView titleView = (TextView) convertView.findViewById(R.id.skin_title1);
				TextView cardTitleView = (TextView) convertView.findViewById(R.id.skin_title2);
				TextView summaryView = (TextView) convertView.findViewById(R.id.skin_summary);
				View topLineView = convertView.findViewById(R.id.divider);
				View centerLineView = convertView.findViewById(R.id.skin_divider1);
				View bottomLineView = convertView.findViewById(R.id.skin_divider2);

				centerLineView.setBackgroundColor(lineColor);
				bottomLineView.setBackgroundColor(lineColor);
				titleView.setTextColor(titleTextColor);
				titleView.setBackgroundColor(titleBackgroundColor);
				cardTitleView.setTextColor(titleTextColor);
				summaryView.setTextColor(summaryColor);
				if (cardBackgroundState != null) {
					convertView.findViewById(R.id.skin_content_layout).setBackgroundDrawable(
							cardBackgroundState.newDrawable());
				}
				clipViewHolder = new ClipViewHolder();
				clipViewHolder.titleView = titleView;
				clipViewHolder.cardTitleView = cardTitleView;
				clipViewHolder.summaryView = summaryView;
				clipViewHolder.topLineView = topLineView;
				clipViewHolder.centerLineView = centerLineView;
				clipViewHolder.bottomLineView = bottomLineView;
				convertView.setTag(clipViewHolder);
			} else {
				clipViewHolder = (ClipViewHolder) convertView.getTag();
			}
			// The first row has no lines above it.
			if (position == 0) {
				clipViewHolder.topLineView.setVisibility(View.GONE);
				clipViewHolder.centerLineView.setVisibility(View.GONE);
			} else {
				clipViewHolder.topLineView.setVisibility(View.VISIBLE);
				clipViewHolder.centerLineView.setVisibility(View.VISIBLE);
			}
			// Reset on every bind because views are recycled; showClipPopup reads it to learn
			// whether the row shows a title.
			convertView.setTag(R.id.skin_title1, false);
			Clip clip;
			if (ClipsListFragment.this.fragmentType == 1) {
				clipViewHolder.titleView.setVisibility(View.GONE);
				clipViewHolder.bottomLineView.setVisibility(View.GONE);
				clip = clips.get(position);
				clipViewHolder.cardTitleView.setVisibility(View.VISIBLE);
				clipViewHolder.cardTitleView.setText(clip.getTitle());
				clipViewHolder.summaryView.setText(Html.fromHtml(clip.getSummary()));

				// Article cards show at most three lines of the HTML summary.
				clipViewHolder.summaryView.setMaxLines(3);

			} else {
				clipViewHolder.cardTitleView.setVisibility(View.GONE);
				clip = clips.get(position);
				// Paragraphs are grouped by article: the title shows on row 0 and wherever the
				// article id differs from the row above. For example, ids A, A, B show titles on
				// rows 0 and 2. After row 0, a row with a null article id never gets a title.
				if (position != 0
						&& (clip.getArticleId() == null || clip.getArticleId().equals(
								clips.get(position - 1).getArticleId()))) {
					clipViewHolder.titleView.setVisibility(View.GONE);
					clipViewHolder.bottomLineView.setVisibility(View.GONE);
					clipViewHolder.topLineView.setVisibility(View.GONE);
					clipViewHolder.centerLineView.setVisibility(View.GONE);

				} else {
					clipViewHolder.titleView.setVisibility(View.VISIBLE);
					clipViewHolder.bottomLineView.setVisibility(View.VISIBLE);
					clipViewHolder.titleView.setText(clip.getTitle());
					convertView.setTag(R.id.skin_title1, true);
				}
				// The paragraph text comes from the first entry of the clip's content list. With
				// no entries, the text view is left as it was.
				if (clip.getList() != null && clip.getList().size() > 0) {
					EssayDetailBean.EssayContent essayContent = clip.getList().get(0);
					if (essayContent != null) {
						clipViewHolder.summaryView.setText(Html.fromHtml(essayContent.getContent()));
					}
				}
				// No line limit, so the whole paragraph shows.
				clipViewHolder.summaryView.setMaxLines(Integer.MAX_VALUE);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

}
