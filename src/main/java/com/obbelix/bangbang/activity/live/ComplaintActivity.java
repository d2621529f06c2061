/*
 * Lists complaint reasons for a live order and posts the chosen reasons, with optional remarks,
 * for the order and teacher ids taken from the intent. Reasons come from a ConfigParam passed in
 * the intent, or from a config request when none is passed; either way they are appended to the
 * reasons list, which the adapter shares. Taps toggle entries in selectedReasons, keyed by row
 * position, and the last reason also shows or hides the remarks input in the list footer. The skin
 * colours and drawables read by applySkin are stored in fields that getView uses when it inflates
 * rows, so onCreate applies the skin before any row exists. On success the screen shows a toast
 * and finishes.
 */
package com.obbelix.bangbang.activity.live;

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
import android.widget.Toast;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.comm.model.ConfigParam;
import com.obbelix.bangbang.comm.model.ConfigParam.ConfigContent;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.ApiRequest.Listener;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.util.ButtonStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 答疑直播投诉
 *
 */
public class ComplaintActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Reads the outer activity's colour, drawable, selection and click-listener fields, so it only
     * works as an inner class of this activity. Its items list is the activity's reasons list
     * itself, so reasons appended in applyConfig show up after notifyDataSetChanged.
     */
    public class ComplaintItemAdapter extends BaseAdapter {

        private List<ConfigContent> items;
        private LayoutInflater inflater;

        public ComplaintItemAdapter(Context context, List<ConfigContent> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView textView;
            ImageView checkBox;
            View bottomLine;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Colours, backgrounds and the click listener are set only when a row is first
            // inflated; recycled rows keep them, so skin values changed later do not restyle rows
            // that already exist.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_complaint_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.skin_complaint_item_name);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.skin_checkbox);
                holder.bottomLine = convertView.findViewById(R.id.skin_bottom_line);
                holder.textView.setTextColor(textColor);
                holder.bottomLine.setBackgroundColor(lineColor);
                if (itemBackground != null) {
                    // newDrawable gives each row its own drawable instance, so one row's pressed
                    // or selected state does not show on the others.
                    convertView.setBackgroundDrawable(itemBackground.newDrawable());
                }
                if (checkBoxDrawable != null) {
                    holder.checkBox.setImageDrawable(checkBoxDrawable.newDrawable());
                }
                convertView.setTag(holder);
                convertView.setOnClickListener(itemClickListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Kept under a separate key from the ViewHolder and rewritten on every bind, so a
            // recycled row reports its current position to itemClickListener. This is the adapter
            // position, so the list header does not shift it.
            convertView.setTag(R.layout.view_complaint_item, Integer.valueOf(position));
            // Selection is restored from selectedReasons on each bind; otherwise a recycled row
            // would keep the selected look of the row it showed before.
            convertView.setSelected(selectedReasons.get(position) != null);

            ConfigContent item = items.get(position);
            holder.textView.setText(item.getContent());
            return convertView;
        }
    }

    private String orderId;

    private String teacherId;
    private ListView complainListView;
    private View headerView;
    private View footerView;
    EditText contentInput;
    /**
     * Stays 0, a fully transparent colour, unless applySkin finds the matching skin attribute.
     */
    private int lineColor = 0;
    private int textColor = 0;
    private Drawable.ConstantState itemBackground;
    private Drawable.ConstantState checkBoxDrawable;
    View bottomLine;
    ComplaintItemAdapter adapter;
    Button submitButton;
    BeatLoadingView loadingView;
    /**
     * Returned by isSkinReady; onCreate sets it only after the views and adapter exist and just
     * before it calls applySkin.
     */
    private boolean ready = false;

    /**
     * Only called when the intent carries no ConfigParam. The keys parameter is a one-element JSON
     * array string naming the reason list, and the response goes straight to applyConfig.
     */
    private void requestReasons() {
        final HashMap<String, String> parMap = new HashMap<String, String>();
        parMap.put("keys", "[" + "\"complainReasonList\"]");
        String url = ApiUrls.getUrl("1000092");
        ApiRequest request = new ApiRequest(url, parMap, ConfigParam.class, new Listener<ConfigParam>() {

            @Override
            public void onResponse(ConfigParam data) {
                applyConfig(data);
            }
        });
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Row order defines the positions used as keys in selectedReasons, and the last entry is the
     * one that toggles the remarks input.
     */
    List<ConfigContent> reasons = new ArrayList<ConfigParam.ConfigContent>();

    /**
     * Only the complainReasonList entry is used and all other keys are ignored. Its values are
     * appended to what reasons already holds rather than replacing it. A null map just refreshes
     * the adapter.
     */
    private void applyConfig(ConfigParam data) {
        Map<String, List<ConfigContent>> map = data.getKvList();
        if (map != null) {
            Set<Map.Entry<String, List<ConfigContent>>> set = map.entrySet();
            for (Map.Entry<String, List<ConfigContent>> entry : set) {
                if ("complainReasonList".equals(entry.getKey())) {
                    reasons.addAll(entry.getValue());
                }
            }
        }
        // The adapter must already exist; onCreate creates it before it can reach this call.
        adapter.notifyDataSetChanged();
    }

    /**
     * reasonIds is the bracketed list built in onClick and content is the trimmed remark, which
     * may be empty. Only a successful response is handled here: it shows the toast and closes the
     * screen.
     */
    private void submitComplaint(String reasonIds, String content) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("teacherId", teacherId);
        params.put("remark", content);
        params.put("reasonId", reasonIds);
        String url = ApiUrls.getUrl("3000012");
        ApiRequest request = new ApiRequest(url, params, BBObject.class, new Listener<BBObject>() {

            @Override
            public void onResponse(BBObject data) {
                Toast.makeText(getApplicationContext(), "投诉已提交", Toast.LENGTH_SHORT).show();
                ComplaintActivity.this.finish();
            }
        });
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Toggles one reason. For example, tapping an unselected row at position 2 stores its id under
     * key 2, marks the row selected and enables submit; tapping it again removes the key, and with
     * nothing left selected submit is disabled.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag(R.layout.view_complaint_item);
            // Only rows bound by getView carry this tag; a view without it is ignored.
            if (pos == null) {
                return;
            }
            ConfigContent item = reasons.get(pos);
            // checked is the state before this tap, so the code below reverses it.
            boolean checked = selectedReasons.get(pos) != null;
            if (checked) {
                // pos is unboxed here, so this removes by key, not by index.
                selectedReasons.remove(pos);
            } else {
                selectedReasons.put(pos, item.getId());
            }
            v.setSelected(!checked);
            if (pos == reasons.size() - 1) {// 当点击其它时
                // Checking the last reason shows the remarks input and its line; unchecking hides
                // them again.
                contentInput.setVisibility(checked ? View.GONE : View.VISIBLE);
                bottomLine.setVisibility(checked ? View.GONE : View.VISIBLE);
            }
            // This overrides whatever the text watcher last set, and the next text change can
            // override it again.
            submitButton.setEnabled(selectedReasons.size() > 0);
        }
    };

    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }
        SkinManager manager = SkinManager.getInstance(getApplicationContext());

        List<SkinAttr> attrs = getSkinAttrs();
        for (SkinAttr attr : attrs) {
            if ("complainItemTextColor".equals(attr.name)) {
                textColor = manager.getColor(attr.value);
            } else if ("listItemSelector".equals(attr.name)) {
                itemBackground = manager.getDrawableState(attr.value);
            } else if ("checkboxSelector".equals(attr.name)) {
                checkBoxDrawable = manager.getDrawableState(attr.value);
            } else if ("lineColor".equals(attr.name)) {
                lineColor = manager.getColor(attr.value);
            }
        }
        return true;
    }

    @Override
    public boolean isSkinReady() {
        return ready;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found and the adapter is set before applySkin, and applySkin runs before any
        // data arrives, so the first rows are inflated with skin values already in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);

        complainListView = (ListView) findViewById(R.id.skin_complain_list);
        loadingView = (BeatLoadingView) findViewById(R.id.complain_list_loading);
        submitButton = (Button) findViewById(R.id.skin_btn_submit);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);

        headerView = LayoutInflater.from(this).inflate(R.layout.view_complaint_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_complaint_footer, null);

        // Header and footer are added before setAdapter, which older platform versions require.
        // Passing false makes them unselectable, so taps on them are not list item clicks.
        complainListView.addHeaderView(headerView, null, false);
        complainListView.addFooterView(footerView, null, false);

        contentInput = (EditText) footerView.findViewById(R.id.skin_edt_complaint_content);
        bottomLine = footerView.findViewById(R.id.skin_bottom_line);

        adapter = new ComplaintItemAdapter(getApplicationContext(), reasons);
        complainListView.setAdapter(adapter);
        ready = true;
        applySkin();
        // The header and footer each get their own copy of the row background so they match the
        // rows.
        if (itemBackground != null) {
            ButtonStyler.setBackground(headerView, itemBackground.newDrawable());
            ButtonStyler.setBackground(footerView, itemBackground.newDrawable());
        }
        orderId = getIntent().getStringExtra("order_id");
        teacherId = getIntent().getStringExtra("techer_uid");
        // A ConfigParam passed in the intent saves the network round trip; otherwise the reasons
        // are requested.
        ConfigParam cfg = (ConfigParam) getIntent().getSerializableExtra("param_config_param_bean");
        if (cfg == null) {
            requestReasons();
        } else {
            applyConfig(cfg);
        }
        // The remarks input stays hidden until the last reason is selected.
        contentInput.setVisibility(View.GONE);
        bottomLine.setVisibility(View.GONE);
        contentInput.addTextChangedListener(textWatcher);
    }

    /**
     * Enables submit only when the remark has at least 10 characters after trimming; "  abc  "
     * counts as 3 and disables it. This runs independently of how many reasons are selected.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = 0;
            if (s != null) {
                len = s.toString().trim().length();
            }
            if (len < 10) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Maps row position to reason id. SparseArray keeps its keys sorted, so valueAt walks the ids
     * in list order.
     */
    SparseArray<String> selectedReasons = new SparseArray<String>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_btn_submit:
                // Builds a bracketed, comma-separated list of the raw ids. For ids 7 and 9 the
                // loop gives "[7,9,", the closing bracket gives "[7,9,]" and the replace gives
                // "[7,9]". With none selected the result is "[]".
                String reasonIds = "" + "[";
                for (int i = 0; i < selectedReasons.size(); i++) {
                    reasonIds += selectedReasons.valueAt(i) + ",";
                }
                reasonIds += "]";
                reasonIds = reasonIds.replace(",]", "]");
                String content = contentInput.getText().toString().trim();
                submitComplaint(reasonIds, content);
                break;
            default:
                break;
        }
    }

}
