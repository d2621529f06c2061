/*
 * Turns a list of AnswerBean options into OptionContainer rows. bindOption inflates a row, writes
 * a letter from the row's position and the option content as HTML or plain text, and applies the
 * skin colours and drawables, each colour falling back to an app colour through colorOr. getView
 * then marks a row selected when the option's own index, parsed from its idx, equals the user's
 * earlier answer. Subclasses reuse bindOption and indexOf and decide the marking themselves.
 */
package com.obbelix.bangbang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.exercise.views.OptionContainer;
import com.obbelix.bangbang.model.AnswerBean;

import java.util.List;

/**
 * The options of a question being answered, for AnswerListView: a letter head and the option's
 * text in the page's skin colours, the user's earlier choice shown selected. A skin value left
 * unset (null or 0) falls back to the app's own colours.
 */
public class AnswerListAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<AnswerBean> answers;
    protected final String domain;
    protected final int userAnswerIndex;
    /** Whether option texts are HTML rather than plain words. */
    protected final boolean html;

    /**
     * Skin drawables are held as ConstantState so that each row gets its own drawable from
     * newDrawable; null leaves the layout's drawable in place.
     */
    public Drawable.ConstantState optionHeadBgDrawable;
    public Drawable.ConstantState optionContainerDrawable;
    public int optionHeadDefaultColor;
    public int optionHeadSelectedColor;
    public int optionHeadLineColor;
    public int contentTextColor;

    public AnswerListAdapter(Context context, List<AnswerBean> answers, String domain, int userAnswerIndex) {
        // Option texts are treated as HTML unless the five-argument constructor says otherwise.
        this(context, answers, domain, userAnswerIndex, true);
    }

    public AnswerListAdapter(Context context, List<AnswerBean> answers, String domain, int userAnswerIndex,
                             boolean html) {
        this.context = context;
        this.answers = answers;
        this.domain = domain;
        this.userAnswerIndex = userAnswerIndex;
        this.html = html;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list instead of failing.
        return answers == null ? 0 : answers.size();
    }

    @Override
    public AnswerBean getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The option's index as the question counts it. */
    protected int indexOf(int position) {
        // idx must be a decimal integer string; anything else makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getItem(position).getIdx());
    }

    private int colorOr(int skinColor, int colorRes) {
        // Zero stands for an unset skin colour, so a skin cannot choose the colour value 0 itself;
        // for example, 0 with te_text_segment_1 yields that resource's colour.
        return skinColor != 0 ? skinColor : context.getResources().getColor(colorRes);
    }

    /** Binds the letter and the text in the skin's colours. */
    protected OptionContainer bindOption(int position, int textColor) {
        // The letter comes from the list position, not from idx: position 0 shows A and position 2
        // shows C.
        OptionContainer option = (OptionContainer) View.inflate(context, R.layout.exercise_option_item, null);
        ((TextView) option.findViewById(R.id.exercise_option_name)).setText(String.valueOf((char) ('A' + position)));
        TextView content = (TextView) option.findViewById(R.id.exercise_option_content);
        // Null content is shown as an empty option.
        String text = getItem(position).getContent() == null ? "" : getItem(position).getContent();
        content.setText(html ? Html.fromHtml(text) : text);
        content.setTextColor(colorOr(textColor, R.color.te_text_segment_1));
        if (optionHeadBgDrawable != null) {
            option.setHeadDrawable(optionHeadBgDrawable.newDrawable());
        }
        if (optionContainerDrawable != null) {
            option.setBackgroundDrawable(optionContainerDrawable.newDrawable());
        }
        option.setDefaultTextColor(colorOr(optionHeadDefaultColor, R.color.te_text_segment_1));
        option.setPressedTextColor(colorOr(optionHeadSelectedColor, R.color.exer_text));
        option.setLineColor(colorOr(optionHeadLineColor, R.color.listview_line_1));
        return option;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionContainer option = bindOption(position, contentTextColor);
        // Selection compares the option's idx with userAnswerIndex, so an option with idx 3 at
        // position 1 is selected only when the user's answer was 3.
        option.setSelected(indexOf(position) == userAnswerIndex);
        return option;
    }
}
