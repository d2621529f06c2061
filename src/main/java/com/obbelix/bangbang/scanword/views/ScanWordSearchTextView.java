/*
 * A search field built on AutoCompleteTextView whose suggestion list is supplied from outside
 * rather than filtered from typed text. SuggestAdapter holds the words and shows each with its
 * meaning from wordMap. The default filter does nothing, and replaceText is empty, so selecting a
 * row leaves the text alone. The drop-down is sized to nearly the full screen and restyled through
 * reflection each time it shows. Enter submits the text to SearchListener, and Back closes an open
 * list. Item clicks are routed to the listener stored by the overridden setOnItemClickListener.
 */
package com.obbelix.bangbang.scanword.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ToastUtils;
import com.obbelix.comm.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ScanWordSearchTextView extends AutoCompleteTextView implements
        OnItemClickListener {

    /**
     * Enables Back-key handling in dispatchKeyEventPreIme. No setter exists in this class, so it
     * stays true.
     */
    private boolean backKeyDismisses = true;
    private Context context;
    private SuggestAdapter adapter;
    private SuggestionStateChangeListener suggestionStateChangeListener;
    private SearchListener searchListener;
    private Drawable dividerDrawable;
    private int normalBackgroundColor;
    private int segmentTextColor;
    // 为真时不显示下拉框
    private boolean suppressDropDown = false;
    /**
     * Maps each word to its meaning for getView. It must be set through setWordMap and hold every
     * suggested word before the list draws rows.
     */
    HashMap<String, String> wordMap;
    boolean filterEnabled = true;
    AdapterView.OnItemClickListener onItemClickListenerInner = null;
    OnTextChangedListener textChangedListener;
    OnAutoTextClickListener onAutoTextClickListener;

    /**
     * The same list object as the adapter's suggestions, assigned in the SuggestAdapter
     * constructor, so getSuggestStrings exposes its live contents.
     */
    private List<String> suggestStrings;

    public List<String> getSuggestStrings() {
        return suggestStrings;
    }

    public ScanWordSearchTextView(Context context) {
        super(context);
        init(context);
    }

    public ScanWordSearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanWordSearchTextView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {

        this.context = ctx;

        super.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the field reopens a closed list, but only when there is text.
                if (!isPopupShowing() && getText().length() > 0) {
                    ScanWordSearchTextView.this.showDropDown();
                }
            }
        });

        // Constructing the adapter also sets suggestStrings, so that field is non-null once init
        // returns.
        adapter = new SuggestAdapter();
        setAdapter(adapter);

        setDropDownBackgroundDrawable(new ColorDrawable(0x99000000));

        // Nearly full-screen popup: screen height minus 75dp, full screen width, with no gap below
        // the field.
        setDropDownHeight(ScreenUtils.getScreenHeight(ctx) - ToastUtils.dip2px(getContext(), 75));
        setDropDownWidth(ScreenUtils.getScreenWidth(ctx));
        setDropDownVerticalOffset(0);

        dividerDrawable = new ColorDrawable(getResources()
                .getColor(R.color.listview_line_1));
        normalBackgroundColor = getResources().getColor(R.color.item_bg_normal_1);
        segmentTextColor = getResources().getColor(R.color.te_text_segment_1);

        // Reflection reaches a method that is not public. If it is missing or the call fails, the
        // exception is swallowed and the popup keeps its default visibility behaviour.
        try {
            // 使用反射调用隐藏方法setDropDownAlwaysVisible
            Method setDropDownAlwaysVisible = AutoCompleteTextView.class
                    .getDeclaredMethod("setDropDownAlwaysVisible", boolean.class);
            setDropDownAlwaysVisible.setAccessible(true);
            setDropDownAlwaysVisible.invoke(this, true);
        } catch (Exception exception) {
            // 出现异常则忽略
        }

        // Registers this view in the base class's listener slot, so clicks reach onItemClick and
        // are forwarded to the listener kept by the overridden setter.
        super.setOnItemClickListener(this);
    }

    @SuppressLint("NewApi")
    private void styleDropDownList() {
        // 在popup出现后，改变它的样式。

        // 反射获取下拉框中的ListView
        try {
            ListView listView = null;
            // Below Honeycomb the list is read from the field mDropDownList; otherwise it comes
            // from the ListPopupWindow in mPopup. Any reflection failure leaves the list unstyled.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                Field field = AutoCompleteTextView.class
                        .getDeclaredField("mDropDownList");
                field.setAccessible(true);
                listView = (ListView) field.get(this);

            } else {
                Field field = AutoCompleteTextView.class
                        .getDeclaredField("mPopup");
                field.setAccessible(true);
                ListPopupWindow popup = (ListPopupWindow) field.get(this);
                listView = popup.getListView();
            }

            if (listView != null) {
                if (dividerDrawable != null) {

                    listView.setDivider(dividerDrawable);
                    // One-pixel divider between rows.
                    listView.setDividerHeight(1);
                }
                // Adds 20dp of bottom padding and the normal row colour behind the list.
                listView.setPadding(0, 0, 0, ToastUtils.dip2px(context, 20));
                listView.setBackgroundColor(normalBackgroundColor);
            }
        } catch (Exception e) {
            // 出现异常则忽略
        }

    }

    public void hideSoftInput() {
        final InputMethodManager im = (InputMethodManager) this.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void sortSuggestions(List<String> list)
    {
        // Sorts in place. Strings made only of ASCII letters go after all others, and each group
        // is in String.compareTo order. Example: ["cat","书","Apple"] becomes ["书","Apple","cat"],
        // with uppercase before lowercase by code point.
        Collections.sort(list,new Comparator<String>(){
            @Override
            public int compare(String s1, String s2) {
                if(Pattern.matches("[a-zA-Z]+",s1))
                {
                    if(Pattern.matches("[a-zA-Z]+",s2))
                    {
                        return s1.compareTo(s2);
                    }
                    else {
                        return 1;
                    }
                }
                else if(Pattern.matches("[a-zA-Z]+",s2))
                {
                    return -1;
                }
                else {
                    return s1.compareTo(s2);
                }
            }
       });
    }
    /**
     * 关闭候选项，取消键盘
     */
    public void closeSuggestions() {
        if (isPopupShowing()) {
            dismissDropDown();
        }
        // The listener gets false whether or not a list was showing, and the keyboard is hidden
        // either way.
        if (suggestionStateChangeListener != null) {
            suggestionStateChangeListener.onStateChanged(false);
        }
        hideSoftInput();
    }

    public interface SuggestionStateChangeListener {
        /**
         * @param state 候选项下拉框显示时为真，关闭时为假
         */
        void onStateChanged(boolean state);
    }

    public interface SearchListener {
        public void onSearch(String input);
    }

    public interface OnTextChangedListener{
        public void onTextChanged(String input);
    }

    public void setOnAutoTextClickListener(OnAutoTextClickListener autoTextClickListener) {
        this.onAutoTextClickListener = autoTextClickListener;
    }
    public OnAutoTextClickListener getOnAutoTextClickListener() {
        return this.onAutoTextClickListener;
    }

    public interface OnAutoTextClickListener{
        public void onAutoTextClick(View view);
    }

    /**
     * 用户提交查询内容
     */
    public void submitSearch() {
        String editText = getText().toString();
        // Empty text returns early: the listener is not called, the keyboard stays up and focus is
        // kept.
        if (editText == null || "".equals(editText)) {
            return;
        }
        if (searchListener != null) {
            searchListener.onSearch(editText);
        }
        hideSoftInput();
        this.clearFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Enter on key down so it submits instead of reaching the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitSearch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean result = false;
        // Back is consumed only while the list is showing. With the list closed, Back returns
        // false without calling super. Every other key goes to super.
        if (backKeyDismisses && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isPopupShowing()) {
                dismissDropDown();
                hideSoftInput();
                result = true;
            }
        } else {
            result = super.dispatchKeyEventPreIme(event);
        }
        return result;
    }

    @Override
    public void showDropDown() {
        // With empty text or suppressDropDown set, nothing is shown and the listener is not
        // called. Styling runs after super.showDropDown because the popup's ListView is only
        // reachable then.
        if (getText().length() > 0 && !suppressDropDown) {
            super.showDropDown();
            styleDropDownList(); // 改变下拉框样式
            if (suggestionStateChangeListener != null) {
                suggestionStateChangeListener.onStateChanged(true);
            }
        }
    }

    public SuggestionStateChangeListener getSuggestionStateChangeListener() {
        return suggestionStateChangeListener;
    }

    /**
     * 列表样式的下拉框
     */
    class SuggestAdapter extends BaseAdapter implements Filterable {
        /**
         * Cleared and refilled in place, never replaced, so the outer suggestStrings alias stays
         * valid.
         */
        private List<String> suggestions = new ArrayList<String>();
        private Filter filter;

        public SuggestAdapter() {
            // 设置存储suggest的列表
            suggestStrings = suggestions;
        }

        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        public void updateSuggestions(List<String> suggestList) {
            suggestions.clear();
            // Any non-null list, even an empty one, is copied in and showDropDown is requested,
            // which still checks for text. Null leaves the list empty and closes the popup.
            // notifyDataSetChanged runs last so the popup redraws with the new contents.
            if (suggestList != null && suggestList.size() >= 0) {
                suggestions.addAll(suggestList);
                ScanWordSearchTextView.this.showDropDown();
            } else {
                ScanWordSearchTextView.this.dismissDropDown();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Filter getFilter() {
            // Returns the filter given through setFilter when there is one. Otherwise it lazily
            // builds a filter that returns no results and publishes nothing, so typing alone never
            // changes the suggestions.
            if (filter != null) {
                return filter;
            }
            filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence filter) {
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {

                }
            };
            return filter;
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position yields null instead of throwing.
            if (position < suggestions.size()) {
                return suggestions.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        private class ViewHolder {
            TextView wordView;
            TextView translateView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For a position past the list, returns a transparent filler that closes the
            // suggestions when tapped. Its minimum height is the drop-down height minus 45dp per
            // suggestion. Example: a 1700px drop-down with 3 items at density 3 gives
            // 1700-405=1295px.
            if (position >= suggestions.size()) {
                FrameLayout frameLayout = new FrameLayout(getContext());
                frameLayout.setMinimumHeight(ScanWordSearchTextView.this.getDropDownHeight() -
                        this.getCount() * ToastUtils.dip2px(ScanWordSearchTextView.this.getContext(), 45));  //填满下拉框剩余的高度
                frameLayout.setBackgroundColor(Color.TRANSPARENT);
                frameLayout.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        closeSuggestions();
                    }
                });
                return frameLayout;

            } else{

                ViewHolder holder ;
                // Inflates a row once and caches its two TextViews in the tag, so recycled rows
                // skip findViewById.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.scanword_simple_dropdown_item_line, null);
                    holder.wordView = (TextView) convertView.findViewById(R.id.scan_word_word);
                    holder.translateView = (TextView) convertView.findViewById(R.id.scan_word_translate);
                    convertView.setTag(holder);
                } else {
                    holder = ((ViewHolder) convertView.getTag());
                }

                convertView.setBackgroundColor(normalBackgroundColor);

                holder.wordView.setText(suggestions.get(position));
                holder.wordView.setTextColor(segmentTextColor);

                // Looks up the meaning by word, then replaces each literal backslash-n pair with a
                // space so the meaning stays on one line.
                String meanings = wordMap.get(suggestions.get(position));
                meanings = meanings.replace("\\n", " ");
                holder.translateView.setText(meanings);
                return convertView;
            }
        }
    }

    public void setSuggestionStateChangeListener(
            SuggestionStateChangeListener suggestionStateChangeListener) {
        this.suggestionStateChangeListener = suggestionStateChangeListener;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setIsShouldNotShow(boolean isShouldNotShow) {
        // True makes showDropDown do nothing.
        this.suppressDropDown = isShouldNotShow;
    }

    /**
     * Left empty so choosing a suggestion never overwrites the typed text.
     */
    @Override
    protected void replaceText(CharSequence text) {
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so filtering and the drop-down are allowed at any text length, including
        // empty.
        return true;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemclickListener) {
        // Stores the listener instead of passing it to super, because the base class's slot must
        // keep pointing at this view.
        onItemClickListenerInner = itemclickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (onItemClickListenerInner != null) {
            onItemClickListenerInner.onItemClick(parent, view, position, id);
        }
    }

    public void setTextFilter(String text) {
        // Sets the flag and the text, then places the cursor at the end of the new text.
        filterEnabled = true;
        this.setText(text);
        Selection.setSelection(this.getText(), this.getText().length());
    }

    public void setTextNoFilter(String text) {
        // Same as setTextFilter except the flag is cleared.
        filterEnabled = false;
        this.setText(text);
        Selection.setSelection(this.getText(), this.getText().length());
    }

    public void setFilter(Filter filter) {
        adapter.setFilter(filter);
    }

    public void setWordMap(HashMap<String,String> wordMap) {
        this.wordMap = wordMap;
    }

    public void setOnTextChangedLinster(OnTextChangedListener OnTextChangedLinster) {
        textChangedListener = OnTextChangedLinster;
    }
}
