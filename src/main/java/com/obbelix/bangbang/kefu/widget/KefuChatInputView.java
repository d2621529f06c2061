/*
 * Provides the chat input bar: an edit box, a send button and a select area, with each click
 * passed to a single InputListener. A send click hands over the current text and then empties the
 * box, while a select click only notifies. The overload that takes an IKefuInputListener adapts it
 * into an InputListener that filters out blank text and handles photo picking itself.
 */
package com.obbelix.bangbang.kefu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbelix.bangbang.R;
import com.obbelix.pluginbase.corepage.CorePageActivity;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.pluginbase.corepage.core.CoreSwitchBean;

public class KefuChatInputView extends LinearLayout implements View.OnClickListener {
    /** The request code under which the chat page takes the picked photos. */
    static final int REQUEST_CHOOSE_PHOTO = 1;
    /**
     * Only one listener is held; setting another replaces it, and with none set the clicks do
     * nothing.
     */
    private InputListener inputListener;
    private View selectLayout;
    private EditText inputEdit;
    Button sendButton;

    public KefuChatInputView(Context context) {
        super(context);
        initView(context);
    }

    public KefuChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KefuChatInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void bindListeners() {
        selectLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        inputEdit.addTextChangedListener(new InputTextWatcher(this));
    }

    private void initView(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.kefu_view_chat_input, this);
        selectLayout = findViewById(R.id.kefu_input_select_layout);
        inputEdit = (EditText) findViewById(R.id.kefu_input_edittext);
        sendButton = (Button) findViewById(R.id.kefu_input_send_btn);
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kefu_input_select_layout:
                if (null != inputListener) {
                    inputListener.onSelectClicked();
                }
                break;
            case R.id.kefu_input_send_btn:
                if (null != inputListener) {
                    inputListener.onSendClicked(inputEdit.getText().toString());
                    // The box is emptied only when a listener has taken the text; without a
                    // listener the typed text stays.
                    inputEdit.setText("");
                }
                break;
            default:
                break;
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * The page's listener: a typed text is sent as it is, and the select area opens the photo
     * picker for the page on top, which takes the picked photos as its result.
     */
    public void setInputListener(final IKefuInputListener listener) {
        setInputListener(new InputListener() {
            @Override
            public void onSelectClicked() {
                // If no core page activity is on top, the click does nothing.
                CorePageActivity activity = CorePageActivity.getTopActivity();
                if (activity != null) {
                    // The result comes back under REQUEST_CHOOSE_PHOTO to the fragment that is on
                    // top of that activity at the time of the click.
                    CoreSwitchBean page = new CoreSwitchBean("PhotoSelectorFragment", null, CoreAnim.slide, true, false);
                    page.setRequestCode(REQUEST_CHOOSE_PHOTO);
                    activity.openPageForResult(page, activity.getTopFragment());
                }
            }

            @Override
            public void onSendClicked(String content) {
                // Whitespace-only text such as "  " trims to length 0 and is not sent; otherwise
                // the untrimmed content goes to sendText.
                if (content.trim().length() > 0) {
                    listener.sendText(content);
                }
            }
        });
    }

    public interface InputListener {
        void onSelectClicked();

        void onSendClicked(String content);
    }
}
