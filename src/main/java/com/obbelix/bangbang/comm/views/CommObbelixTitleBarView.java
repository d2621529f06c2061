/*
 * Builds a reusable title bar inside this FrameLayout: a back control, a title with an optional
 * subtitle, two menu controls and two slots for views supplied by the caller. initView reads the
 * styled attributes, inflates the layout, wires click and touch handling, and applies the icons
 * and texts. Taps on the back control and both menus are forwarded to a single
 * ObbelixTitleBarListener. Each icon setter and text setter records its value so the other can
 * choose the gap between text and icon. An icon setter given null hides its control when the
 * control's text is blank. Showing a custom view makes the title INVISIBLE, and hiding that view
 * makes the title visible again.
 */
package com.obbelix.bangbang.comm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.res.R;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;

public class CommObbelixTitleBarView extends FrameLayout implements View.OnClickListener {

    /**
     * Set on every instance in initView, so callers can locate the bar with findViewWithTag.
     */
    public static final String COMM_TITLE_BAR_TAG = "comm_titlebar";
    /**
     * Texts kept beside the views so the icon setters can tell whether text is present when
     * choosing padding.
     */
    private CharSequence titleText;
    private CharSequence menuText;
    private CharSequence menu2Text;
    private CharSequence backText;

    private TextView titleView;

    private TextView backTextView;
    private TextView menuTextView;
    private TextView menu2TextView;

    private Drawable menuIcon;
    private Drawable menuIcon2;

    private boolean showBack;

    //Comm_custom_view 显示
    private View customView;
    /**
     * customLayout takes a view that fills the bar by default, and customCenterLayout a centred
     * one. Each setter replaces whatever child was there before.
     */
    private FrameLayout customLayout;
    private FrameLayout customCenterLayout;

    private RelativeLayout rootLayout;
    private View bottomLine;
    private TextView subTitleView;
    private Drawable backIcon;
    private Context appContext;
    private Resources resources;

    public CommObbelixTitleBarView(Context context) {
        super(context);
        initView(context, null);
    }

    public CommObbelixTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CommObbelixTitleBarView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @SuppressLint({"ResourceAsColor", "ClickableViewAccessibility"})
    private void initView(final Context context, AttributeSet attrs) {
        appContext = context.getApplicationContext();
        resources = appContext.getResources();
        // Attributes are resolved through the application context. Missing resource ids come back
        // as -1, which the int icon setters treat as no icon.
        final TypedArray a = appContext.obtainStyledAttributes(attrs, R.styleable.CommObbelixTitleBarView);
        int backIconId = a.getResourceId(R.styleable.CommObbelixTitleBarView_backIconRes, -1);
        int menuIconId = a.getResourceId(R.styleable.CommObbelixTitleBarView_menuIconRes, -1);
        int menuIcon2Id = a.getResourceId(R.styleable.CommObbelixTitleBarView_menuIconRes2, -1);
        titleText = a.getText(R.styleable.CommObbelixTitleBarView_titleText);
        menuText = a.getText(R.styleable.CommObbelixTitleBarView_menuText);
        menu2Text = a.getText(R.styleable.CommObbelixTitleBarView_menuText2);
        a.recycle();

        setTag(COMM_TITLE_BAR_TAG);

        // Inflating with this as the parent makes the layout's root a child of this FrameLayout.
        LayoutInflater.from(appContext).inflate(R.layout.comm_view_titlebar, this);

        rootLayout = (RelativeLayout) findViewById(R.id.comm_titlebar_root);
        bottomLine = findViewById(R.id.comm_titlebar_buttom_line);

        rootLayout.setBackgroundColor(appContext.getResources().getColor(R.color.view_bg_3));
        bottomLine.setBackgroundColor(appContext.getResources().getColor(R.color.listview_line_1));

        customCenterLayout = (FrameLayout) findViewById(R.id.comm_custom_center_layout);
        customLayout = (FrameLayout) findViewById(R.id.comm_custom_layout);
        backTextView = (TextView) this.findViewById(R.id.comm_titlebar_back);

        // Gap between text and icon: 10dp for the back control and the second menu, 8dp for the
        // first menu. initView runs in the constructor after the field initializers at the
        // declarations, so these values are not reset to 0.
        backIconPadding= APPUtil.dpToPx(appContext, 10);
        menuIconPadding = APPUtil.dpToPx(appContext, 8);

        menuTextView = (TextView) findViewById(R.id.comm_collect_titlebar_menu_tv);
        menu2TextView = (TextView) findViewById(R.id.comm_titlebar_menu2);

        backTextView.setOnClickListener(this);
        menuTextView.setOnClickListener(this);
        menu2TextView.setOnClickListener(this);
        // Takes over all touches on the menu. Any action other than ACTION_UP marks it pressed,
        // and ACTION_UP clears the pressed state and calls performClick, which reaches onClick.
        // Returning true consumes the gesture, so the view's own touch handling does not run.
        // Android skips this listener while the view is disabled.
        menuTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    menuTextView.setPressed(false);
                    menuTextView.performClick();
                } else {
                    menuTextView.setPressed(true);
                }
                return true;
            }
        });
        // Same touch handling for the second menu.
        menu2TextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    menu2TextView.setPressed(false);
                    menu2TextView.performClick();
                } else {
                    menu2TextView.setPressed(true);
                }
                return true;
            }
        });

        // An icon from the attributes takes priority. Otherwise showBack still holds its default
        // false at this point, so the default back selector is applied.
        if (backIconId != -1) {
            setBackIcon(backIconId);
        } else if (!showBack) {
            backIcon = resources.getDrawable(R.drawable.comm_back_select);
            setBackIcon(backIcon);
        } else {
            hideBackButton();
        }
        // Ids of -1 are ignored, which leaves the menus as they were inflated until texts are
        // applied.
        setMenuIcon(menuIconId);
        setMenuIcon2(menuIcon2Id);

        // Texts are applied after the icons, so setMenuText already sees the icon and picks the
        // right gap.
        if (menuText != null)
            setMenuText(menuText);
        if (menu2Text != null)
            setMenuText2(menu2Text);

        // titleView is looked up last, so it is still null while the setters above run. None of
        // them read it.
        titleView = (TextView) findViewById(R.id.comm_titlebar_title);
        if (titleView != null && titleText != null)
            titleView.setText(titleText);
        subTitleView = (TextView) findViewById(R.id.comm_titlebar_sub_title);
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Overrides View.getRootView to return the inner RelativeLayout instead of the topmost view of
     * the hierarchy.
     */
    @Override
    public View getRootView() {
        return rootLayout;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void hideBackButton() {
        backTextView.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the slot's space in the layout, and the title is shown again.
     */
    public void hideCustomCenterView() {
        customCenterLayout.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    public void hideCustomView() {
        customLayout.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    public boolean isMenu2Enabled() {
        return menu2TextView.isEnabled();
    }

    public boolean isMenu2Selected() {
        return menu2TextView.isSelected();
    }

    public boolean isMenuEnabled() {
        return menuTextView.isEnabled();
    }

    public boolean isMenuSelected() {
        return menuTextView.isSelected();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are dropped while no ObbelixTitleBarListener is set.
        if (id == R.id.comm_titlebar_back) {
            if (listener != null)
                listener.backListener(v);
        } else if (id == R.id.comm_collect_titlebar_menu_tv) {
            if (listener != null)
                listener.menuListener(v);
        } else if (id == R.id.comm_titlebar_menu2) {
            if (listener != null)
                listener.menu2Listener(v);
        }
    }

    public void setBackIcon(int iconResId) {
        // -1 means no resource and is ignored, leaving the current icon unchanged.
        if (iconResId != -1)
            setBackIcon(getResources().getDrawable(iconResId));
    }

    /**
     * Both start at 0 and are set in initView from dp values.
     */
    private int backIconPadding = 0;
    private int menuIconPadding = 0;

    /**
     * The icon sits to the right of the text. With no back text the gap is 0, so an icon-only
     * button has no stray space. A null icon removes the drawable, and the control then shows only
     * if its text is non-blank.
     */
    public void setBackIcon(Drawable icon) {
        if (icon != null) {
            backTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (backText == null || "".equals(backText))
                backTextView.setCompoundDrawablePadding(0);
            else
                backTextView.setCompoundDrawablePadding(backIconPadding);
            backTextView.setTextSize(14);
            backTextView.setVisibility(View.VISIBLE);
        } else {
            backTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            backTextView.setTextSize(14);
            backTextView.setVisibility(StringUtil.isBlank(backTextView.getText().toString()) ? View.GONE : View.VISIBLE);
        }
        backIcon = icon;
    }

    /**
     * Always makes the back control visible, even for empty text, and sets a 10dp left padding.
     * The text-to-icon gap is applied only when both text and an icon exist.
     */
    public void setBackText(CharSequence text) {
        this.backText = text;
        backTextView.setText(text);
        if (this.backText == null || "".equals(this.backText) || backIcon == null)
            backTextView.setCompoundDrawablePadding(0);
        else
            backTextView.setCompoundDrawablePadding(backIconPadding);
        backTextView.setPadding(APPUtil.dpToPx(appContext, 10), 0, 0, 0);
        backTextView.setVisibility(View.VISIBLE);
    }

    public void setBackTextColor(int color) {
        backTextView.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the inner layout rather than this FrameLayout.
        rootLayout.setBackgroundColor(color);
    }

    public void setBottomLineColor(int color) {
        bottomLine.setBackgroundColor(color);
    }

    public void setButtomLineVisibility(int visible) {
        findViewById(R.id.comm_titlebar_buttom_line).setVisibility(visible);
    }

    /**
     * 设置自定义view居中
     */
    public void setCustomCenterView(View view, LayoutParams params) {
        // Replaces any existing centred child. Unlike setCustomView, it does not update
        // customView.
        if (customCenterLayout != null) {
            if (customCenterLayout.getChildCount() > 0)
                customCenterLayout.removeAllViews();
            customCenterLayout.addView(view, params);
        }
    }

    /**
     * 设置自定义view
     */
    public void setCustomView(View view) {
        // By default the view fills the custom slot.
        setCustomView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置自定义view
     */
    public void setCustomView(View view, LayoutParams params) {
        // Only one custom view is kept: earlier children are removed and customView points at the
        // new one.
        if (customLayout != null) {
            if (customLayout.getChildCount() > 0)
                customLayout.removeAllViews();
            customLayout.addView(view, params);
            customView = view;
        }
    }

    public void setIsShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    /**
     * A disabled menu also takes the listview_line_1 colour, the same resource used for the bottom
     * line.
     */
    public void setMenu2Enabled(boolean enabled) {
        menu2TextView.setEnabled(enabled);
        menu2TextView.setTextColor(enabled ? resources.getColor(R.color.te_text_nav) : resources.getColor(R.color
                .listview_line_1));
    }

    public void setMenu2Selected(boolean selected) {
        menu2TextView.setSelected(selected);
    }

    public void setMenu2Visible(int visible) {
        menu2TextView.setVisibility(visible);
    }

    public void setMenuEnabled(boolean enabled) {
        menuTextView.setEnabled(enabled);
        menuTextView.setTextColor(enabled ? resources.getColor(R.color.te_text_nav) : resources.getColor(R.color
                .listview_line_1));
    }

    public void setMenuIcon(int iconResId) {
        if (iconResId != -1)
            setMenuIcon(getResources().getDrawable(iconResId));
    }

    public void setMenuIcon(Drawable icon) {
        // With no text the icon gets no gap and a 5dp right padding, and with text it gets
        // menuIconPadding. Icon mode uses 14sp text and text-only mode uses 17sp. A null icon with
        // blank text hides the menu, while a null icon with text leaves a visible 17sp text
        // button.
        if (icon != null) {
            menuTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (menuText == null || "".equals(menuText)) {
                menuTextView.setCompoundDrawablePadding(0);
                menuTextView.setPadding(0, 0, APPUtil.dpToPx(appContext, 5), 0);
            } else
                menuTextView.setCompoundDrawablePadding(menuIconPadding);
            menuTextView.setTextSize(14);
            menuTextView.setVisibility(View.VISIBLE);
        } else {
            menuTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            menuTextView.setTextSize(17);
            menuTextView.setVisibility(StringUtil.isBlank(menuTextView.getText().toString()) ? View.GONE : View.VISIBLE);
        }
        menuIcon = icon;
    }

    public void setMenuIcon2(int iconResId) {
        if (iconResId != -1)
            setMenuIcon2(getResources().getDrawable(iconResId));
    }

    public void setMenuIcon2(Drawable icon) {
        // Works like setMenuIcon, but the gap is backIconPadding (10dp) and no right padding is
        // added for an icon-only button.
        if (icon != null) {

            menu2TextView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (menu2Text == null || "".equals(menu2Text))
                menu2TextView.setCompoundDrawablePadding(0);
            else
                menu2TextView.setCompoundDrawablePadding(backIconPadding);
            menu2TextView.setTextSize(14);
            menu2TextView.setVisibility(View.VISIBLE);
        } else {
            menu2TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            menu2TextView.setTextSize(17);
            menu2TextView.setVisibility(StringUtil.isBlank(menu2TextView.getText().toString()) ? View.GONE : View.VISIBLE);
        }
        this.menuIcon2 = icon;
    }

    /**
     * 图标样式控制
     */
    public void setMenuIcon2Theme(Drawable icon) {
        // Swaps the icon and the text size only. Unlike setMenuIcon2, it leaves visibility and
        // view padding untouched.
        if (icon != null) {
            menu2TextView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (menu2Text == null || "".equals(menu2Text))
                menu2TextView.setCompoundDrawablePadding(0);
            else
                menu2TextView.setCompoundDrawablePadding(backIconPadding);
            menu2TextView.setTextSize(14);
        } else {
            menu2TextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            menu2TextView.setTextSize(17);
        }
        menuIcon2 = icon;
    }

    /**
     * 图标样式控制
     */
    public void setMenuIconTheme(Drawable icon) {
        // Theme variant of setMenuIcon that changes the icon, gap and text size but never
        // visibility or view padding.
        if (icon != null) {
            menuTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            if (menuText == null || "".equals(menuText))
                menuTextView.setCompoundDrawablePadding(0);
            else
                menuTextView.setCompoundDrawablePadding(menuIconPadding);
            menuTextView.setTextSize(14);
        } else {
            menuTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            menuTextView.setTextSize(17);
        }
        menuIcon = icon;
    }

    public void setMenuSelected(boolean selected) {
        menuTextView.setSelected(selected);
    }

    /**
     * Always makes the menu visible. The gap is used only when both text and an icon are present,
     * and the 5dp right padding set for an icon-only menu stays in place.
     */
    public void setMenuText(CharSequence text) {
        this.menuText = text;
        menuTextView.setText(text);
        if (this.menuText == null || "".equals(this.menuText) || menuIcon == null)
            menuTextView.setCompoundDrawablePadding(0);
        else
            menuTextView.setCompoundDrawablePadding(menuIconPadding);
        menuTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses backIconPadding as the gap, matching setMenuIcon2.
     */
    public void setMenuText2(CharSequence text) {
        this.menu2Text = text;
        menu2TextView.setText(text);
        if (this.menu2Text == null || "".equals(this.menu2Text) || menuIcon2 == null)
            menu2TextView.setCompoundDrawablePadding(0);
        else
            menu2TextView.setCompoundDrawablePadding(backIconPadding);
        menu2TextView.setVisibility(View.VISIBLE);

    }

    public void setMenuTextColor(int color) {
        menuTextView.setTextColor(color);
    }

    public void setMenuVisible(int visible) {
        menuTextView.setVisibility(visible);
    }

    public void setSubTitle(String title) {
        // A subtitle that StringUtil.isBlank reports as blank hides the subtitle view and enlarges
        // the title to 20sp. Otherwise the title shrinks to 16sp to make room.
        if (StringUtil.isBlank(title)) {
            subTitleView.setVisibility(View.GONE);
            titleView.setTextSize(20);
        } else {
            titleView.setTextSize(16);
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(title);
        }
    }

    public void setTitleBarText(String text) {
        // Null text is ignored and the current title stays.
        if (titleView != null && text != null)
            titleView.setText(text);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Only one listener is held. Replacing it drops the previous one, and while it is null, taps
     * on all three controls do nothing.
     */
    private ObbelixTitleBarListener listener;

    public void setObbelixTitleBarListener(ObbelixTitleBarListener l) {
        listener = l;
    }

    /**
     * 显示中间自定义view
     */
    public void showCustomCenterView() {
        // The title becomes INVISIBLE rather than GONE, so the layout keeps its space.
        customCenterLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示自定义view
     */
    public void showCustomView() {
        customLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each method receives the tapped view: backListener for the back control, menuListener for
     * the first menu and menu2Listener for the second.
     */
    public interface ObbelixTitleBarListener {
        void backListener(View v);

        void menu2Listener(View v);

        void menuListener(View v);
    }
}
