/*
 * Report page for an answer: it lists fixed complaint reasons, lets the user pick one and submits
 * it through the presenter with the answer id and image URL. onCreateView builds the list and
 * adapter over the shared options list, and onActivityCreated then reads the arguments, fills
 * options and creates the presenter. Picking the last reason opens a text dialog, and that
 * dialog's confirm button submits the typed text instead. The fragment implements the load
 * callbacks and passes itself to the presenter; it shows a loading dialog around the request and
 * leaves the page on success.
 */
package com.obbelix.bangbang.holiday.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.comm.views.CommObbelixEditViewDialog;
import com.obbelix.bangbang.holiday.adapter.ComplaintAdapter;
import com.obbelix.bangbang.holiday.event.EventLogger;
import com.obbelix.bangbang.holiday.presenter.AnswerCallbacks;
import com.obbelix.bangbang.holiday.presenter.AnswerPresenter;
import com.obbelix.bangbang.holiday.presenter.AnswerView;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起举报Fragment
 */
public class HolidayAnswerComplaintFragment extends BaseTitleBarFragment implements
        View.OnClickListener, AnswerCallbacks.LoadCallback<BBObject> {

    private String answerId;

    private List<ConfigParam.ConfigContent> options = new ArrayList<ConfigParam.ConfigContent>();

    private ListView listView;
    private Button submitButton;
    private ComplaintAdapter adapter;
    private View selectedView;
    /**
     * -1 means no reason is chosen yet; the submit button stays disabled until an item click sets
     * it.
     */
    private int selectedIndex = -1;

    private String imgUrl;

    private CommObbelixEditViewDialog dialog;


    private AnswerView presenter;

    /**
     * Opens an edit dialog with the complaint hint and the value 20, styled with the answer button
     * background; with no activity attached, nothing happens.
     */
    private void hideSoftInput() {
        if (getActivity() != null) {
            String hint = getResources().getString(R.string.holiday_answer_complaint_hint);
            dialog = new CommObbelixEditViewDialog(getActivity(), hint, 20);
            dialog.show();
            dialog.setConfirmButtonBackground(R.drawable.comm_answer_bg_btn);
            dialog.setDialogDismiss(null);
            dialog.setConfurmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancelDialog clears the dialog field, so read the text first
                    String content = HolidayAnswerComplaintFragment.this.dialog.getEditTextContent();
                    cancelDialog(true);
                    EventLogger.logEvent("homework_report_confirm_click");
                    presenter.submitComplaint(answerId, imgUrl, content);
                }
            });
        }
    }

    @Override
    public void onSuccess(BBObject data) {
        APPUtil.showToast("举报成功");
        popToBack();
    }

    @Override
    public void onError(String errorMsg) {
        APPUtil.showToast(errorMsg);
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void cancelDialog(boolean needBlock) {
        // Dismissal is skipped once the page is destroyed or its activity is finishing, and the
        // field is cleared only inside that check.
        if (!isPageDestroyed() && !getActivity().isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss(needBlock);
            }
            dialog = null;
        }
    }

    @Override
    public void onFinish() {
        cancelLoadingDialog();
    }

    @Override
    protected String getPageCode() {
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle must exist here; a blank aid closes the page before options or
        // presenter are set up.
        answerId = bundle.getString("aid");
        imgUrl = bundle.getString("imgUrl");
        if (StringUtil.isBlank(answerId)) {
            popToBack();
        } else {
            String[] arrs = getResources().getStringArray(R.array.holiday_answer_complaint_options);
            for (String arr : arrs) {
                // Each reason string becomes an option with an empty first field. The adapter
                // already holds this list, so notifying it is enough to show them.
                options.add(new ConfigParam.ConfigContent("", arr));
            }
            adapter.notifyDataSetChanged();
            presenter = new AnswerPresenter(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_btn_submit:
                // The button is enabled only after a reason other than the last is chosen, so
                // selectedIndex is a valid index here.
                String description = options.get(selectedIndex).getContent();
                EventLogger.logEvent("homework_report_confirm_click");
                presenter.submitComplaint(answerId, imgUrl, description);
                break;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventLogger.logEvent("homework_report_reason_click");
            // The clicked row's position is read from its tag, stored under the item layout id.
            int index = (Integer) v.getTag(R.layout.holiday_answer_complaint_item);
            // Only one checkmark is shown at a time: the previous selection's mark is hidden
            // before the new one appears.
            if (selectedView != null) {
                selectedView.findViewById(R.id.comp_checkbox).setVisibility(View.GONE);
            }
            selectedView = v;
            selectedView.findViewById(R.id.comp_checkbox).setVisibility(View.VISIBLE);
            selectedIndex = index;
            submitButton.setEnabled(selectedIndex != -1);
            // The last reason takes free text, so the button is disabled and submission goes
            // through the dialog instead.
            if (index == options.size() - 1) {
                submitButton.setEnabled(false);
                hideSoftInput();
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.holiday_answer_complaint_fragment, null);
        initTitleBar();
        listView = (ListView) rootView.findViewById(R.id.comp_complain_list);
        submitButton = (Button) rootView.findViewById(R.id.comp_btn_submit);
        submitButton.setBackgroundDrawable(getResources().getDrawable(ResManager.drawable.comm_bg_btn));
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        // The adapter is bound to the same options list that onActivityCreated fills later.
        adapter = new ComplaintAdapter(getApplicationContext(), options);
        adapter.setClickListener(itemClickListener);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter stays null when the page closed early on a blank aid.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
