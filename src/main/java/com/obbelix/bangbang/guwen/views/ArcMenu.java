/*
 * Expandable menu over a dimmed background image, driven by one Rebound spring that runs from 0
 * (closed) to 1 (open). setAnimationProgress turns each progress value into rotation, vertical
 * shift, scale and alpha for the switch views, the extra views and the menu rows. Callers first
 * call setup to place the switch button and name the views to animate, then fill rows with
 * addMenuItem, and then call open, close or setOpen. The open flag decides which end the spring
 * starts from, whether views are hidden once progress reaches 0, and which result the end listener
 * gets.
 */
package com.obbelix.bangbang.guwen.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.bangbang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 可扩展菜单控件
 */
public class ArcMenu extends FrameLayout {
    /**
     * Told the menu's state when progress reaches exactly 1 while opening or exactly 0 while
     * closing.
     */
    public interface AnimEndListener {
        void onAnimEnd(boolean isOpen);
    }

    /**
     * Starts invisible, fades with progress, and is hidden again only once the menu is closed and
     * progress is back at 0.
     */
    private ImageView bgImage;
    private LinearLayout menuLayout;
    private LinearLayout switchLayout;

    // 菜单项
    private List<View> menuItems = new ArrayList<>();
    // 额外的一些view,在打开菜单时显示
    private List<View> extraViews = new ArrayList<>();
    // 用于控制菜单显示与隐藏
    private boolean open = false;
    // 驱动菜单动画的弹簧
    private Spring spring;
    private SpringSystem springSystem;
    // 需要旋转的view
    private View rotateView;
    // 需要渐隐的view
    private View alphaView;
    // 需要上下移动的view
    private View translateView;
    // 需要上下移动的view 移动的距离
    private int translateDistance;
    private AnimEndListener animEndListener;

    public ArcMenu(Context context) {
        super(context);
        init(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ArcMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 拉伸插值
     */
    private float interpolate(float value, float start, float end) {
        // Maps a 0..1 progress linearly onto start..end; for example, 0.5 mapped onto -180..0
        // gives -90. Spring values past 1 carry past end in the same way.
        return (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, start, end);
    }

    /**
     * 初始化View
     */
    private void init(Context context, AttributeSet attrs) {
        // Inflates into this FrameLayout, so the layout's views become its children.
        View view = LayoutInflater.from(context).inflate(R.layout.guwen_arc_menu, this);
        bgImage=(ImageView) view.findViewById(R.id.guwen_arc_bg_img);
        bgImage.setVisibility(View.INVISIBLE);
        menuLayout = (LinearLayout) view.findViewById(R.id.guwen_arc_menu_llayout);
        switchLayout = (LinearLayout) view.findViewById(R.id.guwen_arc_menu_switch_llayout);
        springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        // A nonzero bounciness lets the spring pass its end value before settling, so the mapped
        // views overshoot slightly too.
        SpringConfig config = SpringConfig.fromBouncinessAndSpeed(10, 10);
        spring.setSpringConfig(config);
        spring.addListener(new ArcMenuSpringListener(this));
    }

    /**
     * 测量视图高度
     */
    private int measureHeight(View view) {
        // UNSPECIFIED specs give each row its natural height, whatever the parent's current size.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * 更新View btn 上下偏移 以及调整透明度
     */

    final void setAnimationProgress(float animationProgress) {
        ViewHelper.setAlpha(bgImage, animationProgress);
        // While closing, the background stays visible for the whole animation and is hidden only
        // at 0.
        if (!open && animationProgress <= 0) {
            bgImage.setVisibility(View.INVISIBLE);
        } else {
            bgImage.setVisibility(View.VISIBLE);
        }
        // rotateView is used without a null check, so setup must run before the first frame. It
        // turns from -180 degrees when closed to 0 when open.
        ViewHelper.setRotation(rotateView, interpolate(animationProgress, -180, 0));
        if (translateView != null) {
            ViewHelper.setTranslationY(translateView, interpolate(animationProgress, 0, translateDistance));
        }
        if (alphaView != null) {
            // alphaView fades out as the menu opens, but its visibility follows the open flag
            // rather than progress: it turns invisible as soon as opening starts.
            ViewHelper.setAlpha(alphaView, 1 - animationProgress);
            if (!open) {
                alphaView.setVisibility(VISIBLE);
            } else {
                alphaView.setVisibility(INVISIBLE);
            }
        }

        for (View view : extraViews) {
            ViewHelper.setScaleX(view, animationProgress);
            ViewHelper.setScaleY(view, animationProgress);
            ViewHelper.setAlpha(view, animationProgress);
            if (!open && animationProgress <= 0) {
                view.setVisibility(GONE);
            } else {
                view.setVisibility(VISIBLE);
            }
        }

        int total = menuLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            View childView = menuLayout.getChildAt(i);
            // Each row starts (total - i) row heights below its place. With 3 rows of 40 px, row 0
            // starts 120 px down and row 2 starts 40 px down, and all of them end at 0.
            ViewHelper.setTranslationY(childView, interpolate(animationProgress, (total - i) * measureHeight(childView), 0));
            ViewHelper.setAlpha(childView, animationProgress);
            if (!open && animationProgress <= 0) {
                childView.setVisibility(INVISIBLE);
            } else {
                childView.setVisibility(VISIBLE);
            }
        }

        // The listener fires only on exact equality with the target, never on intermediate frames.
        if (open && animationProgress == 1) {
            if (animEndListener != null) {
                animEndListener.onAnimEnd(true);
            }
        } else if (!open && animationProgress == 0) {
            if (animEndListener != null) {
                animEndListener.onAnimEnd(false);
            }
        }
    }

    public void clearExtraViews() {
        extraViews.clear();
    }

    public void addExtraView(View view) {
        extraViews.add(view);
    }

    /**
     * Replaces any earlier button in the switch area with btn; distance is the translateView shift
     * at progress 1.
     */
    public void setup(View btn, View translateView, View rotateView, View alphaView, int distance) {
        this.rotateView = rotateView;
        this.translateView = translateView;
        this.translateDistance = distance;
        this.alphaView = alphaView;
        switchLayout.removeAllViews();
        switchLayout.addView(btn);
    }

    /**
     * 打开或关闭菜单
     */
    public void setOpen(boolean open) {
        if (open)
            open();
        else
            close();
    }

    public void clearMenuItems() {
        menuItems.clear();
        menuLayout.removeAllViews();
    }

    public void addMenuItem(View item) {
        menuItems.add(item);
        menuLayout.addView(item);
    }

    /**
     * 打开菜单
     */
    public void open() {
        // Does nothing if the menu is already open. Resetting the current value to 0 makes every
        // opening run the full range.
        if (!open) {
            open = true;
            spring.setCurrentValue(0);
            spring.setEndValue(1);
        }
    }

    /**
     * 关闭菜单
     */
    public void close() {
        if (open) {
            open = false;
            spring.setCurrentValue(1);
            spring.setEndValue(0);
        }
    }

    public AnimEndListener getOnAnmiEndListener() {
        return animEndListener;
    }

    public void setOnAnmiEndListener(AnimEndListener listener) {
        this.animEndListener = listener;
    }

    /**
     * 设置透明度背景
     */
    public void setTransBg(Drawable alphaDrawable) {
        // A null drawable leaves the current background image unchanged.
        if (alphaDrawable != null)
            bgImage.setImageDrawable(alphaDrawable);
    }
}
