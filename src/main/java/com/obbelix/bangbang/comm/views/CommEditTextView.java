/*
 * An EditText subclass with no behaviour of its own; each constructor forwards its arguments to
 * the matching EditText constructor.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Every constructor hands EditText the context that was passed in.
 */
public class CommEditTextView extends EditText {

    public CommEditTextView(Context context) {
        super(context);
    }

    public CommEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
