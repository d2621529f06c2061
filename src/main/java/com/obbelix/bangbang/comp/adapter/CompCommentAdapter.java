/*
 * Renders a composition's detail page. The caller loads the groups with setData, and the adapter
 * keeps every group expanded so paragraphs and replies always show. Group 0 and its children use
 * the article and paragraph layouts; every other group and child uses the comment and reply
 * layouts, split by view type so recycled rows keep their layout. A tap on a paragraph's star goes
 * to the CommentPopup. A long press on an uncollected paragraph posts a collect request built from
 * articleId, source and the child position; on success it marks the paragraph, refreshes the list
 * and passes the new favourite id to the ClipAction.
 */
package com.obbelix.bangbang.comp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.model.AddClipResponse;
import com.obbelix.bangbang.comp.model.CompComment;
import com.obbelix.bangbang.comp.model.CompComments;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.ImageLoader;
import com.obbelix.bangbang.net.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A composition's detail as one expandable list: group 0 is the article (title and author) with
 * its paragraphs as children; every later group is a comment with its replies as children. The
 * group that carries the comment count heads the comments with it and a button to write one.
 * A paragraph's star opens the collect popup; a long press collects it at once.
 */
public class CompCommentAdapter extends BaseExpandableListAdapter {

    /** The star of a paragraph (its child position) was tapped. */
    public interface CommentPopup {
        void onCommentPopup(View view, CompComment comment, int position);
    }

    /** A paragraph (its child position) was collected under the favourite id. */
    public interface ClipAction {
        void saveClip(CompComment compComment, int position, String commentId);
    }

    /**
     * Used to expand each group after every data change, because the adapter itself keeps all
     * groups open.
     */
    private final Context context;
    private final ExpandableListView listView;
    /**
     * Held by reference, not copied; group 0 is always treated as the article, whatever it holds.
     */
    private List<CompComments> groups = new ArrayList<CompComments>();
    /**
     * Attached to the write button of every comment group view, including recycled ones, so
     * setting it before the first draw is enough.
     */
    private View.OnClickListener sendClickListener;
    private CommentPopup commentPopup;
    private ClipAction clipAction;
    /**
     * Sent as the articleId parameter of the collect request, so it must be set before a paragraph
     * can be long-pressed.
     */
    private String articleId;
    /**
     * Sent as the source parameter of the collect request; stays 0 unless setSource is called.
     */
    private int source;

    public CompCommentAdapter(Context context, ExpandableListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /** The nickname, else the phone number with its middle hidden, else "匿名". */
    public static String formatName(String nickName, String phone) {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        // A phone of 11 or more characters keeps its first 3 and last 4, e.g. "13812345678"
        // becomes "138****5678"; a shorter or null phone falls through to the anonymous label.
        if (phone != null && phone.length() >= 11) {
            return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        }
        return "匿名";
    }

    /**
     * Replaces the list reference rather than copying it, then the overridden notifyDataSetChanged
     * expands every group.
     */
    public void setData(List<CompComments> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnSendClickListener(View.OnClickListener listener) {
        this.sendClickListener = listener;
    }

    public void setCommentPopup(CommentPopup commentPopup) {
        this.commentPopup = commentPopup;
    }

    public void setClipAction(ClipAction clipAction) {
        this.clipAction = clipAction;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public void notifyDataSetChanged() {
        // The super call goes first so the list sees the new group count before expandGroup is
        // called for each index.
        super.notifyDataSetChanged();
        // every group stays open: replies and paragraphs always show
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's list must be non-null, including a group that only carries the comment
        // count.
        return groups.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupTypeCount() {
        // Two group types let the ListView hand getGroupView only a convertView inflated from the
        // same layout: the article header or a comment.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition == 0 ? 0 : 1;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Paragraphs (children of group 0) and replies (children of every other group) use
        // different layouts, so they must never be recycled into each other.
        return groupPosition == 0 ? 0 : 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CompComments group = groups.get(groupPosition);
        if (groupPosition == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.comp_comment_article, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.comp_article_title)).setText(group.title);
            ((TextView) convertView.findViewById(R.id.comp_article_author)).setText(
                    (group.authorName == null ? "" : group.authorName) + "  "
                            + (group.authorClass == null ? "" : group.authorClass));
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comp_comment_group, parent, false);
        }
        View countBar = convertView.findViewById(R.id.comp_comment_count_bar);
        // Only the group flagged isTotalCount shows the count bar heading the comments.
        countBar.setVisibility(group.isTotalCount ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.comp_comment_count)).setText(
                context.getString(R.string.comp_comment_count, group.totalCount));
        convertView.findViewById(R.id.comp_comment_write).setOnClickListener(sendClickListener);
        View body = convertView.findViewById(R.id.comp_comment_body);
        // A group with no content shows no comment body; if it is also the count group, the
        // empty-comments view shows instead.
        boolean empty = TextUtils.isEmpty(group.content);
        body.setVisibility(empty ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.comp_comment_empty).setVisibility(
                empty && group.isTotalCount ? View.VISIBLE : View.GONE);
        // Avatar, name, time and content are only bound when there is content to show, since the
        // body is hidden otherwise.
        if (!empty) {
            ImageLoader.getInstance(context).displayImage(group.src_avatar,
                    (ImageView) convertView.findViewById(R.id.comp_comment_avatar), R.drawable.comm_default_head);
            ((TextView) convertView.findViewById(R.id.comp_comment_name)).setText(
                    formatName(group.src_nick_name, group.src_phone));
            ((TextView) convertView.findViewById(R.id.comp_comment_time)).setText(group.add_time);
            ((TextView) convertView.findViewById(R.id.comp_comment_content)).setText(group.content);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        final CompComment comment = groups.get(groupPosition).list.get(childPosition);
        if (groupPosition != 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.comp_comment_reply, parent, false);
            }
            String from = formatName(comment.src_nick_name, comment.src_phone);
            // A reply at level 3 or deeper that names a target reads as "from 回复 to：content"; any
            // other reply reads as "from：content".
            String text = comment.level >= 3 && comment.dst_nick_name != null
                    ? from + " 回复 " + formatName(comment.dst_nick_name, comment.dst_phone) + "：" + comment.content
                    : from + "：" + comment.content;
            ((TextView) convertView).setText(text);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comp_comment_paragraph, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.comp_paragraph_text)).setText(comment.content);
        ((TextView) convertView.findViewById(R.id.comp_paragraph_fav_num)).setText(
                String.valueOf(comment.getCommentNum()));
        final ImageView star = (ImageView) convertView.findViewById(R.id.comp_paragraph_fav);
        // is_fav equal to 1 means collected; any other value shows the plain star.
        star.setImageResource(comment.is_fav == 1 ? R.drawable.comp_collected_blue : R.drawable.comp_paragraph_fav);
        // Rebound on every call because a recycled row may have held a different paragraph and
        // position.
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentPopup != null) {
                    commentPopup.onCommentPopup(star, comment, childPosition);
                }
            }
        });
        // Returns true in every case, so the press is consumed and no click follows; an already
        // collected paragraph is left unchanged.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (comment.is_fav != 1) {
                    collect(comment, childPosition);
                }
                return true;
            }
        });
        return convertView;
    }

    /** Collects the paragraph on the server, then marks it and hands it to the ClipAction. */
    private void collect(final CompComment comment, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("articleId", articleId);
        // The server counts paragraphs from 1, so child position 0 is sent as "1", position 4 as
        // "5".
        params.put("pids", String.valueOf(position + 1));
        params.put("source", String.valueOf(source));
        RequestManager.getInstance(context).add(new ApiRequest<AddClipResponse>(
                UrlConfig.getUrl("comp_10006"), params, AddClipResponse.class,
                new ApiRequest.Listener<AddClipResponse>() {
                    @Override
                    public void onResponse(AddClipResponse response) {
                        // The paragraph's state changes only on a successful response; nothing
                        // happens otherwise.
                        if (response != null && response.isSuccess()) {
                            comment.is_fav = 1;
                            comment.favId = response.getFavIds();
                            // Marks the paragraph as collected, stores its favourite id and raises
                            // its displayed count by one before redrawing, so the star turns blue
                            // and the number updates.
                            comment.addCommentNum();
                            notifyDataSetChanged();
                            if (clipAction != null) {
                                clipAction.saveClip(comment, position, response.getFavIds());
                            }
                        }
                    }
                }));
    }
}
