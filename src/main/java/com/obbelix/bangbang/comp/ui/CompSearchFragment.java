/*
 * Runs an essay search page made of a text box with a suggestion drop-down, a two-way language
 * switch, hot tags fetched from the server, and a per-user search history kept in preferences.
 * onCreateView builds the label spans and wires the views; onActivityCreated then calls
 * refreshSearchState, which reads the stored language, labels the switch, requests hot tags and
 * shows the history. A keyword submitted from the button, the input listener or a tag is recorded
 * in the history and opens the result page for a result. When that page returns, the input is
 * cleared and the same refresh runs again.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.comp.adapter.TagAdapter;
import com.obbelix.bangbang.comp.util.SearchHistory;
import com.obbelix.bangbang.comp.model.EssayHotTagBean;
import com.obbelix.bangbang.comp.views.AutoTextView;
import com.obbelix.bangbang.comp.views.EssayHistoryTagView;
import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompSearchFragment extends CompBaseFragment implements View.OnClickListener,
    TagAdapter.TagSelectListener {

    private EssayHistoryTagView historyTagPanel;

    /**
     * hotPanel1 and hotPanel2 alternate: switchHotPanel fills whichever grid is hidden and then
     * swaps their visibility.
     */
    private GridView hotPanel2;

    private AutoTextView searchInput;

    private GridView hotPanel1;

    private TextView languageHint;

    private View clearHistoryButton;

    private View hotSearchBox;

    private View searchHistoryBox;

    /**
     * Subject sent with hot-tag requests. A stored language of 0 gives 0 and chineseSpan; any
     * other value gives 1 and englishSpan.
     */
    private int languageMode;

    private TagAdapter hotPanel1Adapter;

    private TagAdapter hotPanel2Adapter;

    private TagAdapter historyAdapter;

    /**
     * Both spans hold the same three-character label. chineseSpan colors the character at index 0
     * and englishSpan the one at index 2, to mark the active language.
     */
    private SpannableStringBuilder chineseSpan;

    private SpannableStringBuilder englishSpan;

    /**
     * Stays false until the first onPause or onResume sets it, so the keyboard opens only once.
     */
    private boolean paused;

    /**
     * Builds both label spans in the button_text_normal_3 color. It must run before
     * refreshSearchState puts a span on languageHint, which onCreateView ensures by calling it
     * first.
     */
    private void openPhotoSelector() {
        int color = getResources().getColor(R.color.button_text_normal_3);
        chineseSpan = new SpannableStringBuilder("中/英");
        chineseSpan.setSpan(new ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        englishSpan = new SpannableStringBuilder("中/英");
        englishSpan.setSpan(new ForegroundColorSpan(color), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Queues an asynchronous request for up to six tags of the given subject.
     * HotTagResponseListener gets the reply, with the first flag set to true from
     * refreshSearchState and false from the toggle and switch-tags paths.
     */
    private void loadHotTags(int subject, boolean first) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", String.valueOf(6));
        params.put("subject", String.valueOf(subject));
        ApiRequest apiRequest =
            new ApiRequest(UrlConfig.getUrl("comp_10002"), params, EssayHotTagBean.class,
                new HotTagResponseListener(this, first));
        RequestManager.getInstance().addRequest(apiRequest);
    }

    /**
     * A null list leaves both grids as they are.
     */
    void switchHotPanel(List<String> results) {
        if (results == null) {
            return;
        }
        // Panel 2 counts as hidden unless it is VISIBLE, so while only panel 1 shows, the new tags
        // go to panel 2.
        boolean panel1Switch = hotPanel2.getVisibility() != View.VISIBLE;

        // Moves a view from its place one own width to the left over 300 ms; it is applied to the
        // grid being hidden.
        final TranslateAnimation appear =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        appear.setDuration(300);
        // Slides a view in from one own width to the right; it is applied to the grid being shown,
        // while the other slides out.
        final TranslateAnimation gone =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        gone.setDuration(300);

        if (panel1Switch) {
            fillHotPanel2(results);
            hotPanel1.setVisibility(View.GONE);
            hotPanel1.startAnimation(appear);
            hotPanel2.setVisibility(View.VISIBLE);
            hotPanel2.startAnimation(gone);
        } else {
            fillHotPanel1(results);
            hotPanel1.setVisibility(View.VISIBLE);
            hotPanel1.startAnimation(gone);
            hotPanel2.setVisibility(View.GONE);
            hotPanel2.startAnimation(appear);
        }
    }

    /**
     * An empty or null list keeps the old tags and does not reveal hotSearchBox, which
     * onCreateView hides.
     */
    void fillHotPanel1(List<String> results) {
        if (hotPanel1Adapter == null) {
            hotPanel1Adapter = new TagAdapter(1, getPageContext());
            historyAdapter.setTagSelectListener(this);
            hotPanel1.setAdapter(hotPanel1Adapter);
        }
        if (results != null && results.size() > 0) {
            hotSearchBox.setVisibility(View.VISIBLE);
            hotPanel1Adapter.setTags(results);
        }
    }

    /**
     * Unlike fillHotPanel1, this passes any list to the adapter and never changes hotSearchBox.
     */
    private void fillHotPanel2(List<String> results) {
        if (hotPanel2Adapter == null) {
            hotPanel2Adapter = new TagAdapter(1, getPageContext());
            historyAdapter.setTagSelectListener(this);
            hotPanel2.setAdapter(hotPanel2Adapter);
        }
        hotPanel2Adapter.setTags(results);
    }

    /**
     * Reads the language from UserPrefs instead of languageMode, so the label and tags match
     * storage after creation and after a return from results.
     */
    private void refreshSearchState() {
        if (UserPrefs.getEssayLanguage() == 0) {
            languageMode = 0;
            languageHint.setText(chineseSpan);
        } else {
            languageMode = 1;
            languageHint.setText(englishSpan);
        }
        loadHotTags(languageMode, true);
        reloadHistory();
    }

    /**
     * The box and its clear button hide for a null or empty list and show otherwise. The adapter
     * is created once and receives the list in either case.
     */
    private void showHistory(List<String> results) {
        if (results != null && results.size() > 0) {
            searchHistoryBox.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.VISIBLE);
        } else {
            searchHistoryBox.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.GONE);
        }
        if (historyAdapter == null) {
            historyAdapter = new TagAdapter(2, getPageContext());
            historyAdapter.setTagSelectListener(this);
            historyTagPanel.setAdapter(historyAdapter);
        }
        historyAdapter.setTags(results);
    }

    private void reloadHistory() {
        showHistory(loadSearchHistory());
    }

    /**
     * Stores the history as one JSON object keyed by user id, each value an array of keywords. A
     * missing user id gives an empty array.
     */
    private List<String> loadSearchHistory() {
        String json =
            PreferenceUtils.getString("setting", "essay_search_history", "{}");
        List<String> history = new ArrayList<String>();
        // A parse error is swallowed, so the method returns the keywords read before it, or an
        // empty list.
        try {
            JSONObject root = new JSONObject(json);
            JSONArray allHistory =
                new JSONArray(root.optString(UserInfo2.getUserId(), "[]"));
            // Walks the array backwards, so the array ["a","b","c"] becomes the list c, b, a, with
            // the last stored keyword first.
            for (int i = allHistory.length() - 1; i >= 0; i--) {
                String keyword = allHistory.getString(i);
                history.add(keyword);
            }
        } catch (JSONException ignored) {
        }
        return history;
    }

    /**
     * Skips empty input and taps that ClickUtils reports as a fast double click, so the same
     * keyword is not recorded or opened twice.
     */
    final void submitSearch(String input) {
        if (StringUtils.isEmpty(input) || ClickUtils.isFastDoubleClick()) {
            return;
        }
        // The history is redrawn before navigating, so it is already current when the result page
        // returns.
        SearchHistory.add(input);
        reloadHistory();

        Bundle args = new Bundle();
        args.putString("keyword", input);
        // Closes the drop-down, focus and keyboard so none of them stays over the result page.
        if (searchInput.isPopupShowing()) {
            searchInput.dismissDropDown();
        }
        searchInput.clearFocus();
        hideKeyboard(searchInput);
        // Request code 10001 is matched in onFragmentResult.
        openPageForResult(CompSearchResultFragment.class.getSimpleName(), args, CoreAnim.slide,
            10001);
    }

    /**
     * Flips the mode between 0 and 1, updates the label, stores the choice and reloads hot tags
     * for the new subject.
     */
    private void toggleLanguage() {
        // 点击语言切换按钮
        EventTracker.onEvent(new UserEvent("article_search_switch"));
        if (languageMode == 1) {
            languageMode = 0;
            languageHint.setText(chineseSpan);
        } else {
            languageMode = 1;
            languageHint.setText(englishSpan);
        }
        UserPrefs.setEssayLanguage(languageMode);

        loadHotTags(languageMode, false);
        // Open suggestions are requested again for the current text so that they follow the new
        // language.
        if (searchInput.isPopupShowing()) {
            searchInput.requestSuggestions(searchInput.getText().toString());
        }
    }

    private void onSearchButtonClick() {
        // 点击搜索按钮
        UserEvent userEvent = new UserEvent("article_search_submit_click");
        // Tags the submit event with a subject label taken from UserPrefs: one label for 0, the
        // other for any other value.
        if (UserPrefs.getEssayLanguage() == 0) {
            userEvent.addEventArgs("v1", "语文");
        } else {
            userEvent.addEventArgs("v1", "英语");
        }
        EventTracker.onEvent(userEvent);
        submitSearch(searchInput.getText().toString());
    }

    private void onBackClick() {
        // 点击搜索页的返回按钮
        EventTracker.onEvent(new UserEvent("article_search_return_click"));
        hideKeyboard(null);
        popBack();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Only the page opened by submitSearch triggers this reset, which empties the input and
        // rereads the language, hot tags and history.
        if (requestCode == 10001) {
            searchInput.setTextNoFilter("");
            refreshSearchState();
        }
    }

    @Override
    protected void onThumbUploaded(String uri) {
    }

    /**
     * Logs the page-view event to MobclickAgent on every call, as well as returning the code.
     */
    @Override
    protected String getPageCode() {
        MobclickAgent.onEvent(getPageContext(), "article_search_pv");
        return "article_search_pv";
    }

    /**
     * TagSelectListener callback for a tag chosen in an adapter that has this fragment as its
     * listener. It goes through the same checks as typed input.
     */
    @Override
    public void onSearch(String search) {
        submitSearch(search);
    }

    /**
     * Runs after onCreateView, so the views and spans that refreshSearchState uses already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshSearchState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_btn_back:
                onBackClick();
                break;
            case R.id.comp_select_language_hint:
                toggleLanguage();
                break;
            case R.id.comp_btn_clear:
                // Only empties the input box; the stored history is untouched.
                searchInput.setText("");
                break;
            case R.id.comp_btn_search:
                onSearchButtonClick();
                break;
            case R.id.comp_switch_hot_tags:
                loadHotTags(languageMode, false);
                break;
            case R.id.comp_clear_search_history:
                EventTracker.onEvent(new UserEvent("article_search_history_empty_click"));
                // Writes back the empty default object, so loadSearchHistory finds no keywords for
                // any user id. The empty list then hides the box and its button.
                PreferenceUtils.putString("setting",
                    "essay_search_history", "{}");
                showHistory(new ArrayList<String>());
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_essay_search, null);
        openPhotoSelector();

        hotSearchBox = rootView.findViewById(R.id.comp_hot_search_box);
        searchHistoryBox = rootView.findViewById(R.id.comp_search_history_box);
        clearHistoryButton = rootView.findViewById(R.id.comp_clear_search_history);
        // Both boxes stay hidden until fillHotPanel1 or showHistory receives a non-empty list.
        hotSearchBox.setVisibility(View.GONE);
        searchHistoryBox.setVisibility(View.GONE);
        historyTagPanel = (EssayHistoryTagView) rootView.findViewById(R.id.comp_history_tag_panel);
        hotPanel2 = (GridView) rootView.findViewById(R.id.comp_hot_panel_2);
        hotPanel1 = (GridView) rootView.findViewById(R.id.comp_hot_panel_1);
        searchInput = (AutoTextView) rootView.findViewById(R.id.comp_auto_text);
        searchInput.setDropDownAnchor(R.id.comp_essay_search_box);
        searchInput.setTextNoFilter("");
        searchInput.setOnItemClickListener(new SearchItemClickListener(this));
        searchInput.setSearchListener(new SearchInputListener(this));

        rootView.findViewById(R.id.comp_btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.comp_btn_clear).setOnClickListener(this);
        rootView.findViewById(R.id.comp_btn_search).setOnClickListener(this);
        languageHint = (TextView) rootView.findViewById(R.id.comp_select_language_hint);
        languageHint.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        rootView.findViewById(R.id.comp_switch_hot_tags).setOnClickListener(this);

        // The fully transparent selector removes the grids' pressed highlight.
        hotPanel1.setSelector(new ColorDrawable(0x0000));
        hotPanel2.setSelector(new ColorDrawable(0x0000));
        TagItemClickListener tagItemClickListener = new TagItemClickListener(this);
        hotPanel1.setOnItemClickListener(tagItemClickListener);
        hotPanel2.setOnItemClickListener(tagItemClickListener);
        return rootView;
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard opens on the first resume only; later resumes, including the return from
        // results, leave it closed.
        if (!paused) {
            showKeyboard(searchInput);
            paused = true;
        }
    }
}
