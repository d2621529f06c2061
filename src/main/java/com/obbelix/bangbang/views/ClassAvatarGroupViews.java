/*
 * Shows a scrolling horizontal row of clickable avatars. setDatas replaces the content with one
 * LinearLayout holding an image per non-null bean, shows the default head, then asks
 * RequestManager to load the avatar URL into it. A click goes to an AvatarClickListener with that
 * bean. Avatars are square and as tall as the view, and onMeasure sets their size.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.AvatarBean;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.utils.ImageUrlUtils;

import java.util.List;

/**
 * 群组头像的viewgroup
 * 
 */
public class ClassAvatarGroupViews extends ObbelixHorizontalScrollView {

	/**
	 * This is zero until the first onMeasure, so avatars built earlier start at 0 x 0 until the
	 * next measure resizes them.
	 */
	private int avatarSize;
	private int avatarMargin = 10;
	private LinearLayout container;
	Context context;

	public ClassAvatarGroupViews(Context context) {
		super(context);
		init(context);
	}

	public ClassAvatarGroupViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClassAvatarGroupViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.avatarMargin = getResources().getDimensionPixelSize(R.dimen.class_avatar_margin);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec's size becomes the avatar side, e.g. a view 48 px tall gives 48 x 48
		// avatars with margins on both sides.
		avatarSize = MeasureSpec.getSize(heightMeasureSpec);
		// avatars set before the first measure take their size now
		for (int i = 0; container != null && i < container.getChildCount(); i++) {
			container.getChildAt(i).getLayoutParams().width = avatarSize;
			container.getChildAt(i).getLayoutParams().height = avatarSize;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDatas(List<AvatarBean> list) {
		removeAllViewsInLayout();
		if (list != null && list.size() > 0) {
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.CENTER);
			container.removeAllViewsInLayout();

			for (int i = 0; i < list.size(); i++) {
				AvatarBean bean = list.get(i);
				// Null beans are skipped, so the row can hold fewer avatars than the list has
				// entries.
				if (bean == null)
					continue;

				RoundAngleImageView image = new RoundAngleImageView(context);
				image.setBackgroudDrawable(null);
				image.setOnClickListener(new AvatarClickListener(this, bean));
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(avatarSize,
						avatarSize);
				layout.leftMargin = avatarMargin;
				layout.rightMargin = avatarMargin;
				container.addView(image, layout);
				// The default head is set first so the slot shows it before any loaded image.
				image.setImageResource(R.drawable.skin_settingpage_regist_user_head_default);
				RequestManager.getInstance(context).loadImage(image,
						ImageUrlUtils.getImageUrl(bean.getAvatar()),
						R.drawable.skin_settingpage_regist_user_head_default,
						R.drawable.skin_settingpage_regist_user_head_default);
			}
			addView(container);
		}
		invalidate();
	}
}
