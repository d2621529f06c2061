/*
 * Collection screen with two tabs, collected questions and test-center groups, shown in a
 * ViewPager whose tab strip sits in the title bar, plus a drop-down grid for picking a subject.
 * onCreate builds both fragments and the pager adapter before initSubjects and initViews run,
 * because the tab strip binds to the already-adapted pager. The selected state of titleMenu
 * doubles as the grid-open flag, which showGrid, hideGrid, menuListener, onBackPressed and the
 * mask click all check. A chosen subject is kept in the static selectedSubject and pushed into
 * whichever tab is current.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.util.ScreenUtil;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.views.GridViewWithDivider;
import com.obbelix.bangbang.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CollectionListActivity extends BaseActivity3 implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance and outlives this activity.
     */
    public static int selectedSubject = 0;
    public List<BaseFragment> fragments;
    GridViewWithDivider subjectGrid;
    TextView titleMenu;
    View maskView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    private SubjectAdapter subjectAdapter;
    private View groupHeaderView;
    private int groupTitleColor = 0;
    private int groupBgColor = 0;
    private int lineColor = 0;
    private Drawable.ConstantState arrowIcon;
    private boolean skinReady = false;
    private int subjectTextColor = 0;
    private Drawable.ConstantState subjectBg;
    private int blankItemBg = 0;
    private int selectedItemBg = 0;
    private int gridDividerColor = 0;
    private Drawable.ConstantState titleBarBackBg;
    private int defaultTextColor;
    private int highColor;
    /**
     * The order of ids is the order of cells in the subject grid.
     */
    List<Integer> subjectIds = new ArrayList();
    private Animation.AnimationListener slideDownListener = new SlideDownAnimListener(this);
    private Animation.AnimationListener slideUpListener = new SlideUpAnimListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new GridItemListener(this);

    private void initSubjects() {
        // Eleven subjects, 1 through 10 followed by 0, are shown in this fixed grid order;
        // initViews runs only after the list is filled, so the adapter sees every entry.
        this.subjectIds.add(Integer.valueOf(1));
        this.subjectIds.add(Integer.valueOf(10));
        this.subjectIds.add(Integer.valueOf(2));
        this.subjectIds.add(Integer.valueOf(9));
        this.subjectIds.add(Integer.valueOf(8));
        this.subjectIds.add(Integer.valueOf(7));
        this.subjectIds.add(Integer.valueOf(3));
        this.subjectIds.add(Integer.valueOf(4));
        this.subjectIds.add(Integer.valueOf(5));
        this.subjectIds.add(Integer.valueOf(6));
        this.subjectIds.add(Integer.valueOf(0));
        initViews();
    }

    void selectSubject(int subject) {
        int cate;
        // Nothing happens while the subject list is empty.
        if (this.subjectIds != null && this.subjectIds.size() > 0) {
            // known subjects 1..10 map to themselves, anything else to 0
            switch (subject) {
                case 1:
                    cate = 1;
                    break;
                case 2:
                    cate = 2;
                    break;
                case 3:
                    cate = 3;
                    break;
                case 4:
                    cate = 4;
                    break;
                case 5:
                    cate = 5;
                    break;
                case 6:
                    cate = 6;
                    break;
                case 7:
                    cate = 7;
                    break;
                case 8:
                    cate = 8;
                    break;
                case 9:
                    cate = 9;
                    break;
                case 10:
                    cate = 10;
                    break;
                default:
                    cate = 0;
            }
            // The raw subject is stored while the title and fragments get the mapped value; for
            // example, subject 12 shows the title for 0 but leaves selectedSubject at 12, so no
            // grid cell is highlighted.
            selectedSubject = subject;
            titleMenu.setText(AppUrls.getSubjectName(String.valueOf(cate), true));
            hideGrid();

            // The casts rely on the fragment order set up in onCreate: index 0 is
            // FeedCollectFragment and index 1 is TestCenterFragment.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    ((FeedCollectFragment) fragments.get(0)).setCurrentType(cate);
                    break;
                case 1:
                    ((TestCenterFragment) fragments.get(1)).setCurrentGroup(cate);
                    break;
            }
        }
    }

    private void initViews() {
        subjectGrid = (GridViewWithDivider) findViewById(R.id.skin_subject_and_term_grid);
        titleMenu = (TextView) titleBar.findViewById(R.id.skin_titlebar_menu);
        titleMenu.setVisibility(View.VISIBLE);
        maskView = findViewById(R.id.mask_view);
        subjectGrid.setOnItemClickListener(this.itemClickListener);
        maskView.setOnClickListener(this);
        // skinReady is set before applySkin is called here, so isSkinReady already reports true
        // during that call.
        skinReady = true;
        applySkin();
        tabStrip = new PagerSlidingTabStrip(this);
        tabStrip.setTextSize(16);
        tabStrip.setTabIndiTextColor(highColor);
        tabStrip.setTextColor(defaultTextColor);

        // Each tab is 100 dp wide; at density 3 that is 300 px.
        int itemWidth = (int) (ScreenUtil.getDensity(this.getApplicationContext()) * 100);
        tabStrip.setViewPager(viewPager, true, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        tabStrip.setTextBackgroundColorDrawable(titleBarBackBg);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        titleBar.setCustomContent(tabStrip, params);
        titleBar.showCustomLayout();
        if (arrowIcon != null) {
            titleMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowIcon.newDrawable(), null);
        }

        viewPager.setOnPageChangeListener(new TabPageListener(this, tabStrip));

        subjectGrid.setDividerColor(gridDividerColor);
        initAnimations();

        groupHeaderView = LayoutInflater.from(CollectionListActivity.this).inflate(
                R.layout.view_feeds_group_item, null
        );
        groupHeaderView.setBackgroundColor(groupBgColor);
        ((TextView) groupHeaderView.findViewById(R.id.skin_feed_group_item_month))
                .setTextColor(groupTitleColor);
        groupHeaderView.findViewById(R.id.skin_feed_group_item_top_line).setVisibility(View.GONE);
        groupHeaderView.findViewById(R.id.skin_feed_group_item_bottom_line).setBackgroundColor(lineColor);
        subjectAdapter = new SubjectAdapter();
        // The saved study subject of the current user replaces any earlier static selection each
        // time the views are set up.
        selectedSubject = AccountUtil.getStudySubject(UserSession.getCurrentUser());
        titleMenu.setText(AppUrls.getSubjectName(String.valueOf(selectedSubject), true));
    }

    private void initAnimations() {
        // Type 1 is Animation.RELATIVE_TO_SELF, so the grid slides from one full grid height above
        // its place down to its resting spot over 300 ms, slowing as it lands.
        slideDownAnim = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.0f, 1, 0.0f);
        slideDownAnim.setFillAfter(true);
        slideDownAnim.setDuration(300);
        slideDownAnim.setInterpolator(new DecelerateInterpolator());
        slideDownAnim.setAnimationListener(slideDownListener);

        // This is the reverse of slideDown: the grid moves up by its own height and speeds up as
        // it goes. fillAfter keeps it at the end position once the animation stops.
        slideUpAnim = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
        slideUpAnim.setFillAfter(true);
        slideUpAnim.setDuration(300);
        slideUpAnim.setInterpolator(new AccelerateInterpolator());
        slideUpAnim.setAnimationListener(slideUpListener);
    }

    private void showGrid() {
        // Opening is ignored while the grid is already open. The adapter is set again on each
        // open, so cells are redrawn with the current selectedSubject highlighted.
        if (!titleMenu.isSelected()) {
            titleMenu.setSelected(true);
            subjectGrid.setVisibility(View.VISIBLE);
            subjectGrid.setAdapter(subjectAdapter);
            subjectGrid.startAnimation(slideDownAnim);
        }
    }

    private void hideGrid() {
        // Closing only starts the slide-up animation; the grid is not hidden here.
        if (titleMenu.isSelected()) {
            titleMenu.setSelected(false);
            subjectGrid.startAnimation(slideUpAnim);
        }
    }

    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }
        List<ConfigStore.SkinAttr> attrs = getSkinAttrs();
        if (attrs != null) {
            SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
            for (ConfigStore.SkinAttr attr : attrs) {
                if ("groupArrow".equals(attr.name)) {

                } else if ("groupTitle".equals(attr.name)) {
                    groupTitleColor = skinManager.getColor(attr.value);
                } else if ("groupBg".equals(attr.name)) {
                    groupBgColor = skinManager.getColor(attr.value);
                } else if ("lineColor".equals(attr.name)) {
                    lineColor = skinManager.getColor(attr.value);
                } else if ("subjectTextColor".equals(attr.name)) {
                    subjectTextColor = skinManager.getColor(attr.value);
                } else if ("subjectBgSelector".equals(attr.name)) {
                    subjectBg = skinManager.getConstantState(attr.value);
                } else if ("blankItemBg".equals(attr.name)) {
                    blankItemBg = skinManager.getColor(attr.value);
                } else if ("selectedItemBg".equals(attr.name)) {
                    selectedItemBg = skinManager.getColor(attr.value);
                } else if ("gridDividerColor".equals(attr.name)) {
                    gridDividerColor = skinManager.getColor(attr.value);
                } else if ("iconArrowSelector".equals(attr.name)) {
                    arrowIcon = skinManager.getConstantState(attr.value);
                } else if ("hightColor".equals(attr.name)) {
                    highColor = skinManager.getColor(attr.value);
                } else if ("defaultColor".equals(attr.name)) {
                    defaultTextColor = skinManager.getColor(attr.value);
                } else if ("skin_titlebar_back".equals(attr.name)) {
                    titleBarBackBg = skinManager.getConstantState(attr.value);
                }

            }
        }
        return true;
    }

    @Override
    public boolean isSkinReady() {
        return skinReady;
    }


    @Override
    public void menuListener(View view) {
        if (titleMenu.isSelected()) {
            hideGrid();
        } else {
            showGrid();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open subject grid first and leaves the screen only when the grid is
        // closed.
        if (subjectGrid != null && titleMenu.isSelected()) {
            hideGrid();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mask_view:
                hideGrid();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_collection_list);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        fragments = new ArrayList<BaseFragment>();
        FeedCollectFragment collectFragment = new FeedCollectFragment();
        fragments.add(collectFragment);
        TestCenterFragment testCenterFragment = new TestCenterFragment();
        fragments.add(testCenterFragment);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        StatisticsUtil.logEvent(getApplicationContext(), "100137", null);
        initSubjects();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles are looked up by page position, so this list needs at least as many entries
            // as fragments has.
            titles.add("题目");
            titles.add("考点");
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;

        private ViewHolder() {
        }
    }

    private class SubjectAdapter extends BaseAdapter {
        private SubjectAdapter() {
        }

        @Override
        public int getCount() {
            return subjectIds.size();
        }

        @Override
        public Object getItem(int i) {
            return i < subjectIds.size() ? subjectIds.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled cells reuse their ViewHolder; new ones are inflated at a fixed 120 dp
            // height, and the text colour is applied only once, at inflation.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_exer_subject_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.subject_icon);
                holder.title = (TextView) view.findViewById(R.id.subject_title);
                holder.title.setTextColor(subjectTextColor);

                view.setTag(holder);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ToastUtil.dip2px(getApplicationContext(), 120.0f)
                ));
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (i < subjectIds.size()) {
                String cate = String.valueOf(subjectIds.get(i));
                int subjectIcon = AppUrls.getSubjectIcon(cate);
                String title = AppUrls.getSubjectName(cate, true);
                holder.title.setText(title);
                holder.icon.setImageResource(subjectIcon);
                holder.title.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                // The selected subject gets the selected colour; other cells get a fresh copy of
                // the skin's selector drawable if there is one, or else the blank colour.
                if (selectedSubject == subjectIds.get(i)) {
                    view.setBackgroundColor(selectedItemBg);
                } else if (subjectBg != null) {
                    view.setBackgroundDrawable(subjectBg.newDrawable());
                } else {
                    view.setBackgroundColor(blankItemBg);
                }
            } else {
                // Positions past the id list become blank cells with neither icon nor title.
                holder.title.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                view.setBackgroundColor(blankItemBg);
            }
            return view;
        }
    }
}
