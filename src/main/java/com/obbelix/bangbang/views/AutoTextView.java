/*
 * Turns an AutoCompleteTextView into a search box with a tall suggestion panel. Typing runs the
 * adapter's Filter, either one given through setFilter or a default that produces no rows, and its
 * results pass through updateItems to refresh the list. The list always ends with a transparent
 * filler row that closes the panel when tapped. Enter hands the text to OnSearchListener, and Back
 * closes an open panel before the keyboard sees the key. Picking a suggestion leaves the text as
 * it is and only forwards the click. Skin colours read on attach are applied to the rows and list
 * each time the panel opens.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.util.ScreenUtil;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.ListLoader;
import com.obbelix.bangbang.skin.SkinManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动更新文本控件
 */
public class AutoTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener {
    /**
     * When true, Back closes a showing panel and is consumed; nothing in this class sets it to
     * false.
     */
    private boolean dismissOnBack = true;
    private OnSuggestionStateChangeListener suggestionStateChangeListener;
    private OnSearchListener searchListener;
    boolean filterEnabled = true;

    private SuggestionAdapter suggestionAdapter;

    /**
     * Skin colours set in onAttachedToWindow; until a matching skin entry is found they stay 0,
     * which as an ARGB value is fully transparent.
     */
    private int itemTextColor;
    private int itemBackgroundColor;
    /**
     * Stays null without a list_divider skin entry, leaving the list's own divider in place.
     */
    private Drawable dividerDrawable;

    public AutoTextView(Context context) {
        super(context);
        init(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // The listener is read at click time, so it may be set or replaced after construction, and
        // a null one makes the tap do nothing.
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (onAutoTextClickListener != null) {
                    onAutoTextClickListener.onAutoTextClick(v);
                }
            }
        });

        suggestionAdapter = new SuggestionAdapter();
        setAdapter(suggestionAdapter);

        // Semi-transparent black (alpha 0x99) behind the panel, which shows through the
        // transparent filler row.
        setDropDownBackgroundDrawable(new ColorDrawable(0x99000000));

        // The filler row in SuggestionAdapter.getView subtracts the suggestion rows from this
        // height to size itself.
        setDropDownHeight(ScreenUtil.getScreenHeight(context));

        setDropDownVerticalOffset(0);

        // Calls the hidden setDropDownAlwaysVisible(true) by reflection; if the method can't be
        // found or invoked, the exception is swallowed and the panel keeps the platform's normal
        // show and hide rules.
        try {
            Method method = AutoCompleteTextView.class.getDeclaredMethod("setDropDownAlwaysVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(this, true);
        } catch (Exception e) {
            // Ignore
        }

        // setOnItemClickListener is overridden below to only store the caller's listener, so super
        // is called here to make this view the real item listener; onItemClick then closes the
        // panel and forwards the click.
        super.setOnItemClickListener(this);
    }

    /**
     * Styles the drop-down's ListView, reached through private fields: mDropDownList before
     * Honeycomb, otherwise the list of the mPopup ListPopupWindow. It runs after
     * super.showDropDown has shown the popup; any reflection error or a null list leaves the list
     * unstyled.
     */
    @SuppressLint("NewApi")
    private void applyDropDownStyle() {
        try {
            ListView listView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Field field = AutoCompleteTextView.class.getDeclaredField("mDropDownList");
                field.setAccessible(true);
                listView = (ListView) field.get(this);
            } else {
                Field field = AutoCompleteTextView.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                listView = ((ListPopupWindow) field.get(this)).getListView();
            }

            if (listView != null) {
                if (dividerDrawable != null) {
                    listView.setDivider(dividerDrawable);
                    // The divider is only replaced when a skin divider colour was loaded, and it
                    // is drawn 1 pixel tall.
                    listView.setDividerHeight(1);
                }

                // Set on every show, so without a dropdown_item_bg skin entry the list background
                // is transparent.
                listView.setBackgroundColor(itemBackgroundColor);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Empty text does nothing, so keyboard and focus stay. Otherwise the listener, if any, gets
     * the text, and then the keyboard is hidden and focus dropped, so a missing listener still
     * closes the keyboard.
     */
    private void submitSearch() {

        String text = getText().toString();
        if (text != null && !"".equals(text)) {
            if (searchListener != null) {
                searchListener.onSearch(text);
            }
            hideKeyboard();
            clearFocus();
        }
    }

    /**
     * Always true, so filtering ignores the threshold and runs even for empty text; the panel
     * still stays closed on empty text because showDropDown needs at least one character.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * Reports the panel as closed to the listener even when it was not showing, and hides the
     * keyboard either way; the filler row calls this on tap.
     */
    public void closeDropDown() {
        if (isPopupShowing()) {
            dismissDropDown();
        }

        if (suggestionStateChangeListener != null) {
            suggestionStateChangeListener.onStateChanged(false);
        }

        hideKeyboard();
    }

    /**
     * Sees Back before the input method. With a showing panel it closes panel and keyboard and
     * consumes the key, sending no state change. With no panel it returns false without calling
     * super. Other keys take the default path.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean ret;
        if (dismissOnBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isPopupShowing()) {
                dismissDropDown();
                hideKeyboard();
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = super.dispatchKeyEventPreIme(event);
        }

        return ret;
    }

    public OnAutoTextClickListener getOnAutoTextClickListener() {
        return onAutoTextClickListener;
    }

    public OnSuggestionStateChangeListener getSuggestionStateChangeListener() {
        return suggestionStateChangeListener;
    }

    /**
     * Loads the skin entries registered under this class's simple name and turns the three known
     * names into colours through SkinManager; other names are ignored. The colours are only stored
     * here and take effect on the next showDropDown or row bind.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        List<ConfigStore.SkinAttr> skinAttrs = new ListLoader(getContext(), AutoTextView.class.getSimpleName(),
                null, this).load();
        if (skinAttrs != null) {
            SkinManager skinManager = SkinManager.getInstance(getContext());

            for (ConfigStore.SkinAttr skinAttr : skinAttrs) {
                String name = skinAttr.name;
                String value = skinAttr.value;

                if ("list_divider".equals(name)) {
                    int color = skinManager.getColor(value);
                    dividerDrawable = new ColorDrawable(color);
                } else if ("dropdown_item_bg".equals(name)) {
                    itemBackgroundColor = skinManager.getColor(value);
                } else if ("dropdown_item_text".equals(name)) {
                    itemTextColor = skinManager.getColor(value);
                }
            }
        }
    }

    /**
     * Closes the panel before forwarding, so the caller's listener sees it already dismissed; the
     * text is unchanged because replaceText does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismissDropDown();

        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Enter is consumed even when the text is empty and submitSearch does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            submitSearch();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Left empty so choosing a suggestion never overwrites what the user typed.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // Don't do anything
    }

    /**
     * Replaces any filter, including a default one getFilter already created; from then on the new
     * filter's publishResults alone decides how the rows change.
     */
    public void setFilter(Filter filter) {
        suggestionAdapter.setFilter(filter);
    }

    OnAutoTextClickListener onAutoTextClickListener;

    public void setOnAutoTextClickListener(OnAutoTextClickListener onAutoTextClickListener) {
        this.onAutoTextClickListener = onAutoTextClickListener;
    }

    AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Only stores l; the listener registered on super stays this view (see init), which calls l
     * after closing the panel.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSuggestionStateChangeListener(OnSuggestionStateChangeListener suggestionStateChangeListener) {
        this.suggestionStateChangeListener = suggestionStateChangeListener;
    }

    /**
     * Puts the caret after the last character so further typing appends.
     */
    public void setTextFilter(String text) {
        filterEnabled = true;
        setText(text);
        Selection.setSelection(getText(), getText().length());
    }

    /**
     * Same as setTextFilter except that filterEnabled is left false.
     */
    public void setTextNoFilter(String text) {
        filterEnabled = false;
        setText(text);
        Selection.setSelection(getText(), getText().length());
    }

    /**
     * For empty text neither the panel nor the open state change appears; otherwise the panel is
     * shown, styled, then reported open.
     */
    @Override
    public void showDropDown() {
        if (getText().length() > 0) {
            super.showDropDown();

            applyDropDownStyle();

            if (suggestionStateChangeListener != null) {
                suggestionStateChangeListener.onStateChanged(true);
            }
        }
    }

    /**
     * Adapter for the autocomplete list.
     */
    class SuggestionAdapter extends BaseAdapter implements Filterable {
        /**
         * getCount reports one more than this list's size, for the filler row.
         */
        private List<String> items = new ArrayList<String>();
        private Filter filter;

        public SuggestionAdapter() {
        }

        public void setFilter(Filter f) {
            filter = f;
        }

        /**
         * Clears the rows, then copies the given strings; null closes the panel and leaves the
         * list empty. notifyDataSetChanged runs in both cases so the list redraws.
         */
        public void updateItems(List<String> items) {
            this.items.clear();
            if (items == null || items.size() < 0) {
               AutoTextView.this.dismissDropDown();
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size() + 1;
        }

        /**
         * Creates a default filter on first use and keeps it in filter, so later calls return the
         * same object. Its performFiltering returns empty results (null values, count 0), so
         * publishResults calls updateItems(null) and the panel closes.
         */
        @Override
        public Filter getFilter() {
            Filter ret;
            if (filter != null) {
                ret = filter;
            } else {
                filter = new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence prefix) {
                        return new FilterResults();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        if (results != null && results.values != null && results.count > 0) {
                            updateItems((List<String>) results.values);
                        } else {
                            updateItems(null);
                        }
                    }
                };

                ret = filter;
            }

            return ret;
        }

        /**
         * The filler sits at position items.size(), for which this returns null.
         */
        @Override
        public Object getItem(int position) {
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The filler is a fresh FrameLayout with no tag, so if it is handed back as convertView
         * for a suggestion position it fails the tag check and an inflated row is used instead.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (position >= items.size()) {
                // Fills the rest of the panel: its minimum height is the drop-down height minus
                // getCount() rows of 45 dp, the count including the filler itself. With a 1920 px
                // panel, 3 suggestions and 45 dp = 135 px, that is 1920 − 4 × 135 = 1380 px.
                convertView = new FrameLayout(getContext());
                //动态设置提示之外区域dialog高度
                convertView.setMinimumHeight(getDropDownHeight() - getCount() * ToastUtil.dpToPx(getContext(), 45));
                convertView.setBackgroundColor(0x00000000);
                // Tapping the transparent filler closes the panel and keyboard and reports the
                // panel closed.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDropDown();
                    }
                });
            } else {
                ViewHolder viewHolder;

                if (convertView != null && convertView.getTag() != null) {
                    viewHolder = (ViewHolder) convertView.getTag();
                } else {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(getContext(), R.layout.auto_text_view_listitem, null);
                    convertView.setBackgroundColor(0xffffffff);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.item_text1);
                    convertView.setTag(viewHolder);
                }
                // Applied on every bind because rows are reused; it overrides the white set when
                // the row was inflated.
                convertView.setBackgroundColor(itemBackgroundColor);
                viewHolder.textView.setTextColor(itemTextColor);
                viewHolder.textView.setText(items.get(position));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    public static interface OnAutoTextClickListener {
        /**
         * Called when the text view is clicked.
         *
         * @param view 点击按钮view
         */
        public void onAutoTextClick(View view);
    }

    public interface OnSearchListener {
        /**
         * Called when search is submitted.
         *
         * @param query Query text.
         */
        void onSearch(String query);
    }

    public interface OnSuggestionStateChangeListener {
        /**
         * Called when the suggestions panel is opened or closed.
         *
         * @param isOpen Whether the suggestions panel is open.
         */

        void onStateChanged(boolean isOpen);
    }
}
