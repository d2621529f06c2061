/*
 * Shows a promotional web page in a WebView panel that can slide off to the right, leaving a small
 * icon, and slide back. init reads a saved entry as JSON and posts update(). update loads the
 * entry's H5 URL, runs a new-user countdown, and then either collapses to the icon (same activity
 * and status) or sets up the views and saves the entry. ExpandWebViewClient clears pageLoaded when
 * a page starts and sets it when the page finishes, and expand() only runs once pageLoaded is set
 * and the network is up. Horizontal swipes past the touch slop collapse or expand the panel, and
 * saveEntry() persists the current state as a display-status code.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.bangbang.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityEntryLayout extends FrameLayout {
	/**
	 * The activity being shown; null until setEntry or update assigns it, and reset to null when
	 * the new-user countdown ends, so the next comparison treats the incoming entry as a new
	 * activity.
	 */
	ActivityEntry entry;

	WebView webView;

	ImageView snapshotView;

	/**
	 * SHOWED means the web panel is visible, COLLAPSED means only the icon shows, HIDE is used for
	 * entries with an empty URL; stateToCode and setEntry map these to and from 0, 1 and -1.
	 */
	private enum ExpandState {
		SHOWED, COLLAPSED, HIDE;
	}

	private ExpandState state = ExpandState.SHOWED;
	private int touchSlop;
	/**
	 * X of the last ACTION_DOWN seen by onInterceptTouchEvent; onTouchEvent measures the swipe
	 * distance from it.
	 */
	private int downX = 0;
	/**
	 * Set once a move passes touchSlop or a down lands on a visible child, and cleared on up or
	 * cancel after the swipe is handled.
	 */
	private boolean dragging = false;

	public ActivityEntryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ActivityEntryLayout(Context context) {
		super(context);
		init(context, null);
	}

	private Context context;

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		String entryJson = AccountUtil.getActivityEntryJson();
		// With no saved entry the layout stays as inflated and update is never called.
		if (!StringUtils.isNotEmpty(entryJson)) {
			return;
		}
		try {
			ActivityEntry entry = JsonParser.getInstance().fromJson(entryJson,
					ActivityEntry.class);
			// Deferring update to the message queue lets its findViewById calls run after
			// construction has finished instead of inside the constructor.
			post(new Runnable() {
				@Override
				public void run() {
					update(entry);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When called from update, this.entry has just been set to the same object, so the activity-id
	 * test is always true there and the branch is decided by expand alone.
	 */
	private void setupViews(ActivityEntry entry, boolean expand) {
		webView = (WebView) findViewById(R.id.activity_expand_container2);
		webView.setBackgroundColor(0);
		webView.getBackground().setAlpha(1);
		// Returning true consumes long clicks so the WebView's own long-press handling does not
		// run.
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		ImageView icon = (ImageView) findViewById(R.id.skin_activity_icon_collapsed);
		// Offline, the panel collapses to the icon at once, because expand() would refuse to open
		// it.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			showCollapsedIcon();
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expand();
			}
		});

		if (entry.getActId().equals(this.entry.getActId()) && expand) {
			initViews();
			showCollapsedIcon();
		} else {
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				initViews();
				// Records that the panel has been set up expanded; a later update with this flag
				// set takes the first branch and starts collapsed.
				PrefsUtil.putBoolean("user_prefs", "activity_expand", true);
			}
		}
	}

	/**
	 * Event coordinates are relative to this layout, which is the same space getHitRect reports
	 * children in; invisible children are skipped so a hidden panel cannot start a drag.
	 */
	private boolean hitChild(MotionEvent ev) {
		boolean result = false;
		Rect childrenHitRect = new Rect();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			child.getHitRect(childrenHitRect);
			if (childrenHitRect.contains((int) ev.getX(), (int) ev.getY())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Hides the WebView at once and slides the snapshot right by one full parent width over 300
	 * ms; when the animation ends the icon is shown on top and the COLLAPSED state is saved. state
	 * is set before the animation ends, so a second swipe during the slide fails the SHOWED check
	 * and does not restart it. Event 100149 is logged with v1=1 here and v1=2 in expand.
	 */
	private void collapse() {
		snapshotView.clearAnimation();
		webView.setVisibility(ImageView.INVISIBLE);
		TranslateAnimation rotateAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		rotateAnim.setDuration(300);
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				snapshotView.clearAnimation();
				View icon = findViewById(R.id.skin_activity_icon_collapsed);
				icon.setVisibility(ImageView.VISIBLE);
				icon.bringToFront();
				state = ExpandState.COLLAPSED;
				saveEntry(ActivityEntryLayout.this.entry);
			}
		});
		snapshotView.startAnimation(rotateAnim);
		state = ExpandState.COLLAPSED;
		Map<String, String> tags = new HashMap<String, String>();
		tags.put("v1", "1");
		StatisticsUtil.onEvent(getContext(), "100149", tags);
	}

	/**
	 * The codes must match the decoding in setEntry: SHOWED is 0, COLLAPSED is 1, anything else is
	 * -1.
	 */
	private int stateToCode(ExpandState state) {
		int i;
		switch (state) {
		case SHOWED:
			i = 0;
			break;
		case COLLAPSED:
			i = 1;
			break;
		default:
			i = -1;
			break;
		}
		return i;
	}

	/**
	 * entry must be non-null, since setDisplayStatus runs outside the try; only serialization or
	 * storage errors are caught and printed.
	 */
	final void saveEntry(ActivityEntry entry) {
		entry.setDisplayStatus(stateToCode(state));
		try {
			AccountUtil.saveActivityEntryJson(JsonParser.getInstance().toJson(entry));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a loaded page or a network connection it shows a toast and leaves the state
	 * unchanged. Otherwise it hides both the icon and the WebView, slides the icon right by its
	 * own width in 200 ms, and only then shows the WebView. state becomes SHOWED immediately
	 * rather than at the end of the animation.
	 */
	final void expand() {
		if (pageLoaded && NetworkUtils.isNetworkAvailable(getContext())) {
			final View icon = findViewById(R.id.skin_activity_icon_collapsed);
			snapshotView.clearAnimation();
			icon.clearAnimation();
			icon.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.INVISIBLE);
			TranslateAnimation rotateAnim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			rotateAnim.setDuration(200);
			final ImageView snapshotView = this.snapshotView;
			rotateAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					snapshotView.clearAnimation();
					icon.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

			});
			icon.startAnimation(rotateAnim);
			state = ExpandState.SHOWED;
			Map<String, String> tags = new HashMap<String, String>();
			tags.put("v1", "2");
			StatisticsUtil.onEvent(getContext(), "100149", tags);
		} else {
			ToastUtil.showToast(getContext(), R.string.convert_centre_no_network_toast);
		}
	}

	/**
	 * Static, so it is shared by every instance and holds the URL last set by setEntry or update.
	 */
	static String currentUrl = "";

	/**
	 * A null entry is ignored. The URL is recorded but not loaded here.
	 */
	final void setEntry(ActivityEntry entry) {
		if (entry != null) {
			currentUrl = entry.getH5Url();
			this.entry = entry;
			initViews();
			this.setVisibility(View.VISIBLE);
			// Status values other than -1, 0 and 1 leave the current state unchanged.
			switch (this.entry.getDisplayStatus()) {
			case -1:
				this.state = ExpandState.HIDE;
				break;
			case 0:
				this.state = ExpandState.SHOWED;
				break;
			case 1:
				this.state = ExpandState.COLLAPSED;
				break;
			}
		}
	}

	/**
	 * Must be called after inflation
	 */
	private void initViews() {

		webView = (WebView) findViewById(R.id.activity_expand_container2);

		webView.setBackgroundColor(0);
		webView.getBackground().setAlpha(1);
		webView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				return true;
			}
		});
		snapshotView = (ImageView) findViewById(R.id.activity_expand_container2_snapshot);
		webView.setDrawingCacheEnabled(true);
		webView.setWebViewClient(new ExpandWebViewClient());
		configureWebSettings(webView.getSettings());
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			showCollapsedIcon();
		}
		ImageView icon = (ImageView) findViewById(R.id.skin_activity_icon_collapsed);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expand();
			}
		});
	}

	/**
	 * Needs webView and entry to be set already, because it persists COLLAPSED through saveEntry.
	 */
	public void showCollapsedIcon() {

		webView.setVisibility(View.INVISIBLE);
		findViewById(R.id.skin_activity_icon_collapsed).setVisibility(
				View.VISIBLE);
		this.state = ExpandState.COLLAPSED;
		saveEntry(entry);

	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void configureWebSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDomStorageEnabled(true);
	}

	private Bitmap snapshotOf(WebView webViw) {
		return webViw.getDrawingCache();
	}

	/**
	 * False from the start of a page load until it finishes; expand() refuses to open while it is
	 * false.
	 */
	private boolean pageLoaded = false;

	public class ExpandWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageLoaded = true;
			// Opening only after the page has finished means the panel never slides open on a
			// blank or half-loaded page.
			if (ExpandState.SHOWED == state) {
				expand();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pageLoaded = false;
			// The WebView stays hidden during loading; expand() shows it again at the end of its
			// animation.
			webView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load, so such pages never display.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;
			// Links with this scheme are sent out as an ACTION_VIEW intent through the context
			// saved in init, and returning true keeps the WebView from loading them itself.
			if (url != null && url.startsWith("obbelix://xuebajun")) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));
				result = true;
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}
	}

	public void update(final ActivityEntry entry) {

		// An entry lacking an activity id or a status is ignored entirely, with no load and no
		// save.
		if (entry == null || entry.getActId() == null
				|| entry.getStatus() == null) {
			return;
		}

		currentUrl = entry.getH5Url();
		webView = (WebView) findViewById(R.id.activity_expand_container2);
		webView.setBackgroundColor(0);
		webView.getBackground().setAlpha(1);
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// The page is reloaded before any early return below, even when the activity and status
		// are unchanged.
		webView.loadUrl(currentUrl);

		setVisibility(View.VISIBLE);

		boolean expand = PrefsUtil.getBoolean("user_prefs", "activity_expand", false);

		// Each update decrements the stored countdown while the new-user flag is set. For example,
		// a stored 2 becomes 1 and then 0; at 0 the previous entry is dropped, the state is forced
		// to SHOWED, the flag is cleared and the panel is not treated as already expanded. A
		// missing count reads as 0, so the countdown ends on the first update.
		if (PrefsUtil.getBoolean("user_prefs", "is_new_user", false)) {
			int count = PrefsUtil.getInt("user_prefs",
					"is_new_user_countdown", 0) - 1;
			PrefsUtil.putInt("user_prefs", "is_new_user_countdown",
					count);

			if (count <= 0) {

				this.entry = null;
				state = ExpandState.SHOWED;
				PrefsUtil.putBoolean("user_prefs", "is_new_user", false);
				expand = false;
			}
		}

		boolean isSameAct = false;

		// For the same activity with the same status, only the icon is shown and the previously
		// stored entry is saved again; the new entry is not stored.
		if (this.entry != null && entry.getActId().equals(this.entry.getActId())) {
			isSameAct = true;
			if (entry.getStatus().equals(this.entry.getStatus())) {

				showCollapsedIcon();
				return;
			}
		}
		if (!isSameAct) {
			// Statistics event 100147 is logged only when the activity differs from the one
			// already held.
			StatisticsUtil.onEvent(getContext(), "100147", null);
		}
		// An empty click URL hides the whole layout; a URL that is present makes it visible.
		if (StringUtils.isEmpty(entry.getUrl())) {
			this.setVisibility(View.INVISIBLE);
			state = ExpandState.HIDE;
		} else {
			this.setVisibility(View.VISIBLE);
		}
		this.entry = entry;
		setupViews(entry, expand);
		saveEntry(this.entry);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			int moveXDistance = (int) ev.getX() - downX;
			if (Math.abs(moveXDistance) > touchSlop) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			dragging = hitChild(event);
			result = dragging;

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				float moveXDistance = event.getX() - downX;
				if (moveXDistance > touchSlop && state == ExpandState.SHOWED) {
					collapse();
				} else if (downX - event.getX() > touchSlop
						&& state == ExpandState.COLLAPSED) {
					expand();
				}
				dragging = false;
			}
		// Up and cancel fall through to here, so they also return true.
		default:
			result = true;
			break;
		}
		return result;
	}
}
