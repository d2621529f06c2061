/*
 * Runs the essay search screen: a text box with a suggestion drop-down, two grid panels of hot
 * tags fetched from the server, and a per-user search history kept as JSON in preferences. A
 * search goes through startSearch, which records the keyword in history and opens the composition
 * list for a result; when that screen returns, the history is re-read and the box text may be
 * restored from the returned intent. Skin attributes set the colours and backgrounds that
 * TagAdapter applies to each cell it binds, so applySkin only has to refresh the adapters. New hot
 * tags go into whichever panel is hidden, and the two panels trade places with a slide animation.
 */
package com.obbelix.bangbang.activity.composition;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.EssayHotTagBean;
import com.obbelix.bangbang.views.AutoTextView;
import com.obbelix.bangbang.views.EssayHistoryTagView;
import com.obbelix.comm.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EssaySearchActivity extends BaseActivity {
    AutoTextView autoText;
    TagAdapter hotPanelOneAdapter;

    private TagAdapter hotPanelTwoAdapter;

    private TagAdapter historyAdapter;

    private int hotTagTextColor;

    private Drawable.ConstantState hotTagBackground;

    private int historyTagTextColor;

    private Drawable.ConstantState historyTagBackground;
    boolean searchEnabled = true;
    private boolean keywordPending = false;
    private boolean clearOnStart = true;

    /**
     * Returns false without touching tag styles when the base skin step refuses. Otherwise it
     * re-reads the tag attributes, and each adapter that exists is notified so every visible cell
     * is rebound with the new colours; adapters are null until their first load.
     */
    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }
        applyTagStyles(getSkinAttrs());
        if (null != historyAdapter) {
            historyAdapter.notifyDataSetChanged();
        }
        if (null != hotPanelOneAdapter) {
            hotPanelOneAdapter.notifyDataSetChanged();
        }
        if (null != hotPanelTwoAdapter) {
            hotPanelTwoAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Maps the four tag skin attribute names onto fields that TagAdapter.getView reads; unknown
     * names are ignored. Backgrounds are kept as ConstantState so each cell can make its own
     * Drawable.
     */
    private void applyTagStyles(List<ConfigStore.SkinAttr> skinAttrList) {
        if (null == skinAttrList)
            return;
        SkinManager sm = SkinManager.getInstance(getApplicationContext());
        for (ConfigStore.SkinAttr skinAttr : skinAttrList) {
            String attr = skinAttr.name;
            String value = skinAttr.value;
            if ("hot_tag_bg".equals(attr)) {
                hotTagBackground = sm.getDrawableState(value);
            } else if ("hot_tag_text".equals(attr)) {
                hotTagTextColor = sm.getColor(value);
            } else if ("history_tag_text".equals(attr)) {
                historyTagTextColor = sm.getColor(value);
            } else if ("history_tag_bg".equals(attr)) {
                historyTagBackground = sm.getDrawableState(value);
            }
        }
    }

    @Override
    protected void onCreate(Bundle inst) {
        super.onCreate(inst);
        setContentView(R.layout.activity_essay_search);
        initViews();
        applyIntentKeyword(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code used by startSearch; only that request with result code 1 and
        // a non-null intent may put a keyword back into the box.
        if (requestCode == 10001 && resultCode == 1 && null != data) {
            applyIntentKeyword(data);
        }
        // Runs for every result, whatever the codes, so the history panel always reflects what
        // startSearch saved before leaving.
        loadSearchHistory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        applyIntentKeyword(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        autoText = (AutoTextView) this.findViewById(R.id.skin_auto_text);
        autoText.setDropDownAnchor(R.id.skin_essay_search_box);
        autoText.setOnItemClickListener(new SuggestionItemClickListener(this));

        autoText.setSearchListener(new KeywordSearchListener(this));

        this.findViewById(R.id.skin_btn_back).setOnClickListener(
                new BackClickListener(this));
        this.findViewById(R.id.skin_btn_clear).setOnClickListener(
                new ClearClickListener(this));
        this.findViewById(R.id.skin_btn_search).setOnClickListener(
                new SearchClickListener(this));
        this.findViewById(R.id.skin_clear_search_history).setOnClickListener(
                new ClearHistoryClickListener(this));
        ((TextView) findViewById(R.id.skin_switch_hot_tags)).setOnClickListener(new SwitchHotTagsClickListener(
                this));
        GridView hotTagsPanelOne = (GridView) findViewById(R.id.hot_panel_1);
        // A transparent selector stops the grid from drawing its own highlight over the skinned
        // tag cells.
        hotTagsPanelOne.setSelector(new ColorDrawable(0));
        hotTagsPanelOne.setOnItemClickListener(new HotPanelOneItemClickListener(this));
        GridView hotTagsPanelTwo = (GridView) findViewById(R.id.hot_panel_2);
        hotTagsPanelTwo.setSelector(new ColorDrawable(0));
        hotTagsPanelTwo.setOnItemClickListener(new HotPanelTwoItemClickListener(this));
        // Both boxes start hidden and are shown only once their lists turn out non-empty.
        hideView(R.id.hot_search_box);
        hideView(R.id.search_history_box);
        loadHotTags();
        loadSearchHistory();
    }

    private void hideView(int res) {
        findViewById(res).setVisibility(View.GONE);
    }

    private void showView(int resId) {
        findViewById(resId).setVisibility(View.VISIBLE);
    }

    /*
     * 切换热门标签显示效果
     */
    void updateHotPanels(List<String> hotTags) {
        // A null list leaves both panels unchanged.
        if (null != hotTags) {
            GridView panelOne = (GridView) findViewById(R.id.hot_panel_1);
            GridView panelTwo = (GridView) findViewById(R.id.hot_panel_2);
            // True when panel two is hidden, meaning panel one is the one currently shown.
            boolean isPanelOne = panelTwo.getVisibility() != View.VISIBLE;
            // Offsets are fractions of the view's own width: this slides from 0 to -1 (off to the
            // left), and showFromRight slides from 1 to 0 (in from the right), each over 300 ms.
            Animation dismissToLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    -1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            dismissToLeft.setDuration(300);
            Animation showFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            showFromRight.setDuration(300);
            // New tags always fill the hidden panel, which then slides in while the visible one
            // slides out. Visibility is set before each animation starts, so the animation plays
            // over the panel's final state.
            if (isPanelOne) {
                setHotPanelTwo(hotTags);
                panelOne.setVisibility(View.GONE);
                panelOne.startAnimation(dismissToLeft);
                panelTwo.setVisibility(View.VISIBLE);
                panelTwo.startAnimation(showFromRight);
            } else {
                setHotPanelOne(hotTags);
                panelOne.setVisibility(View.VISIBLE);
                panelOne.startAnimation(showFromRight);
                panelTwo.setVisibility(View.GONE);
                panelTwo.startAnimation(dismissToLeft);
            }
        }
    }

    private void applyIntentKeyword(Intent data) {
        // While clearOnStart is set, the box is emptied. Otherwise, text is restored only when
        // keywordPending is set and an intent exists, and only from a non-empty search_keyword
        // extra.
        if (clearOnStart) {
            autoText.setTextNoFilter("");
        } else if (keywordPending && null != data) {
            String kw = data.getStringExtra("search_keyword");
            if (!StringUtils.isEmpty(kw)) {
                autoText.setTextNoFilter(kw);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Closes the suggestion drop-down whenever the window loses focus, so it does not linger
        // over another window.
        if (!hasFocus) {
            autoText.closeDropDown();
        }
    }

    final void reloadHotTags() {
        loadHotTags();
    }

    /**
     * 获取热门标签
     */
    private void loadHotTags() {
        Map<String, String> params = new HashMap<String, String>();
        // Asks for at most 6 tags. The parsed EssayHotTagBean is handed to HotTagsResponseListener
        // once the queued request completes.
        params.put("limit", String.valueOf(6));
        ApiRequest req = new ApiRequest<EssayHotTagBean>(
                ApiUrls.getUrl("1000020"), params,
                EssayHotTagBean.class, new HotTagsResponseListener(this));
        RequestManager.getInstance().addRequest(req);
    }

    void setHotPanelOne(List<String> hotTags) {
        // Shows the hot box for a non-empty list but never hides it again.
        if (null != hotTags && hotTags.size() > 0)
            showView(R.id.hot_search_box);
        if (null != hotPanelOneAdapter)
            hotPanelOneAdapter.setItems(hotTags);
        // A fresh adapter is created and bound on every call, so the grid always gets a new
        // adapter holding a copy of the list.
        hotPanelOneAdapter = new TagAdapter(TagAdapter.HOT_TAG);
        hotPanelOneAdapter.setItems(hotTags);
        ((GridView) findViewById(R.id.hot_panel_1)).setAdapter(hotPanelOneAdapter);
    }

    private void setHotPanelTwo(List<String> historyTags) {
        if (null != hotPanelTwoAdapter)
            hotPanelTwoAdapter.setItems(historyTags);
        hotPanelTwoAdapter = new TagAdapter(TagAdapter.HOT_TAG);
        hotPanelTwoAdapter.setItems(historyTags);
        ((GridView) findViewById(R.id.hot_panel_2)).setAdapter(hotPanelTwoAdapter);
    }

    private void loadSearchHistory() {
        // The stored value is a JSON object keyed by user id. Each value is a JSON array of
        // keywords, oldest first. A missing user key yields "[]".
        String historyJson = PrefsUtil.getString("setting", "essay_search_history",
                "{}");
        List<String> historyTags = new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(historyJson);
            JSONArray values = new JSONArray(json.optString(
                    UserSession.getUserId(), "[]"));
            // The array is walked backwards so the newest keyword comes first on screen; for
            // example, stored ["a","b","c"] displays c, b, a.
            for (int i = values.length() - 1; i >= 0; i--) {
                historyTags.add(values.getString(i));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The clear-history button is only ever shown here and hidden in clearSearchHistory.
        if (historyTags.size() > 0) {
            findViewById(R.id.skin_clear_search_history).setVisibility(
                    View.VISIBLE);
        }
        setHistoryTags(historyTags);
    }

    private void setHistoryTags(List<String> historyTags) {
        if (null != historyTags && historyTags.size() > 0)
            showView(R.id.search_history_box);
        if (null != historyAdapter) {
            historyAdapter.setItems(historyTags);
        }
        EssayHistoryTagView historyTagPanel = ((EssayHistoryTagView) findViewById(R.id.history_tag_panel));
        // A new adapter replaces the old one on each call; it is attached to the panel before the
        // items are set.
        historyAdapter = new TagAdapter(TagAdapter.HISTORY_TAG);
        historyTagPanel.setAdapter(historyAdapter);
        historyAdapter.setItems(historyTags);
    }

    final void clearSearchHistory() {
        // Writing "{}" resets the whole stored object, so the histories of every user id are
        // removed, not only the current one.
        PrefsUtil.putString("setting", "essay_search_history", "{}");
        setHistoryTags(new ArrayList<String>());
        hideView(R.id.skin_clear_search_history);
        hideView(R.id.search_history_box);
    }

    void startSearch(String kw) {
        // Empty keywords are ignored. Otherwise, the history is saved first so it is already
        // updated when the result comes back under request code 10001.
        if (!StringUtils.isEmpty(kw)) {
            saveSearchHistory(kw);
            Intent intent = new Intent(getApplicationContext(),
                    CompositionListActivity.class);
            intent.putExtra("keyword", kw);
            startActivityForResult(intent, 10001);
        }
    }

    private void saveSearchHistory(String kw) {
        String historyJson = PrefsUtil.getString("setting", "essay_search_history",
                "{}");
        try {
            JSONObject json = new JSONObject(historyJson);
            JSONArray oldValues = new JSONArray(json.optString(
                    UserSession.getUserId(), "[]"));
            List<String> historyTags = new LinkedList<String>();
            for (int i = 0; i < oldValues.length(); i++) {
                historyTags.add(oldValues.getString(i));
            }
            // A repeated keyword is moved to the end (newest) instead of being stored twice. For
            // example, [a,b,c,d] plus "b" becomes [a,c,d,b].
            if (historyTags.contains(kw)) {
                int existIndex = historyTags.lastIndexOf(kw);
                historyTags.add(historyTags.remove(existIndex));
            } else {
                historyTags.add(kw);
            }
            // Keeps the four newest keywords by dropping from the front. For example, [a,c,d,b]
            // plus "e" gives five items, then trims to [c,d,b,e].
            while (historyTags.size() > 4) {
                historyTags.remove(0);
            }
            JSONArray values = new JSONArray();
            for (int i = 0; i < historyTags.size(); i++) {
                values.put(historyTags.get(i));
            }
            // Only the current user's entry is replaced; other user ids in the object are written
            // back unchanged.
            json.put(UserSession.getUserId(),
                    values);
            PrefsUtil.putString("setting", "essay_search_history",
                    json.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Re-reads the history even if saving failed, so the panel matches whatever is stored.
        loadSearchHistory();
    }

    final void trackPageView() {
        StatisticsUtil.onEvent(getApplicationContext(), "100116", null);
    }

    /**
     * Serves both hot tag grids and the history panel; the type passed to the constructor picks
     * the item layout and which skin colours apply. It holds its own list, which setItems replaces
     * in place.
     */
    class TagAdapter extends BaseAdapter {
        static final int HOT_TAG = 1;
        static final int HISTORY_TAG = 2;

        private List<String> items;
        private int tagType;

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagHolder holder;
            if (null == convertView) {
                holder = new TagHolder();
                if (HOT_TAG == tagType) {
                    convertView = View.inflate(getBaseContext(),
                            R.layout.essay_hot_tag_item, null);
                } else if (HISTORY_TAG == tagType) {
                    convertView = View.inflate(getBaseContext(),
                            R.layout.essay_history_tag_item, null);
                }
                holder.label = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (TagHolder) convertView.getTag();
            }
            // Styling runs on every bind, not only on inflate, so a recycled cell picks up a skin
            // change after notifyDataSetChanged. Each cell gets its own drawable from the
            // ConstantState rather than a shared instance.
            if (tagType == HOT_TAG) {
                if (null != hotTagBackground)
                    convertView.setBackgroundDrawable(hotTagBackground.newDrawable());
                holder.label.setTextColor(hotTagTextColor);
            } else if (tagType == HISTORY_TAG) {
                if (null != historyTagBackground)
                    convertView.setBackgroundDrawable(historyTagBackground.newDrawable());
                holder.label.setTextColor(historyTagTextColor);
            }

            final String text = items.get(position);
            // Only history cells get a per-cell click listener, rebuilt on each bind with that
            // cell's text; hot tag clicks go through the grids' item listeners set in initViews.
            if (HISTORY_TAG == tagType) {
                convertView.setOnClickListener(new HistoryTagClickListener(this, text));
            }
            holder.label.setText(text);
            return convertView;
        }

        EssaySearchActivity activity() {
            return EssaySearchActivity.this;
        }

        public TagAdapter(int type) {
            items = new ArrayList<String>();
            this.tagType = type;
        }

        /**
         * 清空旧数据并设置新数据给数据源
         */
        public void setItems(List<String> items) {
            // Copies the given list, so later changes to the caller's list do not reach the
            // adapter.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        private class TagHolder {
            TextView label;
        }
    }

}
