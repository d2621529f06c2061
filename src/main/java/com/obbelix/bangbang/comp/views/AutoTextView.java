/*
 * An autocomplete field whose suggestions come from a network request instead of local filtering.
 * Typing runs the adapter's filter, and its performFiltering starts a request on the filter's
 * worker thread. The success callback replaces the adapter's word list and shows the drop-down,
 * and a sequence counter drops replies to superseded requests. The drop-down is as tall as the
 * screen, and a transparent filler row below the suggestions closes it on tap. Enter hands the
 * text to the SearchListener, and Back closes an open drop-down before the keyboard sees it.
 * filterEnabled, set by setTextFilter and setTextNoFilter, decides whether text changes fetch
 * suggestions.
 */
package com.obbelix.bangbang.comp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Selection;
import android.text.TextUtils;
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

import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.EssaySuggestBean;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view registers itself with the superclass as the item-click listener, so it can close the
 * drop-down before forwarding the click to the caller's listener.
 */
public class AutoTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener {
    private SuggestAdapter suggestAdapter;

    private SuggestionStateListener suggestionStateListener;
    private SearchListener searchListener;
    AutoTextClickListener autoTextClickListener;

    private Drawable dividerDrawable;
    private int listBackgroundColor;
    /**
     * Read in dispatchKeyEventPreIme. While true, Back closes a showing drop-down and is consumed.
     */
    private boolean backKeyDismissEnabled = true;

    /**
     * Read by the filter on its worker thread. While false, text changes start no request. Only
     * setTextFilter and setTextNoFilter change it.
     */
    boolean filterEnabled = true;

    /**
     * Holds the caller's listener. The superclass slot always holds this view, which forwards to
     * it.
     */
    AdapterView.OnItemClickListener itemClickListener = null;

    public AutoTextView(Context context) {
        super(context);
        initialize(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        dividerDrawable = new ColorDrawable(getResources().getColor(
                R.color.listview_line_1));
        listBackgroundColor = getResources().getColor(R.color.item_bg_normal_1);

        // Any tap on the field tries to open the drop-down, but the showDropDown override ignores
        // the tap while the text is empty.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoTextClickListener != null) {
                    autoTextClickListener.onTextClick(view);
                }
                showDropDown();
            }
        });
        suggestAdapter = new SuggestAdapter();
        setAdapter(suggestAdapter);
        // The drop-down is screen-tall, so this translucent background dims everything under it,
        // including the filler row's area.
        setDropDownBackgroundDrawable(new ColorDrawable(0x99000000));
        setDropDownHeight(ScreenUtils.getScreenHeight(context));
        setDropDownVerticalOffset(0);

        // Keep the drop-down visible even when there is not enough text to filter
        try {
            // Calls a hidden superclass method through reflection. If the method is absent or the
            // call fails, the exception is swallowed and the default show/hide rules apply.
            Method method = AutoCompleteTextView.class.getDeclaredMethod(
                    "setDropDownAlwaysVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(this, true);
        } catch (Exception exp) {
        }
        // Goes through super because the overridden setOnItemClickListener only stores the
        // caller's listener and would not install this view.
        super.setOnItemClickListener(this);

    }

    @SuppressLint("NewApi")
    private void applyDropDownStyle() {
        // Reaches the superclass's private list by reflection: mDropDownList before API 11, or the
        // ListView of the mPopup window afterwards. Any failure leaves the default look. It is
        // called right after super.showDropDown, and a null list is skipped.
        try {
            ListView list = null;
            if (Build.VERSION.SDK_INT < 11) {
                Field popupField = AutoCompleteTextView.class
                        .getDeclaredField("mDropDownList");
                popupField.setAccessible(true);
                list = (ListView) popupField.get(this);
            } else {
                Field popupField = AutoCompleteTextView.class
                        .getDeclaredField("mPopup");
                popupField.setAccessible(true);
                ListPopupWindow popupWindow = (ListPopupWindow) popupField
                        .get(this);
                list = popupWindow.getListView();
            }
            if (list != null) {
                if (dividerDrawable != null) {
                    list.setDivider(dividerDrawable);
                    list.setDividerHeight(1);
                }
                list.setBackgroundColor(listBackgroundColor);

            }
        } catch (Exception e) {
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Empty text does nothing. Otherwise the listener gets the text, then the keyboard is hidden
     * and focus is dropped.
     */
    private void submitInput() {
        String text = getText().toString();
        if (text == null || "".equals(text)) {
            return;
        }
        if (searchListener != null) {
            searchListener.onSearch(text);
        }
        hideKeyboard();
        clearFocus();
    }

    /**
     * Holds the latest suggestion words and always reports one extra row, a filler, after them.
     */
    class SuggestAdapter extends BaseAdapter implements Filterable {
        private List<String> suggestions = new ArrayList<>();
        private Filter filter;
        /**
         * Each loadSuggestions call increments this counter, and a reply is used only if its id is
         * still the latest. Example: typing "a" then "ab" issues ids 1 and 2, so the reply for 1
         * sees 2 and is dropped.
         */
        private final AtomicInteger requestSeq = new AtomicInteger();

        /**
         * A custom filter replaces the network-backed one entirely, because getFilter returns it
         * unchanged.
         */
        public void setCustomFilter(Filter filter) {
            this.filter = filter;
        }

        /**
         * Replaces the list in place and redraws. A null list leaves the adapter empty and closes
         * the drop-down.
         */
        public void updateSuggestions(List<String> suggestions) {
            this.suggestions.clear();
            if (suggestions != null && suggestions.size() >= 0) {
                this.suggestions.addAll(suggestions);
            } else {
                dismissDropDown();
            }
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            if (filter != null) {
                return filter;
            }
            // Built once on first request and reused for later filtering.
            filter = new Filter() {
                // Left empty because results arrive through the request callback, not through
                // FilterResults.
                @Override
                protected void publishResults(CharSequence constraint,
                                              Filter.FilterResults results) {
                }

                @Override
                protected Filter.FilterResults performFiltering(
                        CharSequence constraint) {
                    final Filter.FilterResults oReturn = new Filter.FilterResults();

                    // Runs on the filter worker thread. loadSuggestions only queues a request
                    // there, or posts the dismiss to the UI thread.
                    if (filterEnabled) {
                        loadSuggestions(constraint.toString());
                    }

                    return oReturn;
                }
            };
            return filter;
        }

        @Override
        public int getCount() {
            // One more than the word count, for the filler. Example: 3 words give 4 rows, where
            // positions 0–2 are words and 3 is the filler.
            return suggestions.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The filler position has no item and returns null.
            return position < suggestions.size() ? suggestions.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void loadSuggestions(String query) {
            // The id is taken before the empty check, so an empty query also invalidates any reply
            // still pending.
            final int requestId = requestSeq.incrementAndGet();
            if (StringUtils.isEmpty(query)) {
                // Posted because this can run on the filter's worker thread, and
                // dismissSuggestions touches views.
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissSuggestions();
                    }
                });
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("subject", String.valueOf(UserPrefs.getSubject()));
                params.put("keywords", query);
                params.put("limit", String.valueOf(5));
                params.put("queryTime", String.valueOf(DateFormatter.getCurrentTime()));

                // The callback reads suggestAdapter from the outer view and requestSeq from this
                // adapter.
                ApiRequest.OnResultListener<EssaySuggestBean> listener = new ApiRequest.OnResultListener<EssaySuggestBean>() {
                    @Override
                    public void onSuccess(EssaySuggestBean essaySuggestBean) {
                        // Responses to requests older than the latest one are ignored.
                        if (requestId != requestSeq.get()) {
                            return;
                        }
                        // Passed through updateSuggestions. The showDropDown that follows still
                        // refuses if the field has since been emptied.
                        List<String> results = essaySuggestBean.getSuggestWords();
                        suggestAdapter.updateSuggestions(results);
                        showDropDown();
                    }

                    // A failed request leaves the current words and drop-down state unchanged.
                    @Override
                    public void onFail(VolleyError volleyError) {
                    }
                };
                ApiRequest<EssaySuggestBean> request = new ApiRequest<>(
                        UrlConfig.getUrl("comp_10001"), params,
                        EssaySuggestBean.class, listener);
                RequestManager.getInstance().addRequest(request);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= suggestions.size()) {
                // Transparent filler below the suggestions; tapping it closes the drop-down
                convertView = new FrameLayout(getContext());
                // Example: with a drop-down height of 1920 and three words, getCount is 4. If 45
                // converts to 135, the filler is 1920 − 4 × 135 = 1380 tall. The count includes
                // the filler itself.
                int minHeight = getDropDownHeight()
                        - (getCount() * ToastUtils.dpToPx(getContext(), 45.0F));
                convertView.setMinimumHeight(minHeight);
                convertView.setBackgroundColor(Color.TRANSPARENT);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        dismissDropDown();
                    }
                });
            } else {
                ViewHolder viewHolder;
                // A recycled filler has no tag, so it is replaced by a newly inflated suggestion
                // row rather than reused.
                if (convertView == null || convertView.getTag() == null) {
                    viewHolder = new ViewHolder();

                    convertView = View.inflate(getContext(),
                            R.layout.comp_auto_suggest_item, null);

                    viewHolder.textView = (TextView) convertView
                            .findViewById(R.id.comp_auto_suggest);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.textView.setText(suggestions.get(position));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            // Enter is consumed here and never reaches the superclass.
            case KeyEvent.KEYCODE_ENTER:
                submitInput();
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    /**
     * Only stores the listener. The list keeps calling this view, which forwards from onItemClick.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // The drop-down closes before the caller's listener runs.
        dismissDropDown();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapterView, view, position, id);
        }
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean handled = false;
        // When Back arrives and no drop-down is showing, this returns false without calling super.
        // Other keys, or Back while the flag is false, go to super.
        if (backKeyDismissEnabled && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isPopupShowing()) {
                handled = true;
                dismissDropDown();
                hideKeyboard();
            }
        } else {
            handled = super.dispatchKeyEventPreIme(event);
        }

        return handled;
    }

    @Override
    public void showDropDown() {
        // With empty text nothing is shown, and the state listener is not told.
        if (getText().length() > 0) {
            super.showDropDown();
            applyDropDownStyle();
            if (suggestionStateListener != null) {
                suggestionStateListener.onStateChanged(true);
            }
        }
    }

    /**
     * Always reports false to the listener and hides the keyboard, even if no drop-down was
     * showing.
     */
    public void dismissSuggestions() {
        if (isPopupShowing()) {
            dismissDropDown();
        }
        if (suggestionStateListener != null) {
            suggestionStateListener.onStateChanged(false);
        }
        hideKeyboard();
    }

    /**
     * Requests suggestions directly, regardless of filterEnabled. Empty queries are ignored.
     */
    public void requestSuggestions(String query) {
        if (!TextUtils.isEmpty(query) && suggestAdapter != null) {
            suggestAdapter.loadSuggestions(query);
        }
    }

    public void setSuggestionStateChangeListener(
            SuggestionStateListener suggestionStateChangeListener) {
        this.suggestionStateListener = suggestionStateChangeListener;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setOnAutoTextClickListener(AutoTextClickListener listener){
        this.autoTextClickListener = listener;
    }

    public void setFilter(Filter filter) {
        suggestAdapter.setCustomFilter(filter);
    }

    public SuggestionStateListener getSuggestionStateChangeListener() {
        return suggestionStateListener;
    }

    public AutoTextClickListener getOnAutoTextClickListener(){
        return autoTextClickListener;
    }

    public interface SearchListener {
        void onSearch(String query);
    }

    public interface SuggestionStateListener {
        void onStateChanged(boolean show);
    }

    public interface AutoTextClickListener {
        void onTextClick(View view);
    }

    /**
     * The flag is set before setText, so the filter run that setText triggers fetches suggestions.
     * The caret then moves to the end.
     */
    public void setTextFilter(String text) {
        filterEnabled = true;
        setText(text);
        Selection.setSelection(getText(), getText().length());
    }

    /**
     * Filtering stays off after this, including for later typing, until setTextFilter is called.
     */
    public void setTextNoFilter(String text) {
        filterEnabled = false;
        setText(text);
        Selection.setSelection(getText(), getText().length());
    }
}
