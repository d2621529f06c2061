/*
 * Runs a paged quiz over one text's exercises, whose id comes from the exercise_id argument.
 * loadExercises requests 20 exercises at a time for dataPage. setupPager then builds a pager whose
 * adapter is sized by totalCount and shows currentIndex, and onInstantiateItem binds pages from
 * the loaded list. The answer button reveals and scrolls to the current answer. The second button
 * advances, fetches the next data page after the last loaded exercise, or offers a restart when
 * none remain. currentIndex and dataPage are saved across recreation.
 */
package com.obbelix.bangbang.guwen.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.views.CommHtmlView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.guwen.model.ClassicalExerciseBean;
import com.obbelix.bangbang.guwen.model.ClassicalExerciseResponse;
import com.obbelix.bangbang.guwen.views.NoScrollViewPager;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;

import java.util.HashMap;
import java.util.List;

/**
 * 古文练习页面
 */
public class GuWenExerciseMainFragment extends BaseTitleBarFragment implements View.OnClickListener,
        com.obbelix.bangbang.guwen.adapter.ExercisePagerAdapter.OnInstantiateItemListener {
    /**
     * Argument key for the exercise id, used by the detail page when it opens this one.
     */
    public static String exerciseIdKey = "exercise_id";
    TextView stemHeaderText;
    private TextView answerButton;
    private TextView soEasyButton;

    private NoScrollViewPager exercisePager;

    /**
     * bindViews overwrites these view references with the page instantiated last, which need not
     * be the visible one. showAnswerView therefore looks them up again for currentIndex.
     */
    CommHtmlView stemWebView;
    private CommHtmlView answerWebView;
    ScrollView exerciseScrollView;
    private View dividerView;

    /**
     * Position in the pager and in exercises. It is reset to 0 when a new data page is requested.
     */
    private int currentIndex = 0;
    /**
     * Page number sent with the request, starting at 1.
     */
    private int dataPage = 1;
    private final int pageSize = 20;
    private com.obbelix.bangbang.guwen.adapter.ExercisePagerAdapter pagerAdapter;
    private String exerciseId;
    private ClassicalExerciseBean currentExercise;
    String htmlBaseUrl;
    /**
     * Exercise count for the whole set. It sizes the pager adapter and decides whether another
     * data page exists.
     */
    int totalCount = 0;
    List<ClassicalExerciseBean> exercises = null;
    private Runnable hideAnswerRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guwen_exercise_main_fragment, null);
        initTitleBar();
        answerButton = (TextView) rootView.findViewById(R.id.guwen_btn_answer_txt);
        soEasyButton = (TextView) rootView.findViewById(R.id.guwen_btn_so_easy_txt);
        exercisePager = (NoScrollViewPager) rootView.findViewById(R.id.guwen_exercisse_viewpager);
        answerButton.setOnClickListener(this);
        soEasyButton.setOnClickListener(this);
        exercisePager.setEnabled(false);
        exercisePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every page change resets the answer state for the newly selected page.
                showPageAt(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return rootView;
    }

    /**
     * Header text is the position plus one over the loaded count, e.g. index 0 of 20 gives 1/20.
     * index + 1 is summed before the string is joined. The divider and answer start hidden.
     */
    private void showExercise(int index) {
        stemHeaderText.setText(index + 1 + "/" + exercises.size());
        stemWebView.loadContent(currentExercise.getStem_html(), htmlBaseUrl);
        dividerView.setVisibility(View.GONE);
        answerWebView.setVisibility(View.GONE);
    }

    /**
     * Hides the previous answer and restores the buttons for an unanswered exercise.
     */
    private void showPageAt(int index) {
        currentIndex = index;
        hideAnswerView();
        answerButton.setVisibility(View.VISIBLE);
        soEasyButton.setText("So Easy");
    }

    private void bindViews(View contentView, int index) {
        exerciseScrollView = (ScrollView) contentView
                .findViewById(R.id.guwen_exercise_scrollview);
        stemHeaderText = (TextView) contentView
                .findViewById(R.id.guwen_exercise_stem_header_txt);
        stemWebView = (CommHtmlView) contentView
                .findViewById(R.id.guwen_exercise_stem_webview);
        dividerView = contentView.findViewById(R.id.guwen_exercise_divider_view);
        answerWebView = (CommHtmlView) contentView
                .findViewById(R.id.guwen_exercise_answer_webview);
    }

    @Override
    public View getContentView() {
        return View.inflate(getHostContext(), R.layout.guwen_exercise_fragment, null);
    }

    @Override
    public void onInstantiateItem(View view, int position) {
        if (position < exercises.size()) {
            currentExercise = exercises.get(position);
            bindViews(view, position);
            showExercise(position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A saved index and data page are restored before loading, so the same data page is
        // requested again and setupPager returns to the same exercise.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("curPageIndex");
            dataPage = savedInstanceState.getInt("curDataPage");
        }
        if (getArguments() != null) {
            exerciseId = getArguments().getString(exerciseIdKey);
        }
        if (TextUtils.isEmpty(exerciseId)) {
            goBack();
        } else {
            loadExercises();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guwen_btn_answer_txt:
                showAnswer();
                break;
            case R.id.guwen_btn_so_easy_txt:
                nextExercise();
                break;
            default:
                break;
        }
    }

    /**
     * Requests data page dataPage of exerciseId, with limit 20. The response goes to a
     * ClassicalExerciseListener that is given this fragment.
     */
    private void loadExercises() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", exerciseId);
        params.put("page", String.valueOf(dataPage));
        params.put("limit", String.valueOf(pageSize));
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("liter_10003"), params,
                ClassicalExerciseResponse.class, new ClassicalExerciseListener(this));
        RequestManager.getInstance(getHostContext()).addRequest(request);
    }

    /**
     * Builds the pager once exercises and totalCount are filled, and shows nothing when there are
     * no exercises. A new adapter is created on each call, and the pager moves to currentIndex.
     */
    final void setupPager() {
        if (exercises == null || exercises.size() == 0) {
            return;
        }
        answerButton.setVisibility(View.VISIBLE);
        soEasyButton.setText(getString(R.string.guwen_so_easy));
        pagerAdapter = new com.obbelix.bangbang.guwen.adapter.ExercisePagerAdapter(totalCount);
        pagerAdapter.setOnInstantiateItemListener(this);
        exercisePager.setAdapter(pagerAdapter);
        exercisePager.setCurrentItem(currentIndex);
    }

    /**
     * Moves to the next loaded exercise. E.g. with 20 loaded, index 18 goes to 19, and from 19
     * control falls through to the next data page or the completion dialog. currentIndex is
     * pre-incremented so it is already updated when setCurrentItem switches pages.
     */
    private void nextExercise() {
        if (exercises == null || exercises.size() == 0) {
            return;
        }
        int currentCount = exercises.size();
        if (currentIndex < currentCount - 1) { // 如果有下一题，切换
            exercisePager.setCurrentItem(++currentIndex);
        } else {
            loadNextPageOrFinish();
        }
    }

    /**
     * Switches the buttons to the answered state and reveals the answer. It relies on setupPager
     * having created pagerAdapter.
     */
    private void showAnswer() {
        if (exercises == null || exercises.size() == 0) {
            return;
        }
        answerButton.setVisibility(View.GONE);
        soEasyButton.setText(getString(R.string.guwen_i_konw));
        showAnswerView();
        pagerAdapter.notifyDataSetChanged();
    }

    private void loadNextPageOrFinish() {
        // More data exists while the pages loaded so far cover less than the total. With 20 per
        // page and 45 in total, pages 2 and 3 are fetched, and after page 3 (60 ≥ 45) the dialog
        // appears.
        if (pageSize * dataPage < totalCount) {
            dataPage++;
            currentIndex = 0;
            loadExercises();
        } else {
            showCompletionDialog();
        }
    }

    /**
     * Offers to start over or leave once all exercises are done. The dialog closes only through
     * its buttons.
     */
    private void showCompletionDialog() {
        obbelixDialog = new CommObbelixDialog(getActivity(), null, getString(R.string.guwen_exercise_complete), false);
        obbelixDialog.show();
        obbelixDialog.setRightButtonText(getString(R.string.positive));
        obbelixDialog.setLeftButtonText(getString(R.string.negative));
        obbelixDialog.showSingleButton(false);
        obbelixDialog.setCanceledOnTouchOutside(false);
        obbelixDialog.setCancelable(false);
        obbelixDialog.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                obbelixDialog.dismiss();
                // Resets all paging state and reloads from the first data page.
                currentIndex = 0;
                dataPage = 1;
                totalCount = 0;
                exercises = null;
                loadExercises();
            }
        });
        obbelixDialog.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                obbelixDialog.dismiss();
                goBack();
            }
        });

    }

    /**
     * Reveals the current exercise's answer, and does nothing unless the fragment is resumed. The
     * page view is looked up by an id equal to currentIndex. The answer is read from the list
     * rather than from currentExercise, since currentExercise belongs to the last instantiated
     * page. After 200 ms, giving the answer time to lay out, the scroll view moves down by the
     * page's height.
     */
    public void showAnswerView() {
        if (!isResumed()) {
            return;
        }
        final View contentView = exercisePager.findViewById(currentIndex);
        final ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.guwen_exercise_scrollview);
        exerciseScrollView = scrollView;
        dividerView = contentView.findViewById(R.id.guwen_exercise_divider_view);
        dividerView.setVisibility(View.VISIBLE);
        answerWebView = (CommHtmlView) contentView.findViewById(R.id.guwen_exercise_answer_webview);
        answerWebView.setVisibility(View.VISIBLE);
        answerWebView.loadContent(exercises.get(currentIndex).getAnswer(), htmlBaseUrl);
        hideAnswerRunnable = new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo(0,
                        scrollView.getScrollY() + contentView.getHeight());
            }
        };
        handler.postDelayed(hideAnswerRunnable, 200L);
    }

    @Override
    protected String getPageCode() {
        return "classical_exercise_pv";
    }

    private Handler handler = new Handler();

    /**
     * Returns early when the fragment is not resumed or no page has been bound yet, while the
     * shared view fields are still null. Otherwise it hides the answer and scrolls back to the
     * top.
     */
    public void hideAnswerView() {
        if (!isResumed() || dividerView == null || answerWebView == null || exerciseScrollView == null) {
            return;
        }
        dividerView.setVisibility(View.GONE);
        answerWebView.setVisibility(View.GONE);
        exerciseScrollView.scrollTo(0, 0);
    }

    @Override
    public void onDestroy() {
        // Removes the pending scroll, then detaches each web view from its parent before
        // destroying it.
        handler.removeCallbacks(hideAnswerRunnable);
        if (stemWebView != null) {
            ((ViewGroup) stemWebView.getParent()).removeView(stemWebView);
            stemWebView.destroy();
            stemWebView = null;
        }
        if (answerWebView != null) {
            ((ViewGroup) answerWebView.getParent()).removeView(answerWebView);
            answerWebView.destroy();
            answerWebView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the values that onActivityCreated restores.
        super.onSaveInstanceState(outState);
        outState.putInt("curPageIndex", currentIndex);
        outState.putInt("curDataPage", dataPage);
    }
}
