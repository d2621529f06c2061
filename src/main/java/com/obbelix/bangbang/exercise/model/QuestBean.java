/*
 * Models one question of type 1 (choice), 2 (reading) or 3 (cloze), holding the content strings,
 * answer options, resolution and the user's pick. setDomain(domain, style) does the rewriting: it
 * stores both values, then by type passes the text through ImageArgUtils.applyDomain to resolve
 * relative URLs and prepends the style. This mutates the nested AnswerBean, ArticleBean,
 * ArticleQuestBean and ResolveBean objects in place, so a second call prefixes the style again;
 * QuestListBean keeps a flag so it only calls it once. isAnswerCorrect compares the user's index
 * with the correct one.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.model.KnowledgePointBean;
import com.obbelix.comm.StringUtils;

import java.io.Serializable;
import java.util.List;

public class QuestBean implements Serializable {
    private String question;
    private List<AnswerBean> answerList;                  // 选择题答案列表
    /**
     * Compared directly with userAnswerIndex by isAnswerCorrect.
     */
    private int correctAnswerIdx;			// 正确答案的序号
    private ResolveBean resolve;

    private int type; // 1-选择题 2-阅读题 3-完型填空
    private ArticleBean article;            // 文章主体
    /**
     * Filled for type 2; each entry carries its own options and user answer.
     */
    private List<ArticleQuestBean> questionList;   // 阅读题

    // 用户回答的位置 [有选择题,完型填空]
    private int userAnswerIndex = -1;

    private String domain; // 域名是公用的，用于拼接文档中所有相对URL
    private String style; // 样式是公共的，拼接在各内容的前面
    private List<KnowledgePointBean> knowledgeList;
    private String aid;

    /**
     * 提取知识点名称
     *
     * @return String
     */
    private String joinKnowledgeNames() {
        // Joins the knowledge point names with ", " and puts no separator after the last one, so
        // "Tense" and "Voice" give "Tense, Voice". A null or empty list yields "", which tells
        // applyKeyToChoice to keep the existing checkPoint.
        List<KnowledgePointBean> knowledgePoints = this.getKnowledgeList();
        String knowledgePoint = "";
        if (knowledgePoints != null && knowledgePoints.size() != 0) {
            for (int i = 0; i < knowledgePoints.size(); i++) {
                KnowledgePointBean bean = knowledgePoints.get(i);
                knowledgePoint += bean.getName();
                if (i != knowledgePoints.size() - 1) {
                    knowledgePoint += ", ";
                }
            }
        }
        return knowledgePoint;
    }


    /**
     * Used for type 1. The question and each non-empty option get the domain applied and then the
     * style prepended. The three resolve texts get only the domain and no style. The checkPoint is
     * overwritten only when the joined knowledge names are non-empty.
     */
    private void applyKeyToChoice(String domain, String style) {

        // Turns a null style into "" so that concatenation does not put the literal text null in
        // front of the content.
        if (style == null) {
            style = "";
        }

        // A null or empty question is left untouched rather than becoming just the style.
        if (StringUtils.isNotEmpty(this.question)) {
            this.question = ImageArgUtils.applyDomain(domain, this.question);
            this.question = style + this.question;
        }

        if (this.answerList != null) {
            for (AnswerBean bean : this.answerList) {
                if (!StringUtils.isEmpty(bean.getContent())) {
                    bean.setContent(style + ImageArgUtils.applyDomain(domain, bean.getContent()));
                }
            }
        }

        if (this.resolve != null) {
            if (StringUtils.isNotEmpty(this.resolve.getAnalysis())) {
                this.resolve.setAnalysis(ImageArgUtils.applyDomain(domain, this.resolve.getAnalysis()));
            }
            if (StringUtils.isNotEmpty(this.resolve.getComment())) {
                this.resolve.setComment(ImageArgUtils.applyDomain(domain, this.resolve.getComment()));
            }
            if (StringUtils.isNotEmpty(this.resolve.getResolution())) {
                this.resolve.setResolution(ImageArgUtils.applyDomain(domain, this.resolve.getResolution()));
            }

            // Runs only when resolve is present, so knowledge names are dropped for questions
            // without a resolution.
            String points = joinKnowledgeNames();
            if (StringUtils.isNotEmpty(points)) {
                this.resolve.setCheckPoint(points);
            }

        }
    }

    /**
     * Used for type 2. The article content is rewritten without the emptiness check that questions
     * and options get. The resolve and knowledge names are not touched for this type.
     */
    private void applyKeyToReadComprehension(String domain, String style) {


        if (style == null) {
            style = "";
        }

        if (this.article != null) {
            String content = ImageArgUtils.applyDomain(domain, this.article.getContent());
            content = style + content;
            this.article.setContent(content);
        }

        // Each sub-question and its options are handled the same way as a choice question: empty
        // strings are skipped, and the others get the domain applied and the style prepended.
        if (this.questionList != null) {
            for (ArticleQuestBean bean : this.questionList) {
                if (StringUtils.isNotEmpty(bean.getQuestion())) {
                    bean.setQuestion(style + ImageArgUtils.applyDomain(domain, bean.getQuestion()));
                }

                List<AnswerBean> answers = bean.getAnswerList();
                if (answers != null) {
                    for (AnswerBean aBean : answers) {
                        if (!StringUtils.isEmpty(aBean.getContent())) {
                            aBean.setContent(style + ImageArgUtils.applyDomain(domain, aBean.getContent()));
                        }

                    }
                }
            }
        }

    }

    /**
     * Used for type 3. Only the article content is rewritten; answerList, questionList and resolve
     * stay as they were.
     */
    private void applyKeyToCloze(String domain, String style) {
        if (style == null) {
            style = "";
        }

        if (this.article != null) {
            String content = ImageArgUtils.applyDomain(domain, this.article.getContent());
            content = style + content;
            this.article.setContent(content);
        }
    }

    public String getAid() {
        return aid;
    }

    public List<AnswerBean> getAnswerList() {
        return answerList;
    }

    public ArticleBean getArticle() {
        return article;
    }

    public int getCorrectAnswerIdx() {
        return correctAnswerIdx;
    }

    public String getDomain() {
        return domain;
    }

    public List<KnowledgePointBean> getKnowledgeList() {
        return knowledgeList;
    }

    public String getQuestion() {
        return question;
    }

    public List<ArticleQuestBean> getQuestionList() {
        return questionList;
    }

    public ResolveBean getResolve() {
        return resolve;
    }

    public String getStyle() {
        return style;
    }

    public int getType() {
        return type;
    }

    public int getUserAnswerIndex() {
        return userAnswerIndex;
    }

    /**
     * True when the two indexes match, for example correct 2 and user 2; with the default user
     * index of -1 it is false.
     */
    public boolean isAnswerCorrect() {
        return correctAnswerIdx == userAnswerIndex;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAnswerList(List<AnswerBean> answerList) {
        this.answerList = answerList;
    }

    public void setArticle(ArticleBean article) {
        this.article = article;
    }

    public void setCorrectAnswerIdx(int correctAnswerIdx) {
        this.correctAnswerIdx = correctAnswerIdx;
    }

    /**
     * Only stores the domain; it neither rewrites any content nor sets the style.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * The type must be set before this call. Any type other than 1 to 3, including the default 0,
     * stores domain and style but changes no content.
     */
    public void setDomain(String domain, String style) {
        this.domain = domain;
        this.style = style;

        if (this.type == 1) {
            applyKeyToChoice(domain, style);
        } else if (this.type == 2) {
            applyKeyToReadComprehension(domain, style);
        } else if (this.type == 3) {
            applyKeyToCloze(domain, style);
        }
    }

    public void setKnowledgeList(List<KnowledgePointBean> knowledgeList) {
        this.knowledgeList = knowledgeList;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionList(List<ArticleQuestBean> questionList) {
        this.questionList = questionList;
    }

    public void setResolve(ResolveBean resolve) {
        this.resolve = resolve;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserAnswerIndex(int userAnswerIndex) {
        this.userAnswerIndex = userAnswerIndex;
    }

}
