/*
 * A share that adds its question and answer content, the domain they come from, and the path and
 * query of the page that shows it. It redeclares aid and question, and its getAid and getQuestion
 * return these new fields. Share's private fields of the same names are therefore never read
 * through these getters on this type.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.FieldConfig;

@FieldConfig(fields = { "question", "answer" }, flags = { true, true })
public class ShareAutoDetail extends Share {

    private static final long serialVersionUID = -8894339588498586451L;
    private String aid;
    private String question;
    private String domain;
    private String answer;
    // The page that shows the share, on domain: its path and its query.
    private String contentPath;
    private String contentQuery;

    @Override
    public String getAid() {
        return aid;
    }

    @Override
    public String getQuestion() {
        return question;
    }

    public String getDomain() {
        return domain;
    }

    public String getAnswer() {
        return answer;
    }

    public String getContentPath() {
        return contentPath;
    }

    public String getContentQuery() {
        return contentQuery;
    }

}
