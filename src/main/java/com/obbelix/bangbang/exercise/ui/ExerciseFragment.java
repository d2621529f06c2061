/*
 * Shows the kept chapter list at once, then asks the server for a fresh one. A good reply is
 * stored as JSON in the preferences and shown again, and the finished-pass broadcast reloads the
 * stored copy. Each show picks a subject and then a term, preferring the ones saved in the
 * settings, and saves both back so they carry over to the next start. The subject and term buttons
 * share one choice grid. A tapped section opens the pass page with a ChapterInfo put into
 * ExtraMap.
 */
package com.obbelix.bangbang.exercise.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.exercise.model.ChapterInfo;
import com.obbelix.bangbang.exercise.model.ExerciseSubject;
import com.obbelix.bangbang.exercise.model.Section;
import com.obbelix.bangbang.exercise.model.SectionList;
import com.obbelix.bangbang.exercise.model.Term;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.json.JsonUtils;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的训练: the exercise tab's page, which the main screen loads from the "p_exercise" plugin
 * (DefaultTabFragment). The user picks a subject and a term (kept in the settings); the term's
 * sections are listed with their stars, and a tapped section opens its passes
 * (ExercisePassFragment). The chapter list is kept on the device, where the result page adds the
 * stars of a finished pass. Opened outside the tab bar, it gets "back" and shows the back button.
 */
public class ExerciseFragment extends BaseTitleBarFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BeatLoadingView.OnReloadListener {

    /**
     * Preference key, in the "common_prefs" file, under which the chapter list's JSON is kept;
     * each good server reply is written here.
     */
    private static final String CHAPTER_LIST_KEY = "exercise_chapter_list";

    private TextView subjectButton;
    private TextView termButton;
    private GridView choiceGrid;
    private ListView chapterList;
    private CommBeatLoadingView loadingView;

    /**
     * The list now shown; null until a list with subjects has been shown, which decides whether a
     * load shows the spinner and whether a failure shows the error.
     */
    private SectionList sectionList;
    private ExerciseSubject currentSubject;
    private Term currentTerm;

    /** A finished pass added stars to the kept chapter list: the list shows them. */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the stored copy, not the server, so the new stars show without a request.
            showSectionList(readKeptList());
        }
    };

    @Override
    protected String getPageCode() {
        return null;
    }

    private SectionList readKeptList() {
        String json = PreferenceUtils.getString("common_prefs", CHAPTER_LIST_KEY, null);
        try {
            // An absent or unreadable entry gives null, which showSectionList ignores.
            return json == null ? null : JsonUtils.fromJson(json, SectionList.class);
        } catch (Exception e) {
            return null;
        }
    }

    private void loadSectionList() {
        // The spinner shows only on a first load; with a list already on screen, the refresh runs
        // unseen.
        if (sectionList == null) {
            loadingView.showLoading();
        }
        ApiRequest<SectionList> request = new ApiRequest<SectionList>(UrlConfig.getUrl("exer_10001"),
                new HashMap<String, String>(), SectionList.class, new SectionListListener());
        RequestManager.getInstance(getHostActivity()).addRequest(request);
    }

    void showSectionList(SectionList list) {
        // A list without subjects is ignored and leaves whatever is already shown.
        if (list == null || list.getSubjectList() == null || list.getSubjectList().isEmpty()) {
            return;
        }
        sectionList = list;
        loadingView.setLoaded(true);
        ExerciseSubject subject = list.getSubjectList().get(0);
        // The subject in use wins over the saved one, so a refresh keeps the user where they are;
        // if no subject matches, the first one is used. The loop does not break, so among equal
        // ids the last one wins.
        int subjectId = currentSubject != null ? currentSubject.getSubjectId()
                : ObbelixSetting.getExerciseChoosenSubject();
        for (ExerciseSubject s : list.getSubjectList()) {
            if (s.getSubjectId() == subjectId) {
                subject = s;
            }
        }
        selectSubject(subject);
    }

    private void selectSubject(ExerciseSubject subject) {
        currentSubject = subject;
        ObbelixSetting.saveExerciseChoosenSubject(subject.getSubjectId());
        subjectButton.setText(subject.getName());
        List<Term> terms = subject.getTermList();
        Term term = terms == null || terms.isEmpty() ? null : terms.get(0);
        // Terms are saved per subject, so each subject remembers its own term id; an id not in the
        // list falls back to the first term.
        int termId = ObbelixSetting.getExerciseChoosenTerm(subject.getSubjectId());
        for (int i = 0; terms != null && i < terms.size(); i++) {
            if (terms.get(i).getTermId() == termId) {
                term = terms.get(i);
            }
        }
        selectTerm(term);
    }

    private void selectTerm(Term term) {
        currentTerm = term;
        List<Section> sections = new ArrayList<Section>();
        if (term != null) {
            // With no term, nothing is saved, so the previous choice for this subject stays in the
            // settings.
            ObbelixSetting.saveExerciseChoosenTerm(currentSubject.getSubjectId(), term.getTermId());
            termButton.setText(term.getName());
            if (term.getSectionList() != null) {
                sections = term.getSectionList();
            }
        } else {
            termButton.setText("");
        }
        chapterList.setAdapter(new SectionAdapter(sections));
    }

    /** The grid lists the subjects or the current subject's terms; a second tap closes it. */
    private void showChoices(TextView button) {
        // The selected state is read before every button is cleared and the grid hidden, so
        // tapping the open button closes the grid.
        boolean open = !button.isSelected();
        subjectButton.setSelected(false);
        termButton.setSelected(false);
        choiceGrid.setVisibility(View.GONE);
        // Before any list has been shown there are no choices to offer.
        if (!open || currentSubject == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        if (button == subjectButton) {
            for (ExerciseSubject subject : sectionList.getSubjectList()) {
                names.add(subject.getName());
            }
        } else if (currentSubject.getTermList() != null) {
            for (Term term : currentSubject.getTermList()) {
                names.add(term.getName());
            }
        }
        button.setSelected(true);
        choiceGrid.setAdapter(new ArrayAdapter<String>(getHostActivity(), android.R.layout.simple_list_item_1, names));
        choiceGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        showChoices((TextView) v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == choiceGrid) {
            if (subjectButton.isSelected()) {
                selectSubject(sectionList.getSubjectList().get(position));
            } else {
                selectTerm(currentSubject.getTermList().get(position));
            }
            // The tapped button is still selected, so this call finds it open and closes the grid.
            // For example, tap Subject and then its second row: the subject changes, its saved
            // term is applied, and the grid hides.
            showChoices(subjectButton.isSelected() ? subjectButton : termButton);
            return;
        }
        // Only section rows reach this point; taps that ClickUtils counts as too fast are dropped,
        // so the pass page does not open twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        Section section = (Section) parent.getItemAtPosition(position);
        // The chapter info goes through ExtraMap, keyed by the pass page's class, and openPage
        // only names that page, so this write must come first.
        ExtraMap.forWrite(ExercisePassFragment.class).put("params_chapter_info",
                new ChapterInfo(currentSubject.getSubjectId(), currentTerm.getTermId(),
                        currentTerm.getTeachMaterialId(), section.getSectionId(), section.getName()));
        openPage(ExercisePassFragment.class.getSimpleName(), null, CoreAnim.slide);
    }

    @Override
    public void onReload() {
        loadSectionList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The stored list first, for an instant view, then the request that replaces it.
        showSectionList(readKeptList());
        loadSectionList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.checkpoints_updated");
        // Registered when the view is built and unregistered in onDestroyView, so the receiver
        // lives exactly as long as the views it updates.
        registerReceiver(receiver, filter);

        rootView = inflater.inflate(R.layout.exercise_fragment, null);
        initTitleBar();
        setBarTitle(getString(R.string.exercise_title));
        // Unless the arguments carry "back" set to true, the back button is hidden.
        if (getArguments() == null || !getArguments().getBoolean("back")) {
            getTitleBar().hideBackButton();
        }
        subjectButton = (TextView) rootView.findViewById(R.id.exercise_btn_subject);
        termButton = (TextView) rootView.findViewById(R.id.exercise_btn_term);
        choiceGrid = (GridView) rootView.findViewById(R.id.exercise_choice_grid);
        chapterList = (ListView) rootView.findViewById(R.id.exercise_chapter_list);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.exercise_loading);
        subjectButton.setOnClickListener(this);
        termButton.setOnClickListener(this);
        choiceGrid.setOnItemClickListener(this);
        chapterList.setOnItemClickListener(this);
        loadingView.setOnReloadListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver(receiver);
    }

    /** The chapter list from the server: kept on the device and shown. */
    private class SectionListListener implements Response.Listener<SectionList>, Response.ErrorListener {
        @Override
        public void onResponse(SectionList list) {
            if (isPageDestroyed()) {
                return;
            }
            // A reply without success or without subjects counts as failed, and a list already
            // shown stays on screen.
            if (list == null || !list.isSuccess() || list.getSubjectList() == null) {
                onFailed(list == null ? null : list.getMsg());
                return;
            }
            // Stored before it is shown, so the result page and the next start both see this
            // reply.
            try {
                PreferenceUtils.putString("common_prefs", CHAPTER_LIST_KEY, JsonUtils.toJson(list));
            } catch (Exception e) {
                // not kept: the result page then leaves the stars as they are
            }
            showSectionList(list);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isPageDestroyed()) {
                onFailed(getString(R.string.exercise_load_failed));
            }
        }

        /** With no list shown yet, the loading view becomes a tap-to-reload hint. */
        private void onFailed(String msg) {
            if (sectionList == null) {
                loadingView.showError(msg);
            }
        }
    }

    /** A section's name and the stars earned in it. */
    private class SectionAdapter extends ArrayAdapter<Section> {
        SectionAdapter(List<Section> sections) {
            // Uses simple_list_item_2 with text1 named, so the base adapter can make and reuse
            // rows; getView then sets both lines itself.
            super(getHostActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, sections);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class fills text1 from the Section's toString; both lines are overwritten
            // below, the second as "×" plus the star total, for example "×5".
            View row = super.getView(position, convertView, parent);
            Section section = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(section.getName());
            ((TextView) row.findViewById(android.R.id.text2)).setText("×" + section.getTotalStarNum());
            return row;
        }
    }
}
