/*
 * A text search entry page that keeps the typed query as a draft in settings and enables the
 * title-bar menu only while the text is not blank. Tapping the menu opens the feed search results
 * with the trimmed query. onResume restores the draft, and the back button or back key clears it.
 */
package com.obbelix.bangbang.camera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.comm.StringUtil;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.resources.R;

public class CameraTextSearchFragment extends BaseTitleBarFragment {

    // 搜索文本输入框
    private EditText searchEdit;

    /**
     * Used only for the delayed keyboard request; onDestroy removes its pending callbacks.
     */
    private Handler handler = new Handler();

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit saves the draft and enables the menu only for non-blank text, so input of
            // only spaces keeps the menu disabled.
            obbelixTitleBarView.setMenuEnabled(StringUtil.isNotBlank(s.toString()));
            ObbelixSetting.saveTextSearchDraft(s.toString());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.camera_text_search_layout, null);

        initTitleBar();
        searchEdit = (EditText) rootView
                .findViewById(R.id.camera_text_edt_text_search);
        searchEdit.addTextChangedListener(textWatcher);

        // 打开键盘
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The keyboard is requested 300 ms after the view is created, for the currently
                // focused view, and is skipped if the fragment is no longer attached.
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getActivity().getCurrentFocus(), 0);
                }
            }
        }, 300);

        // The menu starts disabled; the text watcher updates it on the next edit.
        obbelixTitleBarView.setMenuEnabled(false);

        MobclickAgent.onEvent(getApplicationContext(),
                "text_search_pv");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 恢复草稿
        String cacheStr = ObbelixSetting.getTextSearchDraft();
        if (cacheStr != null) {
            // setText fires the text watcher, which saves the same draft again and sets the menu
            // state; the cursor is then placed at the end.
            searchEdit.setText(cacheStr);
            searchEdit.setSelection(cacheStr.length());
        } else {
            searchEdit.setText("");
        }
    }

    protected String getPageCode() {
        return "text_search_pv";
    }

    @Override
    public void backListener(View v) {
        // The back button clears the draft so that the next visit starts empty.
        ObbelixSetting.saveTextSearchDraft(null);
        finishActivity();
    }

    @Override
    public void menuListener(View v) {
        // The query is trimmed before it is sent as "feed_keywords".
        String query = searchEdit.getText().toString().trim();

        Bundle bundle = new Bundle();
        bundle.putString("feed_keywords", query);
        gotoPage("FeedSearchResultFragment", bundle,
                CoreAnim.slide, true);
    }

    @Override
    public void menu2Listener(View v) {

    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On a destroyed page the back key returns false and the draft is kept; otherwise the
            // draft is cleared and the key goes on to the parent.
            if (isPageDestroyed()) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ObbelixSetting.saveTextSearchDraft(null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
