/*
 * Models one exercise question and rewrites its text for display. The server fills the fields;
 * setDomainAndStyle then stores the resource domain and style and, by type, runs one of three
 * private decorators that pass text through AppUrls.appendDomain and prefix the style. These
 * rewrites change the stored strings and nested beans in place, so a second call would apply them
 * again; QuestListBean calls it once per list through its preprocessed flag. userAnswerIndex
 * records the user's pick, with -1 meaning none.
 */
package com.obbelix.bangbang.model;

import com.obbelix.comm.StringUtils;
import com.obbelix.bangbang.common.AppUrls;

import java.io.Serializable;
import java.util.List;

/**
 * 一个题主要包含以下几个部分：<br>
 * 文章（可能没有）、题目、答案、解析
 *
 */

public class QuestBean implements Serializable {

    private static final long serialVersionUID = 4908017056648105878L;

    private int type; //题目类型 1-选择题，2-阅读理解，3-完形填空
    private String domain;//图片、声音等资源的域名。这个字段是客户端添加的
    private String style;//这个字段是客户端添加的

    //选择题部分
    private String aid;
    private String question;//题目题文字描述（必填）
    private List<AnswerBean> answerList;//选项，图片与文字占一个位置，故需要判断是哪一个（必填）
    private int correctAnswerIdx; //正确答案(必填)
    private List<KnowledgePointBean> knowledgeList;//相关的知识点(答案下方,用于复习,选填)
    private ResolveBean resolve;//题目解析(必填)

    //阅读理解和完型填空部分
    private ArticleBean article;//文章 (选填)
    private List<ArticleQuestBean> questionList;//题目+答案列表(必填)

    //记录用户选择的答案
    private int userAnswerIndex = -1;

    /**
     * 把图片资源的域名加到url中 并对文本等进行处理
     * @param domain
     */
    private void decorateTexts(String domain, String style) {
        // A null style becomes empty so that concatenation does not insert the text "null".
        if (style == null) {
            style = "";
        }
        if (StringUtils.isNotEmpty(this.question)) {
            // The domain is applied before the style prefix, e.g. style "S" and question "Q" give
            // "S" followed by appendDomain's result for "Q".
            question = AppUrls.appendDomain(domain, question);
            question = style + question;
        }
        if (this.answerList != null) {
            // Answers with empty content are left unchanged; the rest get the domain and then the
            // style prefix.
            for (AnswerBean answerBean : answerList) {
                if (!StringUtils.isEmpty(answerBean.getContent())) {
                    answerBean.setContent(style + AppUrls.appendDomain(domain, answerBean.getContent()));
                }
            }
        }
        // Resolution texts get the domain but no style prefix, unlike the question and answers.
        if (this.resolve != null) {
            if (StringUtils.isNotEmpty(this.resolve.getAnalysis())) {
                this.resolve.setAnalysis(AppUrls.appendDomain(domain, resolve.getAnalysis()));
            }
            if (StringUtils.isNotEmpty(this.resolve.getComment())) {
                this.resolve.setComment(AppUrls.appendDomain(domain, resolve.getComment()));
            }
            if (StringUtils.isNotEmpty(this.resolve.getResolution())) {
                this.resolve.setResolution(AppUrls.appendDomain(domain, resolve.getResolution()));
            }
            // The check point is overwritten only when the joined names are non-empty, that is,
            // when the knowledge list has entries.
            String kName = getKnowledgeNames();
            if (StringUtils.isNotEmpty(kName)) {
                this.resolve.setCheckPoint(kName);
            }
        }
    }

    /**
     * For reading comprehension, decorates the article and each sub-question with its answers;
     * unlike the other texts, the article content is prefixed even when it is empty.
     */
    private void decorateArticleAndQuestions(String domain, String style) {
        if (style == null) {
            style = "";
        }
        if (article != null) {
            String articleContent = style + AppUrls.appendDomain(domain, article.getContent());
            this.article.setContent(articleContent);
        }
        if (questionList != null) {
            // Each sub-question and each of its answers is decorated only when non-empty, as in
            // decorateTexts.
            for (ArticleQuestBean articleQuest : questionList) {
                if (StringUtils.isNotEmpty(articleQuest.getQuestion())) {
                    articleQuest.setQuestion(style + AppUrls.appendDomain(domain, articleQuest.getQuestion()));
                }

                List<AnswerBean> answerBeanList = articleQuest.getAnswerList();
                if (answerBeanList != null) {
                    for (AnswerBean answerBean : answerBeanList) {
                        if (!StringUtils.isEmpty(answerBean.getContent())) {
                            answerBean.setContent(style + AppUrls.appendDomain(domain, answerBean.getContent()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for cloze: only the article is decorated, so the question list keeps its raw text.
     */
    private void decorateArticle(String domain, String style) {
        if (style == null) {
            style = "";
        }
        if (article != null) {
            String articleContent = style + AppUrls.appendDomain(domain, article.getContent());
            this.article.setContent(articleContent);
        }
    }

    /**
     * 生成考点名称
     */
    private String getKnowledgeNames() {
        // Joins names with ", ", e.g. names A, B, C give "A, B, C"; a null or empty list gives "".
        List<KnowledgePointBean> knowledgePointBeans = getKnowledgeList();
        String kName = "";
        if (knowledgePointBeans != null && knowledgePointBeans.size() != 0) {
            for (int i = 0; i < knowledgePointBeans.size(); i++) {
                KnowledgePointBean point = knowledgePointBeans.get(i);
                kName += point.getName();
                if (i != knowledgePointBeans.size() - 1) {
                    kName += ", ";
                }
            }
        }
        return kName;
    }

    public int getType() {
        return type;
    }

    public void setUserAnswerIndex(int userAnswerIndex) {
        this.userAnswerIndex = userAnswerIndex;
    }

    /**
     * Stores domain and style first, then dispatches on type 1, 2 or 3; any other type is only
     * stored.
     */
    public void setDomainAndStyle(String domain, String style) {
        this.domain = domain;
        this.style = style;

        if (this.type == 1) {
            decorateTexts(domain, style);
        } else if (this.type == 2) {
            decorateArticleAndQuestions(domain, style);
        } else if (this.type == 3) {
            decorateArticle(domain, style);
        }
    }

    public String getStyle() {
        return style;
    }

    public ArticleBean getArticle() {
        return article;
    }

    public List<ArticleQuestBean> getQuestionList() {
        return questionList;
    }

    public int getUserAnswerIndex() {
        return userAnswerIndex;
    }

    public String getAid() {
        return aid;
    }

    public String getQuestion() {
        return question;
    }

    public List<AnswerBean> getAnswerList() {
        return answerList;
    }

    public int getCorrectAnswerIdx() {
        return correctAnswerIdx;
    }

    public List<KnowledgePointBean> getKnowledgeList() {
        return knowledgeList;
    }

    public ResolveBean getResolve() {
        return resolve;
    }

    public String getDomain() {
        return domain;
    }
}
