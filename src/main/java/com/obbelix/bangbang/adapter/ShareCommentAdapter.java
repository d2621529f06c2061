/*
 * Binds each comment of the given list to a row of view_share_comment_item, drawing its name,
 * text, time, like count, avatar and picture, and an upload status for the user's local comments.
 * The list is held by reference, so the owner changes it and calls notifyDataSetChanged; skin
 * colors come from setSkinValues. A tap reaches onClick through the row's tag, and for a failed
 * local comment it sets the status back to uploading and hands the comment to the screen's
 * Handler.
 */
package com.obbelix.bangbang.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.Comment;
import com.obbelix.bangbang.model.ShareSocialDetail;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.DateFormatter;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The comments on a request for help, the user's own unsent ones first: their picture is shown
 * from the device while it uploads, and a tap on one that failed sends it again (the screen's
 * message 0x01 with the comment).
 */
public class ShareCommentAdapter extends BaseAdapter implements View.OnClickListener {

    private final Activity activity;
    private final List<Comment> comments;
    private final Handler handler;
    private final LayoutInflater inflater;
    /**
     * Skin values keyed by name; only an Integer other than 0 under te_text_title is used, as the
     * comment text color.
     */
    private HashMap<String, Object> skinValues = new HashMap<String, Object>();
    private ShareSocialDetail detail;

    public ShareCommentAdapter(Activity activity, List<Comment> comments, Handler handler) {
        this.activity = activity;
        // The list is kept, not copied, so getCount and getView read the caller's current
        // contents.
        this.comments = comments;
        this.handler = handler;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setSkinValues(HashMap<String, Object> skinValues) {
        this.skinValues = skinValues;
    }

    /** The share the comments are on. */
    public void setDetail(ShareSocialDetail detail) {
        this.detail = detail;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_share_comment_item, parent, false);
            // The listener is set once, when the row is inflated; a recycled row keeps it and
            // finds its current comment through the tag set below.
            convertView.setOnClickListener(this);
        }
        Comment comment = comments.get(position);
        // The tag is keyed by the layout id and rewritten on every bind, so onClick sees the
        // comment the row shows now, not the one it was first built for.
        convertView.setTag(R.layout.view_share_comment_item, comment);
        ((TextView) convertView.findViewById(R.id.comment_item_name)).setText(comment.getNickName());
        TextView text = (TextView) convertView.findViewById(R.id.comment_item_text);
        text.setText(comment.getText());
        // An empty text collapses the line, so a picture-only comment leaves no blank gap.
        text.setVisibility(StringUtils.isNotEmpty(comment.getText()) ? View.VISIBLE : View.GONE);
        Object textColor = skinValues.get("te_text_title");
        if (textColor instanceof Integer && (Integer) textColor != 0) {
            text.setTextColor((Integer) textColor);
        }
        ((TextView) convertView.findViewById(R.id.comment_item_time)).setText(
                DateFormatter.formatDateTime(activity, comment.getCreateTime() * 1000L));
        ((TextView) convertView.findViewById(R.id.comment_item_like)).setText("赞 " + comment.getLikedCount());
        TextView status = (TextView) convertView.findViewById(R.id.comment_item_status);
        // A server comment shows no status; a local one shows the retry prompt when its upload
        // failed and the sending text in any other upload state.
        if (!comment.isLocal()) {
            status.setText("");
        } else if (comment.getUploadStatus() == Comment.UPLOAD_FAILE) {
            status.setText("发送失败，点击重发");
        } else {
            status.setText("发送中");
        }
        RequestManager images = RequestManager.getInstance(activity);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
        // A user without an avatar shows the default head.
        if (StringUtils.isEmpty(comment.getAvatar())) {
            avatar.setImageResource(R.drawable.comm_default_head);
        } else {
            images.loadImage(avatar, comment.getAvatar(), R.drawable.comm_default_head, R.drawable.comm_default_head);
        }
        ImageView picture = (ImageView) convertView.findViewById(R.id.comment_item_img);
        if (StringUtils.isEmpty(comment.getImg())) {
            picture.setVisibility(View.GONE);
        } else if (comment.isLocal()) {
            picture.setVisibility(View.VISIBLE);
            picture.setImageBitmap(BitmapUtils.decodeScaled(comment.getImg(), 200F, 200F));
        } else {
            picture.setVisibility(View.VISIBLE);
            images.loadImage(picture, comment.getImg());
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object comment = v.getTag(R.layout.view_share_comment_item);
        // A view that was never bound has no tag, hence the instanceof check before the casts.
        if (comment instanceof Comment && ((Comment) comment).isLocal()
                && ((Comment) comment).getUploadStatus() == Comment.UPLOAD_FAILE) {
            ((Comment) comment).setUploadStatus(Comment.UPLOAD_ING);
            // The status is set and redrawn before the message goes out, so the row shows the
            // sending text and a second tap no longer matches the failed state, which keeps the
            // same comment from being queued twice.
            notifyDataSetChanged();
            // The message's what is 0x01 and its obj is the Comment itself.
            handler.sendMessage(handler.obtainMessage(0x01, comment));
        }
    }
}
