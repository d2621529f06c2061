/*
 * Shows and hides a menu with a single spring that runs from 0 to 1 on expand and from 1 back to 0
 * on shirk. Each spring update calls setAnimationProgress, which maps the one progress value onto
 * several things: background fade, switch-icon rotation, an optional slide and fade, scaling of
 * the registered views, and a staggered rise of every menu child. The expanded flag changes at
 * once when expand or shirk is called, before any frame runs, and per-frame visibility and the end
 * callback read it. setMenuSwitchIcon provides the icon that every frame rotates, so it is called
 * before expand or shirk.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击展开, 点击收起动画
 */
public class CommArcMenu extends FrameLayout {
    //菜单顶部背景通明区域图片
    private ImageView backgroundImage;
    //菜单图标列表
    private List<View> menuIcons = new ArrayList<View>();
    //缩放视图列表
    private List<View> scaleViews = new ArrayList<View>();
    //菜单栏
    private LinearLayout menuLayout;
    //切换区域
    private LinearLayout switchLayout;
    /**
     * Created once per menu in init; it runs the single spring behind every animation.
     */
    private SpringSystem springSystem;
    //缩放动画
    private Spring spring;
    //动画结束的回掉
    private OnAnmiEndListener animEndListener;
    //切换区域中旋转的图标
    private View switchIcon;
    //上移或下移的视图
    private View translateView;
    //上移或下移的距离
    private int translateDistance;
    //整体上移时,逐渐消失的视图
    private View fadeView;
    //展开和收起的状态
    private boolean expanded = false;

    //动画监听
    public interface OnAnmiEndListener {
        /**
         * show is true when an expand has reached progress 1, and false when a collapse has
         * reached 0.
         */
        void onAnmiEnd(boolean show);
    }

    public CommArcMenu(Context context) {
        super(context);
        init(context, null);
    }

    public CommArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommArcMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * ====================================
     * 区间映射方法,
     */
    private float mapProgress(float progress, float mapStart, float mapEnd) {
        // Maps linearly so that progress 0 gives mapStart and 1 gives mapEnd; for example, 0.5
        // mapped over -180..0 gives -90. Values outside 0..1, which a bouncing spring can produce,
        // extend the line past the range instead of being clamped.
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0.0f, 1.0f, mapStart, mapEnd);
    }

    private int measureViewHeight(View view) {
        // UNSPECIFIED specs give each view its natural height; this runs for every menu child on
        // every frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private Context context;

    private void init(Context context, AttributeSet attrs) {
        this.context = context.getApplicationContext();

        // Inflating with this as the root puts the layout's views straight into the menu.
        View view = LayoutInflater.from(this.context).inflate(R.layout.guwen_arc_menu, this);

        backgroundImage = (ImageView) view.findViewById(R.id.guwen_arc_bg_img);
        // Stays hidden until the first animation frame.
        backgroundImage.setVisibility(INVISIBLE);

        menuLayout = (LinearLayout) view.findViewById(R.id.guwen_arc_menu_llayout);
        switchLayout = (LinearLayout) view.findViewById(R.id.guwen_arc_menu_switch_llayout);

        springSystem = SpringSystem.create();
        // expand and shirk only set the spring's start and end values; this listener does all the
        // view work on each update.
        spring = springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(10.0f, 10.0f))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        setAnimationProgress((float) spring.getCurrentValue());
                    }
                });
    }

    /**
     * 改变控件的属性
     */
    private void setAnimationProgress(float progress) {
        //背景图片的渐变
        ViewHelper.setAlpha(backgroundImage, progress);
        // Hidden only once a collapse reaches exactly 0, so it stays visible for the whole expand
        // animation, including its first frame at 0.
        if (!expanded && progress <= 0.0f) {
            backgroundImage.setVisibility(INVISIBLE);
        } else {
            backgroundImage.setVisibility(VISIBLE);
        }
        // Turns from -180 degrees when collapsed to 0 when expanded; progress 0.25 gives -135.
        ViewHelper.setRotation(switchIcon, mapProgress(progress, -180.0f, 0.0f));

        if (translateView != null) {
            ViewHelper.setTranslationY(translateView, mapProgress(progress, 0, translateDistance));
        }

        if (fadeView != null) {
            ViewHelper.setAlpha(fadeView, 1.0f - progress);
            // Visibility follows the direction rather than the progress: visible during a whole
            // collapse, invisible during a whole expansion.
            if (!expanded) {
                fadeView.setVisibility(VISIBLE);
            } else {
                fadeView.setVisibility(INVISIBLE);
            }
        }

        //循环遍历设置缩放参数
        for (View view : scaleViews) {
            ViewHelper.setScaleX(view, progress);
            ViewHelper.setScaleY(view, progress);
            ViewHelper.setAlpha(view, progress);
            if (!expanded && progress <= 0.0f) {
                // GONE also releases layout space, unlike the INVISIBLE used for the menu
                // children.
                view.setVisibility(GONE);
            } else {
                view.setVisibility(VISIBLE);
            }
        }

        int size = menuLayout.getChildCount();

        for (int i = 0; i < size; ++i) {
            View view = menuLayout.getChildAt(i);
            // Child i starts (size - i) of its own heights lower, so each item travels a different
            // distance. For example, three 40px children start 120, 80 and 40 px down, and all
            // reach 0 at progress 1.
            ViewHelper.setTranslationY(view, mapProgress(progress,
                    (size - i) * measureViewHeight(view), 0.0f));
            ViewHelper.setAlpha(view, progress);
            if (!expanded && progress <= 0.0f) {
                view.setVisibility(INVISIBLE);
            } else {
                view.setVisibility(VISIBLE);
            }
        }

        // The callback fires only when progress exactly equals the end value for the current
        // direction, which is when the spring settles.
        if (expanded && progress == 1.0f) {
            if (animEndListener != null) animEndListener.onAnmiEnd(true);
        } else if (!expanded && progress == 0.0f) {
            if (animEndListener != null) animEndListener.onAnmiEnd(false);
        }
    }

    /**
     * ----------------------------------------------------------------
     * 对外提供的控制方法 addMenuIcon
     */
    public void addMenuIcon(View view) {
        menuIcons.add(view);
        // The view is added to the layout here, and from the next frame it is animated as a menu
        // child.
        menuLayout.addView(view);
    }

    //添加进行缩放的视图
    public void addScaleView(View view) {
        // Only tracked here, not added to any layout; it is scaled from the next animation frame
        // onward.
        scaleViews.add(view);
    }

    public void clearMenuIcon() {
        menuIcons.clear();
        menuLayout.removeAllViews();
    }

    public void clearScaleView() {
        scaleViews.clear();
    }

    // 伸展扩展的方法
    public void expand() {
        if (!expanded) {
            expanded = true;
            // Always restarts from 0, so calling expand during a collapse jumps back to fully
            // collapsed before growing.
            spring.setCurrentValue(0.0D);
            spring.setEndValue(1.0D);
        }
    }

    public OnAnmiEndListener getOnAnmiEndListener() {
        return animEndListener;
    }

    // 更换切换的图标方法
    public void setMenuSwitchIcon(View view, View iconView) {
        // Unlike the longer overload, this leaves any translateView, fadeView and distance from an
        // earlier call in place.
        this.switchIcon = iconView;
        switchLayout.removeAllViews();
        switchLayout.addView(view);
    }

    public void setMenuSwitchIcon(View view, View transView, View iconView, View fadeView, int distance) {
        this.switchIcon = iconView;
        this.translateView = transView;
        // Y offset in pixels that translateView reaches at full expansion.
        this.translateDistance = distance;
        this.fadeView = fadeView;
        switchLayout.removeAllViews();
        switchLayout.addView(view);
    }

    public void setOnAnmiEndListener(OnAnmiEndListener listener) {
        this.animEndListener = listener;
    }

    // 更换透明区域的背景图片方法
    public void setTransBg(Drawable transBg) {
        // A null drawable is ignored, so the current background stays.
        if (transBg != null) {
            backgroundImage.setImageDrawable(transBg);
        }
    }

    public void shirk() {
        if (expanded) {
            expanded = false;
            // Mirrors expand: a collapse always starts from fully expanded.
            spring.setCurrentValue(1.0D);
            spring.setEndValue(0.0D);
        }
    }

    public void switchState(boolean isExpanded) {
        // Repeated calls with the same state do nothing, because expand and shirk check the flag
        // first.
        if (isExpanded) {
            expand();
        } else {
            shirk();
        }
    }
}
