/*
 * Shows two tabs of shares in a pull-to-refresh expandable list: tab 1 holds shares keyed by aid
 * and tab 0 holds shares keyed by sid. The screen also has a class radar and invite panel, and a
 * subject dock that opens over a blurred snapshot of the screen. Each tab keeps an unfiltered list
 * plus a displayed list narrowed by classFilterId, and the adapter reads the displayed list of the
 * current tab. Pull-down runs requestShares with refresh set, which merges a server page into the
 * front of the unfiltered list and the ShareDataManager cache, then asks for like or comment
 * counts. Pull-up pages backward through the local cache first and goes to the server once the
 * cache returns fewer than 30 items. Broadcasts trigger reloads or in-place status changes, and
 * the dock's show and dismiss steps run as uiHandler messages chained through animation callbacks.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity2;
import com.obbelix.bangbang.activity.camera.CameraRotateActivity;
import com.obbelix.bangbang.activity.camera.ImagePublishRotateActivity;
import com.obbelix.bangbang.activity.setting.InviteActivity;
import com.obbelix.bangbang.adapter.ShareListAdapter;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.data.cache.ShareDataManager;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.ApiRequest.Listener;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ClassMember;
import com.obbelix.bangbang.model.CommentCountList;
import com.obbelix.bangbang.model.CommentCount;
import com.obbelix.bangbang.model.LikeCountList;
import com.obbelix.bangbang.model.LikeCount;
import com.obbelix.bangbang.model.Share;
import com.obbelix.bangbang.model.ShareList;
import com.obbelix.bangbang.pullviews.PullToRefreshFlowExpandableListView;
import com.obbelix.bangbang.service.ShareSyncService;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.util.BitmapUtils;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.ClassAvatarGroupViews;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.bangbang.views.RadarView;
import com.obbelix.bangbang.views.SubjectDock;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as click listener for the invite button and both tab buttons, and as refresh listener for
 * both pull directions of refreshListView.
 */
@SuppressLint("InflateParams")
public class ShareActivity extends BaseActivity2 implements OnClickListener,
		OnRefreshListener2 {

	float touchY;
	PullToRefreshFlowExpandableListView refreshListView;
	private FlowExpandableListView listView;
	private BeatLoadingView loadingView;
	RadarView radarView;
	View radarLayout;
	TextView radarClassNum;
	private TextView radarTitle;
	private LayoutInflater inflater;
	View headView, rootView, mainLayout;
	private View groupHeaderView;
	private TextView autoTabButton, socialTabButton;
	ClassAvatarGroupViews classAvatarGroup;

	TextView subjectHint;
	ImageView subjectHintPaw;
	private LinearLayout subjectButton;
	SubjectDock subjectDock;
	ImageView blurView;
	private ShareListAdapter shareAdapter;
	Animation fadeOutAnimation;
	Animation slideDownAnimation;
	Animation hintAnimation;
	GestureDetector gestureDetector;
	/**
	 * Unfiltered lists for each tab. A refresh inserts fresh server items at the front, and paging
	 * appends older items at the end, so the last element is the paging cursor.
	 */
	List<Share> allAutoShares = new ArrayList<Share>();
	List<Share> allSocialShares = new ArrayList<Share>();
	/**
	 * Displayed lists hold the same Share objects as the unfiltered lists, narrowed to
	 * classFilterId when it is nonzero. The adapter holds whichever list switchTab gave it, so
	 * these lists are cleared and refilled rather than replaced.
	 */
	private List<Share> autoShares = new ArrayList<Share>();
	private List<Share> socialShares = new ArrayList<Share>();
	/**
	 * 1 selects the aid-keyed tab and 0 the sid-keyed tab; requestShares, switchTab and
	 * updateEmptyState treat any value other than 1 as the sid tab.
	 */
	int currentTab = 1;
	boolean autoLoaded = false;
	boolean socialLoaded = false;
	boolean dockShown = false;
	/**
	 * Mode saved by disableRefresh while the dock is open, and put back by restoreRefreshMode when
	 * message 4 closes the dock.
	 */
	private Mode refreshMode = Mode.PULL_FROM_START;
	/**
	 * 0 means no filter. Otherwise a share is kept only when its subject string equals this number
	 * in decimal, e.g. 7 keeps shares whose subject is "7".
	 */
	int classFilterId = 0;
	/**
	 * Set by cache paging when the cache returns fewer than 30 items, so the server page that
	 * follows still refreshes the adapter even if it adds nothing.
	 */
	private boolean noMoreData = false;
	/**
	 * Number of filter matches found while paging through the local cache; pull-up resets it.
	 */
	private int filterLoadedCount = 0;
	/**
	 * Number of filter matches gathered across server pages under a filter; reset on each pull-up
	 * and whenever a paging round ends.
	 */
	private int filterMatchCount = 0;

	/**
	 * Whether tapping a tab should fetch from the server; onClick clears the flag as the fetch
	 * starts, so later taps only update the empty state.
	 */
	boolean needAutoLoad = true;
	boolean needSocialLoad = true;

	boolean needReload = true;

	String lockTag = "lock";
	/**
	 * Returned by isSkinReady; onCreate sets it just before its own applySkin call.
	 */
	private boolean themeReady = false;
	/**
	 * Colors filled by applySkin and left at 0 until then. onCreate runs applySkin before it
	 * styles the group header and calls switchTab, both of which read these colors.
	 */
	private int selectedTextColor = 0x0;
	private int normalTextColor = 0x0;
	private int segmentTextColor = 0x0;
	private int titleTextColor = 0x0;
	private int itemBackgroundColor = 0x0;
	private int dividerColor = 0x0;
	/**
	 * Skin values keyed by attribute name (four colors and the item selector drawable), handed to
	 * the adapter in onCreate.
	 */
	private HashMap<String, Object> themeValues = new HashMap<String, Object>();

	/**
	 * A count of 0 shows the fixed title; any other value is formatted by AppUrls.formatCount
	 * inside the title. Callers in this class pass classFilterId.
	 */
	private void setTitleWithCount(int count) {
		if (count == 0) {
			setTitleText("作业雷达");
		} else {
			String sTitle = "作业（" + AppUrls.formatCount(String.valueOf(count), true) + "）";
			setTitleText(sTitle);
		}
	}

	/**
	 * Handles three actions. Upload success refreshes tab 0 from the first page. A reload
	 * refreshes only the visible tab. A change map updates disable-replay status in place without
	 * any request.
	 */
	private BroadcastReceiver shareChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent
						.getAction()
						.equals("com.obbelix.bangbang.broadcast.social_upload_success")) {
					// Always refreshes tab 0, whichever tab is on screen.
					loadSharesWithFlags(0, true, true);
				} else if (intent
						.getAction()
						.equals("com.obbelix.bangbang.broadcast.share_list_reload")) {
					// Both tabs are marked stale first; the visible one then loads now and has its
					// flag cleared, while the other stays marked and fetches on its next tab tap.
					needAutoLoad = true;
					needSocialLoad = true;
					if (currentTab == 0) {
						listView.setSelection(0);
						needSocialLoad = false;
						loadSharesWithFlags(0, true, false);
					} else {
						listView.setSelection(0);
						needAutoLoad = false;
						loadSharesWithFlags(1, true, false);
					}
					needReload = false;
				} else if (intent
						.getAction()
						.equals("com.obbelix.bangbang.broadcast.share_changed")) {
					if (intent.getExtras() != null) {
						// Map from share id to disable-replay status; a share whose id is missing
						// from the map keeps its current status.
						HashMap<String, Integer> map = (HashMap<String, Integer>) intent
								.getExtras().getSerializable("map");
						if (map != null) {
							// Shares on the aid tab are matched by aid, and those on the sid tab
							// by sid, so one map can carry both kinds of id.
							for (int i = 0; i < autoShares.size(); i++) {
								Integer status = map.get(autoShares.get(i)
										.getAid());
								if (status != null) {
									autoShares.get(i).setDisableReplay(status);
								}
							}

							for (int i = 0; i < socialShares.size(); i++) {
								Integer status = map.get(socialShares.get(i)
										.getSid());
								if (status != null) {
									socialShares.get(i).setDisableReplay(
											status);
								}
							}
							// The Share objects were changed in place, so a notify is enough to
							// redraw them.
							shareAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	/**
	 * Fed by the subject button's touch listener; only onScroll acts, by posting message 1 to open
	 * the dock.
	 */
	private OnGestureListener gestureListener = new OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// a downward swipe on the subject button brings up the subject dock
			if (subjectDock != null && subjectDock.getVisibility() != View.VISIBLE) {
				// Coordinates are relative to the subject button. For example, a press at y=120
				// dragged to y=180 with a last step of distanceY 8 and distanceX 2 gives 60 > 50,
				// a mostly vertical move and a start below 100, so the dock opens.
				if (e2.getY() - e1.getY() > 50
						&& Math.abs(distanceY) > Math.abs(distanceX)
						&& e1.getY() > 100) {
					uiHandler.sendEmptyMessage(1);
				}
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false for the down event lets the button's own touch handling run as well.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}
	};

	private void setRefreshMode(Mode mode) {
		refreshListView.setMode(mode);
	}

	// message codes: 1 show dock, 2 fade dock out, 3 slide list down, 4 dock dismissed
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The dockShown guards make repeated messages harmless: 1 is ignored while the
				// dock is up, and 2 and 3 are ignored once it is down.
				if (dockShown) {
					return;
				}
				// Pulling is switched off while the dock is open so that a drag does not start a
				// refresh; message 4 restores the saved mode.
				disableRefresh();
				showBlurredDock();
				break;
			case 2:
				if (!dockShown) {
					return;
				}
				fadeOutAnimation.setFillAfter(true);
				subjectDock.startAnimation(fadeOutAnimation);
				break;
			case 3:
				if (!dockShown) {
					return;
				}
				slideDownAnimation.setFillAfter(true);
				listView.startAnimation(slideDownAnimation);
				break;
			case 4:
				// Guards on the dock's visibility rather than dockShown, so a second 4 after the
				// dock is hidden does nothing.
				if (subjectDock.getVisibility() == View.GONE) {
					return;
				}
				blurView.setVisibility(View.GONE);
				// Moves list position 1 to one pixel above the top edge once the dock is gone.
				listView.setSelectionFromTop(1, -1);
				subjectDock.setVisibility(View.GONE);
				dockShown = false;
				restoreRefreshMode();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns at once if the dock is already visible. Otherwise it makes the dock visible,
	 * snapshots rootView, and shows a 200 ms crossfade from the sharp snapshot to a blurred,
	 * tinted copy in blurView. Any Throwable is caught and printed, and the dock stays visible
	 * even if the blur step fails.
	 */
	final synchronized void showBlurredDock() {
		if (subjectDock.getVisibility() == View.VISIBLE) {
			return;
		}
		try{
			subjectDock.setVisibility(View.VISIBLE);
			subjectDock.resetStyles();
			rootView.buildDrawingCache();
			// dockShown is set before the bitmap work, so a failure in that work still leaves the
			// dock marked as open.
			dockShown = true;
			blurView.setVisibility(View.VISIBLE);
			Bitmap localBMP = rootView.getDrawingCache();
			Bitmap blurBitmap = BitmapUtils.blurBitmap(localBMP, blurView);
			BitmapDrawable background = new BitmapDrawable(Bitmap
					.createBitmap(localBMP, 0, 0, localBMP.getWidth(),
							localBMP.getHeight()));
			Canvas canvas = new Canvas(blurBitmap);
			// Tints the blurred copy with a fixed ARGB color before it becomes the second layer of
			// the crossfade.
			canvas.drawColor(Color.parseColor("#9900081a"));
			canvas.setBitmap(blurBitmap);
			Drawable[] layers = new Drawable[] { background,
					new BitmapDrawable(blurBitmap) };
			TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
			blurView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(200);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}


	/**
	 * Refresh of whichever tab is current.
	 */
	private void loadShares(final boolean isFirstPage, final boolean isSelf) {
		loadSharesForCurrentTab(true, isFirstPage, isSelf);
	}

	/**
	 * Refresh of an explicit tab, which may differ from the one on screen.
	 */
	private void loadSharesWithFlags(final int tab,
									 final boolean isFirstPage, final boolean isSelf) {
		requestShares(tab, true, isFirstPage, isSelf);
	}

	/**
	 * Runs at startup. It clears the filter, shows cached aid shares at once, queues a server
	 * refresh of the current tab, then fills the sid lists from cache. Showing the cache first
	 * lets handleShareList find the newest cached share in the server page and insert only the
	 * items before it.
	 */
	final void loadCachedShares() {
		classFilterId = 0;
		loadingView.showLoading();
		List<Share> cachedAutoShares = ShareDataManager.getInstance()
				.loadCachedAutoShares();
		if (cachedAutoShares != null && cachedAutoShares.size() > 0) {
			this.allAutoShares.clear();
			this.autoShares.clear();
			this.allAutoShares.addAll(cachedAutoShares);
			this.autoShares.addAll(cachedAutoShares);
			shareAdapter.refresh(true);
			updateEmptyState(currentTab);
		}
		loadShares(true, false);

		List<Share> cachedSocialShares = ShareDataManager.getInstance()
				.loadCachedSocialShares();
		if (cachedSocialShares != null && cachedSocialShares.size() > 0) {
			this.allSocialShares.clear();
			this.socialShares.clear();
			this.allSocialShares.addAll(cachedSocialShares);
			this.socialShares.addAll(cachedSocialShares);
		}
		// Cached sid shares are shown without a server check, so the sid tab is marked to fetch on
		// its first tap.
		needSocialLoad = true;
	}

	/**
	 * Uses the last item of the unfiltered list as the paging cursor. An empty list just closes
	 * any open load-more indicator.
	 */
	private void loadMore() {
		List<Share> allShares;
		if (currentTab == 1) {
			allShares = this.allAutoShares;
		} else {
			allShares = allSocialShares;
		}

		if (allShares.size() == 0) {
			if (refreshListView.isLoadingMore()) {
				refreshListView.onLoadComplete();
			}
			return;
		} else {
			if (currentTab == 1) {
				loadMoreAutoShares(allShares.get(allShares.size() - 1).getAid());
			} else {
				loadMoreSocialShares(allShares.get(allShares.size() - 1)
						.getSid());
			}
		}
	}

	/**
	 * Rebuilds both displayed lists from the unfiltered ones, e.g. with filter 3 only shares whose
	 * subject is "3" are copied. It then refreshes the adapter, title and empty state.
	 */
	final void refreshFilteredLists() {
		autoShares.clear();
		socialShares.clear();
		if (classFilterId != 0) {
			for (Share share : allAutoShares) {
				if (String.valueOf(classFilterId).equals(share.getSubject())) {
					autoShares.add(share);
				}
			}

			for (Share share : allSocialShares) {
				if (String.valueOf(classFilterId).equals(share.getSubject())) {
					socialShares.add(share);
				}
			}
		} else {
			autoShares.addAll(allAutoShares);
			socialShares.addAll(allSocialShares);
		}
		shareAdapter.refresh(true);
		ShareActivity.this.setTitleWithCount(classFilterId);
		updateEmptyState(currentTab);
	}

	/**
	 * A non-empty member list shows the avatar group and member count and hides the radar panel at
	 * once; a null or empty reply plays the radar exit animation instead.
	 */
	private void requestClassMembers() {
		HashMap<String, String> params = new HashMap<String, String>();
		ApiRequest<ClassMember> memberRequest = new ApiRequest<ClassMember>(
				ApiUrls.getUrl("1000018"), params, ClassMember.class,
				new Listener<ClassMember>() {

					@Override
					public void onResponse(ClassMember response) {
						if (response != null
								&& response.getList() != null
								&& response.getList().size() > 0) {
							classAvatarGroup.setVisibility(
									View.VISIBLE);
							classAvatarGroup.setDatas(response
									.getList());
							radarClassNum.setText(response
									.getNum() + "人");
							radarLayout.setVisibility(View.GONE);
						} else {
							playRadarAnimation();
						}
					}
				});
		RequestManager.getInstance(getApplicationContext()).add(memberRequest);
	}

	/**
	 * Over 1 s the radar panel grows 5x about the radar's center, slides down and fades out, then
	 * is set to GONE, while mainLayout fades in from 80% scale. For example, a 200x200 radar at
	 * screen (100, 300) has its center at (200, 400) and slides down 400 + 50 = 450 px.
	 */
	final void playRadarAnimation() {
		int[] coor = new int[2];
		radarView.getLocationOnScreen(coor);
		int rX = coor[0];
		int centerX = rX + radarView.getWidth() / 2;
		int rY = coor[1];
		int centerY = rY + radarView.getHeight() / 2;
		AnimationSet animationSet = new AnimationSet(false);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				0, centerY + radarView.getHeight() / 4);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 5f, 1.0f, 5f,
				ScaleAnimation.ABSOLUTE, centerX, ScaleAnimation.ABSOLUTE,
				centerY);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(1000);
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				radarLayout.setVisibility(View.GONE);
			}
		});
		radarLayout.startAnimation(animationSet);

		AnimationSet animationSet2 = new AnimationSet(false);
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		ScaleAnimation sa = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSet2.addAnimation(aa);
		animationSet2.addAnimation(sa);
		animationSet2.setDuration(1000);
		animationSet2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				subjectHintPaw.clearAnimation();
			}
		});
		mainLayout.startAnimation(animationSet2);
	}

	public void loadSharesForCurrentTab(boolean refresh, boolean isFirstPage,
										   boolean isSelf) {
		requestShares(currentTab, refresh, isFirstPage, isSelf);
	}

	/**
	 * Chooses the endpoint key, list pair and cursor by tab. When refresh is false it sends the id
	 * of the last unfiltered item, so that list must not be empty. The lists are captured at call
	 * time, so the response updates the tab that asked even if the user has switched tabs since.
	 */
	public synchronized void requestShares(final int tab, final boolean refresh,
								 final boolean isFirstPage, final boolean isSelf) {
		loadingView.setLoadingVisible(true);
		final HashMap<String, String> params = new HashMap<String, String>();
		String urlKey;
		final List<Share> allList;
		final List<Share> currentList;
		if (tab == 1) {
			urlKey = "1000047";
			if (!refresh) {
				params.put("last_aid", this.allAutoShares.get(this.allAutoShares.size() - 1)
						.getAid());
			}
			allList = allAutoShares;
			currentList = autoShares;
		} else {
			urlKey = "1000048";
			if (!refresh) {
				params.put("last_sid", allSocialShares.get(allSocialShares.size() - 1)
						.getSid());
			}
			allList = allSocialShares;
			currentList = socialShares;
		}

		ApiRequest<ShareList> request = new ApiRequest<ShareList>(ApiUrls
				.getUrl(urlKey), params, ShareList.class,
				new Listener<ShareList>() {
					@Override
					public void onResponse(ShareList response) {
						handleShareList(tab, refresh, isFirstPage, isSelf,
								response, allList, currentList, null);
					}
				});
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * On refresh, merges the server page into the front of allList. On paging, appends it and
	 * updates the displayed list, paging again under a filter until enough matches arrive. In both
	 * cases it then refreshes the adapter, starts ShareSyncService and broadcasts the cancel-tip
	 * action, even when the response is null.
	 */
	final void handleShareList(int tab, boolean refresh, boolean isFirstPage,
			boolean isSelf, ShareList response, List<Share> allList,
			List<Share> currentList, String tag) {
		if (response != null && response.getList() != null) {
			shareAdapter.setDomain(response.getDomain());
		}
		List<Share> serviceShares = null;
		if (response != null && response.getList() != null) {
			serviceShares = response.getList();
		}
		ShareDataManager carrier = ShareDataManager
				.getInstance();
		if (serviceShares != null) {
			if (refresh) {
				// find where the newest known share appears in the fresh page
				Share firstAutoShare;
				if (allList.size() == 0) {
					firstAutoShare = null;
				} else {
					firstAutoShare = allList.get(0);
				}
				String firstAutoAid = firstAutoShare == null ? null
						: tab == 1 ? firstAutoShare.getAid()
						: firstAutoShare.getSid();
				int firstExistIndex;
				// Scans the page for the id of the newest known share. If it is never found,
				// firstExistIndex ends equal to the page size.
				for (firstExistIndex = 0; firstExistIndex < serviceShares.size(); firstExistIndex++) {
					Share share = serviceShares.get(firstExistIndex);
					String tabParam = tab == 1 ? share.getAid()
							: share.getSid();
					if (tabParam != null
							&& tabParam.equals(firstAutoAid)) {
						break;
					}
				}
				if (firstExistIndex < serviceShares.size()) {// 有缓存
					// Worked example: allList [A, B, C] and page [X, Y, A, B] give firstExistIndex
					// 2, so X and Y are inserted at 0 and 1, giving [X, Y, A, B, C]; each new
					// share is also saved to the cache.
					for (int i = 0; i < firstExistIndex; i++) {
						Share share = serviceShares.get(i);
						allList.add(i, share);
						carrier.saveShare(share);
					}
				} else {// 无缓存
					// With no overlap, the page replaces the tab's list and its cache entirely.
					allList.clear();
					if (tab == 1) {
						carrier.clearAutoShares();
					} else {
						carrier.clearSocialShares();
					}

					allList.addAll(serviceShares);
					for (Share share : serviceShares) {
						carrier.saveShare(share);
					}
				}
				// True when items were inserted, or when the list was replaced by a non-empty
				// page.
				if (firstExistIndex > 0) {
					refreshFilteredLists();
				}
				// Counts are fetched only when the page overlapped existing items. In the example
				// above, beginTime is C's create time and endTime is A's, covering every share
				// held up to the newest one already known.
				if (firstExistIndex < serviceShares.size()
						&& allList.size() > 0) {
					Share last = allList
							.get(allList.size() - 1);
					Share first = allList
							.get(firstExistIndex);
					long eT = last != null ? last
							.getCreateTime() : 0;
					long bT = first != null ? first
							.getCreateTime() : allList.get(0) != null ? allList
							.get(0).getCreateTime()
							: 0;
					if (tab == 1) {
						requestLikeCounts(firstExistIndex, eT,
								bT);
					} else {
						requestCommentCounts(firstExistIndex,
								eT, bT);
					}
				}
			} else {
				allList.addAll(serviceShares);
				for (Share share : serviceShares) {
					carrier.saveShare(share);
				}
				if (classFilterId == 0) {
					currentList.addAll(serviceShares);
					// A non-empty page, or an earlier cache page flagged by noMoreData, refreshes
					// the adapter; an empty page with nothing pending shows a toast instead.
					if (serviceShares.size() > 0 || noMoreData) {
						noMoreData = false;
						shareAdapter.refresh(true, true);
					} else {
						ToastUtil.showToast(getApplicationContext(), "没有更多了");
					}
				} else {
					for (Share share : serviceShares) {
						if (String.valueOf(classFilterId)
								.equals(share.getSubject())) {
							currentList.add(share);
							filterMatchCount += 1;
						}
					}
					// keep paging while a full page yields too few matches
					if (filterMatchCount >= 5
							|| serviceShares.size() != 30) {
						if (filterMatchCount > 0 || noMoreData) {
							noMoreData = false;
							shareAdapter.refresh(true, true);
						} else {
							ToastUtil.showToast(getApplicationContext(), "没有更多了");
						}
						filterMatchCount = 0;
					} else {
						requestShares(tab, refresh, isFirstPage,
								isSelf);
					}
				}
			}
		}
		// Runs after every response, including null ones and those that start another page.
		shareAdapter.refresh(false, true);
		ShareSyncService.syncShares(null);
		sendBroadcast(new Intent(
				"com.obbelix.bangbang.broadcast.cancel_share_tip"));
	}

	/**
	 * Sends the time range as beginTime and endTime. Each returned count is written onto the Share
	 * that ShareDataManager.queryShare gives for its sid; ids it cannot find are skipped.
	 */
	public void requestCommentCounts(final int newCount, long pre, long after) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("beginTime", String.valueOf(pre));
		params.put("endTime", String.valueOf(after));

		ApiRequest<CommentCountList> countRequest = new ApiRequest<CommentCountList>(ApiUrls
				.getUrl("1000049"), params, CommentCountList.class,
				new Listener<CommentCountList>() {

					@Override
					public void onResponse(CommentCountList response) {
						if (response != null
								&& response.getList() != null) {
							List<CommentCount> pList = response.getList();
							Iterator<CommentCount> iterator = pList.iterator();
							while (iterator.hasNext()) {
								CommentCount pn = iterator.next();
								Share share = ShareDataManager
										.getInstance().queryShare(
												  pn.getSid());
								if (share != null) {
									share.setCommentCount(pn
											.getCommentCount());
								}
							}
							shareAdapter.notifyDataSetChanged();
						}
					}
				});
		RequestManager.getInstance(getApplicationContext()).add(countRequest);
	}

	/**
	 * Same flow as requestCommentCounts, but for like counts looked up by aid.
	 */
	public void requestLikeCounts(final int newCount, long pre, long after) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("beginTime", String.valueOf(pre));
		params.put("endTime", String.valueOf(after));

		ApiRequest<LikeCountList> countRequest = new ApiRequest<LikeCountList>(ApiUrls
				.getUrl("1000050"), params, LikeCountList.class,
				new Listener<LikeCountList>() {

					@Override
					public void onResponse(LikeCountList response) {
						if (response != null
								&& response.getList() != null) {
							List<LikeCount> pList = response.getList();
							Iterator<LikeCount> iterator = pList.iterator();
							while (iterator.hasNext()) {
								LikeCount pn = iterator.next();
								Share share = ShareDataManager
										.getInstance().queryShare(
												  pn.getAid());
								if (share != null) {
									share.setLikedCount(pn
											.getLikedCount());
								}
							}
							shareAdapter.notifyDataSetChanged();
						}
					}
				});
		RequestManager.getInstance(getApplicationContext()).add(countRequest);
	}

	final void restoreRefreshMode() {
		setRefreshMode(refreshMode);
	}

	/**
	 * The mode is saved only when it is not already DISABLED, so a second call cannot overwrite
	 * the saved mode with DISABLED.
	 */
	final void disableRefresh() {
		if (refreshListView.getMode() != Mode.DISABLED) {
			refreshMode = refreshListView.getMode();
			refreshListView.setMode(Mode.DISABLED);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		loadShares(true, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Starts each pull-up with both filter counters at zero.
		filterLoadedCount = 0;
		filterMatchCount = 0;
		loadMore();
	}

	/**
	 * Pages backward through the local cache from lastSid, and every cached item goes into the
	 * unfiltered list. An empty cursor does nothing. Without a filter, a full 30-item page ends
	 * the pull, while a shorter page is shown and followed by server paging.
	 */
	private void loadMoreSocialShares(String lastSid) {
		if (!StringUtils.isEmpty(lastSid)) {
			List<Share> tmpList = this.socialShares;
			List<Share> tmpAllList = this.allSocialShares;
			List<Share> sharesCache = ShareDataManager.getInstance()
					.loadSocialSharesBefore(lastSid);
			tmpAllList.addAll(sharesCache);

			if (classFilterId == 0) {
				tmpList.addAll(sharesCache);
				if (sharesCache.size() < 30) {
					if (sharesCache.size() > 0) {
						noMoreData = true;
						shareAdapter.refresh(true, true);
					}
					// the local cache is exhausted, continue from the server
					loadSharesForCurrentTab(false, true, false);
				} else if (sharesCache.size() == 30) {
					if (refreshListView.isLoadingMore()) {
						refreshListView.onLoadComplete();
					}
					shareAdapter.refresh(true, true);
				}

			} else {
				// Example under a filter: a full cache page with 3 matches gives 3 < 30, so it
				// recurses from that page's last sid. A next page of 12 items with 1 match makes
				// 4, which is shown before paging moves on to the server.
				for (Share share : sharesCache) {
					if (String.valueOf(classFilterId)
							.equals(share.getSubject())) {
						tmpList.add(share);
						this.filterLoadedCount += 1;
					}
				}

				if (sharesCache.size() < 30) {
					if (this.filterLoadedCount > 0) {
						this.filterLoadedCount = 0;
						noMoreData = true;
						shareAdapter.refresh(true, true);
					}
					loadSharesForCurrentTab(false, true, false);
				} else if (sharesCache.size() == 30) {
					if (refreshListView.isLoadingMore()) {
						refreshListView.onLoadComplete();
					}
					shareAdapter.refresh(true, true);
					if (this.filterLoadedCount < 30) {
						this.loadMoreSocialShares(sharesCache.get(
								sharesCache.size() - 1).getSid());
					} else {
						this.filterLoadedCount = 0;
					}
				}
			}
		}
	}

	/**
	 * An empty displayed list shows the background hint and allows only pull-down; a non-empty one
	 * allows both directions.
	 */
	private void updateEmptyState(int tab) {
		if (tab == 1) {
			if (autoShares.size() == 0) {
				loadingView.showBackgroundHint(R.drawable.homework_zcode,
						"班级人太少，快让同学也来用～");
				refreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				loadingView.setLoadingVisible(true);
				refreshListView.setMode(Mode.BOTH);
			}
		} else {
			if (socialShares.size() == 0) {
				loadingView.showBackgroundHint(R.drawable.homework_zcode,
						"班级人太少，快让同学也来用～");
				refreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				loadingView.setLoadingVisible(true);
				refreshListView.setMode(Mode.BOTH);
			}
		}
	}

	/**
	 * Same flow as loadMoreSocialShares, but with aid cursors and the aid lists.
	 */
	private void loadMoreAutoShares(String lastAid) {
		if (!StringUtils.isEmpty(lastAid)) {
			List<Share> tmpList = this.autoShares;
			List<Share> tmpAllList = this.allAutoShares;
			List<Share> sharesCache = ShareDataManager.getInstance()
					.loadAutoSharesBefore(lastAid);
			tmpAllList.addAll(sharesCache);

			if (classFilterId == 0) {
				tmpList.addAll(sharesCache);
				if (sharesCache.size() < 30) {
					if (sharesCache.size() > 0) {
						noMoreData = true;
						shareAdapter.refresh(true, true);
					}
					// the local cache is exhausted, continue from the server
					loadSharesForCurrentTab(false, true, false);
				} else if (sharesCache.size() == 30) {
					if (refreshListView.isLoadingMore()) {
						refreshListView.onLoadComplete();
					}
					shareAdapter.refresh(true, true);
				}
			} else {
				for (Share share : sharesCache) {
					if (String.valueOf(classFilterId)
							.equals(share.getSubject())) {
						tmpList.add(share);
						this.filterLoadedCount += 1;
					}
				}

				if (sharesCache.size() < 30) {
					if (this.filterLoadedCount > 0) {
						this.filterLoadedCount = 0;
						noMoreData = true;
						shareAdapter.refresh(true, true);
					}
					loadSharesForCurrentTab(false, true, false);
				} else if (sharesCache.size() == 30) {
					if (refreshListView.isLoadingMore()) {
						refreshListView.onLoadComplete();
					}
					shareAdapter.refresh(true, true);
					if (this.filterLoadedCount < 30) {
						this.loadMoreAutoShares(sharesCache.get(
								sharesCache.size() - 1).getAid());
					} else {
						this.filterLoadedCount = 0;
					}
				}
			}
		}
	}

	@Override
	public boolean applySkin() {
		if (!super.applySkin()) {
			return false;
		}
		SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
		for (ConfigStore.SkinAttr item : getSkinAttrs()) {
			if ("button_text_normal_1".equals(item.name)) {
				selectedTextColor = skinManager.getColor(item.value);
				continue;
			}
			if ("button_text_normal_3".equals(item.name)) {
				normalTextColor = skinManager.getColor(item.value);
				continue;
			}
			if ("te_text_segment".equals(item.name)) {
				segmentTextColor = skinManager.getColor(item.value);
				themeValues.put(item.name, segmentTextColor);
				continue;
			}
			if ("te_text_title".equals(item.name)) {
				titleTextColor = skinManager.getColor(item.value);
				themeValues.put(item.name, titleTextColor);
				continue;
			}
			if ("item_bg_normal".equals(item.name)) {
				itemBackgroundColor = skinManager.getColor(item.value);
				themeValues.put(item.name, itemBackgroundColor);
				continue;
			}
			if ("listview_line".equals(item.name)) {
				dividerColor = skinManager.getColor(item.value);
				themeValues.put(item.name, dividerColor);
				continue;
			}
			if ("share_item_selector".equals(item.name)) {
				themeValues.put(item.name, skinManager.getDrawable(item.value));
			}
		}
		return true;
	}

	@Override
	public boolean isSkinReady() {
		return themeReady;
	}

	@Override
	public void menuListener(View view) {
		super.menuListener(view);
		if (AccountUtil.isLoggedIn(getApplicationContext())) {
			startSystemCamera();
		} else {
			Intent intent = new Intent(this, CameraRotateActivity.class);
			intent.putExtra("take_carema_from", 3);
			startActivityForResult(intent, 1);
		}
		StatisticsUtil.logEvent(getApplicationContext(), "100105", null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_fragment);

		// Registered before any view setup and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.obbelix.bangbang.broadcast.social_upload_success");
		intentFilter
				.addAction("com.obbelix.bangbang.broadcast.share_list_reload");
		intentFilter.addAction("com.obbelix.bangbang.broadcast.share_changed");
		registerReceiver(shareChangeReceiver, intentFilter);

		inflater = LayoutInflater.from(getApplicationContext());
		rootView = findViewById(R.id.skin_view_root);
		mainLayout = findViewById(R.id.share_main_layout);
		radarLayout= findViewById(R.id.skin_share_radar_layout);		
		radarView = (RadarView) findViewById(R.id.share_radar);
		radarClassNum = (TextView) findViewById(R.id.skin_share_radar_classNum);
		radarTitle = (TextView) findViewById(R.id.skin_share_radar_title);
		classAvatarGroup = (ClassAvatarGroupViews) findViewById(R.id.share_class_list);
		radarTitle.setText(Html
				.fromHtml("班级人数到10人时"
						+ "<br>"
						+ "会解锁作业雷达功能"
						+ "<br>" + "快邀请同学加入吧"));
		this.findViewById(R.id.skin_share_radar_openwifi).setOnClickListener(
				this);
		refreshListView = (PullToRefreshFlowExpandableListView) findViewById(R.id.shares_listview);
		loadingView = (BeatLoadingView) findViewById(R.id.shares_loading);

		// 不带状态栏
		if (!ToastUtil.hasStatusBar()) {
			RelativeLayout.LayoutParams bmp = (RelativeLayout.LayoutParams) radarLayout
					.getLayoutParams();
			bmp.topMargin = 0;
			radarLayout.setLayoutParams(bmp);

			bmp = (RelativeLayout.LayoutParams) refreshListView
					.getLayoutParams();
			bmp.topMargin = 0;
			refreshListView.setLayoutParams(bmp);
		}


		listView = (FlowExpandableListView) refreshListView.getRefreshableView();
		headView = inflater.inflate(R.layout.view_share_head_view, null);
		autoTabButton = (TextView) headView
				.findViewById(R.id.skin_btn_auto);
		socialTabButton = (TextView) headView
				.findViewById(R.id.skin_btn_social);

		autoTabButton.setOnClickListener(this);
		socialTabButton.setOnClickListener(this);

		radarLayout.setOnClickListener(this);
		// The header is added before setAdapter, which older ListView versions require, and it
		// cannot be selected.
		listView.addHeaderView(headView, null, false);
		listView.setHeaderDividersEnabled(false);

		// applySkin has to run here, because the group header below and switchTab read the colors
		// it fills.
		themeReady = true;
		applySkin();
		groupHeaderView = inflater.inflate(R.layout.view_share_group_item,
				null);
		groupHeaderView.setBackgroundColor(itemBackgroundColor);
		((TextView) groupHeaderView.findViewById(R.id.skin_day))
				.setTextColor(titleTextColor);
		((TextView) groupHeaderView.findViewById(R.id.skin_count))
				.setTextColor(segmentTextColor);
		groupHeaderView.findViewById(R.id.skin_bottom_line).setVisibility(
				View.VISIBLE);
		groupHeaderView.findViewById(R.id.skin_bottom_line)
				.setBackgroundColor(dividerColor);
		listView.setHeaderView(groupHeaderView);

		listView.setHeaderViewClickEnabled(false);

		// The adapter starts on autoShares and gets uiHandler; switchTab swaps its list later.
		shareAdapter = new ShareListAdapter(this, this.autoShares, listView,
				uiHandler);
		shareAdapter.setThemeValues(themeValues);
		listView.setAdapter(shareAdapter);

		refreshListView.setOnRefreshListener(this);
		listView.setOnTouchListener(listTouchListener);

		subjectHint = (TextView) findViewById(R.id.subject_hint);
		subjectHintPaw = (ImageView) findViewById(R.id.subject_hint_paw);
		blurView = (ImageView) findViewById(R.id.blur_view);
		subjectDock = (SubjectDock) findViewById(R.id.subject_dock);
		// Slides the list down by 100 dp, converted with the screen density; when it ends it posts
		// 4, the last step of closing the dock.
		slideDownAnimation = new TranslateAnimation(0, 0,
				0, 100 * ScreenUtil.getDensity(this));
		slideDownAnimation.setDuration(600);
		slideDownAnimation.setFillAfter(true); // False:图片会回到原来的位置
		slideDownAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				uiHandler.sendEmptyMessage(4);
			}
		});
		hintAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_collect_subject_hint);
		hintAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				subjectHintPaw.clearAnimation();
			}
		});
		// A 200 ms fade that posts 3 when it ends, so closing runs fade, then slide, then hide.
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				uiHandler.sendEmptyMessage(3);
			}
		});
		subjectDock.setOnDismissListener(new SubjectDock.SubjectDismissListener() {
			@Override
			public void onSubjectSelected(String subject) {
				uiHandler.sendEmptyMessage(2);
			}
		});

		subjectButton = (LinearLayout) headView.findViewById(R.id.btn_subject);
		// Touches feed gestureDetector, which is assigned further down in onCreate; onCreate
		// finishes before any touch is delivered.
		subjectButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		gestureDetector = new GestureDetector(gestureListener);
		titleBar.setMenuVisible(View.GONE);
		requestClassMembers();
		// Whether the radar still shows depends on the member request above, which is
		// asynchronous.
		if (radarLayout != null && radarLayout.getVisibility() == View.VISIBLE) {
			radarView.startAnimation();
		}
		// switchTab(1) runs before loadCachedShares so that the adapter already points at
		// autoShares when the cache fills it.
		switchTab(currentTab);
		loadCachedShares();
		setTitleWithCount(classFilterId);

		StatisticsUtil.logEvent(getApplicationContext(), "100144", null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(shareChangeReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The radar animation runs only while the panel is visible; onResume restarts it under the
		// same test.
		if (radarLayout != null && radarLayout.getVisibility() == View.VISIBLE) {
			radarView.stopAnimation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		shareAdapter.refresh(true);
		if (radarLayout != null && radarLayout.getVisibility() == View.VISIBLE) {
			radarView.startAnimation();
		}
	}

	/**
	 * Only changes what is shown: selection, text colors, the adapter's tab and list, and the pull
	 * mode (pull-down only for an empty list). Fetching is left to the caller.
	 */
	private void switchTab(int tab) {
		if (tab == 1) {
			currentTab = 1;
			socialTabButton.setSelected(false);
			autoTabButton.setSelected(true);
			socialTabButton.setTextColor(normalTextColor);
			autoTabButton.setTextColor(selectedTextColor);
			shareAdapter.setTab(1);
			shareAdapter.setShares(autoShares);
			if (autoShares.size() == 0) {
				refreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				refreshListView.setMode(Mode.BOTH);
			}
		} else {
			currentTab = 0;
			autoTabButton.setSelected(false);
			socialTabButton.setSelected(true);
			autoTabButton.setTextColor(normalTextColor);
			socialTabButton.setTextColor(selectedTextColor);
			shareAdapter.setTab(0);
			shareAdapter.setShares(socialShares);
			if (socialShares.size() == 0) {
				refreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				refreshListView.setMode(Mode.BOTH);
			}
		}
		shareAdapter.refresh(true);
	}

	private OnTouchListener listTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// a tap outside the open dock closes it
				if (dockShown && !subjectDock.pointInside(event)) {
					uiHandler.sendEmptyMessage(2);
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.skin_share_radar_openwifi:
		    	Intent intent = new Intent(getApplicationContext(), InviteActivity.class);
		    	startActivity(intent);
		    	StatisticsUtil.logEvent(getApplicationContext(), "100103", null);
				break;
			case R.id.skin_btn_auto:
					switchTab(1);
					// A tab fetches from the server once, while its flag is set; after that a tap
					// only recomputes the empty state.
					if (needAutoLoad) {
						needAutoLoad = false;
						loadSharesWithFlags(1, true, false);
					} else {
						updateEmptyState(currentTab);
					}
					break;
			case R.id.skin_btn_social:
					switchTab(0);
					if (needSocialLoad) {
						needSocialLoad = false;
						loadSharesWithFlags(0, true, false);
					} else {
						updateEmptyState(currentTab);
					}
					break;
			default:
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The image URI comes from the result data, or else from the pending URI stored in
			// AccountUtil, which is cleared so it is used only once. A non-empty URI opens
			// ImagePublishRotateActivity; an empty one shows a toast.
			case 2001:
				if (resultCode == RESULT_OK) {
					String pic_uri = null;
					if (data != null) {
						pic_uri = data.getDataString();
					}
					if (pic_uri == null) {
						pic_uri = AccountUtil.getPendingImageUri(getApplicationContext());
						AccountUtil.setPendingImageUri(getApplicationContext(), null);
					}
					if (StringUtils.isNotEmpty(pic_uri)) {
						Intent intent = new Intent(this, ImagePublishRotateActivity.class);
						intent.putExtra("pic_url", pic_uri);
						intent.putExtra("take_carema_from", 3);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
					} else {
						ToastUtil.showToast(getApplicationContext(),R.string.tips_user_system_camera);
					}
				}
				break;
			case 1:
				if (resultCode == -10) {
					startSystemCamera();
				}
				break;
		}
	}

	/**
	 * Shows the subject hint and runs the same hintAnimation instance on both the hint and the
	 * paw; when the animation ends, the paw's animation is cleared.
	 */
	Runnable showHintTask = new Runnable() {

		@Override
		public void run() {
			subjectHint.setVisibility(View.VISIBLE);
			subjectHint.startAnimation(hintAnimation);
			subjectHintPaw.startAnimation(hintAnimation);
		}
	};
	/**
	 * Clears only the hint's animation; its visibility is left unchanged.
	 */
	Runnable hideHintTask = new Runnable() {

		@Override
		public void run() {
			subjectHint.clearAnimation();
		}
	};

}
