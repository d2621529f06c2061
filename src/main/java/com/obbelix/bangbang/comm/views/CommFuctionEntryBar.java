/*
 * A settings-style row that inflates one layout into itself, fills it from XML attributes, and
 * then lets callers change the icon, titles, badges and hint at runtime. The trailing image is
 * either a plain arrow or, when the switch attribute is on, a toggle whose on state is that
 * image's selected state. Both taps and setSwitch report the new state to the registered
 * OnSwitchChangeListener. The left badge area holds either a red dot or a red message, and the
 * show methods keep only one of the two visible. The top-line flag is kept in the bar's own
 * selected state.
 */
package com.obbelix.bangbang.comm.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.resources.R;
import com.obbelix.comm.StringUtil;

public class CommFuctionEntryBar extends RelativeLayout implements View.OnClickListener {

    private ImageView ivIcon;
    private TextView title;
    private TextView title2;
    private View redPoint;
    private TextView redMessage;
    private ImageView arrowImg;
    private ImageView titleRedPoint;// 标题小红点

    /**
     * moreId and moreUrl are only stored and returned here, so callers can attach them to the row.
     */
    private int moreId;
    private String moreUrl;
    /**
     * Read once in init. Only init sets the switch drawable and click listener, so switch mode
     * cannot be turned on later.
     */
    private boolean switchEnabled;

    private OnSwitchChangeListener switchChangeListener;
    private ImageView rightRedPoint;
    private TextView tvHintMessage;

    public CommFuctionEntryBar(Context context) {
        this(context, null);
    }

    public CommFuctionEntryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommFuctionEntryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("InflateParams")
    private void init(Context context, AttributeSet attrs) {
        // Attributes and the inflated layout are resolved against the application context instead
        // of the context passed in.
        context = context.getApplicationContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommFuctionEntryBar);
        // A value of -1 means no icon attribute was given, and the layout's own image is kept.
        int fuctionIconRes = a.getResourceId(R.styleable.CommFuctionEntryBar_fuctionIconRes, -1);
        CharSequence s = a.getText(R.styleable.CommFuctionEntryBar_fuctionTitle);
        CharSequence titleTwo = a.getText(R.styleable.CommFuctionEntryBar_fuctionTitle2);
        boolean showTopLine = a.getBoolean(R.styleable.CommFuctionEntryBar_fuctionShowTopLine, true);
        boolean showIconRes = a.getBoolean(R.styleable.CommFuctionEntryBar_fuctionShowIconRes, true);
        boolean showArrow = a.getBoolean(R.styleable.CommFuctionEntryBar_fuctionShowArrow, true);
        switchEnabled = a.getBoolean(R.styleable.CommFuctionEntryBar_fuctionSwitch, false);
        // Defaults to the dp15 dimension. The value becomes the icon's left margin once the layout
        // is inflated.
        int paddingLeft = (int) a.getDimension(R.styleable.CommFuctionEntryBar_fuctionPaddingLeft, getResources().getDimension(R.dimen.dp15));
        a.recycle();
        // The inflated layout fills the bar (-1 is MATCH_PARENT in both directions), and every
        // lookup below depends on its ids.
        addView(LayoutInflater.from(context).inflate(R.layout.comm_view_fuction_entry_bar, null), new RelativeLayout.LayoutParams(-1, -1));
        ivIcon = (ImageView) findViewById(R.id.comm_fuction_icon);
        ((RelativeLayout.LayoutParams)ivIcon.getLayoutParams()).leftMargin = paddingLeft;
        title = (TextView) findViewById(R.id.comm_fuction_title);
        title2 = (TextView) findViewById(R.id.comm_fuction_title2);
        redPoint = findViewById(R.id.comm_fuction_redpoint);
        rightRedPoint = (ImageView) findViewById(R.id.comm_fuction_right_redpoint);
        redMessage = (TextView) findViewById(R.id.comm_fuction_redMessage);
        titleRedPoint = (ImageView) findViewById(R.id.comm_fuction_redpoint_title_img);
        tvHintMessage = (TextView) findViewById(R.id.comm_fuction_hint_messsage);
        arrowImg = (ImageView) findViewById(R.id.comm_fuction_arrow);
        // In switch mode the arrow image shows the switch drawable and sends its taps to onClick.
        // Otherwise it is a plain arrow with no listener from this class.
        if (switchEnabled) {
            arrowImg.setImageDrawable(getResources().getDrawable(R.drawable.comm_fuction_switch));
            arrowImg.setOnClickListener(this);
        } else {
            arrowImg.setImageDrawable(getResources().getDrawable(R.mipmap.comm_school_icon_arrow));
        }
        ivIcon.setVisibility(showIconRes ? View.VISIBLE : View.GONE);
        arrowImg.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        if (fuctionIconRes != -1) {
            ivIcon.setImageResource(fuctionIconRes);
        }
        if (s != null) {
            title.setText(s);
        }
        if (titleTwo != null) {
            title2.setText(titleTwo);
        }
        // A false flag leaves the selected state untouched rather than clearing it.
        if (showTopLine) {
            setSelected(true);
        }
    }

    public interface OnSwitchChangeListener {
        public void onSwitchChange(View view, boolean on);
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
    }

    public ImageView getArrowImg() {
        return arrowImg;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public int getMoreId() {
        return moreId;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public CharSequence getRedMessage() {
        return redMessage.getText();
    }

    /**
     * Although named as a getter, it switches the badge to the dot: the red message is hidden and
     * the dot shown before the dot is returned.
     */
    public View getRedPoint() {
        redMessage.setVisibility(View.GONE);
        redPoint.setVisibility(View.VISIBLE);
        return redPoint;
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    /**
     * Calling this also makes the hint visible.
     */
    public TextView getTvHintMessage() {
        tvHintMessage.setVisibility(View.VISIBLE);
        return tvHintMessage;
    }

    public void hideRedMessage() {
        redMessage.setVisibility(View.GONE);
    }

    public void hideRedPoint() {
        redPoint.setVisibility(View.GONE);
    }

    public void hideRightRedPoint() {
        rightRedPoint.setVisibility(View.GONE);
    }

    public void hideTitleRedPoint() {
        this.titleRedPoint.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the arrow image is registered with this listener, so any other id is ignored.
        if (v.getId() != R.id.comm_fuction_arrow) {
            return;
        }
        // v is the arrow image, so after the flip v.isSelected() holds the new state. A switch
        // that was off becomes selected, and the listener receives true.
        arrowImg.setSelected(!v.isSelected());
        if (switchChangeListener != null) {
            switchChangeListener.onSwitchChange(this, v.isSelected());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are dropped on detach, so a bar that is attached again needs its switch
        // listener set anew.
        setOnClickListener(null);
        this.switchChangeListener = null;
    }

    public void setIcon(Drawable drawable) {
        ivIcon.setImageDrawable(drawable);
    }

    /**
     * Parameters run height then width. The values are raw layout sizes, such as pixels or
     * MATCH_PARENT.
     */
    public void setIconSize(int height, int width) {
        LayoutParams params = (LayoutParams) ivIcon.getLayoutParams();
        params.height = height;
        params.width = width;
        ivIcon.setLayoutParams(params);
    }

    public void setMoreId(int id) {
        this.moreId = id;
    }

    public void setMoreUrl(String url) {
        this.moreUrl = url;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener onSwitchChangeListener) {
        this.switchChangeListener = onSwitchChangeListener;
    }

    public void setRedMessage(String message) {
        redMessage.setText(message);
    }

    public void setShowTopLine(boolean showTopLine) {
        setSelected(showTopLine);
    }

    /**
     * This sets the state directly, unlike onClick, but the listener is still notified, so code
     * that reacts to the listener also runs on programmatic changes.
     */
    public void setSwitch(boolean isSwitchOn) {
        arrowImg.setSelected(isSwitchOn);
        if (switchChangeListener != null) {
            switchChangeListener.onSwitchChange(this, isSwitchOn);
        }
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
        title2.setTextColor(color);
    }

    public void setTvHintMessage(String message) {
        this.tvHintMessage.setVisibility(View.VISIBLE);
        this.tvHintMessage.setText(message);
    }

    /**
     * The margin is applied in both branches. With a drawable, the drawable goes to the right of
     * the second title and the title is shown. With null, drawables are cleared, the text size is
     * reset to 14sp, and the title is hidden when its text is blank.
     */
    public void setTvTitleTwoIcon(Drawable drawable, int margin) {
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) title2.getLayoutParams();
        layoutParam.leftMargin = margin;
        title2.setLayoutParams(layoutParam);
        if (drawable != null) {
            this.title2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            this.title2.setVisibility(View.VISIBLE);
        } else {
            this.title2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.title2.setTextSize(14);
            this.title2.setVisibility(StringUtil.isBlank(this.title2.getText().toString()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Switches the badge from dot to message. showRedPoint does the reverse, so after either call
     * at most one of the two is visible.
     */
    public void showRedMessage(String message) {
        redPoint.setVisibility(View.GONE);
        redMessage.setVisibility(View.VISIBLE);
        redMessage.setText(message);
    }

    public void showRedPoint() {
        redMessage.setVisibility(View.GONE);
        redPoint.setVisibility(View.VISIBLE);
    }

    public void showRightRedPoint() {
        rightRedPoint.setVisibility(View.VISIBLE);
    }

    public void showTitleRedPoint() {
        this.titleRedPoint.setVisibility(View.VISIBLE);
    }
}
