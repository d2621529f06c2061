/*
 * Shows a paged list of classical texts filtered by school stage, with a search header, a slide-in
 * stage picker and, for one stage, a header with buttons for two word lists. onCreateView builds
 * the views and listeners, then onActivityCreated calls initContent, which picks the starting
 * stage, sets the list headers through applyGrade and requests the first page. The request
 * listener is handed this fragment, and onLoadSuccess or onLoadError handle the outcome:
 * onLoadSuccess appends to literatureItems and advances pageNumber. ScrollListener asks for the
 * next page near the end of the list. Picking a stage resets the paging state, swaps headers,
 * saves the choice per user and reloads from page 1.
 */
package com.obbelix.bangbang.guwen.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.guwen.model.ClassicalWordBean;
import com.obbelix.bangbang.guwen.model.ClassicalWordsResponse;
import com.obbelix.bangbang.guwen.model.LiteratureDataBean;
import com.obbelix.bangbang.guwen.views.GuWenCategoryLayout;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.NetworkUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ThreadUtil;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuWenMainFragment extends BaseTitleBarFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        CommBeatLoadingView.OnReloadListener, GuWenCategoryLayout.CategoryClickListener {
    private TextView categoryTitleView;
    private ListView contentListView;
    /**
     * Items from all pages loaded so far for the current stage, in list order; list positions are
     * offset from these indexes by the header rows above them.
     */
    private List<LiteratureDataBean.LiteratureDataListItem> literatureItems = new ArrayList<LiteratureDataBean.LiteratureDataListItem>();
    private com.obbelix.bangbang.guwen.adapter.LiteratureListAdapter literatureAdapter;
    private com.obbelix.bangbang.guwen.adapter.CategoryAdapter categoryAdapter;
    private int currentGrade;
    private View headerView;
    /**
     * Next page to request; starts at 1, grows after each full page and is set back to 1 on a
     * stage change.
     */
    private int pageNumber = 1;
    /**
     * isListCleared turns true once the first response after a stage change has wiped the old
     * items; isLastPage stops scroll paging after a short page.
     */
    private boolean isListCleared, isLastPage;
    private ScrollListener scrollListener;
    /**
     * Cached word lists; openWordList opens the word page only when the matching one is non-null.
     */
    List<ClassicalWordBean> shiWords;
    List<ClassicalWordBean> xuWords;
    ClassicalWordsResponse searchResponse;
    private View searchHeaderView;
    private TextView searchTitleView;
    CommBeatLoadingView loadingView;
    /**
     * Checked by loadLiterature to skip a request; both result handlers set it back to false.
     */
    boolean isLoading;
    List<String> gradeNameList = new ArrayList<String>();
    private Animation slideDownAnim, slideUpAnim;
    private String[] gradeNames;
    GuWenCategoryLayout categoryLayout;
    private TextView shiTextView, xuTextView;
    View maskView;
    private Animation.AnimationListener slideDownListener = new SlideDownListener(this),
            slideUpListener = new SlideUpListener(this);

    /**
     * Resolves the starting stage from the saved "userId,stage" preference, falling back to the
     * user's school grade. A saved value applies only when its first part equals the current user
     * id and it has a second part. Otherwise an empty or "0" grade gives 0, grades up to 6 give 1,
     * 7 to 9 give 2 and above 9 give 3; for example grade "8" maps to 2.
     */
    private int getDefaultGrade() {
        int grade = 0;
        if (UserPrefs.getGuwenGrade() != null) {
            String[] strs = UserPrefs.getGuwenGrade().split(
                    ",");
            if (strs[0].equals(UserInfo2.getUserId())) {
                if (strs.length >= 2) {
                    grade = Integer.parseInt(strs[1]);
                    return grade;
                }
            }
        }
        if (!StringUtils.isNotEmpty(UserInfo2.getUserInfo()
                .getGrade())
                || UserInfo2.getUserInfo().getGrade()
                .equals("0")) {
            return grade;
        }
        int gradeNum = Integer.parseInt(UserInfo2.getUserInfo()
                .getGrade());
        if (gradeNum <= 6) {
            grade = 1;
        } else if (gradeNum > 6 && gradeNum <= 9) {
            grade = 2;
        } else if (gradeNum > 9) {
            grade = 3;
        }
        return grade;
    }

    /**
     * Sets the picker title and the word header for a stage and returns the mode value sent with
     * the stage-click event: 2 for stage 1, 1 for stage 2, 0 otherwise. Stage 1 shows
     * gradeNames[2], stage 2 gradeNames[1] and stage 3 gradeNames[0], so the array order runs
     * opposite to the stage numbers.
     */
    private int applyGrade(int grade) {
        int modeInt = 0;
        switch (grade) {
            case 0:
                // Stage 0 means no stage is known: the click opens the picker through onClick,
                // then the stage is forced to 3 and saved, so initContent's following
                // loadLiterature call asks for stage 3.
                categoryTitleView.performClick();
                UserPrefs
                        .saveGuwenGrade(UserInfo2.getUserId()
                                + "," + 3);
                currentGrade = 3;
                if (headerView != null) {
                    contentListView.addHeaderView(headerView);
                }
                break;
            case 1:
                categoryTitleView.setText(gradeNames[2]);
                modeInt = 2;
                if (headerView != null) {
                    contentListView.removeHeaderView(headerView);
                }

                break;
            case 2:
                categoryTitleView.setText(gradeNames[1]);
                if (headerView != null) {
                    contentListView.removeHeaderView(headerView);
                }
                modeInt = 1;
                break;
            case 3:
                categoryTitleView.setText(gradeNames[0]);
                if (headerView != null) {
                    // The word header is added only for grade 3, so only grade 3 shifts list
                    // positions by a second header.
                    contentListView.addHeaderView(headerView);
                }
                break;
            default:
                break;
        }
        return modeInt;
    }

    /**
     * Requests one page of texts for a stage and keyword string from the "liter_10001" endpoint,
     * parsed as LiteratureDataBean. Nothing is sent while isLoading is set.
     */
    void loadLiterature(int grade, String keywords, int page) {
        if (!isLoading) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("grade", String.valueOf(grade));
            params.put("keywords", keywords);
            params.put("page", String.valueOf(page));
            ApiRequest literatureRequest = new ApiRequest(
                    UrlConfig.getUrl("liter_10001"), params,
                    LiteratureDataBean.class, new LiteratureResponseListener(this));
            RequestManager.getInstance(getPageContext()).addRequest(literatureRequest);
        }
    }

    // 列表内容加载错误
    void onLoadError(VolleyError error) {
        ToastUtils.showToast(getPageContext(),
                error.getMessage());
        isLoading = false;
        loadingView.hideLoading(true);
        if (contentListView.getVisibility() == View.VISIBLE) {
            contentListView.setVisibility(View.GONE);
        }
        // The reload state calls back into onReload through the listener set in onCreateView.
        loadingView.showReloadError(
                R.drawable.comm_location_fail,
                getString(R.string.comm_active_no_network));
    }

    // 列表内容加载成功
    void onLoadSuccess(BBObject result) {

        if (result != null) {
            if (result.isSuccess()) {
                // Only the first successful response after a stage change clears the previous
                // stage's items; later pages append.
                if (!isListCleared) {
                    literatureItems.clear();
                    isListCleared = true;
                }
                LiteratureDataBean currentResponse = (LiteratureDataBean) result;
                // 不能分页或者当前列表为空
                if ((currentResponse.getList().size() < 20)) {
                    // A page with fewer than 20 items ends paging: 20 items on page 1 move
                    // pageNumber to 2, while 7 items set isLastPage and leave pageNumber at 1.
                    isLastPage = true;
                } else {
                    pageNumber++;
                }
                // The scroll listener is attached only after a page has arrived, so paging cannot
                // start before a load succeeds.
                contentListView.setOnScrollListener(scrollListener);
                literatureItems.addAll(currentResponse.getList());
                literatureAdapter.setData(literatureItems);
            } else {
                ToastUtils.showToast(getPageContext(), result.getMsg());
            }
            loadingView.hideLoading(true);
        }
        // Runs even for a null result, so the list is shown again and isLoading cleared whatever
        // the outcome.
        if (contentListView.getVisibility() == View.GONE) {
            contentListView.setVisibility(View.VISIBLE);
        }
        isLoading = false;
    }

    @Override
    protected String getPageCode() {
        MobclickAgent.onEvent(getPageContext(), "classical_list_pv");
        return "classical_list_pv";
    }

    @Override
    public void onReload() {
        loadingView.showLoading();
        loadLiterature(getDefaultGrade(), "", 1);
    }

    /**
     * Proceeds only after onCreateView has built headerView. Order matters: applyGrade may change
     * currentGrade (stage 0 becomes 3) before the first request and the category adapter read it.
     */
    private void initContent() {
        if (headerView != null) {
            currentGrade = getDefaultGrade();
            scrollListener = new ScrollListener();
            literatureAdapter = new com.obbelix.bangbang.guwen.adapter.LiteratureListAdapter(getPageContext());
            // 古文学段类型
            gradeNames = getResources().getStringArray(
                    R.array.guwen_grade_list);
            for (String gradeName : gradeNames) {
                gradeNameList.add(gradeName);
            }
            applyGrade(currentGrade);
            // 加载数据
            loadLiterature(currentGrade, "", pageNumber);
            contentListView.setAdapter(literatureAdapter);
            categoryAdapter = new com.obbelix.bangbang.guwen.adapter.CategoryAdapter(getPageContext(), gradeNameList,
                    currentGrade);
            categoryLayout.setCategoryGrid(categoryAdapter);
        }
    }

    /**
     * Requests the classical word lists from "liter_10005" with no parameters; wordType and this
     * fragment go to the listener.
     */
    private void loadClassicalWords(final int wordType) {
        HashMap<String, String> params = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest(
                UrlConfig.getUrl("liter_10005"),
                params, ClassicalWordsResponse.class,
                new ClassicalWordsListener(this, wordType));
        RequestManager.getInstance(getPageContext()).addRequest(request);
    }

    private void initAnimations() {
        // Slides the category panel in from one own height above to its place in 120 ms, slowing
        // at the end; fillAfter keeps the end position.
        slideDownAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideDownAnim.setFillAfter(true);
        slideDownAnim.setDuration(120);
        slideDownAnim.setInterpolator(new DecelerateInterpolator());
        slideDownAnim.setAnimationListener(slideDownListener);

        // Reverse move, from its place to one own height up while speeding up; fillAfter keeps the
        // panel off-screen after it ends.
        slideUpAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        slideUpAnim.setFillAfter(true);
        slideUpAnim.setDuration(120);
        slideUpAnim.setInterpolator(new AccelerateInterpolator());
        slideUpAnim.setAnimationListener(slideUpListener);
    }

    private void loadCategoryWords(final int grade) {
        // Runs GradeLoadTask for the given stage through ThreadUtil instead of on the calling
        // thread.
        ThreadUtil.execute(new GradeLoadTask(this, grade));
    }

    void openWordList(int wordType) {
        // 如果不存在实词或者虚词数据，先加载数据，再请求显示
        if ((wordType == com.obbelix.bangbang.guwen.manager.WordType.SUBSTANTIVE_WORD && shiWords != null)
                || (wordType == com.obbelix.bangbang.guwen.manager.WordType.FUNCTION_WORD && xuWords != null)) {
            // With a cached list the word page opens with the word type; otherwise this call only
            // starts loading and opens nothing itself.
            Bundle bundle = new Bundle();
            bundle.putInt(GuWenWordListFragment.WORD_TYPE_KEY, wordType);
            openPage(GuWenWordListFragment.class.getSimpleName(), bundle,
                    CoreAnim.slide, true);
        } else {
            loadClassicalWords(wordType);
        }
    }

    private void openXuWords() {
        // Ignores rapid repeat taps and shows a toast instead of loading when there is no network.
        if (!ClickUtils.isFastClick()) {
            if (!NetworkUtil.isNetworkAvailable(getPageContext())) {
                ToastUtils.showToast(getPageContext(), getString(R.string.convert_centre_no_network_toast));
            } else {
                openWordList(com.obbelix.bangbang.guwen.manager.WordType.FUNCTION_WORD);
                EventTracker.onEvent(new UserEvent("classical_wordxu_click"));
            }
        }
    }

    private void openShiWords() {
        // Same checks as openXuWords, for the substantive word list.
        if (!ClickUtils.isFastClick()) {
            if (!NetworkUtil.isNetworkAvailable(getPageContext())) {
                ToastUtils.showToast(getPageContext(), getString(R.string.convert_centre_no_network_toast));
            } else {
                openWordList(com.obbelix.bangbang.guwen.manager.WordType.SUBSTANTIVE_WORD);
                EventTracker.onEvent(new UserEvent("classical_wordshi_click"));
            }
        }
    }

    private void openSearch() {
        if (!ClickUtils.isFastClick()) {
            Bundle bundle = new Bundle();
            // Passes currentGrade under "grade", which the search page reads in onActivityCreated.
            bundle.putInt("grade", currentGrade);
            openPage(GuWenSearchFragment.class.getSimpleName(), bundle,
                    CoreAnim.slide, true);
            EventTracker.onEvent(new UserEvent("classical_home_search_click"));
        }
    }

    private void toggleCategories() {
        // The title view's selected state doubles as the open or closed flag of the category
        // panel.
        if (categoryTitleView.isSelected()) {
            hideCategories();
        } else {
            showCategories();
        }
    }

    private void showCategories() {
        if (!categoryTitleView.isSelected()) {
            categoryTitleView.setSelected(true);
            // The panel is made visible before the slide-down so the animation shows;
            // hideCategories only animates it away and does not change its visibility here.
            categoryLayout.setVisibility(View.VISIBLE);
            categoryLayout.startAnimation(slideDownAnim);
        }
    }

    private void hideCategories() {
        if (categoryTitleView.isSelected()) {
            categoryTitleView.setSelected(false);
            categoryLayout.startAnimation(slideUpAnim);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchTitleView.setText(getString(R.string.guwen_title_search));
        initContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guwen_grid_btn_txt:
                toggleCategories();
                break;
            case R.id.guwen_word_main_search_llayout:
                openSearch();
                break;
            case R.id.guwen_mask_view:
                hideCategories();
                break;
            case R.id.guwen_word_btn_shi_txt:
                openShiWords();
                break;
            case R.id.guwen_word_btn_xu_txt:
                openXuWords();
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from a parent are not applied;
        // the lint warning is suppressed for that.
        rootView = inflater.inflate(R.layout.guwen_main_fragment, null);
        initTitleBar();
        categoryLayout = (GuWenCategoryLayout) rootView
                .findViewById(R.id.guwen_selectsimplegridview);
        categoryTitleView = (TextView) rootView
                .findViewById(R.id.guwen_grid_btn_txt);
        maskView = rootView.findViewById(R.id.guwen_mask_view);
        contentListView = (ListView) rootView
                .findViewById(R.id.guwen_content_listview);
        // The search header is added to the list below, before any other header, so it always sits
        // at position 0; the word header comes later from applyGrade and, when present, sits at
        // position 1.
        searchHeaderView = LayoutInflater.from(getPageContext()).inflate(
                R.layout.guwen_list_item_search, contentListView, false);
        searchTitleView = (TextView) searchHeaderView
                .findViewById(R.id.guwen_word_main_search_title_txt);
        headerView = LayoutInflater.from(getPageContext()).inflate(
                R.layout.guwen_main_list_header_item, contentListView, false);
        shiTextView = (TextView) headerView
                .findViewById(R.id.guwen_word_btn_shi_txt);
        xuTextView = (TextView) headerView
                .findViewById(R.id.guwen_word_btn_xu_txt);
        contentListView.addHeaderView(searchHeaderView);
        loadingView = (CommBeatLoadingView) rootView
                .findViewById(R.id.guwen_beat_loading);
        searchHeaderView.findViewById(R.id.guwen_word_main_search_llayout)
                .setOnClickListener(this);
        loadingView.setOnReloadListener(this);
        contentListView.setOnItemClickListener(this);
        categoryTitleView.setOnClickListener(this);
        shiTextView.setOnClickListener(this);
        xuTextView.setOnClickListener(this);
        maskView.setOnClickListener(this);
        categoryLayout.setOnItemClick(this);
        // Animations are built here, so showCategories and hideCategories rely on onCreateView
        // having run.
        initAnimations();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!ClickUtils.isFastClick()) {
            // Position 0 and, for stage 3, position 1 are header rows and open nothing.
            if (position == 0 || (position == 1 && currentGrade == 3)) {
                return;
            }
            // Maps a list position to a literatureItems index by subtracting the headers: with
            // stage 3, position 2 gives index 0; with other stages, position 1 gives index 0.
            int qPosition = position - 1;
            if (currentGrade == 3) {
                // 减去实词虚词头部
                qPosition = qPosition - 1;
            }
            Bundle bundle = new Bundle();
            bundle.putString("artical_id",
                    String.valueOf(literatureItems.get(qPosition).getId()));
            // 古文列表入口
            bundle.putInt("artical_from", 1);
            openPage(GuWenDetailFragment.class.getSimpleName(), bundle,
                    CoreAnim.slide, true);
            EventTracker.onEvent(new UserEvent("classical_item_click"));
            MobclickAgent.onEvent(getPageContext(), "classical_item_click");
        }
    }

    @Override
    public void onCategoryClick(int grade) {
        // 收回分类列表
        hideCategories();
        // Picking the current stage again only closes the panel.
        if (grade != currentGrade) {
            // 年级类型
            int applied;
            // Resets paging so the next response replaces the list and scrolling can page again.
            pageNumber = 1;
            isListCleared = false;
            isLastPage = false;
            currentGrade = grade;
            // Below API 18 the adapter is detached while applyGrade adds or removes the word
            // header, then attached again.
            if (Build.VERSION.SDK_INT < 18) {
                // 低版本切换头部前先移除适配器
                contentListView.setAdapter(null);
            }
            applied = applyGrade(grade);
            if (Build.VERSION.SDK_INT < 18) {
                contentListView.setAdapter(literatureAdapter);
            }
            contentListView.smoothScrollToPosition(0);
            // 保存分区数据
            UserPrefs.saveGuwenGrade(UserInfo2.getUserId() + "," + grade);
            // 加载数据
            loadLiterature(grade, "", pageNumber);
            UserEvent event = new UserEvent("classical_select_grade_click");
            // v1 carries applyGrade's mode value, not the stage number.
            event.addEventArgs("v1", String.valueOf(applied));
            EventTracker.onEvent(event);
        }
    }

    /**
     * Loads the next page while the user is scrolling and the last visible row is within two rows
     * of the end. Example: 22 rows (two headers and 20 items), first visible 15 and 6 visible give
     * 21 > 20, so a load starts if more pages exist and the network is up.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        private int scrollState;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if ((firstVisibleItem + visibleItemCount > totalItemCount - 2)
                    && !isLastPage && scrollState != SCROLL_STATE_IDLE
                    && NetworkUtil.isNetworkAvailable(getPageContext())) {
                loadLiterature(currentGrade, "", pageNumber);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Kept so onScroll can skip loading while the list is idle.
            this.scrollState = scrollState;
        }

    }

    /**
     * Same as onReload: shows the loading state and requests page 1 again.
     */
    public void onLoadingClick(View view) {
        onReload();
    }
}
