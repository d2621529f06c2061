/*
 * Shows a user's collected feed items one per page in a swipeable pager, with an overflow menu
 * that moves the current item to another subject or deletes it. onCreate reads a list of month
 * groups plus a month index and an in-month index, from the saved bundle or from the launch
 * params. It flattens the groups into collectList, builds one FeedDetailFragment per flat entry
 * and opens the pager at the matching flat position. Each page reads collectList, the skin colours
 * and uiHandler straight from the activity, so those fields must be filled before pages are
 * created. The static currentCollect is the item the menu actions, the grid highlight and deletion
 * act on, and saving splits the flat position back into month and index.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.obbelix.util.BitmapUtils;
import com.obbelix.util.ScreenUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.adapter.CollectionListAdapter;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.common.FeedUtils;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.FeedCollect;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.utils.DisplayUtils;
import com.obbelix.bangbang.views.CommHtmlView;
import com.obbelix.bangbang.views.FeedImageOverlay;
import com.obbelix.bangbang.collect.view.HeaderGridView;
import com.obbelix.bangbang.views.ImageTouchView;
import com.obbelix.bangbang.views.SplitDrawerScrollView;
import com.obbelix.bangbang.views.ObbelixPopupMenu;
import com.obbelix.bangbang.views.ObbelixTitleBarView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class FeedCollectDetailActivity extends BaseActivity3 implements ObbelixPopupMenu.OnMenuItemClickListener {

    /**
     * Static, so it is shared through the class. The page listener and deleteCurrent update it;
     * the subject grid reads it for its highlight, and both menu actions read its favId and
     * subject.
     */
    public static FeedCollect currentCollect;
    private ObbelixTitleBarView titleBar;
    ViewPager viewPager;
    ImageTouchView detailImage;
    private Bitmap emptyBitmap;
    FeedPagerAdapter pagerAdapter;
    /**
     * Both stay -1 until onCreate reads them from the state map. monthIndex picks the month group
     * and beanIndex starts as the position inside that group; getFlatIndex turns the pair into a
     * pager position.
     */
    private int monthIndex = -1, beanIndex = -1;
    /**
     * Holds either the map restored from the bundle or the launch params. onSaveInstanceState
     * writes the new indices into it and saves it whole, and its feed_collect_list entry is the
     * same list object as monthItems.
     */
    private HashMap<String, Object> savedState;
    private CollectionListAdapter.CollectItemByMonth currentMonth;
    private List<CollectionListAdapter.CollectItemByMonth> monthItems;
    private ObbelixPopupMenu popupMenu;
    private SubjectGridAdapter gridAdapter;
    HeaderGridView subjectGrid;
    View maskView;
    private Animation showAnimation, hideAnimation;
    /**
     * Kept as a constant state rather than a drawable, so each grid cell gets its own drawable
     * from newDrawable instead of sharing one instance between views.
     */
    private Drawable.ConstantState subjectBgState;
    /**
     * Skin colours filled by applySkin. Each stays 0, a fully transparent colour, when the skin
     * gives no matching key.
     */
    private int subjectTextColor = 0, blankItemBg = 0, selectedItemBg = 0,
            gridDividerColor = 0, gridHeaderColor = 0, gridHeaderTextColor = 0,
            answerTitleColor = 0, answerContentColor = 0;

    /**
     * Subject ids in the order the grid shows them; initSubjectList fills the list.
     */
    List<Integer> subjectIds = new ArrayList<Integer>();
    /**
     * Every collected item across all months, in month order and then list order. The pager
     * position is an index into this list.
     */
    List<FeedCollect> collectList = new ArrayList<FeedCollect>();
    /**
     * The pager adapter holds this same list object, so clearing and refilling it in deleteCurrent
     * changes the adapter's pages once notifyDataSetChanged runs.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    boolean isLoading;
    boolean needsRefresh = false;
    /**
     * Flat index of the page on screen. The page listener keeps it current, and deleteCurrent and
     * onSaveInstanceState rely on it.
     */
    int currentPosition = 0;
    boolean isDeleting = false;
    /**
     * True from showSubjectGrid until hideSubjectGrid. menuListener reads it to close the grid
     * before opening the menu.
     */
    private boolean gridVisible = false;

    /**
     * Sums the sizes of all months before month and adds bean. Example: month sizes 3, 2 and 4
     * with month 2 and bean 1 give 3 + 2 + 1 = 6. The loop visits every month but counts only the
     * earlier ones, and bean is not checked against its own month's size.
     */
    private int getFlatIndex(int month, int bean) {
        int index = 0;
        for (int i = 0; i < monthItems.size(); i++) {
            if (i < month) {
                index += monthItems.get(i).getCollectList().size();
            }
        }
        index += bean;
        return index;
    }

    /**
     * Built on the main looper, so whatever is posted to it runs on the UI thread. The pages send
     * image-view messages with what 0 to it, and showImage posts bitmap updates through it.
     */
    Handler uiHandler = new UiHandler(this,Looper.getMainLooper());
    /**
     * Positions at or past the end of subjectIds are ignored, so a tap there does nothing.
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < subjectIds.size()) {
                selectSubject(subjectIds.get(position));
            }
        }
    };

    /**
     * Caches the two child views of a cell so a recycled cell skips findViewById.
     */
    private class SubjectViewHolder {
        ImageView icon;
        TextView title;
    }

    private class SubjectGridAdapter extends BaseAdapter {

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
            SubjectViewHolder holder;
            if (view == null) {
                holder = new SubjectViewHolder();
                // A cell is inflated only when there is no view to recycle. Its text colour and
                // its fixed 120dp height are set once here and kept when the cell is reused.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_exer_subject_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.subject_icon);
                holder.title = (TextView) view.findViewById(R.id.subject_title);
                holder.title.setTextColor(subjectTextColor);
                view.setTag(holder);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        ToastUtil.dipToPx(getApplicationContext(), 120)));
            } else {
                holder = (SubjectViewHolder) view.getTag();
            }

            if (i < subjectIds.size()) {
                String subId = String.valueOf(subjectIds.get(i));
                int iconId = AppUrls.getSubjectIcon(subId);
                String subject = AppUrls.getSubjectName(subId, true);
                holder.title.setText(subject);
                holder.icon.setImageResource(iconId);
                holder.title.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);

                // currentCollect's subject must parse as an integer, or parseInt throws. The
                // matching cell gets the selected colour; the others get a fresh copy of the skin
                // selector, or the blank colour when the skin gave none.
                if (Integer.parseInt(currentCollect.getSubject()) == subjectIds.get(i)) {
                    view.setBackgroundColor(selectedItemBg);
                } else {
                    if (subjectBgState != null) {
                        view.setBackgroundDrawable(subjectBgState.newDrawable());
                    } else {
                        view.setBackgroundColor(blankItemBg);
                    }
                }
            } else {
                holder.title.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                view.setBackgroundColor(blankItemBg);
            }
            return view;
        }
    }

    /**
     * Looks up the platform dimension status_bar_height by name. When that resource does not exist
     * it returns 0, so callers subtract nothing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Serves pages from the activity's fragments list by index and reports the list size as the
     * page count.
     */
    class FeedPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragmentList;

        public FeedPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            // Keeps the reference itself, so later changes to the activity's list are what this
            // adapter serves.
            fragmentList = fragments;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        // Pages are rebuilt after a delete, so every item is reported as changed
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        // The pages are built again with the activity, so the pager's state names none of them
        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * Lint's fragment check is suppressed because this class has an argument constructor that
     * takes the activity whose fields it reads. It is static, as the fragment manager requires of
     * a page it adds; the activity builds its pages itself, also when it is built again.
     */
    @SuppressLint("ValidFragment")
    public static class FeedDetailFragment extends Fragment implements CommHtmlView.UrlOverrideListener {
        /**
         * The activity whose collectList, skin colours, uiHandler, mask view and grid this page
         * reads and changes.
         */
        private final FeedCollectDetailActivity host;
        FeedImageOverlay topImage;
        SplitDrawerScrollView scrollView;
        private FrameLayout rootLayout;
        private CommHtmlView htmlContent;
        private View imageLayout;
        private TextView subjectText, subjectText2, titleText, titleText1, messageText;
        private ImageView onlyImage, contentImage, titleImage;
        /**
         * Flat position of this page's item in collectList, fixed when the page is built.
         */
        private int index;
        FeedCollect collect;

        /**
         * i must be a valid index into host.collectList, which is read here, so collectList must
         * be filled before any page is built.
         */
        public FeedDetailFragment(FeedCollectDetailActivity host, int i) {
            super();
            this.host = host;
            index = i;
            collect = host.collectList.get(i);
        }

        /**
         * Rebinds only when forced or when the position differs from beanIndex. beanIndex is
         * overwritten with the flat position.
         */
        private void updatePage(int position, boolean forceRefresh) {
            if (forceRefresh || host.beanIndex != position) {
                host.beanIndex = position;
                if (position < host.collectList.size()) {
                    FeedCollect collect = host.collectList.get(position);
                    subjectText.setTextColor(getResources().getColor(AppUrls.getSubjectColor(collect.getSubject(), true)));
                    subjectText.setText(AppUrls.getSubjectName(collect.getSubject(), true));
                    bindCollect(collect);
                }
            }
        }

        /**
         * A null bitmap falls back to the activity's cached empty image; if that also failed to
         * decode, nothing is set. The set is posted to uiHandler, so it runs on the main thread
         * whichever thread calls this.
         */
        void showImage(Bitmap bmp) {
            if (bmp == null) {
                bmp = host.getEmptyBitmap();
            }

            if (bmp != null) {
                final Bitmap map = bmp;
                host.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        topImage.setBitmap(map);
                    }
                });
            }
        }

        /**
         * Chooses the views by item type. Types 0 and 4 show the image layout with optional
         * comment text, comment image and title image. Type 1 shows a top image plus the question
         * and answer as HTML, type 3 shows only that HTML, and type 2 shows a single image. Any
         * other type changes nothing, and a view a case leaves alone keeps its earlier visibility.
         */
        private void bindCollect(final FeedCollect collect) {
            switch (collect.getType()) {
                case 0:
                case 4:
                    htmlContent.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.VISIBLE);
                    onlyImage.setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(collect.getCommentText())) {
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(collect.getCommentText());
                    } else {
                        messageText.setVisibility(View.GONE);
                    }

                    // Each image shows only when its URL text is non-empty. Only then does it get
                    // a tap listener that sends what 0 with an image-view argument to uiHandler.
                    if (StringUtils.isNotEmpty(collect.getCommentImg())) {
                        contentImage.setVisibility(View.VISIBLE);
                        RequestManager.getInstance(host.getApplicationContext()).loadImage(contentImage, collect.getCommentImg(), R.drawable.feedlist_thumbnail_default, R.drawable.feedlist_thumbnail_default, RequestManager.DEFAULT_IMAGE_OPTIONS);
                        contentImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The handler uses the collect bound in this call.
                                host.uiHandler.obtainMessage(0, FeedUtils.getImageViewArg(host.getApplicationContext(),
                                        collect.getCommentImg(), contentImage, true)).sendToTarget();
                            }
                        });
                    } else {
                        contentImage.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(collect.getImg())) {
                        titleImage.setVisibility(View.VISIBLE);
                        RequestManager.getInstance(host.getApplicationContext()).loadImage(titleImage, collect.getImg(), R.drawable.feedlist_thumbnail_default, R.drawable.feedlist_thumbnail_default);
                        titleImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                host.uiHandler.obtainMessage(0, FeedUtils.getImageViewArg(host.getApplicationContext(),
                                        collect.getImg(), titleImage, true)).sendToTarget();
                            }
                        });
                    } else {
                        titleImage.setVisibility(View.GONE);
                    }

                    titleText.setVisibility(View.VISIBLE);
                    titleText1.setVisibility(View.VISIBLE);
                    subjectText2.setVisibility(View.VISIBLE);
                    subjectText2.setTextColor(getResources().getColor(AppUrls.getSubjectColor(collect.getSubject(), true)));
                    subjectText2.setText(AppUrls.getSubjectName(collect.getSubject(), true));
                    break;
                case 1:
                    loadContentImage(collect.getImg());
                    // The HTML body is the question wrapped under a title label, followed by the
                    // answer. It is built for the item's domain and loaded with that domain.
                    String html = AppUrls.buildHtml(collect.getDomain(), AppUrls.wrapWithTitle(collect.getQuestion(), "题目") + collect.getAnswer());
                    htmlContent.setVisibility(View.VISIBLE);
                    htmlContent.loadUrl2(html, collect.getDomain());
                    imageLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    String htmlText = AppUrls.buildHtml(collect.getDomain(), AppUrls.wrapWithTitle(collect.getQuestion(), "题目") + collect.getAnswer());

                    htmlContent.setVisibility(View.VISIBLE);
                    htmlContent.loadUrl2(htmlText, collect.getDomain());
                    imageLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    imageLayout.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.GONE);
                    htmlContent.setVisibility(View.GONE);
                    contentImage.setVisibility(View.GONE);
                    titleImage.setVisibility(View.GONE);
                    subjectText.setVisibility(View.GONE);
                    subjectText2.setVisibility(View.VISIBLE);
                    subjectText2.setTextColor(getResources().getColor(AppUrls.getSubjectColor(collect.getSubject(), true)));
                    subjectText2.setText(AppUrls.getSubjectName(collect.getSubject(), true));
                    titleText.setVisibility(View.GONE);
                    titleText1.setVisibility(View.VISIBLE);
                    onlyImage.setVisibility(View.VISIBLE);
                    // This load passes no placeholder drawables, unlike the image loads for types
                    // 0 and 4.
                    RequestManager.getInstance(host.getApplicationContext()).loadImage(onlyImage, collect.getImg(), RequestManager.DEFAULT_IMAGE_OPTIONS);
                    onlyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            host.uiHandler.obtainMessage(0, FeedUtils.getImageViewArg(host.getApplicationContext(),
                                    collect.getImg(), onlyImage, true)).sendToTarget();
                        }
                    });
                    break;
            }
        }

        /**
         * Turns off resizing on the top image first. A local path is decoded at once on the
         * calling thread; any other URL is fetched through RequestManager with a callback that
         * holds this page and the URL.
         */
        private void loadContentImage(String imgUrl) {
            topImage.setReSizeAnable(false);
            if (StringUtils.isLocalFile(imgUrl)) {
                showImage(BitmapUtils.decodeFile(imgUrl));
            } else {
                RequestManager.getInstance(host.getApplicationContext()).loadBitmap(imgUrl, new ContentImageCallback(this, imgUrl), RequestManager.DEFAULT_IMAGE_OPTIONS);
            }
        }

        public void setSubjectTexts(String subject) {
            subjectText.setTextColor(getResources().getColor(AppUrls.getSubjectColor(subject, true)));
            subjectText.setText(AppUrls.getSubjectName(subject, true));
            subjectText2.setTextColor(getResources().getColor(AppUrls.getSubjectColor(subject, true)));
            subjectText2.setText(AppUrls.getSubjectName(subject, true));
        }

        /**
         * Ignored when the page is not attached. Otherwise the handling is posted to the HTML
         * view's queue instead of running inside this callback.
         */
        @Override
        public void onOverrideUrl(String url) {
            if (isAdded()) {
                htmlContent.post(new OverrideUrlRunnable(this, url));
            }
        }

        /**
         * Reads the subject and point query parameters from url, matching names without regard to
         * case; if a name repeats, the last value wins. Example: a URL ending in
         * ?subject=3&point=abc gives subject 3 and point abc. The detail screen opens only when
         * both are non-empty, and URI.create throws IllegalArgumentException on a malformed url.
         */
        protected void openTestCenter(String url) {
            if (isAdded()) {
                List<NameValuePair> urlParams = URLEncodedUtils.parse(URI.create(url), "UTF-8");
                TestCenterBean testCenter = new TestCenterBean();
                for (NameValuePair param : urlParams) {
                    if ("subject".equalsIgnoreCase(param.getName())) {
                        testCenter.setSubject(param.getValue());
                    } else if ("point".equalsIgnoreCase(param.getName())) {
                        testCenter.setPointName(param.getValue());
                    }
                }

                boolean valid = !TextUtils.isEmpty(testCenter.getSubject());
                valid = valid && !TextUtils.isEmpty(testCenter.getPointName());

                if (valid) {
                    Context activity = getActivity();
                    Intent intent = new Intent(activity, TestCenterDetailActivity.class);
                    intent.putExtra("content", testCenter);
                    activity.startActivity(intent);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // Inflated with the application context and no parent. The skin colours come from the
            // activity fields here, so they must be set before the page's view is created.
            View rootView = View.inflate(host.getApplicationContext(), R.layout.view_feed_collect_detail_content, null);
            rootLayout = (FrameLayout) rootView.findViewById(R.id.skin_view_root);
            rootLayout.setBackgroundColor(host.gridHeaderColor);
            scrollView = (SplitDrawerScrollView) rootView.findViewById(R.id.collect_detail_content_layout);
            topImage = (FeedImageOverlay) rootView.findViewById(R.id.feed_drag_top_img);
            htmlContent = (CommHtmlView) rootView.findViewById(R.id.collect_detail_content_webview);
            htmlContent.setBackgroundColor(0);
            onlyImage = (ImageView) rootView.findViewById(R.id.collect_detail_content_only_img);
            subjectText = (TextView) rootView.findViewById(R.id.collect_detail_content_subject);
            subjectText2 = (TextView) rootView.findViewById(R.id.collect_detail_content_subject2);
            titleText = (TextView) rootView.findViewById(R.id.skin_message_title);
            titleText.setTextColor(host.answerTitleColor);
            titleText1 = (TextView) rootView.findViewById(R.id.skin_message_title1);
            titleText1.setTextColor(host.answerTitleColor);

            htmlContent.setOverrideUrlLoadingListener(this);
            // Returns false, so this listener consumes no touch and the view's own touch handling
            // still runs.
            topImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

            imageLayout = rootView.findViewById(R.id.skin_collect_detail_content_imglayout);
            imageLayout.setBackgroundColor(host.gridHeaderColor);
            messageText = (TextView) rootView.findViewById(R.id.skin_message);
            messageText.setTextColor(host.answerContentColor);
            contentImage = (ImageView) rootView.findViewById(R.id.collect_detail_content_img);
            titleImage = (ImageView) rootView.findViewById(R.id.collect_detail_title_img);

            // Decodes a new empty placeholder for each page instead of using the activity's cached
            // one. When decoding fails, the top image keeps whatever it had.
            Bitmap emptyBitmap = BitmapUtils.decodeResource(host.getApplicationContext(), R.drawable.respage_img_empty);
            if (emptyBitmap != null) {
                topImage.setBitmap(emptyBitmap);
            }
            // Every page view creation hides the mask and the subject grid directly, without the
            // hide animation. This includes off-screen pages the pager builds ahead.
            host.maskView.setVisibility(View.GONE);
            host.subjectGrid.setVisibility(View.GONE);

            // Forces a bind of this page's item, which also writes this page's index into the
            // activity's beanIndex.
            updatePage(index, true);
            return rootView;
        }

    }

    private int calcImageHeight(Bitmap bmp) {
        int calHeight = 0;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (width != 0 && height != 0) {
            int screenWidth = ScreenUtil.getScreenWidth(getApplicationContext());
            int maxHeight = ScreenUtil.getScreenHeight(getApplicationContext()) / 2;
            int destHeight = (int) ((float) height / ((float) width / screenWidth));
            calHeight = destHeight > maxHeight ? maxHeight : destHeight;
        }
        return calHeight;
    }

    /**
     * The mask appears as the grid starts sliding in, so taps outside the grid reach the mask's
     * click listener, which closes the grid.
     */
    private Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            maskView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    /**
     * Both views are hidden only when the slide-out ends. fillAfter keeps the grid at its end
     * offset until then.
     */
    private Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            maskView.setVisibility(View.GONE);
            subjectGrid.setVisibility(View.GONE);
        }
    };


    /**
     * Appends to collectList without clearing it, so it must run only once per list. Items keep
     * month order and then list order, which matches getFlatIndex.
     */
    private void flattenCollects() {
        for (int i = 0; i < monthItems.size(); i++) {
            for (int j = 0; j < monthItems.get(i).getCollectList().size(); j++) {
                collectList.add(monthItems.get(i).getCollectList().get(j));
            }
        }
    }

    /**
     * Appends one page per collectList entry. A caller that rebuilds the pages must clear
     * fragments first, as deleteCurrent does.
     */
    final void createFragments() {
        for (int i = 0; i < collectList.size(); i++) {
            fragments.add(new FeedDetailFragment(this, i));
        }
    }

    /**
     * On recreation it uses the map saved under getStateKey; on first launch it uses the params
     * stored for this class in IntentExtras. The cast is unchecked, so a wrong type surfaces later
     * as a ClassCastException.
     */
    private HashMap<String, Object> loadSavedState(Bundle savedInstanceState) {
        return savedInstanceState != null ?
                (HashMap<String, Object>) savedInstanceState.getSerializable(getStateKey()) :
                IntentExtras.getParams(FeedCollectDetailActivity.class);
    }


    /**
     * Sets up the pager, the subject grid with its header and height, the animations, the subject
     * ids, the mask and the popup menu, then opens the pager at the flat position of the starting
     * month and index. monthItems, collectList, fragments and the skin colours must be ready
     * before it runs.
     */
    private void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.container);
        pagerAdapter = new FeedPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Each page change updates currentPosition and currentCollect, which the menu actions,
        // deletion and saving depend on.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentCollect = collectList.get(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        titleBar = (ObbelixTitleBarView) findViewById(R.id.skin_obbelix_titlebar);
        detailImage = (ImageTouchView) findViewById(R.id.feed_list_image_detail);
        subjectGrid = (HeaderGridView) findViewById(R.id.skin_subject_and_term_grid);
        subjectGrid.setOnItemClickListener(gridItemClickListener);
        subjectGrid.setDividerColor(gridDividerColor);
        LinearLayout emptyView = (LinearLayout) View.inflate(this, R.layout.view_feed_detail_header_view, null);
        emptyView.setBackgroundColor(gridHeaderColor);
        TextView headerText = (TextView) emptyView.findViewById(R.id.feed_detail_grid_header_text);
        headerText.setTextColor(gridHeaderTextColor);

        subjectGrid.addHeaderView(emptyView);
        android.view.ViewGroup.LayoutParams params = subjectGrid.getLayoutParams();
        // The grid height is the screen height less the status bar and a 48dp bar, capped at
        // 528dp. Example: a 1920px screen with a 75px status bar at density 3 gives 1920 - 75 -
        // 144 = 1701, which the cap cuts to 1584.
        params.height = Math.min(DisplayUtils.getScreenHeight(this)
                        - getStatusBarHeight()
                        - ToastUtil.dipToPx(getApplicationContext(), 48),
                ToastUtil.dipToPx(getApplicationContext(), 528));
        subjectGrid.setLayoutParams(params);
        gridAdapter = new SubjectGridAdapter();

        initAnimations();
        initSubjectList();
        maskView = findViewById(R.id.mask_view);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSubjectGrid();
            }
        });

        setTitle("详情");
        currentCollect = currentMonth.getCollectList().get(0);
        // Keeps three pages on each side of the current one alive, so up to seven page views exist
        // at once.
        viewPager.setOffscreenPageLimit(3);
        // currentPosition is set directly here rather than left to the page listener.
        currentPosition = getFlatIndex(monthIndex, beanIndex);
        viewPager.setCurrentItem(getFlatIndex(monthIndex, beanIndex));
        popupMenu = (ObbelixPopupMenu) findViewById(R.id.popup_menu);
    }

    /**
     * If subId equals the current item's subject, the grid just closes. Otherwise ids 1 to 10 map
     * to themselves and any other id maps to 0, and after closing the grid the change request goes
     * out with the current favId.
     */
    private void selectSubject(int subId) {
        if (Integer.parseInt(currentCollect.getSubject()) == subId) {
            hideSubjectGrid();
        } else if (subjectIds != null && subjectIds.size() > 0) {
            int sub = 0;
            switch (subId) {
                case 1:
                    sub = 1;
                    break;
                case 2:
                    sub = 2;
                    break;
                case 3:
                    sub = 3;
                    break;
                case 4:
                    sub = 4;
                    break;
                case 5:
                    sub = 5;
                    break;
                case 6:
                    sub = 6;
                    break;
                case 7:
                    sub = 7;
                    break;
                case 8:
                    sub = 8;
                    break;
                case 9:
                    sub = 9;
                    break;
                case 10:
                    sub = 10;
                    break;
            }

            hideSubjectGrid();

            requestChangeSubject(currentCollect.getFavId(), String.valueOf(sub));
        }
    }

    /**
     * The adapter is set on every show, so every cell is rebound and the highlight follows the
     * current item's subject.
     */
    private void showSubjectGrid() {
        subjectGrid.setVisibility(View.VISIBLE);
        subjectGrid.setAdapter(gridAdapter);

        subjectGrid.startAnimation(showAnimation);
        gridVisible = true;
    }

    /**
     * Starts the slide-out even when the grid is already hidden. The views go GONE only when the
     * animation ends.
     */
    final void hideSubjectGrid() {
        subjectGrid.startAnimation(hideAnimation);
        gridVisible = false;
    }

    /**
     * Both animations move the grid by its own full height on the vertical axis over 300ms. The
     * show animation comes in from above and decelerates; the hide animation goes out upward and
     * accelerates.
     */
    private void initAnimations() {
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(300);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setAnimationListener(showAnimListener);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(300);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(hideAnimListener);
    }

    /**
     * Sets the order of subject ids in the grid. It appends, so a second call would list each id
     * twice.
     */
    private void initSubjectList() {
        subjectIds.add(1);
        subjectIds.add(10);
        subjectIds.add(2);
        subjectIds.add(9);
        subjectIds.add(8);
        subjectIds.add(7);
        subjectIds.add(3);
        subjectIds.add(4);
        subjectIds.add(5);
        subjectIds.add(6);
    }

    /**
     * Decodes the empty placeholder once and caches it. An OutOfMemoryError is caught and printed,
     * and the cache stays null, so callers get null and a later call tries the decode again.
     */
    private Bitmap getEmptyBitmap() {
        if (emptyBitmap != null) {
            return emptyBitmap;
        } else {
            try {
                emptyBitmap = BitmapUtils.decodeResource(getApplicationContext(), R.drawable.respage_img_empty);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return emptyBitmap;
    }

    /**
     * Key for this activity's map in the saved bundle. Save and restore must use the same key.
     */
    private String getStateKey() {
        return FeedCollectDetailActivity.class.getSimpleName();
    }

    /**
     * Asks FeedCacheManager to delete the current favId and drops the item from the first month
     * list that contains it, removing that month if it is left empty. It then sends a broadcast
     * with Reload_from_Db false. With one item left the screen closes; otherwise the item leaves
     * collectList and every page is rebuilt, since getItemPosition returns POSITION_NONE. Example:
     * with five items and page 2 showing, index 2 is removed, the old item 3 becomes current at
     * index 2, and four pages are built.
     */
    final void deleteCurrent() {
        FeedCacheManager.getInstance().deleteByFavId(currentCollect.getFavId());
        int deletedMonth = -1;
        for (int i = 0; i < monthItems.size(); i++) {
            if (monthItems.get(i).getCollectList().remove(currentCollect)) {
                deletedMonth = i;
                break;
            }
        }
        // monthItems is the list held in savedState, so removing an emptied month here also
        // removes it from what is saved later.
        if (deletedMonth >= 0 && monthItems.get(deletedMonth).getCollectList().size() == 0) {
            monthItems.remove(deletedMonth);
        }
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_collect_changed");
        intent.putExtra("Reload_from_Db", false);
        sendBroadcast(intent);

        if (collectList.size() == 1) {
            finish();

        } else {
            collectList.remove(currentPosition);
            if (currentPosition < collectList.size()) {
                currentCollect = collectList.get(currentPosition);
            }
            fragments.clear();
            createFragments();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMenuItemClick(int index, String value) {
        switch (index) {
            case 0:
                showSubjectGrid();
                break;
            case 1:
                // isDeleting blocks a second delete while one is pending. The first step fetches
                // the item's detail, and DetailCallback receives the reply.
                if (!isDeleting) {
                    isDeleting = true;
                    requestDetail(currentCollect.getFavId());
                } else {
                    ToastUtil.showToast(getApplicationContext(), "删除正在进行，请稍后");
                }
                break;
        }
    }

    /**
     * Sends favId and the new subject id to the URL that ApiUrls gives for this code. The reply is
     * parsed as BBObject and handed to SubjectChangeCallback, together with this activity and
     * subId.
     */
    public void requestChangeSubject(String favId, String subId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favId", favId);
        params.put("subject", subId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000100"), params, BBObject.class,
                new SubjectChangeCallback(this, subId));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Sends a detail request for favId. The reply is parsed as FeedDetail and handed to
     * DetailCallback with this activity.
     */
    public void requestDetail(String favId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favId", favId);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000043"), params,
                FeedDetail.class, new DetailCallback(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Returns true only when it closed a visible menu, which lets popUpMyOverflow use the same
     * button as a toggle.
     */
    public boolean closePopupMenu() {
        if (popupMenu != null && popupMenu.isMenuVisible()) {
            popupMenu.hide();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built again below from the saved map, so the fragment manager restores
        // none of them.
        super.onCreate(null);
        setContentView(R.layout.activity_feed_collect_detail_pager);
        savedState = loadSavedState(savedInstanceState);
        // The state map must hold the month list under this key. Without it the activity closes
        // before any view is set up.
        monthItems = (List<CollectionListAdapter.CollectItemByMonth>) savedState.get("feed_collect_list");
        if (monthItems == null) {
            this.finish();
        } else {
            // Both indices are unboxed, so a missing entry throws NullPointerException, and
            // monthIndex must be a valid index into monthItems.
            monthIndex = (Integer) savedState.get("feed_collect_month_index");
            beanIndex = (Integer) savedState.get("feed_collect_bean_index");
            currentMonth = monthItems.get(monthIndex);
            // The order matters: collectList must be filled before the pages are created, and the
            // pages before initViews hands them to the pager adapter.
            flattenCollects();
            createFragments();
            initViews();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean applySkin() {
        // Skin values are read only when the base class applied a skin, and keys that match none
        // of the cases are skipped. The selector is kept only when the skin resolves a drawable
        // for it.
        if (super.applySkin()) {

            List<ConfigStore.SkinAttr> skinList = getSkinAttributes();
            if (skinList != null) {
                SkinManager sm = SkinManager.getInstance(getApplicationContext());
                for (ConfigStore.SkinAttr item : skinList) {
                    if ("subjectTextColor".equals(item.key)) {
                        subjectTextColor = sm.getColor(item.value);
                    } else if ("subjectBgSelector".equals(item.key)) {
                        if (sm.getDrawable(item.value) != null) {
                            subjectBgState = sm.getConstantState(item.value);
                        }
                    } else if ("blankItemBg".equals(item.key)) {
                        blankItemBg = sm.getColor(item.value);
                    } else if ("selectedItemBg".equals(item.key)) {
                        selectedItemBg = sm.getColor(item.value);
                    } else if ("gridDividerColor".equals(item.key)) {
                        gridDividerColor = sm.getColor(item.value);
                    } else if ("gridHeaderColor".equals(item.key)) {
                        gridHeaderColor = sm.getColor(item.value);
                    } else if ("gridHeaderTextColor".equals(item.key)) {
                        gridHeaderTextColor = sm.getColor(item.value);
                    } else if ("answerTitle".equals(item.key)) {
                        answerTitleColor = sm.getColor(item.value);
                    } else if ("answerContent".equals(item.key)) {
                        answerContentColor = sm.getColor(item.value);
                    }
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void menuListener(View view) {
        // Closes an open subject grid before toggling the overflow menu, so the grid does not stay
        // open under the menu.
        if (gridVisible) {
            hideSubjectGrid();
        }
        popUpMyOverflow(view);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen image, then the subject grid. The default back runs
        // only when neither is showing.
        if (detailImage != null && detailImage.getVisibility() != View.GONE) {
            detailImage.setVisibility(View.GONE);
            return;
        } else if (subjectGrid != null && subjectGrid.getVisibility() != View.GONE) {
            hideSubjectGrid();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Splits the flat currentPosition back into month and index by subtracting month sizes.
        // Example: with sizes 3, 2 and 4, position 6 becomes 3 in month 1, then 1 in month 2. The
        // loop stops at the last month, so any remainder stays in that month's index.
        int month = 0, bean = currentPosition;
        while (monthItems != null && month < monthItems.size() - 1
                && bean >= monthItems.get(month).getCollectList().size()) {
            bean -= monthItems.get(month).getCollectList().size();
            month++;
        }
        savedState.put("feed_collect_month_index", month);
        savedState.put("feed_collect_bean_index", bean);
        outState.putSerializable(getStateKey(), savedState);
    }

    public void popUpMyOverflow(View view) {
        if (closePopupMenu()) {
            return;
        }

        // The entries are added only once. Their order sets the indices onMenuItemClick expects: 0
        // to change the subject and 1 to delete.
        if (popupMenu.getMenuItems().size() == 0) {
            ArrayList<String> menuItems = new ArrayList<String>();
            menuItems.add("修改科目");
            menuItems.add("删除");
            popupMenu.setMenuItems(menuItems);
            popupMenu.setOnObbelixPopupMenuClickListener(this);
        }
        popupMenu.show();
    }

}
