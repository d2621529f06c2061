/*
 * Shows a paged list of compositions for one column, chosen by the id of the CompositionItemBean
 * passed under "content". After a 300 ms delay, setupByTag sets the title and builds the category
 * lists and filter adapters. restoreSavedCategories then picks the remembered category, and
 * loadCompositions fetches page 1. The filter panel slides in from the title-bar menu. A confirmed
 * choice updates firstCategory and secondCategory, saves the name in UserPrefs and reloads from
 * page 1. Results go through handleListResult, which replaces or extends the shared compositions
 * list that the adapter displays, and advances page.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.comp.adapter.CategoryAdapter;
import com.obbelix.bangbang.comp.adapter.CompositionAdapter2;
import com.obbelix.bangbang.comp.model.CatTag;
import com.obbelix.bangbang.comp.model.CategorySelection;
import com.obbelix.bangbang.comp.model.ComposTag;
import com.obbelix.bangbang.comp.model.Composition;
import com.obbelix.bangbang.comp.model.CompositionCategoryList;
import com.obbelix.bangbang.comp.model.CompositionItemBean;
import com.obbelix.bangbang.comp.model.CompositionList;
import com.obbelix.bangbang.comp.views.CategoryLayout;
import com.obbelix.bangbang.comp.views.LoadMoreListView;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * 1.范文首页界面
 * </pre>
 * 
 * 2.作文接口传参
 * 
 * 
 */
public class CompListFragment extends CompBaseFragment implements OnClickListener, OnItemClickListener,
        CommBeatLoadingView.OnReloadListener, LoadMoreListView.LoadMoreListener
{
    /**
     * Sent as "limit" and used to detect the last page: a later page with fewer than 10 items
     * marks the list as fully loaded.
     */
    private final int pageLimit = 10;
    LoadMoreListView listView;// 列表试图
    CategoryLayout categoryLayout;// 筛选布局
    View maskView;// 蒙版
    CommBeatLoadingView loadingView;

    private CompositionAdapter2 adapter;

    /**
     * Read from the arguments and passed unchanged to the detail page.
     */
    private int sourceFrom;
    private Animation showAnim;
    /**
     * Despite its name, showFilterPanel uses this to slide the panel in; hideAnim slides it out.
     */
    private Animation closeAnim;
    private Animation hideAnim;
    CompositionItemBean currentTag;// 当前标签

    private String materialId;// 素材收集id
    /**
     * Holds the delayed setup runnable so onDestroyView can cancel it.
     */
    private Handler handler;// 延时初始化handler
    private boolean needRestore;// 加载完成后是否需要展示筛选面板
    private CategoryAdapter firstAdapter;// 第一个adapter
    private CategoryAdapter secondAdapter;// 第二个adapter

    /**
     * Category ids sent as "catId": catList entries for columns "2" and "6".
     */
    List<CompositionCategoryList.CompositionChildCategory> firstCategories = new ArrayList<CompositionCategoryList.CompositionChildCategory>();
    CompositionCategoryList.CompositionChildCategory firstCategory;
    /**
     * Used only for column "2": tagList names sent as "tags", with an "all" entry at index 0.
     * Every entry has id "-10".
     */
    List<CompositionCategoryList.CompositionChildCategory> secondCategories = new ArrayList<CompositionCategoryList.CompositionChildCategory>();
    CompositionCategoryList.CompositionChildCategory secondCategory;
    /**
     * Page to request next; starts at 1 and is advanced only after a usable response, so
     * onLoadMore and onReload fetch the right page.
     */
    int page = 1;// 页码

    /**
     * Shared with the adapter; it is changed in place and then notifyDataSetChanged is called.
     */
    private List<Composition> compositions = new ArrayList<Composition>();// 数据集合

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.comp_excellent_list, null);
        initTitleBar();
        categoryLayout = (CategoryLayout)rootView.findViewById(R.id.comp_category_layout);
        listView = (LoadMoreListView)rootView.findViewById(R.id.comp_listview);
        listView.setLoadMoreTextColor(getResources().getColor(R.color.te_text_note_1));
        maskView = rootView.findViewById(R.id.comp_mask_view);
        maskView.setOnClickListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        loadingView = (CommBeatLoadingView)rootView.findViewById(R.id.comp_loading_view);
        loadingView.setOnReloadListener(this);
        adapter = new CompositionAdapter2(getHostContext(), compositions);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        if (handler != null)
        {
            // Drops the pending 300 ms setup so it cannot touch views after they are destroyed.
            handler.removeCallbacksAndMessages(null);// 销毁handler延时消息
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
    {
        if (ClickUtils.isFastDoubleClick())
        {// 按钮快速点击时提醒
            return;
        }
        // Positions outside the data, for example a footer row, are ignored.
        if (position >= 0 && position <= compositions.size() - 1)
        {
            Composition composition = compositions.get(position);
            String articleId = composition.getArticleId();
            String title = composition.getTitle();
            String summary = composition.getSummary();
            // Passes the column's display name, which trackCategoryClick matches against fixed
            // titles despite its parameter name.
            trackCategoryClick(currentTag.getName());
            Bundle configs = new Bundle();
            // Keys are spelled "artical" as they stand; the detail page must read these exact
            // keys.
            configs.putString("articalId", articleId);
            configs.putString("articalTitle", title);
            configs.putString("articalSummary", summary);
            configs.putInt("artical_source_from", sourceFrom);
            openPage(CompDetailFragment.class.getSimpleName(), configs, CoreAnim.slide, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        Parcelable parcelable = bundle.getParcelable("content");
        if (parcelable == null)
        {
            // Without a "content" argument the page closes and no setup is scheduled.
            finishPage();
        }
        else
        {
            currentTag = (CompositionItemBean)parcelable;// 相應bundle传递内容
            sourceFrom = bundle.getInt("artical_source_from", 0);// 获取作文来源
            Runnable runnable = new Runnable()
            {
                public void run()// 延时配置筛选标签并加载作文
                {
                    // 标签、筛选标签，标题
                    setupByTag(currentTag);
                    // Must run after setupByTag, which fills the lists and sets the default
                    // firstCategory and secondCategory that this may replace.
                    restoreSavedCategories(currentTag.getId(), firstCategories, secondCategories);
                    initAnimations();
                    // 加载作文
                    loadCompositions();
                }
            };
            handler = new Handler();
            // Setup and the first load start 300 ms after activity creation.
            handler.postDelayed(runnable, 300);
        }
    }

    /**
     * 按照标签 配置分类筛选标签，标题
     * 
     * @param tag
     *            ,标签信息
     */
    private void setupByTag(final CompositionItemBean tag)
    {
        // Columns "1" and "10" get only a title and no category lists; "10" also takes its catId
        // from the EXTRA_MATERIAL_ID argument.
        if ("1".equals(tag.getId()))
        { // 写作技巧
            titleBar.setTitleBarText("写作技巧");
        }
        else if ("10".equals(tag.getId()))
        { // 素材摘抄
            titleBar.setTitleBarText(getArguments().getString("EXTRA_MATERIAL_NAME"));
            materialId = getArguments().getString("EXTRA_MATERIAL_ID");
        }
        // 优秀范文兩個栏目
        else if ("2".equals(tag.getId()))
        {
            firstCategories.addAll(buildCategoryList(1, tag));
            secondCategories.addAll(buildCategoryList(2, tag));
            // Index 0 becomes the "all genres" entry, which is also the default secondCategory;
            // loadCompositions sends no "tags" for it because its name starts with "全部".
            secondCategories.add(0, new CompositionCategoryList.CompositionChildCategory("-10", "全部体裁"));
            titleBar.setTitleBarText("优秀范文");
            titleBar.setMenuIcon(R.drawable.comm_subject_selector);
            TextView titleBarMenuTv = (TextView)titleBar.findViewById(R.id.comm_collect_titlebar_menu_tv);
            titleBarMenuTv.setTextColor(getResources().getColorStateList(R.color.comm_text_selector));
            titleBarMenuTv.setPadding(0, 0, ToastUtils.dip2px(getHostContext(), 15.0F), 0);
            // Defaults to the first grade; this assumes catList is not empty.
            firstCategory = firstCategories.get(0);
            secondCategory = secondCategories.get(0);
            // 设置筛选adapter
            firstAdapter = new CategoryAdapter(getHostContext(), firstCategories);
            firstAdapter.setType(1);
            secondAdapter = new CategoryAdapter(getHostContext(), secondCategories);
            secondAdapter.setType(2);
            // The grids are swapped on purpose: the layout's first grid shows the genre list
            // (secondCategories) and its second grid shows grades (firstCategories), matching the
            // labels below.
            categoryLayout.setFirstcategoryGrid(secondAdapter);
            categoryLayout.setSecondcategoryGrid(firstAdapter);
            categoryLayout.setFirstTagName("选择体裁：");
            categoryLayout.setSecondTagName("年级选择：");
            categoryLayout.setType(0);
        }
        // 英语作文
        else if ("6".equals(tag.getId()))
        {
            titleBar.setTitleBarText("英语作文");
            titleBar.setMenuIcon(R.drawable.comm_subject_selector);
            TextView titleBarMenuTv = (TextView)titleBar.findViewById(R.id.comm_collect_titlebar_menu_tv);
            titleBarMenuTv.setTextColor(getResources().getColorStateList(R.color.comm_text_selector));
            titleBarMenuTv.setPadding(0, 0, ToastUtils.dip2px(getHostContext(), 15.0F), 0);
            firstCategories.addAll(buildCategoryList(1, tag));
            if (firstCategories.size() == 0)
            {
                // If the column has no child categories, the column itself becomes the only
                // category, so loadCompositions sends the column id as catId.
                firstCategories.add(0, new CompositionCategoryList.CompositionChildCategory(tag.getId(), tag.getName()));
            }
            firstCategory = firstCategories.get(0);
            firstAdapter = new CategoryAdapter(getHostContext(), firstCategories);
            firstAdapter.setType(1);
            categoryLayout.setFirstcategoryGrid(firstAdapter);
            categoryLayout.setType(1);
        }
        // 筛选确认
        categoryLayout.setConfirmListener(new CategoryLayout.SubjectConfirmListener()
        {
            @Override
            public void onSubjectConfirmListener(CategorySelection subject)
            {
                // The listener is installed for every column; applyCategorySelection acts only on
                // "2" and "6" but always closes the panel.
                applyCategorySelection(subject, tag.getId());
            }

        });
    }

    /**
     * 对筛选标签列表点击事件 处理
     * 
     * @param subject
     * @param tagId
     */
    private void applyCategorySelection(CategorySelection subject, String tagId)
    {
        // For "2" the selection's indices are passed crosswise because the layout's first grid
        // holds secondCategories. Example: genre 3 and grade 1 give firstIndex 3 and secondIndex
        // 1, so grade 1 and genre 3 are chosen.
        if ("6".equals(tagId))
        {
            // 英语作文
            selectFirstCategory(firstCategories, subject.getFirstIndex());
        }
        else if ("2".equals(tagId))
        {
            // 优秀范文
            selectCategories(firstCategories, secondCategories, subject.getSecondIndex(), subject.getFirstIndex());
        }
        // The panel closes even when nothing changed; loading only happens inside the select
        // methods.
        titleBar.setMenuSelected(false);
        hideFilterPanel();
        applySelectedCategories(tagId, firstCategory, secondCategory);
    }

    /**
     * 按照标签Id“tagId”将当前选中的分类同步到筛选adapter
     * 
     * @param tagId
     * @param firstCategory
     * @param secondCategory
     */
    private void applySelectedCategories(String tagId, com.obbelix.bangbang.comp.model.CompositionCategoryList.CompositionChildCategory firstCategory,
            com.obbelix.bangbang.comp.model.CompositionCategoryList.CompositionChildCategory secondCategory)
    {
        if ("6".equals(tagId))
        {
            // Marks the current choice in the adapters so the panel shows it highlighted when it
            // opens.
            firstAdapter.setSelectedCategory(firstCategory);
        }
        else if ("2".equals(tagId))
        {
            firstAdapter.setSelectedCategory(firstCategory);
            if (secondAdapter != null) secondAdapter.setSelectedCategory(secondCategory);
        }
    }

    /**
     * 按照标签Id“tagId”取出保存的分类并设置标题栏菜单文字
     * 
     * @param tagId
     * @param firstCategories
     * @param secondCategories
     */
    private void restoreSavedCategories(String tagId, List<CompositionCategoryList.CompositionChildCategory> firstCategories,
            List<com.obbelix.bangbang.comp.model.CompositionCategoryList.CompositionChildCategory> secondCategories)
    {
        if ("6".equals(tagId))
        {
            // A saved name is matched case-insensitively; if none matches, the default from
            // setupByTag stays selected.
            String savedCat = UserPrefs.getEnglishCategoryName();
            if (!TextUtils.isEmpty(savedCat))
                for (CompositionCategoryList.CompositionChildCategory category : firstCategories)
                {
                    if (category.getCatName().equalsIgnoreCase(savedCat))
                    {
                        firstCategory = category;
                        break;
                    }
                }
            else
            {
                // On first use nothing is saved yet: the menu is marked open, and needRestore
                // makes scheduleRestore slide the panel in after the first page arrives. The
                // default name is saved so this happens only once.
                titleBar.setMenuSelected(true);
                needRestore = true;
                UserPrefs.saveEnglishCategoryName(firstCategory.getCatName());
            }
            // The title-bar menu shows the English category; for column "2" it shows the genre
            // instead.
            titleBar.setMenuText(firstCategory.getCatName());
        }
        else if ("2".equals(tagId))
        {
            String savedSubject = UserPrefs.getExcellentCategoryName();
            if (!TextUtils.isEmpty(savedSubject))
                for (CompositionCategoryList.CompositionChildCategory category : secondCategories)
                {
                    if (category.getCatName().equalsIgnoreCase(savedSubject))
                    {
                        secondCategory = category;
                        break;
                    }
                }
            else
            {
                titleBar.setMenuSelected(true);
                needRestore = true;
                UserPrefs.saveExcellentCategoryName(secondCategory.getCatName());
            }
            titleBar.setMenuText(secondCategory.getCatName());
        }
    }

    /**
     * 选择第一个标签
     * 
     * @param categories
     *            ，标签列表,index，标签下标
     */
    private void selectFirstCategory(List<CompositionCategoryList.CompositionChildCategory> categories, int index)
    {
        // An index past the end is ignored, and choosing the already selected id does nothing.
        if (index < categories.size())
        {
            CompositionCategoryList.CompositionChildCategory compCategory = categories.get(index);
            if (firstCategory == null || !firstCategory.getCatId().equals(compCategory.getCatId()))
            {
                firstCategory = compCategory;
                titleBar.setMenuText(firstCategory.getCatName());

                // A new category restarts paging at page 1, so handleListResult replaces the list
                // instead of appending.
                page = 1;
                UserPrefs.saveEnglishCategoryName(firstCategory.getCatName());
                loadCompositions();
            }
        }
    }

    /**
     * 选择两个标签
     * 
     * @param firstCategories
     *            ，年级列表集合,secondCategories,学科列表集合，firstIndex为首个标签下标，secondIndex为第二个标签下标
     */
    private void selectCategories(List<CompositionCategoryList.CompositionChildCategory> firstCategories,
            List<com.obbelix.bangbang.comp.model.CompositionCategoryList.CompositionChildCategory> secondCategories, int firstIndex, int secondIndex)
    {
        // Either list changing triggers one reload, not two.
        boolean changed = false;
        if (firstIndex < firstCategories.size())
        {
            CompositionCategoryList.CompositionChildCategory temp = firstCategories.get(firstIndex);
            if (firstCategory == null || !firstCategory.getCatId().equals(temp.getCatId()))
            {
                firstCategory = temp;
                changed = true;
            }
        }
        if (secondIndex < secondCategories.size())
        {
            CompositionCategoryList.CompositionChildCategory temp = secondCategories.get(secondIndex);
            // Genres are compared by name because every genre entry shares id "-10"; an id
            // comparison would never detect a change.
            if (secondCategory == null || !secondCategory.getCatName().equals(temp.getCatName()))
            {
                secondCategory = temp;
                // Only the genre is saved and shown in the menu; the grade choice is not saved.
                UserPrefs.saveExcellentCategoryName(secondCategory.getCatName());
                titleBar.setMenuText(secondCategory.getCatName());
                changed = true;
            }
        }
        if (changed)
        {
            page = 1;
            loadCompositions();
        }
    }

    /**
     * 构建分类列表
     * 
     * @param type
     *            ,type类型,item,作文列表bean类
     */
    private List<CompositionCategoryList.CompositionChildCategory> buildCategoryList(int type, CompositionItemBean item)
    {
        // A null item or a missing list gives an empty list, never null.
        List<CompositionCategoryList.CompositionChildCategory> list = new ArrayList<CompositionCategoryList.CompositionChildCategory>();
        if (item == null)
        {
            return list;
        }
        if (type == 1 && item.getCatList() != null) // 英语作文
        {
            for (CatTag tag : item.getCatList())
            {
                list.add(new CompositionCategoryList.CompositionChildCategory(tag.getId(), tag.getName()));
            }
        }
        else if (type == 2 && item.getTagList() != null) // 优秀范文
        {
            for (ComposTag tag : item.getTagList())
            {
                // Each tagList entry becomes a category with the fixed id "-10" and its tags
                // string as name; only the name is sent, as "tags".
                list.add(new CompositionCategoryList.CompositionChildCategory("-10", tag.getTags()));
            }
        }
        return list;
    }

    /**
     * 初始化所有动画
     */
    final void initAnimations()
    {
        // Slides the list up from one own-height below into place over 500 ms; handleListResult
        // plays it when page 1 arrives.
        showAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        showAnim.setDuration(500);
        showAnim.setInterpolator(new DecelerateInterpolator(2));
        closeAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        closeAnim.setFillAfter(true);
        closeAnim.setDuration(300);
        closeAnim.setInterpolator(new DecelerateInterpolator());
        // The start callback makes the panel and mask visible and disables the list, so the panel
        // becomes visible as it starts to slide down from above.
        closeAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                categoryLayout.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                listView.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        // Slides the panel up by its own height. fillAfter holds it there until the end callback
        // clears it, hides it and re-enables the list.
        hideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        hideAnim.setFillAfter(true);
        hideAnim.setDuration(300);
        hideAnim.setInterpolator(new AccelerateInterpolator());
        hideAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Clearing the animation releases the fillAfter position before hiding, so the
                // next show starts from a clean state.
                categoryLayout.clearAnimation();
                categoryLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                listView.setEnabled(true);
            }
        });
    }

    /**
     * 展示筛选面板
     */
    final void showFilterPanel()
    {
        // Requires initAnimations to have run; before the delayed setup, closeAnim is still null.
        categoryLayout.startAnimation(closeAnim);
    }

    /**
     * 隐藏筛选面板
     */
    private void hideFilterPanel()
    {
        categoryLayout.startAnimation(hideAnim);
    }

    /**
     * 加载作文
     */
    final void loadCompositions()
    {
        HashMap<String, String> params = new HashMap<String, String>();

        // 分类/文章信息
        if ("1".equals(currentTag.getId()))
        { // 写作技巧
            // Column "1" sends its own id; "6" and "2" send the selected grade or category id, and
            // "10" sends materialId.
            params.put("catId", currentTag.getId());
        }
        else if ("6".equals(currentTag.getId()))
        { // 英语作文
            params.put("catId", firstCategory.getCatId());
        }
        else if ("2".equals(currentTag.getId()))
        { // 优秀范文
            params.put("catId", firstCategory.getCatId());
            // The "all genres" entry adds no "tags" filter, so only catId narrows the result.
            if (!secondCategory.getCatName().startsWith("全部"))
            {
                params.put("tags", secondCategory.getCatName());
            }
        }
        else if ("10".equals(currentTag.getId()))
        { // 素材摘抄
            params.put("catId", materialId);
        }
        // 分页
        params.put("page", String.valueOf(page));
        // The page value is not advanced here; only a usable response moves it on.
        params.put("limit", String.valueOf(pageLimit));

        ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10005"), params, CompositionList.class, new Response.Listener<CompositionList>()
        {
            @Override
            public void onResponse(CompositionList response)
            {
                // A null response on page 1 shows the failure view with onReload available; on
                // later pages the footer is hidden and page stays, so the next load-more repeats
                // the same page.
                if (response != null)
                {
                    handleListResult(response);
                }
                else if (page == 1)
                {
                    loadingView.showFail(R.drawable.comm_location_fail, "网络开小差了,请稍后再试");
                }
                else
                {
                    listView.hideFooter();
                }
            }
        });

        RequestManager.getInstance(getHostContext()).addRequest(request);
    }

    /**
     * 处理列表响应
     * 
     * @param response
     */
    private void handleListResult(CompositionList response)
    {
        List<Composition> list = response.getList();
        if (page == 1)
        {
            // A fresh first page clears any earlier "all loaded" state left from a previous
            // category.
            listView.setIsAllLoaded(false);
            if (list != null && list.size() > 0)
            {
                compositions.clear();
                compositions.addAll(list);
                loadingView.hideLoading(true);
                listView.setVisibility(View.VISIBLE);
                // The list is shown and slid in, scrolled to the top, and page moves to 2.
                listView.startAnimation(showAnim);
                listView.setSelection(0);
                page++;
            }
            else
            {
                compositions.clear();
                listView.setVisibility(View.INVISIBLE);
                // An empty first page clears old items and hides the list; page stays 1, so a
                // reload retries page 1.
                loadingView.showFail(R.drawable.comm_location_fail, "哎呀，你要的内容没找到");
            }
            // Runs after every first-page result, empty or not, so the first-use panel opens even
            // when nothing was found.
            scheduleRestore();// 按需展示筛选面板
        }
        else
        {
            // Any non-null list is appended. For example, page 3 returning 4 items sets page to 4
            // and shows "all loaded" because 4 < 10.
            if (list != null && list.size() >= 0)
            {
                compositions.addAll(list);
                listView.setIsAllLoaded(false);
                listView.hideFooter();
                page++;
                if (list.size() < pageLimit)
                { //判断是否还有下一页   
                    listView.showAllLoaded();
                }
            }
            else
            {
                // A later page whose list is null is treated as the end of the data.
                listView.showAllLoaded();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 未保存过筛选项时，延时展示筛选面板
     */
    final void scheduleRestore()
    {
        if (needRestore)
        {
            // Cleared before posting, so the panel opens at most once per restore request.
            needRestore = false;
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    showFilterPanel();
                }
            };
            // Posted on loadingView 500 ms after the result, separately from the handler that
            // onDestroyView clears.
            loadingView.postDelayed(runnable, 500);
        }
    }

    @Override
    protected String getPageCode()
    {
        return "";
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.comp_mask_view:
                // Tapping the mask closes the panel only while the menu is marked open; otherwise
                // the tap does nothing.
                if (titleBar.isMenuSelected())
                {
                    titleBar.setMenuSelected(false);
                    hideFilterPanel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore()
    {
        loadCompositions();
    }

    @Override
    protected void onThumbUploaded(String path)
    {
    }

    @Override
    public void menuListener(View v)
    {
        // The filter-open event is tracked on every tap for columns "2" and "6", whether the panel
        // opens or closes.
        if ("2".equals(currentTag.getId()))
        { // 优秀范文
            EventTracker.track(new UserEvent("article_excellent_subject_select"));
        }
        else if ("6".equals(currentTag.getId()))
        { // 英语作文
            EventTracker.track(new UserEvent("article_english_filter_select"));
        }
        // The menu's selected state doubles as the panel's open flag, so each tap toggles between
        // hiding and showing.
        if (titleBar.isMenuSelected())
        { // 已显示
            if (titleBar.isMenuSelected())
            {
                titleBar.setMenuSelected(false);
                hideFilterPanel();
            }
        }
        else
        { // 未显示
            if (!titleBar.isMenuSelected())
            {
                titleBar.setMenuSelected(true);
                // Re-syncs the adapters with the current choice before the panel appears, so
                // highlights match what is loaded.
                applySelectedCategories(currentTag.getId(), firstCategory, secondCategory);
                showFilterPanel();
            }
        }
    }

    /**
     * 对标签List进行点击
     * 
     * @param tagId
     *            ,栏目名称
     */
    private void trackCategoryClick(String tagId)
    {
        // An empty name or the English column records nothing; a name other than the skills or
        // excellent columns counts as a material item.
        if (TextUtils.isEmpty(tagId) || tagId.equalsIgnoreCase("英语作文"))
        {
        }
        else if (tagId.equalsIgnoreCase("写作技巧"))
        { // 写作技巧
            EventTracker.track(new UserEvent("article_skill_click"));
        }
        else if (tagId.equalsIgnoreCase("优秀范文"))
        { // 优秀范文
            EventTracker.track(new UserEvent("article_excellent_item_click"));
        }
        else
        {
            EventTracker.track(new UserEvent("article_material_item_click"));
        }
    }

    @Override
    public void onReload()
    {
        // Retries with the current page value, which is still 1 after a first-page failure.
        loadCompositions();
    }
}
