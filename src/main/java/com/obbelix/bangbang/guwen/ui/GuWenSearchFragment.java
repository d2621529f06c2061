/*
 * Lets the user search classical texts by keyword and keeps a per-user search history in
 * preferences. onCreateView finds the views; onActivityCreated reads the stage from arguments, or
 * closes the page, and wires the search box, history list and footer; onResume reloads the history
 * and shows the keyboard. History lives under one preference key as a JSON object mapping each
 * user id to an array of entries, oldest first, and is shown newest first. A search posts a
 * request whose listener is handed this fragment, and onSearchResult then shows an empty state,
 * records history or opens the matching text's detail page.
 */
package com.obbelix.bangbang.guwen.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.guwen.adapter.SearchHistoryAdapter;
import com.obbelix.bangbang.guwen.model.LiteratureDataBean;
import com.obbelix.bangbang.guwen.views.SearchLiteratureAutoTextView;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuWenSearchFragment extends BaseFragment implements
        View.OnClickListener, SearchHistoryAdapter.OnHistoryItemClickListener,
        SearchLiteratureAutoTextView.SearchListener, SearchLiteratureAutoTextView.SuggestionDataListener {
    private SearchLiteratureAutoTextView searchView;
    private ListView historyListView;
    private RelativeLayout historyLayout;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Holds the latest suggestion list handed over by the search box through onSuggestionData.
     */
    List<String> historyItems = new ArrayList<String>();
    private ImageView backImage;
    private ImageView clearImage;
    private TextView searchButton;
    private View footerView;
    CommBeatLoadingView loadingView;
    private int grade;
    private TextWatcher textWatcher = new SearchTextWatcher(this);
    /**
     * Checked by searchLiterature to skip a new request; onSearchResult sets it back to false.
     */
    boolean isSearching;

    @Override
    protected String getPageCode() {
        return null;
    }

    /**
     * Reads the current user's array from the stored JSON and reverses it, so the newest entry
     * comes first. Missing or malformed JSON leaves the list empty, which hides the history panel.
     */
    private void loadSearchHistory() {
        String history = PreferenceUtils.getString(
                "setting", "classical_search_history", "{}");
        List<String> searchHistory = new ArrayList<String>();
        try {
            JSONObject historyObj = new JSONObject(history);
            String values = historyObj.optString(
                    UserInfo2.getUserId(), "[]");
            JSONArray names = new JSONArray(values);
            for (int i = names.length() - 1; i >= 0; i--) {
                searchHistory.add(names.getString(i));
            }
        } catch (JSONException e) {
        }
        showHistory(searchHistory);
    }

    private void clearSearchHistory() {
        // Replaces the whole stored object with an empty one, so entries for every user id are
        // removed, not only the current user's.
        PreferenceUtils.putString(
                "setting",
                "classical_search_history", new JSONObject().toString());
        showHistory(new ArrayList<String>());
        hideHistoryList(R.id.guwen_search_history_listview);
    }

    /**
     * Called from onActivityCreated through refreshHistory, so showHistory finds historyAdapter
     * set by the time onResume loads history.
     */
    private void setupSearchView(int grade) {
        // 设置下拉列表框填充控件id
        searchView.setDropDownAnchor(R.id.guwen_search_title_llayout);
        searchView.setSuggestionDataIdListListener(this);
        searchView.setGrid(grade);
        footerView.setOnClickListener(this);
        historyAdapter = new SearchHistoryAdapter(getPageContext(), grade);
        historyAdapter.setOnHistoryItemClickListener(this);
        historyListView.addFooterView(footerView);
        historyListView.setAdapter(historyAdapter);
        searchView.setOnItemClickListener(new SearchItemClickListener(this,
                grade));
        searchView.setSearchListener(this);
        searchView.addTextChangedListener(textWatcher);
        backImage.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void refreshHistory(int grade) {
        setupSearchView(grade);
        loadSearchHistory();
    }

    /**
     * True shows the clear icon and enables the search button; false hides the icon and disables
     * the button.
     */
    void setLoading(boolean isLoading) {
        clearImage.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        searchButton.setEnabled(isLoading);
    }

    /**
     * A null result only clears isSearching; a failed one shows its message; an empty list shows
     * the empty view and hides the history panel.
     */
    void onSearchResult(final int grade, final String keywords, BBObject result, String scrollTitle) {
        // 成功返回数据后
        if (result != null) {
            if (result.isSuccess()) {
                LiteratureDataBean searchResult = (LiteratureDataBean) result;
                if (searchResult.getList().size() == 0) {
                    // 无数据
                    loadingView.showEmptyView(R.drawable.comm_location_fail,
                            getString(R.string.guwen_title_no_search));
                    historyLayout.setVisibility(View.GONE);
                    historyListView.setVisibility(View.GONE);
                } else {
                    // When grade is 0, the first result's title and the keywords are saved as one
                    // "title&keywords" history entry, and the detail page opens with the keywords
                    // as its article id.
                    if (grade == 0) {
                        // 保存搜索记录
                        saveSearchHistory(searchResult.getList().get(0).getTitle() + "&"
                                + keywords);
                        loadingView.hideLoading(true);
                        Bundle bundle = new Bundle();
                        bundle.putInt("artical_from", 1);
                        bundle.putString("artical_id", keywords);
                        openPage(GuWenDetailFragment.class.getSimpleName(),
                                bundle, CoreAnim.slide, true);
                    } else {
                        // Otherwise the first item whose title equals scrollTitle is opened; if
                        // none matches, no page opens and only the loading view is hidden.
                        String id = null;
                        boolean isFound = false;
                        for (LiteratureDataBean.LiteratureDataListItem item : searchResult
                                .getList()) {
                            if (item.getTitle().equals(scrollTitle)) {
                                id = String.valueOf(item
                                        .getId());
                                isFound = true;
                                break;
                            }
                        }
                        if (isFound) {
                            // 消除下拉填充框
                            searchView.hideDropDown();
                            loadingView.hideLoading(true);
                            Bundle bundle = new Bundle();
                            bundle.putInt("artical_from", 1);
                            bundle.putString("artical_id", id);
                            openPage(GuWenDetailFragment.class.getSimpleName(),
                                    bundle, CoreAnim.slide, true);
                        }
                    }
                    loadingView.hideLoading(true);
                }
            } else {
                ToastUtils.showToast(getPageContext(),
                        result.getMsg());
            }
        }
        isSearching = false;
    }

    /**
     * Posts a search to "liter_10001" only when not already searching and keywords are non-empty.
     * The request always asks for page 1; the page argument, scrollTitle and keywords go to
     * SearchResponseListener instead.
     */
    private void searchLiterature(final int grade, final String keywords, int page,
                                  final String scrollTitle) {
        if (!isSearching && StringUtils.isNotEmpty(keywords)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("grade", String.valueOf(grade));
            params.put("keywords", keywords);
            params.put("page", String.valueOf(1));
            ApiRequest request = new ApiRequest(
                    UrlConfig.getUrl("liter_10001"),
                    params, LiteratureDataBean.class,
                    new SearchResponseListener(this, page, scrollTitle, keywords));
            RequestManager.getInstance(getPageContext()).addRequest(request);
        }
    }

    /**
     * Appends an entry to the current user's array, or moves an existing equal entry to the end,
     * then reloads the visible list. Example: stored ["a","b","c"] and saving "a" gives
     * ["b","c","a"], shown as a, c, b. A JSON error skips the write, but the list is still
     * reloaded.
     */
    private void saveSearchHistory(String keywords) {
        String searchHistory = PreferenceUtils.getString(
                "setting", "classical_search_history", "{}");
        try {
            JSONObject historyObj = new JSONObject(searchHistory);
            JSONArray names = new JSONArray(historyObj.optString(
                    UserInfo2.getUserId(), "[]"));
            List<String> history = new LinkedList<String>();
            for (int i = 0; i < names.length(); i++) {
                history.add(names.getString(i));
            }
            if (history.contains(keywords)) {
                history.add(history.remove(history.lastIndexOf(keywords)));
            } else {
                history.add(keywords);
            }
            names = new JSONArray();
            for (int i = 0; i < history.size(); i++) {
                names.put(history.get(i));
            }
            historyObj.put(UserInfo2.getUserId(), names);
            PreferenceUtils.putString(
                    "setting",
                    "classical_search_history", historyObj.toString());
        } catch (JSONException e) {
        }
        loadSearchHistory();
    }

    /**
     * Opens the soft keyboard only if an activity is attached and the view takes focus.
     */
    protected void showKeyboard(View view) {
        if (getActivity() != null && view != null) {
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void showHistoryList(int viewId) {
        historyLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(viewId).setVisibility(
                View.VISIBLE);
    }

    /**
     * Hides only the container; the list view inside keeps its own visibility.
     */
    private void hideHistoryList(int viewId) {
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * The footer row, which clears the history, is shown only while there are entries;
     * historyAdapter can be null before setupSearchView runs.
     */
    private void showHistory(List<String> history) {
        if (history != null && history.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
            showHistoryList(R.id.guwen_search_history_listview);
        } else {
            footerView.setVisibility(View.GONE);
            hideHistoryList(R.id.guwen_search_history_listview);
        }
        if (historyAdapter != null) {
            historyAdapter.setData(history);
        }
    }

    @Override
    public void onHistoryItemClick(int grade, String keywords, int page,
                                   String scrollTitle) {
        if (!ClickUtils.isFastClick()) {
            // 已经在搜索或者滚动搜索时,不能重复搜索
            searchButton.setEnabled(false);
            searchView.hideKeyboard();
            searchLiterature(grade, keywords, page, scrollTitle);
        }
    }

    @Override
    public void onSearchText(String keywords) {
        if (!ClickUtils.isFastClick()) {
            searchView.hideKeyboard();
            if (StringUtils.isNotEmpty(keywords)) {
                // Typed searches pass page 1 and "0" as scrollTitle.
                searchLiterature(grade, keywords, 1, "0");
                EventTracker.onEvent(new UserEvent("classical_search_search_click"));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the page closes instead of setting up search; a missing "grade"
        // defaults to 0.
        if (getArguments() != null) {
            grade = getArguments().getInt("grade", 0);
            grade = getArguments().getInt("grade", 0);
            refreshHistory(grade);
        } else {
            finishPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guwen_item_container_rlayout:
                // Clears the stored history for all users, then logs the click.
                clearSearchHistory();
                EventTracker.onEvent(new UserEvent("classical_search_clear_history_click"));
                break;
            case R.id.guwen_back_img:
                finishPage();
                break;
            case R.id.guwen_clear_img:
                // Empties the search box; the text watcher sees this change like any other edit.
                searchView.setText("");
                break;
            case R.id.guwen_search_txt:
                // Same path as onSearchText, with the keywords read from the box.
                if (!ClickUtils.isFastClick()) {
                    String keywords = searchView.getText()
                            .toString();
                    searchView.hideKeyboard();
                    if (StringUtils.isNotEmpty(keywords)) {
                        searchLiterature(grade, keywords, 1, "0");
                        EventTracker.onEvent(new UserEvent("classical_search_search_click"));
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guwen_search_fragment, null);
        searchView = (SearchLiteratureAutoTextView) rootView
                .findViewById(R.id.guwen_auto_text);
        historyListView = (ListView) rootView
                .findViewById(R.id.guwen_search_history_listview);
        historyLayout = (RelativeLayout) rootView
                .findViewById(R.id.guwen_search_history_rlayout);
        loadingView = (CommBeatLoadingView) rootView
                .findViewById(R.id.guwen_beat_loading);
        // Inflated without a parent; setupSearchView adds it to the history list as a footer.
        footerView = LayoutInflater.from(getPageContext()).inflate(
                R.layout.guwen_search_history_list_footer_item, null);
        backImage = (ImageView) rootView.findViewById(R.id.guwen_back_img);
        clearImage = (ImageView) rootView.findViewById(R.id.guwen_clear_img);
        searchButton = (TextView) rootView.findViewById(R.id.guwen_search_txt);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchView != null) {
            // 关闭改界面时，强制关闭提示框
            searchView.hideDropDown();
            searchView.setIsShouldShowPop(false);
            searchView = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Enables the search button whenever the page is hidden or shown again.
        searchButton.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rereads the history and allows the suggestion popup again.
        loadSearchHistory();
        searchView.setIsShouldShowPop(true);
        // 显示键盘
        showKeyboard(searchView);
    }

    @Override
    public void onSuggestionData(List<String> literatureItems) {
        // Replaces the list reference instead of copying the entries.
        historyItems = literatureItems;
    }

}
