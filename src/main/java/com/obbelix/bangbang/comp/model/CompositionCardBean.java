/*
 * One model-essay card holding author, title, featured comment, id, tag, body, comment count and
 * summary, all as strings.
 */
package com.obbelix.bangbang.comp.model;

import java.io.Serializable;

/**
 * 备注：范读列表文章列表实体
 * 
 */
public class CompositionCardBean implements Serializable {
    private String author;// 作者
    private String title;// 标题
    private String hotComment;// 精彩评论
    private String id;// 唯一标识
    private String tag;// 标记
    private String body;// 文章内容
    /**
     * Stored as text, not a number; callers must parse it before doing arithmetic.
     */
    private String commentNum;// 评论数量
    private String summary;// 摘要

    public String getAuthor() {
        return author;
    }

    public String getBody() {
        return body;
    }

    /**
     * The accessors for commentNum and hotComment use underscore names, getComment_num and
     * getHot_comment, so bean-style lookups see comment_num and hot_comment rather than the field
     * names.
     */
    public String getComment_num() {
        return commentNum;
    }

    public String getHot_comment() {
        return hotComment;
    }

    public String getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setComment_num(String commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Pairs with getHot_comment; keep both names matched when renaming, or bean-style access loses
     * the property.
     */
    public void setHot_comment(String hotComment) {
        this.hotComment = hotComment;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
