/*
 * Full-screen viewer for theme thumbnails. It reads an array of image URLs from the intent extra
 * "thumbnail_url_strings" and adds one ImageView per URL to the container. Each image is sized
 * from the screen size, which is recorded on creation. The close button finishes the activity.
 */
package com.obbelix.bangbang.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ScreenUtils;

/**
 * 皮肤缩略图浏览
 */
public class SettingThemeThumbActivity extends Activity implements View.OnClickListener {

	/**
	 * 屏幕宽
	 */
	public static int screenWidth;

	/**
	 * 屏幕高
	 */
	public static int screenHeight;

	/**
	 * 容器
	 */
	private LinearLayout container = null;

	/**
	 * 关闭
	 */
	private ImageView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, so every new instance overwrites the values that all instances share.
		screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);
		setContentView(R.layout.activity_setting_theme_thumb);
		bindViews();
		addThumbnails();
	}

	/**
	 * 添加缩略图
	 */
	private void addThumbnails() {
		// Each image is 70% of the screen in both directions. Side margins are 1/16 of the width
		// and top and bottom margins 1/16 of the height. Example: 1080x1920 gives 756x1344
		// images with 67px sides and 120px vertical margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (screenWidth * 0.7),
				(int) (screenHeight * 0.7));
		params.setMargins(screenWidth / 16, screenHeight / 16, screenWidth / 16, screenHeight / 16);
		Intent intent = getIntent();
		if (intent != null) {
			// The URLs are loaded in array order, so the images keep that order in the container.
			String[] thumbnails = intent.getStringArrayExtra("thumbnail_url_strings");
			for (int i = 0; i < thumbnails.length; i++) {
				ImageView imageView = new ImageView(this);
				// The same params object is shared by every image, so all of them get the same
				// size and margins.
				imageView.setLayoutParams(params);
				RequestManager.getInstance(getApplicationContext()).loadImage(imageView, thumbnails[i],
						RequestManager.DEFAULT_IMAGE);
				// FIT_XY stretches each image to fill the 70% box and ignores the image's own
				// aspect ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				container.addView(imageView);
			}
		}

	}

	private void bindViews() {
		container = (LinearLayout) findViewById(R.id.container);
		closeButton = (ImageView) findViewById(R.id.setting_theme_close);
		// The only click handled is the close button.
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_theme_close:
			finish();
			break;
		}

	}

}
