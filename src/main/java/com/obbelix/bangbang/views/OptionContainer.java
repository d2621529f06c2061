/*
 * A LinearLayout for one option row that colors a child name text and a divider line. The text
 * switches between a default color and a pressed color. Both the pressed and the selected state
 * use the pressed color, and while selected, setPressed is ignored so the highlight stays after a
 * touch ends. setOnClickListener only stores the listener; the OptionClickListener installed in
 * the constructors stays in place. Each color setter calls updateColors, which looks up the child
 * views, so the layout must contain them.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;

public class OptionContainer extends LinearLayout {

    /**
     * Package-visible; holds the listener passed to setOnClickListener.
     */
    View.OnClickListener clickListener;
    private int           defaultTextColor;

    private int           pressedTextColor;
    private int           lineColor;

    public OptionContainer(Context context) {
        super(context);
        this.installClickListener();
    }

    public OptionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.installClickListener();
    }

    /**
     * The text color depends only on isPressed, so a setter called while selected but not pressed
     * shows the default color until setSelected runs again.
     */
    private void updateColors() {
        TextView txtView = (TextView) findViewById(R.id.skin_option_name);
        if (isPressed()) {
            txtView.setTextColor(pressedTextColor);
        } else {
            txtView.setTextColor(defaultTextColor);
        }

        View lineView = findViewById(R.id.skin_option_list_line);
        lineView.setBackgroundColor(lineColor);
    }

    private void installClickListener() {
        // Goes to super because the overridden setOnClickListener only stores the listener.
        super.setOnClickListener(new OptionClickListener(this));
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
        updateColors();
    }

    public void setHeadDrawable(Drawable drawable) {
        ((TextView) findViewById(R.id.skin_option_name))
                .setBackgroundDrawable(drawable);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        updateColors();
    }

    // Only stores the listener; the internal click listener stays installed
    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void setPressed(boolean newPressesd) {
        // While selected, press changes are dropped, so the text keeps the pressed color that
        // setSelected gave it.
        if (!isSelected()) {
            super.setPressed(newPressesd);
            TextView txtView = (TextView) findViewById(R.id.skin_option_name);
            txtView.setPressed(newPressesd);
            if (newPressesd) {
                txtView.setTextColor(pressedTextColor);
            } else {
                txtView.setTextColor(defaultTextColor);
            }
        }
    }

    public void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
        updateColors();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        TextView txtView = (TextView) findViewById(R.id.skin_option_name);
        txtView.setSelected(selected);
        // Selection uses the same pressed color as a touch, so both states look alike.
        if (selected) {
            txtView.setTextColor(pressedTextColor);
        } else {
            txtView.setTextColor(defaultTextColor);
        }
    }

}
