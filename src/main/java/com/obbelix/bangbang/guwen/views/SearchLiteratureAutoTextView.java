/*
 * Search box built on AutoCompleteTextView that shows suggestions in a drop-down nearly as tall as
 * the screen. Rows come from the inner SuggestionAdapter, whose setItems replaces the list and
 * shows or dismisses the drop-down; its filter is a SearchLiteratureFilter unless setFilter
 * supplies one. The view takes over several base hooks: item clicks are routed through itself,
 * picking a suggestion never rewrites the typed text, filtering runs at any length, Enter submits
 * the text to the SearchListener, and Back closes an open drop-down first. shouldShowPop follows
 * window attachment and gates showDropDown.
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
 * @description:古文搜索框
 */
public class SearchLiteratureAutoTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener {
    private SuggestionAdapter adapter;

    private SearchListener searchListener;

    AutoTextClickListener autoTextClickListener;
    private SuggestionStateListener suggestionStateChangeListener;
    /**
     * When true, Back closes an open drop-down before anything else handles the key.
     */
    private boolean dismissOnBack = true;
    boolean filterEnabled = true;
    /**
     * True between attach and detach unless changed by setIsShouldShowPop; showDropDown does
     * nothing while it is false.
     */
    private boolean shouldShowPop;
    int grid = 1;

    List<String> suggestions = new ArrayList<>();
    SuggestionDataListener suggestionDataListener;

    public SearchLiteratureAutoTextView(Context context) {
        super(context);
        init(context);
    }

    public SearchLiteratureAutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchLiteratureAutoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setOnClickListener(new SearchLiteratureClickListener(this));
        adapter = new SuggestionAdapter();
        setAdapter(adapter);
        // Black at alpha 0x99 (153 of 255, about 60 percent opaque), so the page stays faintly
        // visible behind the list.
        setDropDownBackgroundDrawable(new ColorDrawable(0x99000000));
        // Screen height less 75 dp; for example, a 1920 px screen at density 3 gives 1920 - 225 =
        // 1695 px.
        setDropDownHeight(ScreenUtils.getScreenHeight(context) - ToastUtils.dip2px(getContext(), 75));
        setDropDownVerticalOffset(0);
        try {
            // The hidden setDropDownAlwaysVisible is called by reflection so the drop-down can
            // stay up while the field has focus. If the lookup or call throws, the exception is
            // swallowed and the default behaviour remains.
            Method method = AutoCompleteTextView.class.getDeclaredMethod("setDropDownAlwaysVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(this, true);
        } catch (Exception e) {
            // NOOP
        }
        // This class overrides setOnItemClickListener to only store the caller's listener, so the
        // base view must be registered through super. The base then calls onItemClick here, which
        // dismisses the drop-down and forwards the click.
        super.setOnItemClickListener(this);
    }

    @SuppressLint("NewApi")
    private void styleDropDownList() {
        try {
            ListView listView;
            // The popup's ListView is private, so it is read by reflection: before Honeycomb from
            // mDropDownList, and later through the mPopup ListPopupWindow. Any failure leaves the
            // list unstyled.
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
            // The list can be null when the popup is not showing, which is why this runs only
            // after super.showDropDown.
            if (listView != null) {
                listView.setDivider(getResources().getDrawable(R.color.listview_line_1));
                listView.setDividerHeight(1);
                listView.setBackgroundColor(getResources().getColor(R.color.item_bg_normal_1));
            }
        } catch (Exception e) {

        }
    }

    private void submitText() {
        String content = getText().toString();
        // Empty text does nothing at all: there is no callback, and the keyboard and focus stay as
        // they are.
        if (content != null && !"".equals(content)) {
            if (searchListener != null) {
                searchListener.onSearchText(content);
            }

            hideKeyboard();
            clearFocus();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideDropDown() {
        if (isPopupShowing()) {
            dismissDropDown();
        }
        if (suggestionStateChangeListener != null) {
            suggestionStateChangeListener.onSuggestionStateChanged(false);
        }
        hideKeyboard();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // With the drop-down open, Back closes it and the keyboard and is consumed. With it
        // closed, false is returned without calling super.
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
        // Always true, so filtering runs on every text change regardless of the threshold, even
        // for empty text.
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
        shouldShowPop = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shouldShowPop = false;
    }

    @Override
    protected void replaceText(CharSequence text) {
    }

    public interface SearchListener {
        void onSearchText(String text);
    }

    public interface AutoTextClickListener {
        void onAutoTextClick(View view);
    }

    public interface SuggestionDataListener {
        void onSuggestionData(List<String> idList);
    }

    class SuggestionAdapter extends BaseAdapter implements Filterable {
        private List<String> items = new ArrayList<>();
        private Filter filter;

        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        public SuggestionAdapter() {
        }

        SearchLiteratureAutoTextView view() {
            return SearchLiteratureAutoTextView.this;
        }

        /**
         * Clears the list first, then shows the drop-down for a non-empty list or dismisses it for
         * null or empty, and finally redraws the rows.
         */
        public void setItems(List<String> its) {
            items.clear();
            if (its != null && its.size() > 0) {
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
            // Created lazily on first use; a filter given to setFilter replaces it, even after the
            // default has been made.
            return filter != null ? filter : (filter = new SearchLiteratureFilter(this));
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null rather than throwing.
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
                // example, 1695 px with 3 items at density 3 gives 1695 - 405 = 1290 px.
                fillEmptyLayout.setMinimumHeight(getDropDownHeight() - (getCount() * ToastUtils.dip2px(getContext(), 45)));
                fillEmptyLayout.setBackgroundColor(0);
                fillEmptyLayout.setOnClickListener(new SearchLiteratureEmptyClickListener(this));
                return fillEmptyLayout;
            }
            ViewHolder holder;
            // A row is reused only if it carries a ViewHolder tag; untagged filler layouts are
            // never recycled as rows.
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
            // Every bind sets a fresh touch listener bound to this adapter, replacing the one from
            // the row's earlier use.
            convertView.setOnTouchListener(new SearchLiteratureItemTouchListener(this));
            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }
    }

    @Override
    public void showDropDown() {
        // Shows only when there is text and shouldShowPop is true. After showing, the list is
        // styled and the state listener is told the drop-down is open.
        if (getText().length() > 0 && shouldShowPop) {
            super.showDropDown();
            styleDropDownList();
            if (suggestionStateChangeListener != null) {
                suggestionStateChangeListener.onSuggestionStateChanged(true);
            }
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
        // The drop-down closes before the caller's listener runs.
        dismissDropDown();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    public void setTextFilter(String str) {
        // The flag is set before setText because the text change is what starts filtering. The
        // cursor is then moved to the end of the new text.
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

    public void setGrid(int grid) {
        this.grid = grid;
    }

    public void setOnAutoTextClickListener(AutoTextClickListener listener) {
        autoTextClickListener = listener;
    }

    public void setSuggestionStateChangeListener(SuggestionStateListener listener) {
        suggestionStateChangeListener = listener;
    }

    public void setSuggestionDataIdListListener(SuggestionDataListener listener) {
        this.suggestionDataListener = listener;
    }

    public void setFilter(Filter filter){
        adapter.setFilter(filter);
    }

    public interface SuggestionStateListener {
        void onSuggestionStateChanged(boolean show);
    }

    public void setIsShouldShowPop(boolean show) {
        this.shouldShowPop = show;
    }
}
