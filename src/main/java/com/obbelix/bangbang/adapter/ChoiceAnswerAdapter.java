/*
 * Reuses AnswerListAdapter's row binding for a reviewed question. It then marks at most one option
 * right and at most one wrong by comparing each option's parsed idx with the correct and the
 * user's answer indexes. Heads come from skin drawables when given, else from app drawables;
 * container backgrounds change only when the skin supplies them.
 */
package com.obbelix.bangbang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.exercise.views.OptionContainer;
import com.obbelix.bangbang.model.AnswerBean;

import java.util.List;

/**
 * The options of an answered question in review: the correct option is marked right, the user's
 * other choice marked wrong, in the skin's drawables or the app's own.
 */
public class ChoiceAnswerAdapter extends AnswerListAdapter {

    private final int correctAnswerIndex;

    /**
     * Content text colour for these rows, used in place of the parent's contentTextColor; 0 falls
     * back to the app colour.
     */
    public int textColor;
    public Drawable.ConstantState rightIconBgDrawable;
    public Drawable.ConstantState rightContainerBgDrawable;
    public Drawable.ConstantState wrongIconBgDrawable;
    public Drawable.ConstantState wrongContainerBgDrawable;

    public ChoiceAnswerAdapter(Context context, List<AnswerBean> answers, String domain, int userAnswerIndex,
                               int correctAnswerIndex) {
        this(context, answers, domain, userAnswerIndex, correctAnswerIndex, true);
    }

    public ChoiceAnswerAdapter(Context context, List<AnswerBean> answers, String domain, int userAnswerIndex,
                               int correctAnswerIndex, boolean html) {
        super(context, answers, domain, userAnswerIndex, html);
        this.correctAnswerIndex = correctAnswerIndex;
    }

    private void mark(OptionContainer option, Drawable.ConstantState icon, int iconRes,
                      Drawable.ConstantState container) {
        // The head always changes here, while a null container leaves the background that
        // bindOption set.
        option.setHeadDrawable(icon != null ? icon.newDrawable() : context.getResources().getDrawable(iconRes));
        if (container != null) {
            option.setBackgroundDrawable(container.newDrawable());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionContainer option = bindOption(position, textColor);
        int idx = indexOf(position);
        // The correct check comes first, so a user who chose the right option sees only the right
        // mark. With correct 2 and user 1, idx 2 is marked right, idx 1 is marked wrong, and the
        // others stay plain; no row is set selected.
        if (idx == correctAnswerIndex) {
            mark(option, rightIconBgDrawable, R.drawable.exercise_option_right, rightContainerBgDrawable);
        } else if (idx == userAnswerIndex) {
            mark(option, wrongIconBgDrawable, R.drawable.exercise_option_wrong, wrongContainerBgDrawable);
        }
        return option;
    }
}
