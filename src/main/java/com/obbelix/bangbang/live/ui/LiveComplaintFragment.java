/*
 * Shows a complaint form: a list of reasons, an optional remark, and a submit button that posts
 * the complaint for one order and teacher. onCreateView builds the views and gives
 * ComplaintAdapter the same `reasons` list that applyConfig later fills. onActivityCreated fills
 * it either from a config bean passed in the arguments or from a server request. The shared
 * selectedReasons array drives three things: row checkmarks, whether the remark box is shown, and
 * whether submit is enabled. onSubmitClicked turns the selection into a bracketed id string and
 * posts it; on success the page toasts and closes.
 */
package com.obbelix.bangbang.live.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.network.ParseFinishListener;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投诉页面
 */
public class LiveComplaintFragment extends BaseTitleBarFragment implements View.OnClickListener
{
    /**
     * Read from argument "order_id" and sent as the "orderId" request parameter.
     */
    private String orderId;

    /**
     * Read from argument key "techer_uid", spelled that way, and sent as "teacherId".
     */
    private String teacherId;

    ViewHolder views;

    ComplaintAdapter adapter;

    /**
     * ComplaintAdapter holds this same list instance, so applyConfig only has to append and call
     * notifyDataSetChanged. selectedReasons is keyed by adapter position (header excluded), and
     * itemClickListener keeps at most one entry in it.
     */
    List<ConfigParam.ConfigContent> reasons = new ArrayList<ConfigParam.ConfigContent>();
    // 值为投诉编号，键为选中的已选中的条目position
    SparseArray<String> selectedReasons = new SparseArray<String>();

    @Override
    protected int getRootViewBackgroundResource()
    {
        return R.color.item_bg_normal_1;
    }

    /**
     * Built in onCreateView before setAdapter is called; on older platform versions, header and
     * footer views must be added before a ListView gets its adapter.
     */
    class ViewHolder
    {
        public ListView listView;
        public CommBeatLoadingView loadingView;
        public Button submitButton;
        public View bottomLine;
        EditText contentEdit;
        public View headerView;
        public View footerView;

        public ViewHolder(View view)
        {
            listView = (ListView) view.findViewById(R.id.live_complain_list);
            loadingView = (CommBeatLoadingView) view
                    .findViewById(R.id.live_complain_beatloadingview);
            submitButton = (Button) view.findViewById(R.id.live_complain_submit_btn);
            headerView = View.inflate(getActivity(), R.layout.live_complaint_header_layout, null);
            footerView = View.inflate(getActivity(), R.layout.live_complaint_footer_layout, null);
            // Passing false makes the header and footer unselectable, so taps on them are not list
            // item clicks; row clicks go through itemClickListener instead.
            listView.addHeaderView(headerView, null, false);
            listView.addFooterView(footerView, null, false);
            // The remark box lives in the footer, so it scrolls below the last reason.
            contentEdit = (EditText) footerView.findViewById(R.id.live_complaint_content_edit);
            bottomLine = footerView.findViewById(R.id.live_complaine_bottom_line);
        }
    }

    private void bindListeners()
    {
        views.submitButton.setOnClickListener(this);
        views.contentEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The arguments bundle is required; every read below dereferences it without a null check.
        Bundle bundle = getArguments();
        orderId = bundle.getString("order_id");
        teacherId = bundle.getString("techer_uid");

        ConfigParam config = (ConfigParam) bundle.getSerializable("param_config_param_bean");
        // With no config bean, the reasons are loaded from the server; otherwise the bean is used
        // directly and no request is made.
        if (config == null)
        {
            fetchReasons();
        }
        else
        {
            // Relies on onCreateView having already created the adapter, which applyConfig
            // notifies.
            applyConfig(config);
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.live_complain_submit_btn:
                onSubmitClicked();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.live_complaint_fragment, null);
        views = new ViewHolder(rootView);
        // Submit stays disabled until a reason is picked or non-blank text is typed.
        views.submitButton.setEnabled(false);
        adapter = new ComplaintAdapter(getPageActivity(), reasons);
        views.listView.setAdapter(adapter);
        // 设置条目的背景色
        itemBackground = getResources().getDrawable(R.drawable.comm_list_item_selector);
        ClickUtils.setBackground(views.headerView, itemBackground);
        ClickUtils.setBackground(views.footerView, itemBackground);
        // The remark box and its divider stay hidden until a reason is selected.
        views.contentEdit.setVisibility(View.GONE);
        views.bottomLine.setVisibility(View.GONE);
        initTitleBar();
        bindListeners();
        return rootView;
    }

    @Override
    protected String getPageCode()
    {
        return "live_complain_pv";
    }

    /**
     * Only the map entry keyed "complainReasonList" is used. Its items are appended after whatever
     * the list already holds, so a second call adds the reasons again.
     */
    private void applyConfig(ConfigParam param)
    {
        Map<String, List<ConfigParam.ConfigContent>> kvs = param.getKvList();
        if (kvs != null)
        {
            for (Map.Entry<String, List<ConfigParam.ConfigContent>> entry : kvs.entrySet())
            {
                if ("complainReasonList".equals(entry.getKey()))
                {
                    reasons.addAll(entry.getValue());
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Posts the complaint. The reasonId argument is the bracketed list built by onSubmitClicked,
     * and the remark may be empty.
     */
    private void postComplaint(String reasonId, String content)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("teacherId", teacherId);
        params.put("remark", content);
        params.put("reasonId", reasonId);
        ApiRequest request = new ApiRequest(UrlConfig.getApiUrl("live_10010"), params,
                BBObject.class, new ParseFinishListener<BBObject>() {

                    @Override
                    public void onParseComplete(BBObject response)
                    {
                        // The page was left before the answer came: there is nothing to show it on.
                        if (isPageDestroyed())
                        {
                            return;
                        }
                        // A non-empty errMsg counts as failure: its text is shown and the page
                        // stays open. Otherwise a success toast is shown and the page is popped.
                        if (StringUtils.isNotEmpty(response.getErrMsg()))
                        {
                            ToastUtils.show(getPageActivity(), response.getErrMsg());
                        }
                        else
                        {
                            ToastUtils.show(getPageActivity(), getString(R.string.live_post_complaint_success));
                            LiveComplaintFragment.this.popPage();
                        }
                    }
                });
        RequestManager.getInstance(getPageActivity()).addRequest(request);
    }

    private void onSubmitClicked()
    {
        EventTracker.track(new UserEvent("live_complain_confirm_click"));
        // Builds "[id,id,]" and then turns the trailing ",]" into "]". One selected id "7" gives
        // "[7,]" and then "[7]". No selection gives "[]", which happens when submit was enabled by
        // text alone.
        String reason = "" + "[";
        for (int i = 0; i < selectedReasons.size(); i++)
        {
            reason += selectedReasons.valueAt(i) + ",";
        }
        reason += "]";
        reason = reason.replace(",]", "]");
        // The text is trimmed, so a remark made only of spaces is sent as an empty string.
        String content = views.contentEdit.getText().toString().trim();
        postComplaint(reason, content);
    }

    /**
     * Asks the config endpoint for one key, passed as a JSON array string; the parsed bean goes
     * through the same applyConfig path as a bean passed in the arguments.
     */
    private void fetchReasons()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keys", "[\"complainReasonList\"]");
        ApiRequest request = new ApiRequest(UrlConfig.getApiUrl("comm_10006"), params,
                ConfigParam.class, new ParseFinishListener<ConfigParam>() {

                    @Override
                    public void onParseComplete(ConfigParam response)
                    {
                        applyConfig(response);
                    }
                });
        RequestManager.getInstance(getPageActivity()).addRequest(request);
    }

    /**
     * 条目背景色
     */
    private Drawable itemBackground;

    /**
     * Draws one row per reason. Each row gets a checkmark image, highlighted when its position is
     * in selectedReasons, so every notifyDataSetChanged redraws the selection.
     */
    class ComplaintAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        private List<ConfigParam.ConfigContent> reasons;

        public ComplaintAdapter(Context context, List<ConfigParam.ConfigContent> reasons)
        {
            this.reasons = reasons;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return reasons.size();
        }

        @Override
        public Object getItem(int position)
        {
            return reasons.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Item ids are plain positions, matching the keys used in selectedReasons.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ItemViewHolder vHolder;
            // A row is inflated, given its holder, and given the shared click listener only when
            // it is first created; recycled rows keep all three.
            if (null == convertView)
            {
                convertView = inflater.inflate(R.layout.live_complaint_item_layout, null);
                vHolder = new ItemViewHolder();
                vHolder.nameView = (TextView) convertView.findViewById(R.id.live_complaint_item_name);
                vHolder.checkBox = (ImageView) convertView.findViewById(R.id.live_comlaint_checkbox);
                vHolder.bottomLine = convertView.findViewById(R.id.live_complaint_bottom_line);
                // 设置条目背景色
                if (itemBackground != null)
                {
                    convertView.setBackgroundDrawable(itemBackground);
                }
                convertView.setTag(vHolder);
                convertView.setOnClickListener(itemClickListener);
            }
            else
            {
                vHolder = (ItemViewHolder) convertView.getTag();
            }
            // The position is stored again on every bind because a recycled row shows a different
            // reason each time. itemClickListener reads it through the layout id, which works as a
            // tag key because it is a resource id.
            convertView
            .setTag(R.layout.live_complaint_item_layout, Integer.valueOf(position));
            ConfigParam.ConfigContent reason = reasons.get(position);
            vHolder.nameView.setText(reason.getContent());
            vHolder.checkBox.setImageResource(selectedReasons.get(position) != null
                    ? R.drawable.comm_complaint_ok_hl : R.drawable.comm_complaint_ok);
            return convertView;

        }

        private class ItemViewHolder
        {

            TextView nameView;

            ImageView checkBox;
            View bottomLine;
        }
    }

    /**
     * Toggles a single selection. Tapping row 2 with nothing selected clears the array, stores row
     * 2's key, shows the remark box and enables submit. Tapping row 2 again removes it, hides the
     * box, and disables submit because the array is now empty, even if text was typed.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // 单选
            int idx = (Integer) v.getTag(R.layout.live_complaint_item_layout);
            ConfigParam.ConfigContent reason = reasons.get(idx);
            String reasonId = reason.getKey();
            if (selectedReasons.get(idx) != null)
            {
                selectedReasons.remove(idx);
            }
            else
            {
                selectedReasons.clear();
                selectedReasons.put(idx, reasonId);
            }
            adapter.notifyDataSetChanged();
            // Reads back the entry just written: after a removal it is null, so the else branch
            // runs.
            if (StringUtils.isNotEmpty(selectedReasons.get(idx)))
            {
                views.contentEdit.setVisibility(View.VISIBLE);
                views.bottomLine.setVisibility(View.VISIBLE);
                views.submitButton.setEnabled(true);
            }
            else
            {
                views.contentEdit.setVisibility(View.GONE);
                views.bottomLine.setVisibility(View.GONE);
                views.submitButton.setEnabled(selectedReasons.size() != 0);
            }
        }
    };

    /**
     * Non-blank text enables submit. Blank text falls back to whether a reason is selected, so
     * either input alone is enough to submit.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (StringUtils.isNotEmpty(s.toString().trim()))
            {
                views.submitButton.setEnabled(true);
            }
            else
            {
                views.submitButton.setEnabled(selectedReasons.size() != 0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

}
