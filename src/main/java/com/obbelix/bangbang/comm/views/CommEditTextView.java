package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Every constructor hands EditText the application context instead of the one passed in.
 */
public class CommEditTextView extends EditText {

    public CommEditTextView(Context context) {
        super(context.getApplicationContext());
    }

    public CommEditTextView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    public CommEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }
}
