/*
 * Centres a left or right compound drawable together with its text by shifting the canvas before
 * TextView draws. It forces left or right gravity so the text starts next to the drawable. The
 * text must not be centred, and a left drawable takes precedence when both are present.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 使drawableLeft能在TextView中间显示，但是文字必须设置成非居中
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setLeftDrawable(Drawable drawable){
		this.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//将drawable和文字整体平移到中间
		Drawable[] drawables = getCompoundDrawables();
		if (drawables!=null) {
			Drawable drawableLeft = drawables[0];
			Drawable drawableRight = drawables[2];
			
			if (drawableLeft!=null||drawableRight!=null) {
				// Measures the whole text as one line. Example: width 300, drawable 24, padding 8
				// and text 100 give a body of 132 and a shift of 84.
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				float bodyWidth = 0;
				if (drawableLeft!=null) {
					bodyWidth = drawableLeft.getIntrinsicWidth()+drawablePadding+textWidth;
					canvas.translate((getWidth()-bodyWidth)/2, 0);
					int gravity = getGravity()|Gravity.LEFT;
					setGravity(gravity);
				}else if (drawableRight!=null) {
					bodyWidth = drawableRight.getIntrinsicWidth()+drawablePadding+textWidth;
					// The negative shift moves the right-aligned body left by half the free space;
					// any horizontal gravity bits are cleared before RIGHT is set.
					canvas.translate(-(getWidth()-bodyWidth)/2, 0);
					int gravity = (getGravity()&~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)|Gravity.RIGHT;
					setGravity(gravity);
				}
			}
		}
		
		super.onDraw(canvas);
	}

}
