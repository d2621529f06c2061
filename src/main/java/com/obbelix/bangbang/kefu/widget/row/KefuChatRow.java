/*
 * Builds one row view for a chat message and rebinds it each time the list reuses it. The
 * constructor picks the received or sent layout once, from the message's direction, and makes this
 * row the listener of the bubble, avatar and resend views. setUpView then swaps in the message,
 * listener and display options, clears the extra area and calls onSetUpView. Subclasses extend
 * onSetUpView to fill that area through addExtraItem or showCard. Each tap is routed by the tapped
 * view to the item listener from the latest setUpView.
 */
package com.obbelix.bangbang.kefu.widget.row;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.kefu.domain.UserInfo2;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;
import com.obbelix.bangbang.kefu.sdk.KefuSdkManager;
import com.obbelix.bangbang.kefu.widget.KefuChatMessageList;
import com.obbelix.bangbang.web.ObbelixImageLoader;

import org.json.JSONObject;

import java.io.File;

/**
 * One message of the chat list: avatar, sender's name, a bubble with the text or image, and a
 * resend mark for a message that failed. Received messages sit on the left, sent ones on the
 * right. Rows of special messages add their parts below the text.
 */
public class KefuChatRow extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    protected final BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected KefuChatMessageList.MessageItemListener itemListener;
    protected final LinearLayout extraLayout;
    private final ImageView avatarView;
    private final TextView nickView;
    private final View bubbleLayout;
    private final TextView contentView;
    private final ImageView imageView;
    private final View resendView;

    public KefuChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        // The layout is chosen only here, so a row built for a received message keeps the received
        // layout even if a later setUpView passes a sent one.
        LayoutInflater.from(context).inflate(message.direct() == EMMessage.Direct.RECEIVE
                ? R.layout.kefu_row_received : R.layout.kefu_row_sent, this);
        avatarView = (ImageView) findViewById(R.id.kefu_row_avatar);
        nickView = (TextView) findViewById(R.id.kefu_row_nick);
        bubbleLayout = findViewById(R.id.kefu_row_bubble);
        contentView = (TextView) findViewById(R.id.kefu_row_content);
        imageView = (ImageView) findViewById(R.id.kefu_row_image);
        extraLayout = (LinearLayout) findViewById(R.id.kefu_row_extra);
        resendView = findViewById(R.id.kefu_row_resend);
        // All four views share this row as their listener; onClick tells them apart by identity.
        bubbleLayout.setOnClickListener(this);
        bubbleLayout.setOnLongClickListener(this);
        resendView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    /** Shows message in this row; bubble, when given, is the bubble's background. */
    public void setUpView(EMMessage message, int position, KefuChatMessageList.MessageItemListener itemListener,
                          boolean showAvatar, boolean showUserNick, Drawable bubble) {
        this.message = message;
        this.position = position;
        this.itemListener = itemListener;
        avatarView.setVisibility(showAvatar ? VISIBLE : GONE);
        // When the SDK has no user info for the sender, the raw sender id is shown as the name.
        UserInfo2 user = KefuSdkManager.getInstance().getUserInfo(message.getFrom());
        nickView.setText(user != null ? user.getNick() : message.getFrom());
        nickView.setVisibility(showUserNick && message.direct() == EMMessage.Direct.RECEIVE ? VISIBLE : GONE);
        if (bubble != null) {
            // newDrawable builds a separate drawable from the shared constant state, so rows do
            // not all hold the one instance passed in.
            bubbleLayout.setBackgroundDrawable(bubble.getConstantState().newDrawable());
        }
        resendView.setVisibility(message.status() == EMMessage.Status.FAIL ? VISIBLE : GONE);
        // Cleared before onSetUpView so a reused row does not keep the previous message's extra
        // lines. Visibility afterwards depends only on whether onSetUpView added any.
        extraLayout.removeAllViews();
        onSetUpView();
        extraLayout.setVisibility(extraLayout.getChildCount() > 0 ? VISIBLE : GONE);
    }

    /** Shows the message's content: its text, or its image. */
    protected void onSetUpView() {
        // Every message that is not an image is shown as text.
        boolean image = message.getType() == EMMessage.Type.IMAGE;
        contentView.setVisibility(image ? GONE : VISIBLE);
        imageView.setVisibility(image ? VISIBLE : GONE);
        if (image) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            ObbelixImageLoader.getInstance(getContext()).displayImage(
                    new File(body.getLocalUrl()).exists() ? "file://" + body.getLocalUrl() : body.getRemoteUrl(),
                    imageView);
        } else {
            contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
        }
    }

    /** Adds a line below the text; with a listener it can be tapped. */
    protected TextView addExtraItem(CharSequence text, View.OnClickListener listener) {
        TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.kefu_row_extra_item, extraLayout, false);
        item.setText(text);
        if (listener != null) {
            item.setOnClickListener(listener);
        } else {
            // A line that cannot be tapped takes the message text's color, so it looks like the
            // content.
            item.setTextColor(contentView.getCurrentTextColor());
        }
        extraLayout.addView(item);
        return item;
    }

    /** Lists the fields of the order or track card that "msgtype" holds under kind. */
    protected void showCard(String kind) {
        // When card is null, every field is skipped. Fields that are empty or missing are skipped
        // too, so a track card without order_title shows at most three lines.
        JSONObject card = KefuChatManager.getMsgTypeObject(message, kind);
        String[] fields = {"title", "order_title", "price", "desc"};
        for (String field : fields) {
            if (card != null && card.optString(field).length() > 0) {
                addExtraItem(card.optString(field), null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before the first setUpView, or without a listener, are ignored.
        if (itemListener == null) {
            return;
        }
        if (v == resendView) {
            itemListener.onResendClick(message);
        } else if (v == avatarView) {
            itemListener.onUserAvatarClick(message.getFrom());
        } else {
            // Any other view wired to this row is the bubble.
            itemListener.onBubbleClick(message);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemListener != null) {
            itemListener.onBubbleLongClick(v, message);
        }
        // Returns true even without a listener, so the long press is always consumed and no click
        // follows it.
        return true;
    }
}
