/*
 * Composition home screen with three entries: search, the excellent-composition list and the
 * saved-clips list. A red dot on the excellent entry follows the flag in AccountUtil.
 * updateRedPoint shows or hides it at creation, and a RedPointHandler on the main looper receives
 * message 1 after 400 ms. Opening the excellent list clears the flag and tells other screens by
 * broadcast. applySkin replaces the dot's image with an 8 dp skinned drawable.
 */
package com.obbelix.bangbang.activity.composition;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obbelix.util.ToastUtil;
import com.obbelix.util.TimeUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.StatisticsUtil;

/**
 * 作文首页类
 */

public class CompositionActivity extends BaseActivity3 implements View.OnClickListener {

	/**
	 * Bound to the main looper, so its messages run on the UI thread, where views may be touched.
	 */
	private Handler handler = new RedPointHandler(this, Looper.getMainLooper());

	private Drawable redPointDrawable;

	/**
	 * Reads the stored flag on every call, so it can be called again whenever the flag may have
	 * changed.
	 */
	void updateRedPoint() {

		if (AccountUtil.hasRedPoint()) {

			findViewById(R.id.redpoint).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.redpoint).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean applySkin() {
		if (!super.applySkin()) {
			return false;
		}
		SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
		for (SkinAttr skinAttr : getSkinAttrs()) {
			if ("redPoint".equals(skinAttr.key)) {
				Drawable.ConstantState redPoint = skinManager.getConstantState(skinAttr.value);
				if (redPoint != null) {
					// A fresh drawable is used, so resizing it leaves the shared skin entry alone.
					// The skin resource must be a GradientDrawable, or the cast below throws.
					redPointDrawable = redPoint.newDrawable();
					GradientDrawable gradientDrawable = (GradientDrawable) redPointDrawable;
					int size = ToastUtil.dpToPx(getApplicationContext(), 8);
					// A zero-width stroke drops any border, and the size is fixed at 8 dp on both
					// sides.
					gradientDrawable.setStroke(0, 0);
					gradientDrawable.setSize(size, size);
					((ImageView) findViewById(R.id.redpoint)).setImageDrawable(redPointDrawable);
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_composition_main_search:
			startActivity(new Intent(CompositionActivity.this, EssaySearchActivity.class));

			break;
		case R.id.skin_composition_main_excellent_button_layout:
			StatisticsUtil.recordEvent(getApplicationContext(), "100123", null);
			// The flag is cleared and the click time stored before the broadcast is sent, so
			// screens reacting to it read the new state.
			AccountUtil.setRedPoint(false);
			AccountUtil.setLastClickTime(TimeUtils.getCurrentTime());
			findViewById(R.id.redpoint).setVisibility(View.GONE);

			sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.more_tabbar_red_point"));
			startActivity(new Intent(CompositionActivity.this, ExcellentCompositionActivity.class));
			break;
		case R.id.skin_composition_main_clips_button_layout: // 摘抄
			StatisticsUtil.recordEvent(getApplicationContext(), "100124", null);
			startActivity(new Intent(CompositionActivity.this, ClipsActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_composition);
		findViewById(R.id.skin_composition_main_search).setOnClickListener(this);
		findViewById(R.id.skin_composition_main_excellent_button_layout).setOnClickListener(this);
		findViewById(R.id.skin_composition_main_clips_button_layout).setOnClickListener(this);
		titleBar.setButtomLineVisibility(View.GONE);

		// Message 1 reaches RedPointHandler after 400 ms, while the dot is set from the stored
		// flag at once below.
		handler.sendEmptyMessageDelayed(1, 400);
		updateRedPoint();
		StatisticsUtil.recordEvent(getApplicationContext(), "100117", null);
	}

}
