/*
 * Lets the user report a comment by choosing one of a fixed set of reasons, read from a string
 * array. The chosen reason's text is sent with the article id and comment id. The submit button
 * stays disabled until a reason is tapped, so selectedIndex is valid whenever submit can be
 * pressed. When no comment id is supplied the page closes at once without filling the options.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompCommentComplaintFragment extends CompBaseFragment implements View.OnClickListener {

    private com.obbelix.bangbang.comp.adapter.ComplaintOptionAdapter optionAdapter;
    private List<ConfigParam.ConfigContent> options = new ArrayList<ConfigParam.ConfigContent>();
    private ListView optionList;

    private String articleId;
    private String commentId;
    /**
     * -1 means no reason chosen yet; it is set only by optionClickListener, which also enables
     * submit.
     */
    int selectedIndex = -1;

    Button submitButton;

    View bottomView;
    private View headerView;

    /**
     * Sends the reason text with the article and comment ids; the outcome is handled by
     * CommentComplaintListener.
     */
    private void submitComplaint(String content, String articleId, String commentId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("article_id", articleId);
        params.put("comment_id", commentId);
        params.put("content", content);
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10013"), params, BBObject.class,
                new CommentComplaintListener(this));
        RequestManager.getInstance(getPageContext()).add(request);
    }


    @Override
    protected void onThumbUploaded(String url) {


    }

    @Override
    protected String getPageCode() {
        return "";
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.item_bg_normal_1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The argument key is spelled "articalId", matching the other pages.
        articleId = bundle.getString("articalId");
        commentId = bundle.getString("commentId");
        // With no comment id there is nothing to report, so the page finishes and the option list
        // stays empty.
        if (StringUtils.isEmpty(commentId)) {
            finishPage();
        } else {
            for (String comment : getResources().getStringArray(
                    R.array.comp_comment_complaint_options)) {
                // Each reason becomes a ConfigContent with an empty first value and the reason
                // text as its content, which submit later reads.
                options.add(new ConfigParam.ConfigContent("", comment));
            }
            // Safe to call here because onCreateView, which builds the adapter, runs before
            // onActivityCreated.
            optionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_btn_submit:
                // The reason is looked up by the selected index, not by list position, so the
                // header row does not shift it.
                submitComplaint(options.get(selectedIndex).getContent(), articleId, commentId);
                break;

            default:
                break;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_comment_complaint, null);
        headerView = inflater.inflate(R.layout.comm_complaint_header, null);
        initTitleBar();
        optionList = (ListView) rootView.findViewById(R.id.comp_complain_list);
        submitButton = (Button) rootView.findViewById(R.id.comp_btn_submit);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        ((TextView) headerView.findViewById(R.id.comm_text_1)).setText(getResources().getString(
                R.string.comment_complaint_text));
        // The header is added as not selectable, so it sits above the options without acting as
        // one.
        optionList.addHeaderView(headerView, null, false);
        optionAdapter = new com.obbelix.bangbang.comp.adapter.ComplaintOptionAdapter(getPageContext(), options);
        optionAdapter.setOnOptionClickListener(optionClickListener);
        optionList.setAdapter(optionAdapter);
        return rootView;
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The option's index comes from a tag set on the tapped view, not from the list's
            // position, which would count the header.
            int index = (Integer) v.getTag(R.id.comp_comment_complaint_index);
            selectedIndex = index;
            optionAdapter.setSelectedIndex(index);
            // Redraws the visible rows so the newly selected option's state shows at once.
            optionList.invalidateViews();
            submitButton.setEnabled(true);
        }
    };
}
