/*
 * Holds one paragraph-level comment group: the comment's own fields, a child list of CompComment
 * replies, and state such as expand, isCurr and groupPosition. Fields are public and also have
 * accessors. toComment copies the comment's own identity, text and user fields into a new
 * CompComment, so the same data can be handled as a single CompComment.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 备注：文章段落评论
 */
public class CompComments extends BBObject {
    /**
     * Starts as an empty list; setList can replace it with any list, null included.
     */
    public List<CompComment> list = new ArrayList<CompComment>();
    /**
     * Set through setTotalCount(boolean) and read through isTotalCount; the int totalCount is a
     * separate value.
     */
    public boolean isTotalCount;
    public int totalCount;
    /**
     * Int position of this group, stored and returned unchanged; it is 0 until set.
     */
    public int groupPosition;
    public String id;
    public String article_id;
    public String comment_id;
    public String add_time;
    public String content;
    public String src_uid;
    public String src_avatar;
    public String src_nick_name;
    public String dst_uid;
    public String dst_nick_name;
    /**
     * Read by isExpand and written by setExpand; it is false until set.
     */
    public boolean expand;
    /**
     * Copied into the comment that toComment builds, along with the ids and user fields.
     */
    public int level;
    /**
     * 是否是编辑推荐
     */
    public int is_good;
    /**
     * 点赞数
     */
    public int good_num;
    public String title;// 段落标题
    /**
     * Not carried over by toComment, unlike src_avatar.
     */
    public String dst_avatar;

    public String dst_phone;
    public String src_phone;
    /**
     * 作者称号
     */
    public String authorClass;
    /**
     * 作者名称
     */
    public String authorName;

    public String getAdd_time() {
        return add_time;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getAuthorClass() {
        return authorClass;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getContent() {
        return content;
    }

    public String getDst_avatar() {
        return dst_avatar;
    }

    public String getDst_nick_name() {
        return dst_nick_name;
    }

    public String getDst_phone() {
        return dst_phone;
    }

    public String getDst_uid() {
        return dst_uid;
    }

    public int getGood_num() {
        return good_num;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public String getId() {
        return id;
    }

    public int getIs_good() {
        return is_good;
    }

    public int getLevel() {
        return level;
    }

    public List<CompComment> getList() {
        return list;
    }

    public String getSrc_avatar() {
        return src_avatar;
    }

    public String getSrc_nick_name() {
        return src_nick_name;
    }

    public String getSrc_phone() {
        return src_phone;
    }

    public String getSrc_uid() {
        return src_uid;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Reads isCurr, the field declared at the end of the class.
     */
    public boolean isCurr() {
        return isCurr;
    }

    public boolean isExpand() {
        return expand;
    }

    public boolean isTotalCount() {
        return isTotalCount;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setAuthorClass(String authorClass) {
        this.authorClass = authorClass;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurr(boolean isCurr) {
        this.isCurr = isCurr;
    }

    public void setDst_avatar(String dst_avatar) {
        this.dst_avatar = dst_avatar;
    }

    public void setDst_nick_name(String dst_nick_name) {
        this.dst_nick_name = dst_nick_name;
    }

    public void setDst_phone(String dst_phone) {
        this.dst_phone = dst_phone;
    }

    public void setDst_uid(String dst_uid) {
        this.dst_uid = dst_uid;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setGood_num(int good_num) {
        this.good_num = good_num;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_good(int is_good) {
        this.is_good = is_good;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setList(List<CompComment> list) {
        this.list = list;
    }

    public void setSrc_avatar(String src_avatar) {
        this.src_avatar = src_avatar;
    }

    public void setSrc_nick_name(String src_nick_name) {
        this.src_nick_name = src_nick_name;
    }

    public void setSrc_phone(String src_phone) {
        this.src_phone = src_phone;
    }

    public void setSrc_uid(String src_uid) {
        this.src_uid = src_uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Two overloads share this name. An int argument sets totalCount and a boolean argument sets
     * isTotalCount, so each call resolves by the static type of its argument.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Sets the flag isTotalCount, not the count.
     */
    public void setTotalCount(boolean isTotalCount) {
        this.isTotalCount = isTotalCount;
    }

    /**
     * Builds a new CompComment with the id, article and comment ids, time, content, level, source
     * avatar, and both users' uid, nick name and phone. list, is_good, good_num, title, dst_avatar
     * and the author fields are not carried over, and the new object's commentNum, is_fav, favId
     * and pFavNum keep their defaults.
     */
    public CompComment toComment() {
        CompComment comment = new CompComment();
        comment.id = id;
        comment.article_id = article_id;
        comment.comment_id = comment_id;
        comment.add_time = add_time;
        comment.content = content;
        comment.src_avatar = src_avatar;
        comment.src_nick_name = src_nick_name;
        comment.src_uid = src_uid;
        comment.dst_uid = dst_uid;
        comment.dst_nick_name = dst_nick_name;
        comment.level = level;
        comment.src_phone = src_phone;
        comment.dst_phone = dst_phone;
        return comment;
    }

    /**
     * 是否为当前分组
     */
    public boolean isCurr;

}
