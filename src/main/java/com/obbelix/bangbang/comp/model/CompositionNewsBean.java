/*
 * Describes one news entry, which is either a selected local composition (type 1) or a third-party
 * news item (type 2), told apart by comparing the type field with the two constants. Besides the
 * title, summary, logo, news text and url, it carries an article id, content, a channel number and
 * a jump url. Nothing here derives one field from another.
 */
package com.obbelix.bangbang.comp.model;

import java.io.Serializable;

public class CompositionNewsBean implements Serializable {
    // 1精选本地化作文,2：第三方新闻
    public static final int TYPE_LOCAL_COMPOSITION = 1;// 1精选本地化作文
    public static final int TYPE_WEB = 2;// 2：第三方新闻

    private String title;// title
    private String summary; // summary
    private String logo;
    private String news; // news
    private String url;// url

    /**
     * The setter accepts any int. An entry whose type was never set holds 0, which matches neither
     * constant.
     */
    private int type;// type,1精选本地化作文,2：第三方新闻
    private String articleId;// articleid

    private String content;
    private int channel;
    /**
     * Kept apart from url, and no method here chooses between the two.
     */
    private String jumpurl;

    public String getArticleId() {
        return articleId;
    }

    public int getChannel() {
        return channel;
    }

    public String getContent() {
        return content;
    }

    public String getJumpurl() {
        return jumpurl;
    }

    public String getLogo() {
        return logo;
    }

    public String getNews() {
        return news;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setJumpurl(String jumpurl) {
        this.jumpurl = jumpurl;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
