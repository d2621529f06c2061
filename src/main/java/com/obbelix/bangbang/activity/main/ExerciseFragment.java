/*
 * Drives the exercise home screen: an optional OpenGL start page, then a subject/term picker over
 * a chapter list built from a cached or fetched SectionList. The chapter catalog JSON is read from
 * preferences, or requested from the server when absent. refreshData then picks a subject, filters
 * its terms to the user's grade band (rangeStart..rangeEnd) and shows the chosen term's sections.
 * Subject and term pickers share one sliding grid whose adapter is swapped, and each button's
 * selected state doubles as its "grid open" flag. Tapping a section hands a ChapterInfo to
 * ExercisePassActivity, and a local broadcast plus pendingRefresh lets onResume reload the current
 * term's sections from cache.
 */
package com.obbelix.bangbang.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.util.TimeUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.activity.exercise.ExercisePassActivity;
import com.obbelix.bangbang.activity.exercise.gl.GlRenderer;
import com.obbelix.bangbang.activity.user.GradeActivity;
import com.obbelix.bangbang.adapter.SectionAdapter;
import com.obbelix.bangbang.api.DataRefresher;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.AppUrls;
import com.obbelix.bangbang.common.IntentExtras;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ExerciseSubject;
import com.obbelix.bangbang.model.Section;
import com.obbelix.bangbang.model.SectionList;
import com.obbelix.bangbang.model.Term;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.bangbang.views.GridViewWithDivider;
import com.obbelix.bangbang.views.MyGLSurfaceView;
import com.obbelix.bangbang.views.ObbelixTitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment reacts to clicks on its own buttons and on chapter rows. Work on the start page is
 * gated by three flags: glStartEnabled, isLogin and isPrimaryGrade. Note that isPrimaryGrade holds
 * the negation of isPrimaryGrade(), so it is true when the grade is 7 or above or there is no
 * profile.
 */
@SuppressLint({"HandlerLeak", "ValidFragment", "InflateParams"})
public class ExerciseFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * 年级
     */
    private int currentGrade = -1;
    /**
     * 年级的开始范围<br/>
     * 如初中为13-18,高中为19-24
     */
    private int rangeStart = 0;
    /**
     * 年级的结束范围<br/>
     * 如初中为13-18,高中为19-24
     */
    private int rangeEnd = 0;
    /**
     * 科目ID
     */
    private int selectedSubjectId = -1;
    /**
     * 刷新接口
     */
    private DataRefresher dataRefresher;
    /**
     * 本科目中所有单元列表引用
     */
    private List<Term> terms = new ArrayList<Term>();
    /**
     * 需要刷新的标志位
     */
    boolean pendingRefresh = false;

    // The parsed chapter catalog for all subjects. It stays null until the cache parses or a
    // network reply arrives, and selectSubject starts a request while it is null.
    SectionList sectionList;

    private BroadcastReceiver checkpointReceiver;

    private ObbelixTitleBarView titleBar;

    TextView subjectButton;

    TextView termButton;

    private View topBar;

    GridViewWithDivider subjectTermGrid;

    View maskView;

    View loadFailView;

    private ListView chapterList;

    private SectionAdapter sectionAdapter;

    private Animation showAnimation;

    private Animation hideAnimation;

    private Animation.AnimationListener showListener;

    private Animation.AnimationListener hideListener;

    private AdapterView.OnItemClickListener termClickListener;

    private ExerciseSubject currentSubject;

    private Term currentTerm;

    private List<Section> sections;

    private Drawable.ConstantState iconArrowSelectorState;

    private Drawable.ConstantState subjectBgState;

    private int subjectTextColor = 0;

    private int selectedItemBg = 0;

    private int gridDividerColor = 0;

    // Skin values keyed by skin attribute name. It is filled in refreshItems and handed to
    // SectionAdapter when that adapter is first created.
    private HashMap<String, Object> themeValues = new HashMap<String, Object>();

    private TermAdapter termAdapter;

    private SubjectAdapter subjectAdapter;

    private RelativeLayout startLayout;
    private MyGLSurfaceView glSurfaceView;
    private TextView startTitle1, startTitle2;
    private Button startButton;
    private Button startSelectedButton;
    private Button editSelectedButton;
    private LinearLayout selectedLayout;

    private TextView glText1;
    private TextView glText2;
    private boolean glStartEnabled = true;// 是否显示glstart
    private boolean isLogin = true;// 是否登录
    private boolean isPrimaryGrade = true;
    // Set by the start-page buttons and cleared by refreshData once it has opened the subject
    // grid. If there is no network it stays set until the next refresh.
    private boolean needStartData = false;// 刷新数据后展开科目列表
    private GlRenderer glRenderer = null;

    // Subject ids in catalog order. They back SubjectAdapter, so a grid position maps directly to
    // a subject id.
    List<Integer> subjectIds = new ArrayList<Integer>();

    // Used when the system recreates the fragment. dataRefresher then stays null, so
    // reloadFromNetwork does nothing on such an instance.
    public ExerciseFragment() {
        termClickListener = new TermClickListener(this);

        checkpointReceiver = new CheckpointReceiver(this);
        this.showListener = new ShowAnimationListener(this);

        this.hideListener = new HideAnimationListener(this);
    }

    // The same wiring as the no-argument constructor, plus the callback that the start-page
    // buttons use to ask the host to reload data.
    public ExerciseFragment(DataRefresher refresher) {
        termClickListener = new TermClickListener(this);
        checkpointReceiver = new CheckpointReceiver(this);
        this.dataRefresher = refresher;

        this.showListener = new ShowAnimationListener(this);
        this.hideListener = new HideAnimationListener(this);
    }

    // Opening the term grid also deselects the subject button, so at most one of the two pickers
    // counts as open. The shared grid gets termAdapter before the slide-in starts.
    private void showTermGrid() {
        if (!termButton.isSelected()) {
            subjectButton.setSelected(false);
            termButton.setSelected(true);
            subjectTermGrid.setVisibility(View.VISIBLE);

            subjectTermGrid.setAdapter(termAdapter);
            subjectTermGrid.startAnimation(showAnimation);
        }
    }

    // Only the slide-out is started here. Hiding the grid afterwards is left to hideListener.
    private void hideTermGrid() {
        if (termButton.isSelected()) {
            termButton.setSelected(false);
            subjectTermGrid.startAnimation(hideAnimation);
        }
    }


    // Returns the position in the subject's full term list, not in the filtered terms list. Terms
    // whose mapping id lies outside rangeStart..rangeEnd never match, so a saved term from another
    // grade band gives -1 and the caller falls back to the nearest grade.
    private int findTermIndex(int termId, List<Term> termList) {
        int originalIdx = -1;
        for (int i = 0; i < termList.size(); i++) {
            Term t = termList.get(i);
            int mappingId = t.getMappingId();
            if (mappingId >= rangeStart && mappingId <= rangeEnd) {
                if (t.getTermId() == termId) {
                    originalIdx = i;
                    break;
                }
            }
        }
        return originalIdx;
    }


    // Switches the picker to a subject and picks its term: the saved term if it is still in the
    // grade band, else the term nearest currentGrade. It then updates both buttons, closes the
    // grid and shows that term's sections.
    void selectSubject(int subjectId) {
        // The choice is saved before any check, so it is kept even when this call returns early
        // without changing the displayed subject.
        AccountUtil.setSelectedSubjectId(subjectId);

        // Picking the subject that is already shown only closes the grid. refreshData resets
        // selectedSubjectId to -1 beforehand so its own call does not stop here.
        if (this.selectedSubjectId == subjectId) {
            hideSubjectGrid();
            return;
        }

        // With no catalog loaded the selection is not applied now. The fetched catalog must
        // trigger a new refresh for the choice to take effect.
        if (sectionList == null) {
            requestChapterList();
        } else {
            List<ExerciseSubject> list = sectionList.getSubjectList();
            if (list == null || list.size() <= 0) {
                ToastUtil.showToast(getAppContext(), R.string.exercise_home_msg_primary_school);
                return;
            }

            for (ExerciseSubject e : list) {
                if (e != null && e.getSubjectId() == subjectId && e.getTermList() != null) {
                    // 找到单元
                    int termId = AccountUtil.getSavedTermId(subjectId);
                    int termIdx = -1;
                    if (termId == -1) {
                        termIdx = findNearestTermIndex(currentGrade, e.getTermList());
                    } else {
                        termIdx = findTermIndex(termId, e.getTermList());
                        if (termIdx == -1) {
                            termIdx = findNearestTermIndex(currentGrade, e.getTermList());
                        }
                    }
                    // A statistics value chosen per subject id and sent with the selection event.
                    // Ids without a case use the default branch.
                    int act = 0;// 0为默认值
                    switch (subjectId) {
                        case 1:
                            act = 21;
                            break;
                        case 2:
                            act = 20;
                            break;
                        case 3:
                            act = 7;
                            break;
                        case 4:
                            act = 6;
                            break;
                        case 5:
                            act = 5;
                            break;
                        case 7:
                            act = 4;
                            break;
                        case 8:
                            act = 3;
                            break;
                        case 9:
                            act = 2;
                            break;
                        case 10:
                            act = 1;
                            break;
                        default:
                            act = 22;
                            break;
                    }
                    // When no term falls in the grade band, the subject is left unchanged and the
                    // grid stays open.
                    if (termIdx == -1 || termIdx >= e.getTermList().size()) {
                        return;
                    }
                    this.selectedSubjectId = subjectId;
                    this.currentSubject = e;
                    // filterTerms reads currentSubject, so the subject must be assigned first. It
                    // rebuilds the term grid contents for the new subject.
                    filterTerms();

                    // termIdx indexes the full term list, which is why it is read from
                    // getTermList() and not from the filtered terms.
                    this.currentTerm = this.currentSubject.getTermList().get(termIdx);

                    subjectButton.setText(e.getName());
                    if (currentTerm != null) {
                        termButton.setText(currentTerm.getName());
                    }
                    hideSubjectGrid();
                    // refreshSectionList creates SectionAdapter on its first run, so selectTerm
                    // relies on a subject having been selected before it.
                    refreshSectionList();

                    if (act != 0) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("v1", String.valueOf(act));
                        StatisticsUtil.onEvent(getAppContext(), "100138", map);
                    }
                    break;
                }
            }
        }
    }


    // Scans only terms inside rangeStart..rangeEnd. An exact grade match wins at once; otherwise
    // the in-range term with the smallest distance is kept, and ties keep the earlier one.
    // Example: with grade 14 and in-range mapping ids 13 then 15, 13 is taken first and 15
    // (distance 1, not strictly smaller) does not replace it. It returns -1 if no term is in
    // range.
    private int findNearestTermIndex(int grade, List<Term> termList) {
        int originalIdx = -1;
        int nearestGrade = -1;
        for (int i = 0; i < termList.size(); i++) {
            Term t = termList.get(i);
            int mappingId = t.getMappingId();
            if (mappingId >= rangeStart && mappingId <= rangeEnd) {
                if (t.getMappingId() == grade) {
                    originalIdx = i;
                    break;
                } else {
                    if (nearestGrade == -1) {
                        nearestGrade = t.getMappingId();
                        originalIdx = i;
                    } else {
                        if ((Math.abs(grade - t.getMappingId())) < Math.abs(grade - nearestGrade)) {
                            nearestGrade = t.getMappingId();
                            originalIdx = i;
                        }
                    }
                }
            }
        }
        return originalIdx;
    }

    // The index is a position in the filtered terms list, matching TermAdapter's rows. The chosen
    // term id is saved per subject so selectSubject can restore it later.
    void selectTerm(int index) {
        this.currentTerm = this.terms.get(index);

        AccountUtil.saveSelectedTermId(selectedSubjectId, currentTerm.getTermId());
        sections = currentTerm.getSectionList();
        sectionAdapter.setSections(sections);
        sectionAdapter.notifyDataSetChanged();

        if (currentTerm != null) {
            termButton.setText(currentTerm.getName());
        }
        hideTermGrid();
    }

    /**
     * 初始化复习入口
     */
    private void setupStartView(boolean forceSet) {
        // The start page is built when forced by glStartEnabled, when logged out, or when
        // isPrimaryGrade is false (grade below 7). Otherwise the page is removed and the chapter
        // list is loaded through hideStartView.
        if (forceSet || !isLogin || !isPrimaryGrade) {
            startLayout.setVisibility(View.VISIBLE);
            selectedLayout = (LinearLayout) rootView.findViewById(R.id.skin_gl_selected_layout);
            startSelectedButton = (Button) rootView.findViewById(R.id.skin_gl_start_selected_btn);
            editSelectedButton = (Button) rootView.findViewById(R.id.skin_gl_edit_selected_btn);
            startButton = (Button) rootView.findViewById(R.id.skin_gl_start_btn);
            startTitle1 = (TextView) rootView.findViewById(R.id.skin_gl_start_title1);
            startTitle2 = (TextView) rootView.findViewById(R.id.skin_gl_start_title2);
            glText1 = (TextView) rootView.findViewById(R.id.skin_glview_text1);
            glText2 = (TextView) rootView.findViewById(R.id.skin_glview_text2);
            startButton.setOnClickListener(this);
            editSelectedButton.setOnClickListener(this);
            startSelectedButton.setOnClickListener(this);
            UserProfile userProfile = UserSession.getProfile();
            String schoolName = null;
            String gradeName = null;
            if (userProfile != null) {
                schoolName = userProfile.getSchoolName();
                gradeName = GradeActivity.getGradeName(userProfile.getGrade());
            }
            glSurfaceView = (MyGLSurfaceView) rootView.findViewById(R.id.skin_glsurfaceview_start);
            // Requests 8-bit RGBA with a 16-bit depth buffer and no stencil. GLSurfaceView
            // requires the config chooser to be set before setRenderer.
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            if (schoolName != null && gradeName != null) {
                // Long school names are shortened to their first 7 characters plus "...". A
                // 10-character name becomes 7 characters followed by the dots, and the renderer
                // gets that shortened text and its length.
                if (schoolName.length() > 8) {
                    schoolName = schoolName.substring(0, 7) + "...";
                }
                glText1.setText(schoolName);
                glText2.setText(gradeName);
                glRenderer = new GlRenderer(getAppContext(), schoolName, gradeName, schoolName.length(), gradeName.length(), glSurfaceView.getRenderColor());
            } else {
                glText1.setText("题库");
                glText2.setText("");
                glRenderer = new GlRenderer(getAppContext(), null, null, 0, 0, glSurfaceView.getRenderColor());
            }
            // A new renderer is attached on each call. The translucent format combined with
            // setZOrderOnTop makes the GL surface draw above the window with transparency.
            glSurfaceView.setRenderer(glRenderer);
            glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            glSurfaceView.setZOrderOnTop(true);
            updateStartButtons(isLogin);
        } else {
            startLayout.setVisibility(View.GONE);
            hideStartView();
        }
    }

    /**
     * 更新开始复习界面的控件
     */
    private void updateStartTitles(boolean isPrimary) {
        // Both branches turn the renderer animation off. The isPrimary=true branch shows the
        // start-selected and edit buttons, and the other branch shows a single "change grade"
        // button and records a statistics event.
        if (isPrimary) {
            glRenderer.setEnabled(false);
            startTitle1.setText(getResources().getString(R.string.exercise_start_title3));
            startTitle2.setText(getResources().getString(R.string.exercise_start_title2));
            selectedLayout.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        } else {
            glRenderer.setEnabled(false);
            startTitle1.setText(getResources().getString(R.string.exercise_start_title4));
            startTitle2.setText(getResources().getString(R.string.exercise_start_title5));
            selectedLayout.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            startButton.setText("修改年级");
            StatisticsUtil.onEvent(getAppContext(), "100169", null);
        }
    }

    /**
     * 更新开始复习界面的控件
     *
     * @param isLogin 是否登录
     */
    private void updateStartButtons(boolean isLogin) {
        // 已登录
        if (isLogin) {
            updateStartTitles(isPrimaryGrade);
        } else {
            // Only the logged-out state runs the GL animation. It shows the single start button
            // with the login-oriented titles.
            glRenderer.setEnabled(true);
            startTitle1.setText(getResources().getString(R.string.exercise_start_title1));
            startTitle2.setText(getResources().getString(R.string.exercise_start_title2));
            selectedLayout.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否为小学
     */
    private boolean isPrimaryGrade() {
        // Unparsable grades count as 0 and so as below 7. With no profile it returns false, which
        // is why the callers' negation treats a missing profile like a higher grade.
        UserProfile profile = UserSession.getProfile();
        int grade = 0;
        if (profile != null) {
            String str_grade = profile.getGrade();
            try {
                grade = Integer.parseInt(str_grade);
            } catch (Exception e) {
                grade = 0;
                e.printStackTrace();
            }
            return grade < 7 ? true : false;
        }
        return false;
    }

    @SuppressLint("NewApi")
    private void hideStartView() {
        // The surface is released and the reference dropped, so a later setupStartView call has to
        // look up and configure the view again.
        startLayout.setVisibility(View.GONE);
        if (glSurfaceView != null) {
            glSurfaceView.setVisibility(View.GONE);
            glSurfaceView.getHolder().getSurface().release();
            glSurfaceView = null;
        }
        // Hiding the start page is what triggers loading the chapter list, both from cache and
        // from the network.
        this.loadChapterList();
    }

    private void createAnimations() {
        // The slide-in starts one full own height above (-1 relative to self) and ends in place,
        // while the slide-out does the reverse. FillAfter keeps the end position after the 300 ms
        // run, and the decelerate/accelerate curves ease the motion in and out.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(300);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setAnimationListener(showListener);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(300);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setAnimationListener(hideListener);
    }

    private void loadChapterList() {
        // The catalog JSON is cached in preferences. Without it the data comes only from
        // requestChapterList, which itself does nothing when logged out.
        String json = PrefsUtil.getString("common_prefs", "exercise_chapter_list", null);
        if (json == null) {
            // 网络加载
            requestChapterList();
        } else {
            try {
                // A parse failure leaves sectionList as it was, possibly null. refreshData still
                // runs and skips the subject setup when there is no catalog.
                sectionList = JsonParser.getInstance().parse(json, SectionList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshData();
        }
    }

    /**
     * 刷新数据
     */
    synchronized final void refreshData() {
        // Rebuilds the picker state from sectionList. It resets the views and animations,
        // recomputes the grade band, and selects the saved subject, else the subject with id 10,
        // else the first one. It is synchronized so that overlapping refreshes do not interleave
        // their edits of terms and subjectIds.
        loadFailView.setVisibility(View.GONE);
        titleBar.setTitleBarText("");
        topBar.setVisibility(View.VISIBLE);
        if (iconArrowSelectorState != null) {
            subjectButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    iconArrowSelectorState.newDrawable(), null);
            termButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    iconArrowSelectorState.newDrawable(), null);
        }
        subjectTermGrid.setDividerColor(gridDividerColor);

        createAnimations();

        // Besides returning the grade index, this sets rangeStart/rangeEnd, which selectSubject
        // and filterTerms read next.
        currentGrade = computeGradeIndex();

        currentSubject = null;
        // Clearing the selection forces selectSubject to take the full path instead of only
        // closing the grid.
        this.selectedSubjectId = -1;

        terms.clear();
        subjectIds.clear();
        int primaryIndex = 0;

        if (sectionList != null && sectionList.getSubjectList() != null) {
            List<ExerciseSubject> list = sectionList.getSubjectList();
            // The saved subject id is compared with each catalog entry. The last matching entry
            // wins, and -1 means nothing was saved.
            int selectedSubjectId = AccountUtil.getSavedSubjectId();
            for (int i = 0; i < list.size(); i++) {
                ExerciseSubject subject = list.get(i);
                subjectIds.add(subject.getSubjectId());
                if (selectedSubjectId != -1
                        && subject.getSubjectId() == selectedSubjectId) {
                    currentSubject = subject;
                }
                // primaryIndex starts at 0, so the first subject is the fallback when no subject
                // has id 10.
                if (subject.getSubjectId() == 10) primaryIndex = i;
            }
            if (currentSubject == null) {
                currentSubject = list.get(primaryIndex);
            }
            // selectSubject runs before the adapters below are replaced. The open grid
            // (needStartData) uses the newly created subjectAdapter.
            selectSubject(currentSubject.getSubjectId());
            subjectAdapter = new SubjectAdapter();
            termAdapter = new TermAdapter();
            // Set by the start-page buttons. After such a refresh the subject picker opens
            // automatically.
            if (needStartData) {
                needStartData = false;
                showSubjectGrid();
            }
        }
    }

    private void reloadFromNetwork() {
        // Reloading is delegated to the host through DataRefresher, and nothing happens when no
        // refresher was supplied.
        if (dataRefresher != null) {
            dataRefresher.onSelectSchool();
        }
    }


    // Maps the school grade to a half-year index: grade*2 from March through August, and grade*2-1
    // otherwise. For example, grade 7 gives 13 in October and 14 in April, both in the 13–18 band,
    // while grade 10 in October gives 19, in the 19–24 band. Anything else, including 0, uses
    // 1–12. Without a profile it returns 0 and leaves the range unchanged.
    private int computeGradeIndex() {
        int index = 0;

        UserProfile profile = UserSession.getProfile();
        int grade = 0;
        if (profile != null) {
            String str_grade = profile.getGrade();
            try {
                grade = Integer.parseInt(str_grade);
            } catch (Exception e) {
                grade = 0;
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTimeInMillis(TimeUtils.currentTimeMillis());
            int mon = calendar.get(Calendar.MONTH);

            // Calendar.MONTH is zero-based, so this covers March up to and including August, read
            // in China's locale calendar.
            if (mon >= Calendar.MARCH && mon < Calendar.SEPTEMBER) {
                index = grade * 2;
            } else {
                index = grade * 2 - 1;
            }
            // A grade of 0, or an unparsable one, would give -1 in autumn, so it is clamped to 0.
            if (index < 0) {
                index = 0;
            }
            if (index >= 13 && index <= 18) {
                rangeStart = 13;
                rangeEnd = 18;
            } else if (index >= 19 && index <= 24) {
                rangeStart = 19;
                rangeEnd = 24;
            } else {
                rangeStart = 1;
                rangeEnd = 12;
            }
        }
        return index;
    }

    /**
     * 请求章节列表
     */
    private void requestChapterList() {
        // The request carries no parameters. Its reply is handled by ChapterListCallback, and
        // logged-out users get no request at all.
        if (UserSession.isLoggedIn()) {
            HashMap<String, String> params = new HashMap<String, String>();
            String path = ApiUrls.getUrl("1000076");
            RequestManager reqManager = RequestManager.getInstance(getAppContext());
            ApiRequest req;
            req = new ApiRequest(path, params, SectionList.class,
                    new ChapterListCallback(this));
            reqManager.add(req);
        }
    }

    // Keeps the subject's terms whose mapping id is in the grade band, in their original order.
    // TermAdapter rows and selectTerm indexes both refer to this list.
    private void filterTerms() {
        terms.clear();
        for (Term term : currentSubject.getTermList()) {
            int mappingId = term.getMappingId();
            if (mappingId >= rangeStart && mappingId <= rangeEnd) {
                terms.add(term);
            }
        }
    }

    private void refreshSectionList() {
        // With no current term, the previous sections stay in place. The adapter is created once,
        // themed with themeValues, and reused afterwards.
        if (currentTerm != null) {
            sections = currentTerm.getSectionList();
        }
        if (sections != null) {
            if (sectionAdapter == null) {
                sectionAdapter = new SectionAdapter(getAppContext(), sections);
                sectionAdapter.setThemeValues(themeValues);
                chapterList.setAdapter(sectionAdapter);
            } else {
                sectionAdapter.setSections(sections);
                sectionAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshCachedSections() {
        // The flag is cleared first, so a failure below does not cause a retry on every resume.
        this.pendingRefresh = false;
        String json = PrefsUtil.getString("common_prefs", "exercise_chapter_list",
                null);
        if (json != null) {
            try {
                // A local catalog is used, and the sectionList field is left untouched. Only the
                // current term's sections are refreshed from it.
                SectionList sectionList = JsonParser.getInstance().parse(json, SectionList.class);
                if (sectionList != null) {
                    List<ExerciseSubject> subjects = sectionList.getSubjectList();
                    if (subjects != null) {
                        boolean finished = false;
                        for (ExerciseSubject e : subjects) {
                            if (finished) {
                                break;
                            }
                            // Matches the current subject and term by id, then replaces the
                            // contents of the current term's section list in place. Because that
                            // same list object was handed to SectionAdapter, notifying the adapter
                            // is enough to redraw the rows.
                            if (e != null && e.getSubjectId() == currentSubject.getSubjectId()) {
                                List<Term> termList = e.getTermList();
                                for (Term t : termList) {
                                    if (currentTerm.getTermId() == t.getTermId()) {
                                        currentTerm.getSectionList().clear();
                                        currentTerm.getSectionList().addAll(t.getSectionList());
                                        sectionAdapter.notifyDataSetChanged();
                                        finished = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSubjectGrid() {
        // Opening the subject picker swaps the subject adapter into the shared grid and marks the
        // term button as closed.
        if (!subjectButton.isSelected()) {
            subjectButton.setSelected(true);
            termButton.setSelected(false);
            subjectTermGrid.setVisibility(View.VISIBLE);
            subjectTermGrid.setAdapter(subjectAdapter);
            subjectTermGrid.startAnimation(showAnimation);
        }
    }

    private void hideSubjectGrid() {
        if (subjectButton.isSelected()) {
            subjectButton.setSelected(false);
            subjectTermGrid.startAnimation(hideAnimation);
        }
    }

    @Override
    public boolean refreshItems() {
        // When the base class returns false, no skin values are read. Otherwise each cached skin
        // attribute fills either themeValues (used by SectionAdapter) or a field read by the grid
        // adapters and refreshData. The start page is rebuilt last.
        if (!super.refreshItems()) {
            return false;
        }
        SkinManager manager = SkinManager.getInstance(getAppContext());
        for (SkinAttr item : getCachedItems()) {
            if ("te_text_segment_1".equals(item.key)) {
                themeValues.put(item.key, manager.getColor(item.value));
            } else if ("te_text_title_1".equals(item.key)) {
                themeValues.put(item.key, manager.getColor(item.value));
            } else if ("list_item_divider".equals(item.key)) {
                themeValues.put(item.key, manager.getColor(item.value));
            } else if ("list_item_selector".equals(item.key)) {
                themeValues.put(item.key, manager.getDrawableState(item.value));
            } else if ("icon_star".equals(item.key)) {
                themeValues.put(item.key, manager.getImage(item.value));
            } else if ("icon_x".equals(item.key)) {
                themeValues.put(item.key, manager.getImage(item.value));
            } else if ("iconArrowSelector".equals(item.key)) {
                iconArrowSelectorState = manager.getDrawableState(item.value);
            } else if ("subjectTextColor".equals(item.key)) {
                subjectTextColor = manager.getColor(item.value);
            } else if ("subjectBgSelector".equals(item.key)) {
                subjectBgState = manager.getDrawableState(item.value);
            } else if ("selectedItemBg".equals(item.key)) {
                selectedItemBg = manager.getColor(item.value);
            } else if ("gridDividerColor".equals(item.key)) {
                gridDividerColor = manager.getColor(item.value);
            }
        }
        refreshStartView();
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void onReady() {
        // The field is the negation of isPrimaryGrade(), so the true branch covers grade 7 and
        // above (or no profile). In that case the start page is turned off for good and the
        // chapter list loads.
        isPrimaryGrade = !isPrimaryGrade();
        if (isPrimaryGrade) {
            AccountUtil.setShowStartPage(false);
            hideStartView();
        } else {
            this.updateStartTitles(isPrimaryGrade);
            UserProfile profile = UserSession.getProfile();

            // Refreshes the GL and text labels with the current school and grade, shortening long
            // school names the same way setupStartView does.
            if (glRenderer != null && profile.getSchoolName() != null) {
                glRenderer.updateText(profile.getSchoolName(),
                        GradeActivity.getGradeName(profile.getGrade()),
                        profile.getSchoolName().length(),
                        GradeActivity.getGradeName(profile.getGrade()).length());
                String text1 = profile.getSchoolName();
                if (text1.length() > 8) {
                    text1 = text1.substring(0, 7) + "...";
                }
                glText1.setText(text1);
                glText2.setText(GradeActivity.getGradeName(profile.getGrade()));
            }
        }
    }

    public void refreshStartView() {
        setupStartView(glStartEnabled);
    }


    @Override
    public void onClick(View v) {
        // The two reload buttons need the host to fetch new data. After that refresh the subject
        // grid opens because needStartData is set.
        switch (v.getId()) {
            case R.id.skin_gl_start_btn: {
                needStartData = true;
                if (NetworkUtils.isNetworkAvailable(getAppContext())) {
                    reloadFromNetwork();
                } else {
                    ToastUtil.showToastMessage(getAppContext(), getResources().getString(R.string.convert_centre_no_network_toast));
                }
                break;
            }
            case R.id.skin_gl_edit_selected_btn: {
                needStartData = true;
                if (NetworkUtils.isNetworkAvailable(getAppContext())) {
                    reloadFromNetwork();
                } else {
                    ToastUtil.showToastMessage(getAppContext(), getResources().getString(R.string.convert_centre_no_network_toast));
                }
                break;
            }
            case R.id.skin_gl_start_selected_btn: {
                // 开始复习按钮点击
                AccountUtil.setShowStartPage(false);
                needStartData = true;
                hideStartView();
                break;
            }
            // Tapping the mask closes whichever picker is open, since each hide method checks its
            // button's selected state.
            case R.id.mask_view:
                hideSubjectGrid();
                hideTermGrid();
                break;

            case R.id.load_fail_view:
                loadChapterList();
                break;

            case R.id.skin_btn_subject:
                if (subjectButton.isSelected()) {
                    hideSubjectGrid();
                } else {
                    showSubjectGrid();
                }
                break;

            case R.id.skin_btn_term:
                if (termButton.isSelected()) {
                    hideTermGrid();
                } else {
                    showTermGrid();
                }
                StatisticsUtil.onEvent(getAppContext(), "100170", null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播
        IntentFilter filter = new IntentFilter();
        // The receiver is registered for this action for the whole life of the fragment and is
        // unregistered in onDestroy.
        filter.addAction("com.obbelix.bangbang.broadcast.checkpoints_updated");
        this.registerLocalReceiver(checkpointReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout parameters are decided by
        // the container that adds it.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_exercise, null);
        titleBar = (ObbelixTitleBarView) rootView.findViewById(R.id.skin_obbelix_titlebar);
        subjectButton = (TextView) rootView.findViewById(R.id.skin_btn_subject);
        termButton = (TextView) rootView.findViewById(R.id.skin_btn_term);
        topBar = rootView.findViewById(R.id.top_bar);
        subjectTermGrid = (GridViewWithDivider) rootView.findViewById(R.id.skin_subject_and_term_grid);
        maskView = rootView.findViewById(R.id.mask_view);
        loadFailView = rootView.findViewById(R.id.load_fail_view);
        chapterList = (ListView) rootView.findViewById(R.id.chapter_list);
        startLayout = (RelativeLayout) rootView.findViewById(R.id.exercise_opengl_start_Layout);

        titleBar.hideBack();
        loadFailView.setOnClickListener(this);
        maskView.setOnClickListener(this);
        termButton.setOnClickListener(this);
        subjectButton.setOnClickListener(this);
        chapterList.setOnItemClickListener(this);

        subjectTermGrid.setOnItemClickListener(termClickListener);

        glStartEnabled = AccountUtil.isGlStartEnabled();
        isLogin = UserSession.isLoggedIn();
        isPrimaryGrade = !isPrimaryGrade();
        if (!glStartEnabled && isLogin && isPrimaryGrade && android.os.Build.VERSION.SDK_INT < 15) {
            glSurfaceView = (MyGLSurfaceView) rootView.findViewById(R.id.skin_glsurfaceview_start);
            glSurfaceView.setRenderer(null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        this.unregisterLocalReceiver(checkpointReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fast repeated taps are ignored. The position check keeps list header or footer taps from
        // indexing past sections.
        if (!ToastUtil.isFastClick()) {
            if (position < sections.size()) {
                Section section = sections.get(position);
                ChapterInfo chapter = new ChapterInfo(currentSubject.getSubjectId(),
                        currentTerm.getTermId(), currentTerm.getTeachMaterialId(),
                        section.getSectionId(), section.getName());
                // The chapter is handed over through IntentExtras, keyed by the target class, not
                // through the Intent, so the Intent below carries no extras.
                IntentExtras.forClass(ExercisePassActivity.class)
                        .put("params_chapter_info", chapter);

                // When the fragment is detached, the activity is not started but the statistics
                // event is still sent.
                if (getActivity() != null)
                    startActivity(new Intent(getActivity(), ExercisePassActivity.class));

                StatisticsUtil.onEvent(getAppContext(), "100139", null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the current term's sections from cache only when a refresh was flagged while the
        // fragment was away.
        if (this.pendingRefresh) refreshCachedSections();
    }

    // A view holder kept in the subject row's tag, so recycled rows skip the findViewById lookups.
    private class SubjectHolder {
        ImageView icon;
        TextView title;
    }

    // Term picker rows are built in code as centered 45dp TextViews over the filtered terms. The
    // current term gets the selected background, and the others get a fresh copy of the skin
    // selector.
    private class TermAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return terms.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is given, so a click handler has to use the position to index
            // terms.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView title;
            if (convertView == null) {
                title = new TextView(getActivity());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(15);
                title.setTextColor(subjectTextColor);
                title.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, ToastUtil.dpToPx(getActivity(), 45.f)));
            } else {
                title = (TextView) convertView;
            }
            if (position < terms.size()) {
                Term term = terms.get(position);
                title.setText(term.getName());
                if (currentTerm == null || currentTerm.getTermId() != term.getTermId()) {
                    if (subjectBgState != null)
                        title.setBackgroundDrawable(subjectBgState.newDrawable());
                } else {
                    title.setBackgroundColor(selectedItemBg);
                }
            } else {
                title.setText("");
            }
            return title;
        }
    }

    // Subject picker rows come from the catalog's subject ids, with icon and name looked up by id.
    // Rows are 120dp tall, and the subject matching selectedSubjectId is highlighted.
    private class SubjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subjectIds.size();
        }

        @Override
        public Object getItem(int position) {
            return position < subjectIds.size() ? subjectIds.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectHolder holder = null;
            if (convertView == null) {
                holder = new SubjectHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.view_exer_subject_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.subject_icon);
                holder.title = (TextView) convertView.findViewById(R.id.subject_title);
                holder.title.setTextColor(subjectTextColor);
                convertView.setTag(holder);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, ToastUtil.dpToPx(getActivity(), 120.f)));
            } else {
                holder = (SubjectHolder) convertView.getTag();
            }
            if (position < subjectIds.size()) {
                String subjectId = String.valueOf(subjectIds.get(position));
                int iconRes = AppUrls.getSubjectIcon(subjectId);
                String title = AppUrls.getSubjectName(subjectId, false);
                holder.title.setText(title);
                holder.icon.setImageResource(iconRes);
                holder.title.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);

                // The Integer from subjectIds is unboxed for the comparison with
                // selectedSubjectId, which is -1 when nothing is selected.
                if (selectedSubjectId == subjectIds.get(position)) {
                    convertView.setBackgroundColor(selectedItemBg);
                } else {
                    if (subjectBgState != null)
                        convertView.setBackgroundDrawable(subjectBgState.newDrawable());
                }
            } else {
                holder.title.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    // Carries the chapter picked in the list: subject, term, the term's teaching material id and
    // the section id and name. It is Serializable so it can be stored and passed to
    // ExercisePassActivity.
    public static class ChapterInfo implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized instances readable even when the class changes
         * in ways that would alter the computed id.
         */
        private static final long serialVersionUID = -2504038945419374012L;
        public int subjectId;
        public int termId;
        public String materialId;
        public String sectionId;
        public String sectionName;

        public ChapterInfo(int subjectId, int termId, String materialId, String sectionId,
                           String sectionName) {
            super();
            this.subjectId = subjectId;
            this.termId = termId;
            this.materialId = materialId;
            this.sectionId = sectionId;
            this.sectionName = sectionName;
        }

    }
}
