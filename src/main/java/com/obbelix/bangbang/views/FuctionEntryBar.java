/*
 * A settings-style row built from an inflated layout: icon, title, red badge or dot, hint text, a
 * right-side arrow and three divider lines, each shown or hidden from styleable attributes. In
 * switch mode the arrow image acts as a toggle: a click flips its selected state and reports it to
 * the listener, and the skin supplies a switch drawable in place of the arrow one. Skin drawables
 * come from ConfigStore and SkinManager and are applied only when the current skin key differs
 * from the last one seen, both at construction and whenever the window becomes visible.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.AppAttrs;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.util.ToastUtil;

import java.util.List;

public class FuctionEntryBar extends RelativeLayout implements View.OnClickListener {

    private ImageView iconView;

    private TextView titleView;

    private TextView redMessageView;

    private View redPointView;

    private View topLine;

    private View topLine2;

    private View bottomLine;

    private TextView hintMessageView;

    private ImageView arrowView;

    // skin variables
    private Drawable arrowDrawable;

    /**
     * Read from attribute 7 and fixed after construction; it decides both click handling and which
     * skin drawable is shown.
     */
    private boolean switchMode;

    private Drawable switchDrawable;

    private OnSwitchChangeListener switchChangeListener;

    /**
     * Skin key applied last; null until the first applySkin, so the first call always applies.
     */
    private String lastSkinKey;

    public FuctionEntryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public FuctionEntryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppAttrs.Styleables.FuctionEntryBar);

        // -1 marks a missing icon attribute, which skips setImageResource and selects the narrower
        // divider margin.
        int icon = a.getResourceId(0, -1);
        CharSequence title = a.getText(1);

        boolean topLineVisible = a.getBoolean(2,
                true);
        boolean topLine2Visible = a.getBoolean(3,
                true);
        boolean bottomLineVisible = a.getBoolean(
                4, true);
        boolean iconVisible = a.getBoolean(5,
                true);
        boolean arrowVisible = a.getBoolean(6,
                true);

        switchMode = a.getBoolean(7, false);

        a.recycle();
        // Inflated after the attributes are read; every view lookup below relies on these ids
        // existing in the layout.
        LayoutInflater.from(context).inflate(R.layout.view_fuction_entry_bar, this);

        iconView = (ImageView) findViewById(R.id.skin_icon);
        titleView = (TextView) findViewById(R.id.skin_title);
        redPointView = findViewById(R.id.skin_redpoint);
        redMessageView = (TextView) findViewById(R.id.skin_redMessage);
        topLine = findViewById(R.id.skin_top_line);
        topLine2 = findViewById(R.id.skin_top_line2);
        bottomLine = findViewById(R.id.skin_bottom_line);
        hintMessageView = (TextView) findViewById(R.id.skin_hint_messsage);
        arrowView = (ImageView) findViewById(R.id.skin_arrow);

        // Only in switch mode is the arrow clickable; otherwise it is plain decoration.
        if (switchMode) {
            arrowView.setOnClickListener(this);
        }

        if (!arrowVisible) {
            hideArrow();
        }

        if (iconVisible) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (icon != -1) {
            iconView.setImageResource(icon);
        }

        LayoutParams params = (LayoutParams) (topLine2
                .getLayoutParams());
        // The second top line starts after the icon: 44 dp when the icon is visible and has a
        // resource, otherwise 22 dp.
        int iconLeftRightMargin;
        if (iconVisible && icon != -1) { // 显示左侧图标时分割线左右间距
            iconLeftRightMargin = 44;
        } else { // 不显示左侧图标时分割线左右间距
            iconLeftRightMargin = 22;
        }
        // The existing params object is changed in place, so the margin takes effect at the next
        // layout.
        params.leftMargin = ToastUtil.dpToPx(getContext(), iconLeftRightMargin);

        if (title != null) {
            titleView.setText(title);
        }

        topLine.setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
        topLine2.setVisibility(topLine2Visible ? View.VISIBLE : View.GONE);
        bottomLine.setVisibility(bottomLineVisible ? View.VISIBLE : View.GONE);
        // Skin lookup runs only outside the layout editor preview.
        if (!isInEditMode()) {
            applySkin();
        }
    }

    /**
     * Moves the hint to the parent's right edge with a 16 dp margin so it takes the place the
     * arrow leaves.
     */
    public void hideArrow() {
        arrowView.setVisibility(View.GONE);
        LayoutParams hintMessageLps = (LayoutParams) hintMessageView
                .getLayoutParams();
        hintMessageLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        hintMessageLps.rightMargin = ToastUtil
                .dpToPx(getContext(), 16);
    }

    /**
     * Replaces the params entirely, so rules set on this line in the layout XML are dropped and
     * its height becomes 1 px.
     */
    public void setTopLine2Margins(int l, int t, int r, int b) {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 1);
        lps.setMargins(l, t, r, b);
        topLine2.setLayoutParams(lps);
    }

    /**
     * The dot and the message badge are mutually exclusive: showing one hides the other.
     */
    public void showRedMessage(String message) {
        redPointView.setVisibility(View.GONE);
        redMessageView.setVisibility(View.VISIBLE);
        redMessageView.setText(message);
    }

    public void showRedPoint() {
        redMessageView.setVisibility(View.GONE);
        redPointView.setVisibility(View.VISIBLE);
    }

    public void hideRedPoint() {
        redPointView.setVisibility(View.GONE);
    }

    public void hideRedMessage() {
        redMessageView.setVisibility(View.GONE);
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // Reapplies when the row comes back on screen, so a skin switched while hidden takes
            // effect; applySkin returns early when nothing changed.
            applySkin();
        }
    }

    /**
     * Returns false when the skin key is unchanged and true otherwise, even when no skin
     * attributes are found. Attributes are looked up by this class's simple name; only
     * arrowSelector and switchSelector are read, and the drawable matching switchMode is shown.
     */
    public boolean applySkin() {
        if (!skinChanged())
            return false;
        List<ConfigStore.SkinAttr> attrList = ConfigStore.getSkinAttrs(getContext(),
                this.getClass().getSimpleName(), this);
        if (null != attrList) {
            SkinManager sm = SkinManager.getInstance(getContext());
            for (ConfigStore.SkinAttr attr : attrList) {
                String attrName = attr.name;
                if ("arrowSelector".equals(attrName)) {
                    arrowDrawable = sm.getDrawable(attr.value);
                } else if ("switchSelector".equals(attrName)) {
                    switchDrawable = sm.getDrawable(attr.value);
                }
            }
            if (switchMode) {
                arrowView.setImageDrawable(switchDrawable);
            } else {
                arrowView.setImageDrawable(arrowDrawable);
            }
        }
        return true;
    }

    /**
     * Not read-only: a true result records the current key, so an immediate second call returns
     * false until the skin changes again.
     */
    public boolean skinChanged() {
        SkinManager skinManager = SkinManager.getInstance(getContext());
        if (skinManager.getCurrentSkin().equals(lastSkinKey))
            return false;
        lastSkinKey = skinManager.getCurrentSkin();
        return true;
    }

    public ImageView getArrowImg() {
        return arrowView;
    }

    public OnSwitchChangeListener getOnSwitchChangeListener() {
        return switchChangeListener;
    }

    public CharSequence getRedMessage() {
        return redMessageView.getText();
    }

    /**
     * Besides returning the dot, this shows it and hides the message badge.
     */
    public View getRedPoint() {
        redMessageView.setVisibility(View.GONE);
        redPointView.setVisibility(View.VISIBLE);
        return redPointView;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public View getTopLine2() {
        return topLine2;
    }

    /**
     * Also makes the hint visible.
     */
    public TextView getTvHintMessage() {
        hintMessageView.setVisibility(View.VISIBLE);
        return hintMessageView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skin_arrow: {
                // view is the arrow itself, so the listener receives the state just set.
                arrowView.setSelected(!view.isSelected());
                if (switchChangeListener != null) {
                    switchChangeListener.onSwitchChanged(this, view.isSelected());
                }
                break;
            }
        }
    }

    public void setBorderColor(int color) {
        topLine.setBackgroundColor(color);
        topLine2.setBackgroundColor(color);
        bottomLine.setBackgroundColor(color);
    }

    public void setBottomLineVisiable(int visible) {
        bottomLine.setVisibility(visible);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener switchChangeListener) {
        this.switchChangeListener = switchChangeListener;
    }

    public void setRedMessage(String message) {
        redMessageView.setText(message);
    }

    /**
     * Unlike a click, this works in either mode and notifies the listener even when the state did
     * not change.
     */
    public void setSwitch(boolean isOn) {
        arrowView.setSelected(isOn);
        if (switchChangeListener != null) {
            switchChangeListener.onSwitchChanged(this, isOn);
        }

    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTvHintMessage(String message) {
        hintMessageView.setVisibility(View.VISIBLE);
        hintMessageView.setText(message);
    }

    public static interface OnSwitchChangeListener {
        void onSwitchChanged(View view, boolean isOn);
    }

}
