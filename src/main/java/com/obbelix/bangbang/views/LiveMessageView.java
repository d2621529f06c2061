/*
 * A RelativeLayout that inflates a top title, two bottom titles, a centre image and a microphone
 * image. Its first top and bottom text come from styled attributes read at index 0 and 1. The text
 * setters parse HTML and make the whole view visible when given text. setSpeakingState picks one
 * of four drawables from a voice level and shows it in the centre image, hiding the microphone.
 * Each instance registers itself with ConfigStore under its class's simple name while it is being
 * constructed.
 */
package com.obbelix.bangbang.views;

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

import com.obbelix.bangbang.AppAttrs;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;

import java.util.Date;

public class LiveMessageView extends RelativeLayout {

    private TextView topTitleView;
    private TextView bottomTitleView;
    private TextView bottomTitleView2;
    private ImageView centerImageView;
    private ImageView micView;
    private long lastSpeakingTime = -1;

    public LiveMessageView(Context context) {
        super(context);
        init(context, null);
    }

    public LiveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LiveMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.LiveMessageView);
        CharSequence topText = array.getText(0);
        CharSequence bottomText = array.getText(1);
        // Both texts are read before the array is recycled, since recycling releases it for reuse.
        array.recycle();
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_live_message_layout,
                this);
        topTitleView = (TextView) rootView.findViewById(R.id.skin_top_title);
        bottomTitleView = (TextView) rootView.findViewById(R.id.skin_bottom_title);
        bottomTitleView2 = (TextView) rootView.findViewById(R.id.skin_bottom_title_2);
        centerImageView = (ImageView) rootView.findViewById(R.id.skin_center_img);
        micView = (ImageView) rootView.findViewById(R.id.skin_speaking_img);
        micView.setBackgroundResource(R.drawable.speaking_default);
        if (topText != null) {
            topTitleView.setText(topText);
        }
        if (bottomTitleView != null) {
            bottomTitleView.setText(bottomText);
        }

        recordExposure();
    }

    public void hideBottomTitle2() {
        bottomTitleView2.setVisibility(View.GONE);
    }

    /**
     * Takes plain text, unlike setTopTitleText, and ignores null rather than hiding the title.
     */
    public void showTopTitle(CharSequence text) {
        if (text != null) {
            this.setVisibility(View.VISIBLE);
            topTitleView.setText(text);
            topTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers only while isExposureEnabled is true. It returns true here, so only a subclass
     * override can turn registration off. The result tells whether registration happened.
     */
    public boolean recordExposure() {
        if (!isExposureEnabled()) {
            return false;
        }
        ConfigStore.register(getContext(), this.getClass().getSimpleName(),
                this);
        return true;
    }

    public boolean isExposureEnabled() {
        return true;
    }

    public ImageView getCenterImage() {
        return centerImageView;
    }

    public ImageView getMicView() {
        return micView;
    }

    /**
     * Always hides the first bottom title, even for null text, and shows the HTML text in the
     * second.
     */
    public void setBottomTitlePassTimeText(String text) {
        bottomTitleView.setVisibility(View.GONE);
        if (text != null) {
            this.setVisibility(View.VISIBLE);
            bottomTitleView2.setText(Html.fromHtml(text));
            bottomTitleView2.setVisibility(View.VISIBLE);
        }
    }

    public void setBottomTitleText(String text) {
        if (text != null) {
            this.setVisibility(View.VISIBLE);
            bottomTitleView.setText(Html.fromHtml(text));
            bottomTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the centre image in place of the microphone view.
     */
    public void setCenterImageDrawable(Drawable drawable) {
        this.setVisibility(View.VISIBLE);
        centerImageView.setVisibility(View.VISIBLE);
        micView.setVisibility(View.GONE);
        centerImageView.setImageDrawable(drawable);
    }

    /**
     * 设置喊话的状态
     */
    public void setSpeakingState(int voiceValue) {
        long nowTime = new Date().getTime();
        // Updates closer than 300 ms apart are dropped rather than delayed. The initial -1 lets
        // the first call through.
        if (nowTime - lastSpeakingTime < 300) {
            return;
        }
        lastSpeakingTime = nowTime;
        // Levels under 60, 60 to 149, 150 to 299, and 300 or more each get their own drawable; for
        // example, 100 selects speaking_1.
        if (voiceValue < 60) {
            setCenterImageDrawable(getResources().getDrawable(R.drawable.speaking_default));
        } else if (voiceValue < 150) {
            setCenterImageDrawable(getResources().getDrawable(R.drawable.speaking_1));
        } else if (voiceValue < 300) {
            setCenterImageDrawable(getResources().getDrawable(R.drawable.speaking_2));
        } else {
            setCenterImageDrawable(getResources().getDrawable(R.drawable.speaking_3));
        }
    }

    public void setTopTitleText(String text) {
        // Null or empty text hides only the top title, and the rest of the view keeps its
        // visibility.
        if (text == null || text.length() == 0) {
            topTitleView.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            topTitleView.setText(Html.fromHtml(text));
            topTitleView.setVisibility(View.VISIBLE);
        }
    }
}
