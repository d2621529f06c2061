/*
 * Search entry screen: the user types keywords, and the title-bar menu opens FeedSearchActivity
 * with the trimmed text, logs two statistics events and closes this screen. Back, from the title
 * bar or the system, returns to ObbelixMainActivity, and the title-bar back and the handled back
 * key also clear the stored last search text. onResume refills the field from that stored text.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.views.ObbelixTitleBarView;

import java.util.HashMap;
import java.util.Map;

/** 搜索页面 */
public class TextSearchActivity extends BaseActivity implements ObbelixTitleBarView.OnTitleBarClickListener {
    private EditText searchInput;
    ObbelixTitleBarView titleBar;

    /**
     * Watcher attached to the search field in onCreate; it is given this activity.
     */
    private TextWatcher textWatcher = new SearchTextWatcher(this);

    @Override
    public void backListener(View v) {
        // Clearing first means the next visit opens with an empty field.
        AccountUtil.setLastSearchText(null);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ObbelixMainActivity.class);
        // CLEAR_TOP goes back to an existing main activity and removes the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isShowButtonAnim", false);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_search);
        searchInput = (EditText) findViewById(R.id.skin_edt_text_search);
        searchInput.addTextChangedListener(textWatcher);
        titleBar = (ObbelixTitleBarView) findViewById(R.id.skin_obbelix_titlebar);
        titleBar.setObbelixTitleBarListener(this);
        // The search menu starts disabled and only works once something enables it.
        titleBar.setMenuEnabled(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isKeyUp = false;
        // Stored text is cleared only when the base class handled the back key-up.
        if ((super.onKeyUp(keyCode, event))) {
            isKeyUp = true;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                AccountUtil.setLastSearchText(null);
            }
        }
        return isKeyUp;
    }

    @Override
    public void menu2Listener(View v) {

    }

    @Override
    public void menuListener(View v) {
        // Trimmed text is sent even when it is empty.
        String text = searchInput.getText().toString().trim();
        Intent intent = new Intent(this, FeedSearchActivity.class);
        intent.putExtra("feed_keywords", text);
        startActivity(intent);
        StatisticsUtil.onEvent(getApplicationContext(), "100129", null);
        Map<String, String> params = new HashMap<String, String>();
        // v1 records the input's line count, not its character count.
        params.put("v1", String.valueOf(searchInput.getLineCount()));
        StatisticsUtil.onEvent(getApplicationContext(), "100128", params);
        finish();
    }

    /** 回填刚刚搜索过的文字 */
    @Override
    public void onResume() {
        super.onResume();
        String search = AccountUtil.getLastSearchText();
        // A null stored text clears the field; otherwise the cursor goes to the end of the
        // refilled text.
        if (search != null) {
            searchInput.setText(search);
            searchInput.setSelection(search.length());
        } else {
            searchInput.setText("");
        }
    }
}
