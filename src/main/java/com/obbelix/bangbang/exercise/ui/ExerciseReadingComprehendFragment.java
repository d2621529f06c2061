/*
 * Shows a reading-comprehension exercise. An article sits in an HTML view above a pager with one
 * page per question. Each page holds the question text, a progress tag and a list of answer
 * choices. onCreate takes the article and the question list from the first question bean of the
 * stored pass info. onCreateView records the start time, then runs bindViews before setupPager,
 * because setupPager uses the content view and pager that bindViews finds. Picking an answer
 * stores its index on the question, then moves the pager on or, after the last question, submits
 * the pass info to the callback.
 */
package com.obbelix.bangbang.exercise.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.exercise.adapter.ClozeAnswerAdapter;
import com.obbelix.bangbang.exercise.model.AnswerBean;
import com.obbelix.bangbang.exercise.model.ArticleBean;
import com.obbelix.bangbang.exercise.model.ArticleQuestBean;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.bangbang.exercise.views.AnswerListView;
import com.obbelix.bangbang.exercise.views.SplitDrawerLayout;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 阅读理解界面类
 */
@SuppressLint("UseSparseArrays")
public class ExerciseReadingComprehendFragment extends ExerciseBaseFragment {

    /**
     * Article whose content fills the upper HTML view; it is taken from the first question bean in
     * onCreate.
     */
    private ArticleBean article;

    /**
     * 页面包含的视图对象.
     */
    private CommHtmlView questView, contentView;
    /**
     * Pager with one page per entry in questList; setupPager also assigns it to the inherited
     * viewPager field that navigation goes through.
     */
    private ViewPager questPager;
    /**
     * Answer list of the page bound most recently; every instantiated page overwrites it, so when
     * neighbouring pages are built ahead it may not belong to the visible page.
     */
    private AnswerListView answerListView;
    /**
     * Set only when the fragment's root view is itself a SplitDrawerLayout; bindQuest and the
     * article size listener read it to toggle and relayout.
     */
    SplitDrawerLayout drawerLayout;
    /**
     * Question of the page being bound; showQuest sets it before bindQuest and bindAnswerList read
     * it.
     */
    private ArticleQuestBean currentQuest;
    /**
     * First bean of passInfo.questBeans; it supplies the article, the question list and the domain
     * passed to every HTML load and answer adapter.
     */
    private QuestBean questBean;
    /**
     * Questions shown one per page; each holds the user's chosen answer index, and -1 is counted
     * as unanswered by getAnsweredCount.
     */
    List<ArticleQuestBean> questList;

    /**
     * 按页码缓存的翻页视图
     */
    HashMap<Integer, View> itemViews = new HashMap<Integer, View>();

    /**
     * 各种异步操作发生在这里
     */
    Handler handler = new Handler();

    /**
     * 方法:初始化和视图相关的对象.
     *
     * @param view 页面的根视图.
     */
    private void bindViews(View view) {

        // The article is loaded once for the whole fragment, not once per page.
        contentView = (CommHtmlView) view.findViewById(R.id.exercise_read_comprehend_content_view);
        contentView.loadContent(article.getContent(),  questBean.getDomain());
        if (view instanceof SplitDrawerLayout){
            drawerLayout = (SplitDrawerLayout) view;
        }
        questPager = (ViewPager) view.findViewById(R.id.exercise_read_comprehend_container);

    }

    /**
     * 方法:切换到对应题目显示用户做过的选择.
     *
     * @param view 题目页的根视图.
     * @param pos  题目序号.
     */
    private void showQuest(View view, int pos) {

        // Positions past the end of the list are ignored, leaving the page unbound.
        if (pos < questList.size()) {

            // currentQuest must be set first because both bind methods read it instead of taking
            // it as a parameter.
            currentQuest = questList.get(pos);

            bindQuest(view, pos);
            bindAnswerList(view, pos);
        }
    }


    /**
     * 方法:点击答案后的业务逻辑处理.
     *
     * @param answerBean 被点击的答案对象
     */
    private void onAnswerSelected(AnswerBean answerBean) {
        // A questIndex of -1 means no question has been chosen yet, so it is clamped to 0. For
        // example, with three questions and questIndex -1, the answer goes to question 0 and the
        // pager moves to 1.
        int currIndex = Math.max(passInfo.questIndex, 0);
        questList.get(currIndex).setUserAnswerIndex(answerBean.getIdx());

        // On the last question, for example index 2 of 3, the pass is submitted instead of
        // advancing.
        if (currIndex + 1 < questList.size()) {
            passInfo.questIndex = currIndex + 1;
            // viewPager is the same pager as questPager once setupPager has run, and its page
            // listener also writes questIndex.
            viewPager.setCurrentItem(passInfo.questIndex);
        } else {
            submit();
        }

        EventTracker.track(new UserEvent("exercise_answer_select_click"));

    }

    /**
     * 方法:初始化和当前题目相关的视图.
     *
     * @param parentView 题目页的根视图
     * @param pageIndex  当前的题目序号
     */
    private void bindQuest(View parentView, int pageIndex) {

        // Each page has its own question view, but the field keeps only the last bound one, which
        // bindAnswerList and onDestroy then use.
        questView = (CommHtmlView) parentView.findViewById(R.id.exercise_read_comprehend_quest_view);
        questView.loadContent(currentQuest.getQuestion(), questBean.getDomain());

        TextView tvProgressTag = (TextView) parentView.findViewById(R.id.exercise_read_comprehend_tag_progress);
        // Progress is 1-based: page index 0 of 5 shows 第1/5题.
        tvProgressTag.setText("第" + (pageIndex + 1) + "/" + questList.size() + "题");

        final TextView expandCollpseTextView = (TextView) parentView.findViewById(R.id.exercise_read_comprehend_btn_expand_collapse);
        final ImageView expandCollapseImageView = (ImageView) parentView.findViewById(R.id.exercise_read_comprehend_btn_expand_collapse_icon);
        // The label and arrow start in step with the drawer's current state, so pages built after
        // a toggle match it.
        expandCollpseTextView.setText(drawerLayout.isOpen() ? "收起" : "展开");

        expandCollapseImageView.setImageResource(drawerLayout.isOpen() ? R.drawable.exercise_arrow_down : R.drawable.exercise_arrow_up);
        expandCollapseImageView.clearAnimation();

        answerListView = (AnswerListView) parentView.findViewById(R.id.exercise_read_comprehend_answer_list);

        /**
         * 题目和答案区切换的事件，textview展开收起
         */
        parentView.findViewById(R.id.exercise_read_comprehend_switch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rapid repeat taps are dropped so the drawer is not toggled twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // The label is chosen from the state before toggle, hence the inverted text, while
                // the icon is chosen after toggle.
                expandCollpseTextView.setText(drawerLayout.isOpen() ? "展开" : "收起");

                drawerLayout.toggle();

                expandCollapseImageView.setImageResource(drawerLayout.isOpen() ? R.drawable.exercise_arrow_down : R.drawable.exercise_arrow_up);

            }
        });

    }

    private void bindAnswerList(View parentView, int pageIndex) {

        // Captured in a final local so the delayed runnable relays out this page's list even after
        // another page reassigns answerListView.
        final AnswerListView pageAnswerList = answerListView;
        // shouldRefresh is inherited. When it is set, each positive size change of the question
        // view schedules a relayout of the answer list 200 ms later; otherwise any earlier
        // listener is cleared.
        if(shouldRefresh){
            questView.setOnViewSizeChangedListener(new CommHtmlView.OnViewSizeChangedListener() {
                @Override
                public void onSizeChanged(CommHtmlView view, float currentSize) {
                    if(currentSize>0){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageAnswerList.requestLayout();
                            }
                        },200);
                    }
                }
            });
        }else{
            questView.setOnViewSizeChangedListener(null);
        }

        // The adapter receives the stored user answer index, so a revisited page shows the earlier
        // choice.
        ClozeAnswerAdapter adapter = new ClozeAnswerAdapter(getHostContext(), currentQuest.getAnswerList(),
                questBean.getDomain(), currentQuest.getUserAnswerIndex());
        answerListView.setAdapter(adapter);
        answerListView.setItemClickListener(new AnswerListView.OnItemClickListener() {
            @Override
            public void onItemClick(AnswerListView listView, View itemView, int itemIndex) {
                // The clicked item is read back from the adapter as an AnswerBean, whose index
                // onAnswerSelected stores.
                onAnswerSelected((AnswerBean) listView.getAdapter().getItem(itemIndex));
            }
        });
    }


    /**
     * 创建用于viewpager的翻页视图.
     *
     * @param pageIndex 将要创建的页面索引.
     * @return 页面的根视图.
     */
    private View createPageView(int pageIndex) {

        // A fresh page is inflated on every call; nothing is reused across instantiations.
        View view = View.inflate(getHostContext(), R.layout.exercise_frame_read_comprehend, null);

        /**
         * 将答案容器的上内边距设为 -16dp.
         */
        View answerContainer = view.findViewById(R.id.exercise_read_comprehend_answer_container);

        // Only the top padding is replaced, with a negative value; the other three sides keep
        // their layout values.
        int topMargin = ToastUtils.dip2px(getHostContext(), -16);
        answerContainer.setPadding(answerContainer.getPaddingLeft(),
                topMargin, answerContainer.getPaddingRight(), answerContainer.getPaddingBottom());

        return view;
    }

    /**
     * 方法:初始化viewpager相关初始化
     */
    private void setupPager() {

        // Same pattern as for the question view: when shouldRefresh is set, article size changes
        // trigger a drawer relayout 200 ms later.
        if (shouldRefresh){
            contentView.setOnViewSizeChangedListener(new CommHtmlView.OnViewSizeChangedListener() {
                @Override
                public void onSizeChanged(CommHtmlView view, float currentSize) {
                    if(currentSize>0){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.requestLayout();
                            }
                        },200);
                    }
                }
            });
        }else{
            contentView.setOnViewSizeChangedListener(null);
        }

        questPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int currIndex) {
                // Swipes keep questIndex in sync, so onAnswerSelected records the answer for the
                // visible question.
                passInfo.questIndex = currIndex;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        QuestPagerAdapter adapter = new ExerciseReadingComprehendFragment.QuestPagerAdapter();
        questPager.setAdapter(adapter);
        // -1 means no saved position, so the pager stays on its first page.
        if (passInfo.questIndex != -1)
            questPager.setCurrentItem(passInfo.questIndex);


        // Hands the pager to inherited code and to showQuestion and onAnswerSelected, so both need
        // setupPager to have run.
        viewPager = questPager;
    }

    @Override
    protected void checkLiveResult(LiveConfigBean liveConfigBean) {

    }

    @Override
    protected String getPageCode() {
        return null;
    }

    /**
     * 方法:用于提交做的选择.
     *
     * @return 总是 true
     */
    @Override
    public boolean submit() {

        // Without a callback nothing is sent, but true is still returned.
        if (callback != null) {
            callback.onSubmit(passInfo);
        }

        return true;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void showQuestion(int questionIndex) {

        viewPager.setCurrentItem(questionIndex);

    }

    @Override
    public int getAnsweredCount() {
        int result = 0;

        if (questList != null) {
            for (int i = 0; i < questList.size(); i++) {
                int answerIdx = questList.get(i).getUserAnswerIndex();
                // -1 marks an unanswered question; any other index counts, whether right or wrong.
                if (answerIdx != -1) {
                    result++;
                }
            }
        }

        return result;
    }

    @Override
    protected int getRootViewBackgroundResource() {

        return R.color.item_bg_normal_1;
    }

    /**
     * 加载数据.
     *
     * @param savedInstanceState 保存的状态.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If no pass info is stored, the bean fields stay null and onCreateView returns no view.
        passInfo = loadPassInfo(getClass());

        if (passInfo != null) {


            // Only the first quest bean is used, and its question list supplies every page.
            questBean = passInfo.questBeans.get(0);

            article = questBean.getArticle();
            questList = questBean.getQuestionList();
        }
    }

    /**
     * 创建视图,填充界面元素数据.
     *
     * @param inflater           布局填充器
     * @param container          容器
     * @param savedInstanceState 缓存包
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (passInfo != null) {

            /**
             * 记录开始答题时候的时间.
             */
            if (passInfo.beginTime == -1) {
                // Elapsed realtime is used and is set only while the time is still -1, so
                // recreating the view keeps the original start time.
                passInfo.beginTime = SystemClock.elapsedRealtime();
            }

            rootView = inflater.inflate(R.layout.exercise_read_comprehend_fragment, null);
            // bindViews must come first because setupPager uses contentView and questPager found
            // there.
            bindViews(rootView);
            setupPager();

            return rootView;
        }

        return null;
    }

    /**
     * 方法:为视图提供当前的翻页绑定的视图对象.
     */
    private class QuestPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object content) {

            /**
             * 从内存中删除页面缓存.
             */
            container.removeView((View) content);
            // Keyed by position, matching the put in instantiateItem.
            itemViews.remove(position);

        }

        @Override
        public int getCount() {
            // Zero pages when onCreate found no pass info.
            return questList != null ? questList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is inflated, bound to its question and cached by position; the view itself
            // is the page object that isViewFromObject compares.
            View item = createPageView(position);
            showQuest(item, position);
            container.addView(item);

            itemViews.put(position, item);

            return item;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }

    /**
     * 方法:视图销毁相关事宜.
     */
    @Override
    public void onDestroy() {
        // Pending delayed relayouts are dropped first so none runs against destroyed views.
        handler.removeCallbacksAndMessages(null);
        if(questView!=null){
            // The HTML views are detached from their parents before being destroyed; only the
            // last-bound question view is held here.
            ViewGroup parent = (ViewGroup) questView.getParent();
            parent.removeView(questView);
            questView.destroy();
            questView = null;
        }
        if(contentView!=null){
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(contentView);
            contentView.destroy();
            contentView = null;
        }
        super.onDestroy();
    }

}
