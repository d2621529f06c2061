/*
 * A LinearLayout row for an exercise option whose name text and divider line change colour with
 * its pressed and selected states. The constructors install OptionContainerClickListener as the
 * actual listener, while the overridden setOnClickListener only stores the caller's listener in
 * clickListener, so external listeners never replace the built-in one. Each colour setter stores
 * its value and reapplies colours to the children with ids exercise_option_name and
 * exercise_option_list_line, so those children must already exist when a setter is called.
 */
package com.obbelix.bangbang.exercise.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;

public class OptionContainer extends LinearLayout {
    private int defaultTextColor;
    private int pressedTextColor;
    private int lineColor;
    View.OnClickListener clickListener;

    public OptionContainer(Context context) {
        super(context);
        installClickHandler();
    }

    public OptionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        installClickHandler();
    }

    private void updateTextColor() {
        TextView tv = (TextView) findViewById(R.id.exercise_option_name);
        if (isPressed()) {
            tv.setTextColor(pressedTextColor);
        } else {
            tv.setTextColor(defaultTextColor);
        }
        View v = findViewById(R.id.exercise_option_list_line);
        v.setBackgroundColor(lineColor);
    }

    private void installClickHandler() {
        // super is called because this class's own setOnClickListener only records the listener.
        super.setOnClickListener(new OptionContainerClickListener(this));
    }

    public void setDefaultTextColor(int color) {
        defaultTextColor = color;
        updateTextColor();
    }

    public void setHeadDrawable(Drawable drawable) {
        TextView tx = (TextView) findViewById(R.id.exercise_option_name);
        tx.setBackgroundDrawable(drawable);
    }

    public void setLineColor(int color) {
        lineColor = color;
        updateTextColor();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // A selected option ignores press changes, so releasing a touch does not reset the colour
        // that setSelected applied.
        if (isSelected()) {
            return;
        }
        super.setPressed(pressed);
        TextView tv = (TextView) findViewById(R.id.exercise_option_name);
        tv.setPressed(pressed);
        if (pressed) {
            tv.setTextColor(pressedTextColor);
        } else {
            tv.setTextColor(defaultTextColor);
        }
    }

    public void setPressedTextColor(int color) {
        pressedTextColor = color;
        updateTextColor();
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is pushed to the name TextView and uses the pressed colour, so a selected row
        // looks pressed.
        super.setSelected(selected);
        TextView tv = (TextView) findViewById(R.id.exercise_option_name);
        tv.setSelected(selected);
        if (selected) {
            tv.setTextColor(pressedTextColor);
        } else {
            tv.setTextColor(defaultTextColor);
        }
    }
}
