/*
 * Word search box on AutoCompleteTextView whose drop-down fills the screen width and nearly all of
 * its height. Text changes start filtering at any length, through a WordSearchFilter unless
 * setFilter supplies another. setItems replaces the adapter's list and opens or closes the
 * drop-down. onItemClick closes the drop-down before forwarding the click, and Enter hands
 * non-empty text to the SearchListener. suggestStrings is the very list object the adapter fills,
 * so getSuggestStrings sees each update until clearSuggestions drops that reference.
 */
package com.obbelix.bangbang.guwen.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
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
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 古文搜索框
 */
public class WordSearchTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener {

    private SuggestionAdapter adapter;

    private SearchListener searchListener;

    AutoTextClickListener autoTextClickListener;
    private SuggestionStateListener suggestionStateChangeListener;
    private boolean dismissOnBack = true;
    boolean filterEnabled = true;

    /**
     * Package-visible word type; this class only stores it.
     */
    int wordType;

    /**
     * Holds the adapter's own items list rather than a copy, from the adapter's construction on.
     */
    private List<String> suggestStrings;

    public WordSearchTextView(Context context) {
        super(context);
        init(context);
    }

    public WordSearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WordSearchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setOnClickListener(new WordSearchClickListener(this));
        adapter = new SuggestionAdapter();
        setAdapter(adapter);
        setDropDownBackgroundDrawable(new ColorDrawable(0x99000000));
        // Screen height less 75 dp, as in the literature search box.
        setDropDownHeight(ScreenUtils.getScreenHeight(context) - ToastUtils.dip2px(getContext(), 75));
        // Unlike the height, the width spans the whole screen.
        setDropDownWidth(ScreenUtils.getScreenWidth(context));
        setDropDownVerticalOffset(0);
        try {
            // Hidden API reached by reflection so the drop-down can stay up while focused; any
            // failure is swallowed and the default behaviour remains.
            Method method = AutoCompleteTextView.class.getDeclaredMethod("setDropDownAlwaysVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(this, true);
        } catch (Exception e) {
            // NOOP
        }
        // Registered through super because the overridden setOnItemClickListener only stores the
        // caller's listener for forwarding.
        super.setOnItemClickListener(this);
    }

    @SuppressLint("NewApi")
    private void styleDropDownList() {
        try {
            ListView listView;
            // The popup list is private, so it is read by reflection: mDropDownList before
            // Honeycomb and mPopup after. Any failure leaves the list unstyled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Field fLVDropDown = AutoCompleteTextView.class.getDeclaredField("mDropDownList");
                fLVDropDown.setAccessible(true);
                listView = (ListView) fLVDropDown.get(this);
            } else {
                Field fPopup = AutoCompleteTextView.class.getDeclaredField("mPopup");
                fPopup.setAccessible(true);
                ListPopupWindow listPopup = (ListPopupWindow) fPopup.get(this);
                listView = listPopup.getListView();
            }
            if (listView != null) {
                listView.setDivider(getResources().getDrawable(R.color.listview_line_1));
                listView.setDividerHeight(1);
                listView.setBackgroundColor(getResources().getColor(R.color.item_bg_normal_1));
            }
        } catch (Exception e) {
            // NOOP
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideDropDown() {
        // The state listener is told the drop-down is hidden even if it was already closed.
        if (isPopupShowing()) {
            dismissDropDown();
        }
        if (suggestionStateChangeListener != null) {
            suggestionStateChangeListener.onSuggestionStateChanged(false);
        }
        hideKeyboard();
    }

    public void setSuggestionStateChangeListener(SuggestionStateListener listener) {
        suggestionStateChangeListener = listener;
    }

    public interface SearchListener {
        void onSearchText(String text);
    }

    public interface SuggestionStateListener {
        void onSuggestionStateChanged(boolean show);
    }

    public interface AutoTextClickListener {
        void onAutoTextClick(View view);
    }

    class SuggestionAdapter extends BaseAdapter implements Filterable {
        private List<String> items = new ArrayList<>();
        private Filter filter;

        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        public SuggestionAdapter() {
            // Because the list is shared, the clear and addAll in setItems change what
            // getSuggestStrings returns.
            suggestStrings = items;
        }

        WordSearchTextView view() {
            return WordSearchTextView.this;
        }

        public void setItems(List<String> its) {
            items.clear();
            // Any non-null list, even an empty one, goes to showDropDown, which still needs
            // non-empty text; only null dismisses the drop-down.
            if (its != null && its.size() >= 0) {
                items.addAll(its);
                showDropDown();
            } else {
                dismissDropDown();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            // Made lazily on first use; a filter set through setFilter takes its place.
            return filter != null ? filter : (filter = new WordSearchFilter(this));
        }

        @Override
        public Object getItem(int position) {
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= items.size()) {
                FrameLayout fillEmptyLayout = new FrameLayout(getContext());
                // The filler's minimum height is the drop-down height less 45 dp per item; for
                // example, 1695 px with 2 items at density 3 gives 1695 - 270 = 1425 px.
                fillEmptyLayout.setMinimumHeight(getDropDownHeight() - (getCount() * ToastUtils.dip2px(getContext(), 45)));
                fillEmptyLayout.setBackgroundColor(0);
                fillEmptyLayout.setOnClickListener(new WordSearchEmptyClickListener(this));
                return fillEmptyLayout;
            }

            ViewHolder holder;
            // Only tagged rows are reused, so untagged filler layouts are never recycled as rows.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.comm_auto_text_view_listitem, null);
                convertView.setBackgroundColor(Color.WHITE);
                holder.label = (TextView) convertView.findViewById(R.id.item_text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(getResources().getColor(R.color.item_bg_normal_1));
            holder.label.setTextColor(getResources().getColor(R.color.te_text_segment_1));
            holder.label.setText(items.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }
    }

    @Override
    public void showDropDown() {
        // Needs only non-empty text; unlike the literature box, attachment is not checked.
        if (getText().length() > 0) {
            super.showDropDown();
            styleDropDownList();
            if (suggestionStateChangeListener != null) {
                suggestionStateChangeListener.onSuggestionStateChanged(true);
            }
        }
    }

    public void submitText() {
        String content = getText().toString();
        // Empty text does nothing; otherwise the listener runs first, and then the keyboard and
        // focus are dropped.
        if (content != null && !"".equals(content)) {
            if (searchListener != null) {
                searchListener.onSearchText(content);
            }

            hideKeyboard();
            clearFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                submitText();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the drop-down before the caller's listener runs.
        dismissDropDown();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    public void setTextFilter(String str) {
        // The flag is set before setText because the text change is what starts filtering; the
        // cursor then moves to the end.
        filterEnabled = true;
        setText(str);
        Selection.setSelection(getText(), getText().length());
    }

    public void setTextNoFilter(String str) {
        filterEnabled = false;
        setText(str);
        Selection.setSelection(getText(), getText().length());
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setSearchListener(SearchListener pSearchListener) {
        searchListener = pSearchListener;
    }

    public void setOnAutoTextClickListener(AutoTextClickListener listener) {
        autoTextClickListener = listener;
    }

    public void setFilter(Filter filter) {
        adapter.setFilter(filter);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back with the drop-down open closes it and the keyboard and is consumed; with it closed,
        // false is returned without calling super.
        if (dismissOnBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isPopupShowing()) {
                dismissDropDown();
                hideKeyboard();
                return true;
            }
            return false;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so filtering runs for any text length, including empty text.
        return true;
    }

    public AutoTextClickListener getOnAutoTextClickListener() {
        return autoTextClickListener;
    }

    public SuggestionStateListener getSuggestionStateChangeListener() {
        return suggestionStateChangeListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void replaceText(CharSequence text) {
        // NOOP
    }

    public List<String> getSuggestStrings() {
        return suggestStrings;
    }

    public void clearSuggestions() {
        // Drops only this view's reference, and the adapter keeps its list. getSuggestStrings
        // returns null from then on, because only the adapter's constructor, run once in init,
        // assigns the field.
        suggestStrings = null;
    }

    public void setWordType(int wordType) {
        this.wordType = wordType;
    }

}
