/*
 * Shows paged composition search results. Text from searchInput, optional grade and subject
 * filters and a two-state language switch are turned into a request by requestSearch, and each
 * response fills compositions, which the list adapter displays. Control enters through onClick,
 * onLoadMore, toggleLanguage and the listeners registered on searchInput. Each new query resets
 * pageNo to 1, and each non-empty page advances it. UserPrefs holds the last keywords, tags, query
 * time, session id, language and grade index, so values from the previous request travel with the
 * next one. onCreateView must run before onActivityCreated and the click handlers, since they use
 * the views it finds.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comp.adapter.CompositionAdapter2;
import com.obbelix.bangbang.comp.adapter.GradeSubjectAdapter;
import com.obbelix.bangbang.comp.util.SearchHistory;
import com.obbelix.bangbang.comp.model.Composition;
import com.obbelix.bangbang.comp.model.CompositionList;
import com.obbelix.bangbang.comp.views.AutoTextView;
import com.obbelix.bangbang.comp.views.LoadMoreListView;
import com.obbelix.bangbang.comp.views.LoadMoreListView.LoadMoreListener;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, list-item and load-more listener; the other listeners are separate
 * classes that are given this fragment.
 */
public class CompSearchResultFragment extends CompBaseFragment implements
        View.OnClickListener, OnItemClickListener,
        LoadMoreListener {
    /**
     * Results per page; in onSearchResult a later page shorter than this is taken as the last one.
     */
    private final int pageSize = 10;
    /**
     * Next page to request. search and toggleLanguage reset it to 1, and each non-empty page
     * received increments it, so after the first page arrives it is 2.
     */
    int pageNo = 1;
    AutoTextView searchInput;
    View spaceView;
    View clearButton;
    View searchButton;
    private TextView languageHint;
    /**
     * Both labels hold the same text and differ only in which character is colored; see
     * initLanguageLabels.
     */
    private SpannableStringBuilder chineseLabel;
    private SpannableStringBuilder englishLabel;
    /**
     * Either 0 or 1. Searches with 0 are tracked as Chinese and with 1 as English; 1 also drops
     * the subject filter from tags and hides the subject button.
     */
    int subjectType;
    private Handler handler;
    /**
     * Keyword of the current result set. search ignores input equal to it, and both back paths
     * return it to the caller.
     */
    String keyword;
    /**
     * Set by onPause and by the first onResume, so only the first resume requests focus.
     */
    private boolean paused;
    String gradeTag;
    String subjectTag;
    /**
     * Subject of the last request or of the restored language; toggleLanguage searches again only
     * when the new subject differs from it.
     */
    private int lastSubjectType;
    /**
     * reportMaxScrolledIndex sends its event only while this is true and then clears it, so each
     * time it is set yields at most one report.
     */
    boolean pendingScrollReport = false;
    private List<Composition> compositions = new ArrayList<Composition>();
    CompositionAdapter2 compAdapter;
    LoadMoreListView listView;
    CommBeatLoadingView loadingView;
    GridView gradeSubjectGrid;
    TextView gradeButton;
    TextView subjectButton;
    List<String> gradeList;
    List<String> subjectList;
    /**
     * Positions in gradeList and subjectList, passed to the grid adapter as the selection; grade
     * index 0 means no grade tag.
     */
    int gradeIndex = 0;
    int subjectIndex = 0;
    View maskView;
    private GradeSubjectAdapter gradeSubjectAdapter;
    /**
     * Receives taps on the single grid that shows either grades or subjects.
     */
    private OnItemClickListener gradeSubjectItemListener = new GradeSubjectItemClickListener(this);
    /**
     * slideInAnimation brings in new results on the list, slideOutAnimation opens the grid and
     * hideAnimation closes it.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation hideAnimation;

    /**
     * Builds the comma-separated tags parameter, which is never null. For subject 1 only the grade
     * counts; otherwise the grade comes first and the subject follows after a comma. With grade
     * "G" and subject "S", subject 0 gives "G,S" and subject 1 gives "G"; a blank grade with
     * subject 0 gives "S", and both blank give "".
     */
    String buildTags(int subjectType, String gradeTag, String subjectTag) {
        String tags = "";
        if (subjectType == 1) {
            if (StringUtils.isBlank(gradeTag)) {
                tags = "";
            } else {
                tags = gradeTag;
            }
        } else {
            if (StringUtils.isBlank(gradeTag)) {
                if (StringUtils.isNotBlank(subjectTag)) {
                    tags = subjectTag;
                } else {
                    tags = "";
                }
            } else {
                tags = gradeTag;
                if (StringUtils.isNotBlank(subjectTag)) {
                    tags = tags + "," + subjectTag;
                }
            }
        }
        return tags;
    }

    /**
     * Sends one scroll-depth event, then clears the flag and the adapter's maximum. Callers pass
     * the adapter's maximum plus one, and the event adds one more, so a maximum of 4 is reported
     * as "6". A value of 0 or less sends nothing and leaves the flag set.
     */
    private void reportMaxScrolledIndex(int showingPageNo) {
        if (showingPageNo > 0 && pendingScrollReport) {
            pendingScrollReport = false;

            UserEvent loginEvent = new UserEvent("article_search_result_max_scrolled_index");
            loginEvent.addEventArgs("v1", String.valueOf(showingPageNo + 1));
            EventTracker.track(loginEvent);
            compAdapter.resetMaxScrolledIndex();
        }
    }

    /**
     * Handles the first page of a query: it replaces the list instead of appending, and stores the
     * response's session id for later pages. On an empty result it hides the list and shows the
     * failure view, and pageNo stays at 1.
     */
    private void showSearchResults(CompositionList cl, List<Composition> list) {
        // Clears any all-loaded state left from the previous query, so loading more is possible
        // again.
        listView.setIsAllLoaded(false);
        if (cl != null) {
            UserPrefs.setSessionId(cl.getSessionId());
        }
        if (list != null && list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            compositions.clear();
            compositions.addAll(list);
            listView.startAnimation(slideInAnimation);
            // Scrolls back to the top so the new results start from their first row.
            listView.setSelection(0);
            // The first page is in, so the next onLoadMore asks for page 2.
            pageNo++;
        } else {
            // hide list view and show no suggestion image
            compositions.clear();
            listView.setVisibility(View.INVISIBLE);
            loadingView.showFailure(R.drawable.comm_location_fail, "没找到，换个关键词再试试吧");
        }
        compAdapter.notifyDataSetChanged();
    }

    /**
     * Runs a new query for the given text. The box is updated and the keyboard closed even for
     * empty text, but a request is sent only when the text differs from keyword. Repeating the
     * current keyword sends nothing, and that includes a keyword preset from the arguments in
     * onActivityCreated.
     */
    void search(String keyword) {
        applyKeyword(keyword);
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        if (!keyword.equals(this.keyword)) {
            EventTracker.track(new UserEvent("article_search"));
            if (subjectType == 0) {
                EventTracker.track(new UserEvent("article_search_chinese"));
            } else {
                EventTracker.track(new UserEvent("article_search_english"));
            }
            // Reports the scroll depth of the outgoing results before keyword changes, so the
            // event belongs to the old query.
            reportMaxScrolledIndex(compAdapter.getMaxScrolledIndex() + 1);
            this.keyword = keyword;
            SearchHistory.add(this.keyword);
            // A new keyword always starts from the first page, which makes onSearchResult replace
            // the list.
            pageNo = 1;
            requestSearch(this.keyword, subjectType, buildTags(subjectType, gradeTag, subjectTag));
        }
    }

    /**
     * Sends one page request. The previous keywords, tags and query time are read from UserPrefs
     * first, sent along, and only then overwritten with this request's values, so the order of
     * these steps matters. keywords and tags must be non-null.
     */
    void requestSearch(String keywords, int subject, String tags) {
        String s = String.valueOf(DateFormatter.getCurrentTime());
        String lastTags = UserPrefs.getLastTags();
        String lastKeywords = UserPrefs.getLastKeywords();
        // A change in keywords or tags starts a new session. A load-more with the same query keeps
        // the session id that showSearchResults saved.
        if (!keywords.equals(lastKeywords) || !tags.equals(lastTags)) {
            UserPrefs.setSessionId("");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subject", String.valueOf(subject));
        params.put("keywords", keywords);
        // Tags are left out entirely when empty, for example for subject 1 with no grade.
        if (!TextUtils.isEmpty(tags)) {
            params.put("tags", tags);
        }
        // Read from the field, so callers set pageNo before calling.
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("lastQueryTime", UserPrefs.getLastQueryTime());
        params.put("queryTime", s);
        params.put("lastKeywords", lastKeywords);
        params.put("sessionId", UserPrefs.getSessionId());

        UserPrefs.setLastKeywords(keywords);
        UserPrefs.setLastQueryTime(s);
        UserPrefs.setLastTags(tags);
        // Lets toggleLanguage tell whether the shown results match the selected subject.
        lastSubjectType = subject;

        // The response is parsed as CompositionList and handed to SearchResponseListener, which
        // holds this fragment.
        ApiRequest req = new ApiRequest(UrlConfig
                .getUrl("comp_10009"), params,
                CompositionList.class, new SearchResponseListener(this));
        RequestManager.getInstance(getHostActivity()).add(req);
    }

    /**
     * Both builders hold the same text. One colors the character at index 0 and the other the
     * character at index 2, marking the selected language.
     */
    private void initLanguageLabels() {
        int typeFaceColor = getResources().getColor(R.color.button_text_normal_3);

        String chinese = "中/英";
        chineseLabel = new SpannableStringBuilder(chinese);
        chineseLabel.setSpan(new ForegroundColorSpan(typeFaceColor), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String english = "中/英";
        englishLabel = new SpannableStringBuilder(english);
        englishLabel.setSpan(new ForegroundColorSpan(typeFaceColor), 2, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Restores the language saved in UserPrefs: 0 selects subject 0, and any other value selects
     * subject 1. Setting lastSubjectType as well makes toggleLanguage compare against the restored
     * state. The views from onCreateView must already exist.
     */
    private void updateLanguageState() {
        int languageType = UserPrefs.getLanguageType();
        if (languageType == 0) {
            subjectType = 0;
            lastSubjectType = subjectType;
            languageHint.setText(chineseLabel);
        } else {
            subjectType = 1;
            lastSubjectType = subjectType;
            languageHint.setText(englishLabel);
        }
        // buildTags ignores the subject tag for subject 1, so its button is hidden.
        if (subjectType == 1) {
            subjectButton.setVisibility(View.GONE);
        } else {
            subjectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All three animations move by the view's own height on the vertical axis. slideInAnimation
     * brings the list up from one height below in 500 ms. slideOutAnimation drops the grid in from
     * one height above in 300 ms, and hideAnimation pulls it up by one height with acceleration.
     * The last two fill after, so the view stays where the animation ends.
     */
    final void initAnimations() {
        DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setDuration(500);
        slideInAnimation.setInterpolator(interpolator);

        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setDuration(300);
        slideOutAnimation.setInterpolator(new DecelerateInterpolator());
        slideOutAnimation.setAnimationListener(new SlideOutAnimationListener(this));

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(300);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(new SlideInAnimationListener(this));
    }

    /**
     * Puts text into the box in its final, non-editing state: cursor at the end and hidden, search
     * button and mask gone, keyboard and suggestions closed. text must be non-null, and the result
     * is always true.
     */
    final boolean applyKeyword(String text) {
        searchInput.setTextNoFilter(text);
        searchInput.setSelection(text.length());
        searchInput.setCursorVisible(false);
        spaceView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        hideKeyboard(searchInput);
        searchInput.dismissDropDown();
        return true;
    }

    /**
     * Flips between subject 0 and 1, closes any open grid first, and saves the choice. A request
     * is sent only when the subject now differs from the last request and the box is not empty. It
     * uses the text in the box, resets to page 1, and adds no history entry or search event.
     * Example: subject 0 results are shown; toggling to 1 sends a request; toggling back to 0
     * differs from 1 and sends again.
     */
    private void toggleLanguage() {
        EventTracker.track(new UserEvent("article_search_switch"));
        hideGradeGrid();
        hideSubjectGrid();
        if (subjectType == 1) {
            subjectType = 0;
            languageHint.setText(chineseLabel);
        } else {
            subjectType = 1;
            languageHint.setText(englishLabel);
        }
        if (subjectType == 1) {
            subjectButton.setVisibility(View.GONE);
        } else {
            subjectButton.setVisibility(View.VISIBLE);
        }
        UserPrefs.setLanguageType(subjectType);
        // With an empty box nothing is requested and lastSubjectType stays the same, so toggling
        // twice returns to a state that needs no request.
        if (lastSubjectType != subjectType && !TextUtils.isEmpty(searchInput.getText().toString())) {
            lastSubjectType = subjectType;
            keyword = searchInput.getText().toString();
            pageNo = 1;
            reportMaxScrolledIndex(compAdapter.getMaxScrolledIndex() + 1);
            requestSearch(keyword, subjectType, buildTags(subjectType, gradeTag, subjectTag));
            // Re-requests suggestions only when the drop-down is already open, so a closed list is
            // not reopened.
            if (searchInput.isPopupShowing()) {
                searchInput.requestSuggestions(keyword);
            }
        }
    }

    /**
     * Returns keyword to the caller with RESULT_OK and closes the page; keyword is null if it was
     * never set.
     */
    private void finishWithKeyword(String keyword) {
        Intent intent = new Intent();
        intent.putExtra("search_keyword", keyword);
        setPageResult(Activity.RESULT_OK, intent);
        finishPage();
    }

    /**
     * Opens the shared grid as the subject list and does nothing if subject is already selected.
     * An open grade grid is switched over without its hide animation. The adapter is created on
     * the first show of either grid and then reused, with list type 1 for subjects.
     */
    private void showSubjectGrid() {
        if (!subjectButton.isSelected()) {
            subjectButton.setSelected(true);
            gradeButton.setSelected(false);
            gradeSubjectGrid.setVisibility(View.VISIBLE);

            if (gradeSubjectAdapter == null) {
                gradeSubjectAdapter = new GradeSubjectAdapter(getHostActivity(), gradeList, subjectList);
                gradeSubjectGrid.setAdapter(gradeSubjectAdapter);
            }
            gradeSubjectAdapter.setListType(1);
            gradeSubjectAdapter.setSelectedIndex(subjectIndex);
            gradeSubjectAdapter.notifyDataSetChanged();
            gradeSubjectGrid.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Plays hideAnimation only while the subject list is the one shown; with the grid closed or
     * showing grades, the call has no effect.
     */
    final void hideSubjectGrid() {
        if (subjectButton.isSelected()) {
            subjectButton.setSelected(false);
            gradeSubjectGrid.startAnimation(hideAnimation);
        }
    }

    /**
     * Same steps as showSubjectGrid, with list type 0 and gradeIndex as the selection.
     */
    private void showGradeGrid() {
        if (!gradeButton.isSelected()) {
            subjectButton.setSelected(false);
            gradeButton.setSelected(true);
            gradeSubjectGrid.setVisibility(View.VISIBLE);

            if (gradeSubjectAdapter == null) {
                gradeSubjectAdapter = new GradeSubjectAdapter(getHostActivity(), gradeList, subjectList);
                gradeSubjectGrid.setAdapter(gradeSubjectAdapter);
            }
            gradeSubjectAdapter.setListType(0);
            gradeSubjectAdapter.setSelectedIndex(gradeIndex);
            gradeSubjectAdapter.notifyDataSetChanged();
            gradeSubjectGrid.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Has no effect unless the grade list is the one shown.
     */
    final void hideGradeGrid() {
        if (gradeButton.isSelected()) {
            gradeButton.setSelected(false);
            gradeSubjectGrid.startAnimation(hideAnimation);
        }
    }

    /**
     * Requests the next page of the current query. pageNo was already advanced by the last
     * non-empty page, and unchanged keywords and tags keep the session id.
     */
    @Override
    public void onLoadMore() {
        EventTracker.track(new UserEvent("article_list_load_more_click"));
        reportMaxScrolledIndex(compAdapter.getMaxScrolledIndex() + 1);
        requestSearch(keyword, subjectType, buildTags(subjectType, gradeTag, subjectTag));
    }

    /**
     * For pageNo 1 the list is replaced; otherwise the page is appended, and a page with fewer
     * than pageSize items marks the end. With 10 per page, a page of 7 is appended and shows all
     * loaded. An empty page shows all loaded without advancing pageNo. A failed response shows its
     * message as a toast and changes nothing else.
     */
    protected void onSearchResult(CompositionList cl) {
        if (cl.isSuccess()) {
            List<Composition> list = null;
            if (cl != null) {
                list = cl.getList();
            }
            if (pageNo == 1) {
                showSearchResults(cl, list);
            } else {
                if (list != null && list.size() > 0) {
                    listView.setIsAllLoaded(false);
                    listView.hideFooter();
                    compositions.addAll(list);
                    pageNo++;
                    if (list.size() < pageSize) {
                        listView.showAllLoaded();
                    }
                } else {
                    listView.showAllLoaded();
                }
                compAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.show(getHostActivity(), cl.getMsg());
        }
    }

    /**
     * The back key is consumed here and returns the current keyword, just like the back button;
     * other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;// 系统back按钮
            finishWithKeyword(keyword);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onThumbUploaded(String thumbUrl) {
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    /**
     * Restores the language, then takes a non-empty keyword argument as the current keyword
     * without searching for it. It logs a page view to both EventTracker and MobclickAgent with
     * that keyword, which may be null. The handler created here posts a task after 300 ms and is
     * cleared in onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        updateLanguageState();
        Bundle args = getArguments();
        if (args != null) {
            String kw = args.getString("keyword");
            if (StringUtils.isNotEmpty(kw))
                keyword = kw;

        }
        UserEvent pageView = new UserEvent("article_list_pv");
        pageView.addEventArgs("v1", keyword);
        EventTracker.track(pageView);

        Map<String, String> params = new HashMap<String, String>();
        params.put("v1", keyword);
        MobclickAgent.onEvent(getHostActivity(), "article_list_pv", params);

        handler = new Handler();
        handler.postDelayed(new ShowKeyboardTask(this), 300);
    }

    /**
     * Routes taps by view id. The search button passes the raw box text to search, and the mask
     * closes the keyboard and whichever grid is open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_btn_search:
                String text = searchInput.getText().toString();
                search(text);
                break;
            case R.id.comp_btn_clear:
                searchInput.setText("");
                break;
            case R.id.comp_btn_back:
                finishWithKeyword(keyword);
                break;
            case R.id.comp_button_grade:
                // The grade and subject buttons use their selected state to decide whether to open
                // or close the grid.
                if (gradeButton.isSelected()) {
                    hideGradeGrid();
                } else {
                    showGradeGrid();
                }
                break;
            case R.id.comp_button_subject:
                if (subjectButton.isSelected()) {
                    hideSubjectGrid();
                } else {
                    showSubjectGrid();
                }
                break;
            case R.id.comp_mask:
                hideKeyboard(searchInput);
                hideSubjectGrid();
                hideGradeGrid();
                break;
            case R.id.comp_select_language_hint:
                toggleLanguage();
                break;
            default:
                break;
        }
    }

    /**
     * Inflated without a parent, hence the lint suppression. The labels are built before the
     * language hint can show them, and every listener is registered here, so later methods rely on
     * these fields being set.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_search_result, null);
        initLanguageLabels();
        languageHint = (TextView) rootView.findViewById(R.id.comp_select_language_hint);
        languageHint.setOnClickListener(this);

        clearButton = rootView.findViewById(R.id.comp_btn_clear);
        searchButton = rootView.findViewById(R.id.comp_btn_search);
        spaceView = rootView.findViewById(R.id.comp_space_view);
        listView = (LoadMoreListView) rootView.findViewById(R.id.comp_listview);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.comp_loading);
        gradeSubjectGrid = (GridView) rootView.findViewById(R.id.comp_grade_and_subject_grid);
        gradeButton = (TextView) rootView.findViewById(R.id.comp_button_grade);
        subjectButton = (TextView) rootView.findViewById(R.id.comp_button_subject);
        gradeSubjectGrid.setOnItemClickListener(gradeSubjectItemListener);

        maskView = rootView.findViewById(R.id.comp_mask);
        maskView.setOnClickListener(this);
        gradeButton.setOnClickListener(this);
        subjectButton.setOnClickListener(this);

        rootView.findViewById(R.id.comp_btn_back).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        rootView.findViewById(R.id.comp_btn_search).setOnClickListener(this);

        // The adapter is given compositions; the methods above change that list and then call
        // notifyDataSetChanged.
        compAdapter = new CompositionAdapter2(getHostActivity(), compositions);
        listView.setAdapter(compAdapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new ResultScrollListener(this));

        searchInput = (AutoTextView) rootView.findViewById(R.id.comp_auto_text);
        searchInput.setDropDownAnchor(R.id.comp_essay_search_box);
        // Black with alpha 0x99, about 60 percent opaque, used as the drop-down background.
        ColorDrawable colorDrawable = new ColorDrawable(0x99000000);
        searchInput.setDropDownBackgroundDrawable(colorDrawable);
        searchInput.setDropDownVerticalOffset(0);
        searchInput.setOnItemClickListener(new SuggestionItemClickListener(this));
        searchInput.setSearchListener(new SearchActionListener(this));
        searchInput.setSuggestionStateChangeListener(new SuggestionStateListener(this));
        searchInput.addTextChangedListener(new KeywordTextWatcher(this));
        searchInput.setOnAutoTextClickListener(new AutoTextClickListener(this));
        gradeList = Arrays.asList(this.getResources().getStringArray(R.array.comp_grade_list));
        subjectList = Arrays.asList(this.getResources().getStringArray(R.array.comp_subject_list));
        // Grade index 0 means no grade filter, so the tag is empty; any other index uses the
        // grade's own text as the tag. The stored index must lie within the grade array.
        // subjectIndex is still 0 here, and subjectTag is not set.
        gradeIndex = UserPrefs.getGradeIndex();
        if (gradeIndex == 0) {
            gradeTag = "";
        } else {
            gradeTag = gradeList.get(gradeIndex);
        }
        gradeButton.setText(gradeList.get(gradeIndex));
        subjectButton.setText(subjectList.get(subjectIndex));
        return rootView;
    }

    /**
     * Removes the pending handler task so it cannot run after the view is gone, and sends any
     * pending scroll report. The adapter's maximum is reset even when no report was sent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (pendingScrollReport && compAdapter != null) {
            reportMaxScrolledIndex(compAdapter.getMaxScrolledIndex() + 1);
            compAdapter.resetMaxScrolledIndex();
        }
    }

    /**
     * Opens the detail page for the tapped composition. Fast repeat taps are ignored, and
     * positions that have no composition do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        if (position >= 0 && position < compositions.size()) {
            Composition c = compositions.get(position);
            String stringId = c.getArticleId();
            String title = c.getTitle();
            String summary = c.getSummary();

            EventTracker.track(new UserEvent("article_list_select_click"));

            Bundle bundle = new Bundle();
            // The id, title and summary go to the detail page under these keys.
            bundle.putString("articalId", stringId);
            bundle.putString("articalTitle", title);
            bundle.putString("articalSummary", summary);
            hideKeyboard(null);
            openPage(CompDetailFragment.class.getSimpleName(), bundle, CoreAnim.slide);
        }
    }

    /**
     * Clears focus so the box does not keep it while the page is hidden; from here on paused stays
     * true.
     */
    @Override
    public void onPause() {
        paused = true;
        searchInput.clearFocus();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!paused) {
            searchInput.requestFocus();
            paused = true;
        }
    }

}
