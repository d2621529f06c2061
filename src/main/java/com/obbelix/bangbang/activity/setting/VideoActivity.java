/*
 * Plays a bundled raw video chosen by the "video_id" intent extra. It records that the camera or
 * crop video was watched and posts message 1 to VideoHandler after 300 ms. Prepared, completion
 * and error events go to separate listener objects that hold this activity. playVideo marks the
 * video as started: the crop video starts at once, while the camera video first shows a rotating
 * hint text.
 */
package com.obbelix.bangbang.activity.setting;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.utils.TextRotationHelper;

/**
 * 视频播放
 */
public class VideoActivity extends BaseActivity {

	VideoView videoView;

	View hitLayout;

	int videoId;

	/**
	 * Package-private together with ended, so the listener and handler objects can read and set
	 * them.
	 */
	boolean started = false;

	boolean ended = false;

	private View hitText;

	/**
	 * Bound to the main looper; message 1 is removed in onDestroy.
	 */
	private Handler handler = new VideoHandler(this, Looper.getMainLooper());

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// systemUiVisibility requires API 11, so older devices keep the navigation bar.
		if (Build.VERSION.SDK_INT >= 11) {
			Window w = getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			w.setAttributes(lp);
		}
		videoView = (VideoView) findViewById(R.id.video_view);
		hitLayout = findViewById(R.id.video_hit_layout);
		hitText = findViewById(R.id.video_hit_text);
		// -1 marks a missing extra, and the activity then closes without loading anything.
		videoId = getIntent().getIntExtra("video_id", -1);
		if (videoId == -1) {
			finish();
		} else {
			if (videoId == R.raw.camera_video) {
				AccountUtil.setCameraVideoWatched(true);
			} else if (videoId == R.raw.crop_video) {
				AccountUtil.setCropVideoWatched(getApplicationContext(), true);
			}
			handler.sendEmptyMessageDelayed(1, 300);
			// Builds an android.resource URI from the package name and the raw resource id.
			Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + videoId);
			videoView.setOnPreparedListener(new PreparedListener(this));
			videoView.setOnCompletionListener(new CompletionListener(this));

			videoView.setOnErrorListener(new ErrorListener(this));
			videoView.setVideoURI(video);
		}
	}

	final void playVideo() {
		started = true;
		if (videoId == R.raw.camera_video) {
			hitLayout.setVisibility(View.VISIBLE);
			// For the camera video, start() is not called here; only the crop branch starts
			// playback directly.
			TextRotationHelper.rotate(-90, 0, 1800, hitText, new RotateCallback(this));
		} else if (videoId == R.raw.crop_video) {
			videoView.start();
		}
	}

	@Override
	public boolean isSwipeBackEnabled() {
		// Swipe-back is turned off for this screen.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed message so it can't reach the handler after the activity is
		// gone.
		handler.removeMessages(1);
	}

}
