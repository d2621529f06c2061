/*
 * A compound view with a top title, a bottom title, a pass-time line, a center image and a mic
 * icon. It inflates its layout and reads optional initial titles from XML attributes. Each public
 * setter first makes the whole view visible, then shows and fills one child. The bottom-title and
 * pass-time setters, and setTopTitleText, render their text as HTML. setSpeakingState throttles
 * voice-level updates and picks one of four drawables for the center image, which hides the mic
 * icon.
 */
package com.obbelix.bangbang.live.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.AppStyleables;

import java.util.Date;

public class LiveMessageView extends RelativeLayout {
    private TextView topTitle;
    private TextView bottomTitle;
    private TextView passTimeText;
    private ImageView centerImage;
    private ImageView micView;
    /**
     * Starts at -1 so that the first setSpeakingState call always passes the 300 ms check.
     */
    private long lastSpeakTime = -1;

    public LiveMessageView(Context context) {
        super(context);
        initView(context, null);
    }

    public LiveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LiveMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Index 0 and index 1 follow the attribute order in the LiveMessageView styleable array.
        // When attrs is null, as with the one-argument constructor, both texts come back null.
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyleables.Styleable.LiveMessageView);
        CharSequence topText = ta.getText(0);
        CharSequence bottomText = ta.getText(1);
        ta.recycle();

        LayoutInflater factory = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout.
        View v = factory.inflate(R.layout.view_live_message_layout, this);
        topTitle = (TextView) v.findViewById(R.id.skin_top_title);
        bottomTitle = (TextView) v.findViewById(R.id.skin_bottom_title);
        passTimeText = (TextView) v.findViewById(R.id.skin_bottom_title_2);
        centerImage = (ImageView) v.findViewById(R.id.skin_center_img);
        micView = (ImageView) v.findViewById(R.id.skin_speaking_img);
        // The mic icon starts with the resting speaking drawable, the same one used for quiet
        // voice levels.
        micView.setBackgroundResource(R.drawable.live_speaking_default);
        if (null != topText) {
            topTitle.setText(topText);
        }

        if (bottomTitle != null) {
            bottomTitle.setText(bottomText);
        }
    }

    public void hidePassTime() {
        passTimeText.setVisibility(View.GONE);
    }

    /**
     * Unlike setTopTitleText, this ignores null instead of hiding the title, and sets the text as
     * given without HTML parsing.
     */
    public void showTopTitle(CharSequence title) {
        if (title != null) {
            setVisibility(View.VISIBLE);
            topTitle.setText(title);
            topTitle.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getCenterImage() {
        return centerImage;
    }

    public ImageView getMicView() {
        return micView;
    }

    public void setBottomTitlePassTimeText(String time) {
        // Hides the bottom title even when time is null, so a null call just removes it.
        bottomTitle.setVisibility(View.GONE);
        if (time != null) {
            setVisibility(View.VISIBLE);
            passTimeText.setText(Html.fromHtml(time));
            passTimeText.setVisibility(View.VISIBLE);
        }
    }

    public void setBottomTitleText(String title) {
        if (title != null) {
            setVisibility(View.VISIBLE);
            bottomTitle.setText(Html.fromHtml(title));
            bottomTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The center image and the mic icon take turns: showing a drawable here hides the mic icon.
     */
    public void setCenterImageDrawable(Drawable drawable) {
        setVisibility(View.VISIBLE);
        centerImage.setVisibility(View.VISIBLE);
        micView.setVisibility(View.GONE);
        centerImage.setImageDrawable(drawable);
    }

    public void setSpeakingState(int voice) {
        Date date = new Date();
        long current = date.getTime();
        // Updates less than 300 ms after the last accepted one are dropped, which limits drawable
        // swaps to about three per second.
        if (current - lastSpeakTime >= 300) {
            lastSpeakTime = current;
        } else {
            return;
        }
        // Voice levels map to four drawables: below 60, 60 to 149, 150 to 299, and 300 or more.
        // For example, 200 selects live_speaking_2.
        if (voice < 60) {
            setCenterImageDrawable(getResources().getDrawable(R.drawable.live_speaking_default));
        } else if (voice < 150) {
            setCenterImageDrawable(getResources().getDrawable(R.drawable.live_speaking_1));
        } else if (voice < 300) {
            setCenterImageDrawable(getResources().getDrawable(R.drawable.live_speaking_2));
        } else {
            setCenterImageDrawable(getResources().getDrawable(R.drawable.live_speaking_3));
        }
    }

    public void setTopTitleText(String title) {
        // Null or empty text hides only the top title and leaves the rest of the view's visibility
        // as it is.
        if (title != null && title.length() != 0) {
            setVisibility(View.VISIBLE);
            topTitle.setText(Html.fromHtml(title));
            topTitle.setVisibility(View.VISIBLE);
        } else {
            topTitle.setVisibility(View.GONE);
        }
    }

}
