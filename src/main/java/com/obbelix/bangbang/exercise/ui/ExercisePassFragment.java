/*
 * Lists the passes of one section in a grid and opens the pass display page for a tapped pass.
 * Section info comes from saved state or ExtraMap. From it the title is derived, the adapter is
 * created and the pass list is requested with a listener that receives this fragment. A tap is
 * accepted only up to the adapter's highest unlocked position; it builds a PassInfo, writes it
 * into ExtraMap for ExercisePassDisplayFragment, opens that page and tracks an event. A receiver
 * for the pass-update broadcast is registered in onCreateView and unregistered in onDestroyView.
 */
package com.obbelix.bangbang.exercise.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.exercise.adapter.PassAdapter;
import com.obbelix.bangbang.exercise.model.ChapterInfo;
import com.obbelix.bangbang.exercise.model.ExercisePass;
import com.obbelix.bangbang.exercise.model.PassInfo;
import com.obbelix.bangbang.exercise.model.PassList;
import com.obbelix.comm.ClickUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 具体的一个练习关卡选择页面
 */
public class ExercisePassFragment extends BaseTitleBarFragment implements AdapterView.OnItemClickListener {
    /**
     * 小节信息
     */
    private ChapterInfo chapterInfo;

    PassAdapter passAdapter;

    GridView passGrid;

    CommBeatLoadingView loadingView;

    /**
     * onItemClick reads both the tapped pass and the total pass count from this list.
     */
    PassList passList;

    /**
     * 关卡更新的广播接收者
     */
    private BroadcastReceiver receiver = new PassUpdatedReceiver(this);

    Comparator<ExercisePass> passComparator = new PassComparator(this);

    /**
     * Drops the first space-separated word of the section name. For "Unit1 Hello World" the split
     * gives three parts, so the title becomes " Hello World" with its leading space. For "Unit1
     * Hello" it becomes "Hello", and a name with no space leaves the title unchanged.
     */
    private void setTitleFromSection() {
        String title = chapterInfo.sectionName;
        String arr[] = title.split(" ");
        if (arr.length > 1) {
            if (arr.length > 2) {
                setBarTitle(title.substring(arr[0].length()));
            } else {
                setBarTitle(arr[1]);
            }
        }
    }

    @Override
    protected String getPageCode() {
        return "exercise_pass_pv";
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.item_bg_normal_1;
    }

    /**
     * Sends the section's subject, term, material and section ids to the "exer_10002" endpoint,
     * with the numeric ids turned into strings.
     */
    private void loadPasses() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subjectId", String.valueOf(chapterInfo.getSubjectId()));
        params.put("termId", String.valueOf(chapterInfo.getTermId()));
        params.put("teachMaterialId", chapterInfo.getMaterialId());
        params.put("sectionId", chapterInfo.getSectionId());

        ApiRequest request = new ApiRequest(UrlConfig.getUrl("exer_10002"), params, PassList.class,
                new PassListListener(this));

        RequestManager.getInstance(getHostActivity()).addRequest(request);
    }

    private void initArguments(Bundle savedInstanceState) {
        chapterInfo = restoreChapterInfo(savedInstanceState);

        // With no section info the page closes before any view setup or request.
        if (chapterInfo == null) {
            finishPage();
        } else {
            setTitleFromSection();

            passAdapter = new PassAdapter(getHostActivity());
            // The click listener is set before the request, so taps are handled once the list
            // arrives, and onItemClick guards against early taps.
            passGrid.setOnItemClickListener(this);

            loadPasses();
        }
    }

    /**
     * A saved bundle wins over ExtraMap. A null map, a missing entry or an object that is not a
     * ChapterInfo all give null.
     */
    private ChapterInfo restoreChapterInfo(Bundle savedInstanceState) {
        ChapterInfo chapterInfos = null;

        if (savedInstanceState != null) {
            chapterInfos = (ChapterInfo) savedInstanceState.getSerializable("params_chapter_info");
        } else {
            Map extraMap = ExtraMap.forRead(ExercisePassFragment.class);
            if (extraMap == null) {
                return null;
            }
            Object obj = extraMap.get("params_chapter_info");
            if (obj != null && obj instanceof ChapterInfo) {
                chapterInfos = (ChapterInfo) obj;
            }
        }

        return chapterInfos;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArguments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.checkpoints_updated");
        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one registration.
        registerReceiver(receiver, filter);

        rootView = inflater.inflate(R.layout.exercise_pass_fragment, null);
        initTitleBar();

        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.exercise_pass_loading);
        passGrid = (GridView) rootView.findViewById(R.id.exercise_pass_list);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps past the highest unlocked position are ignored, e.g. with a maximum of 2 a tap at
        // position 3 does nothing. Taps are also ignored before the adapter exists.
        if (passAdapter == null || position > passAdapter.getMaxUnlockedPosition()) {
            return;
        }

        if (ClickUtils.isFastClick()) {
            return;
        }

        // The grid position is used directly as an index into passList.
        ExercisePass passInfo = (ExercisePass) passList.getPassList().get(position);
        Map extraMap = ExtraMap.forWrite(ExercisePassDisplayFragment.class);

        PassInfo pass = new PassInfo();
        pass.subjectId = chapterInfo.subjectId;
        pass.termId = chapterInfo.getTermId();
        pass.sectionId = chapterInfo.getSectionId();
        pass.materialId = chapterInfo.getMaterialId();
        pass.passId = passInfo.getPassId();
        // passCount is the size of the whole list, not the number of unlocked passes.
        pass.passCount = passList.getPassList().size();
        extraMap.put("pass_info", pass);

        // The ExtraMap entry is written before the page opens, so the display page finds it in
        // restorePassInfo.
        openPage(ExercisePassDisplayFragment.class.getSimpleName(), null, CoreAnim.slide);

        EventTracker.track(new UserEvent("exercise_pass_select_click"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restore then closes the page through initArguments.
        outState.putSerializable("params_chapter_info", chapterInfo);
    }
}
