/*
 * Serializable multiple-choice question: its text, analysis, answer options, the correct index and
 * the index the user picked.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class ArticleQuestBean
  implements Serializable
{
  private static final long serialVersionUID = 453268917714606044L;
  private String analysis;
  private List<AnswerBean> answerList;
  private int correctAnswerIdx;
  private String question;
  /**
   * Starts at -1, below any list position, until setUserAnswerIndex stores a choice.
   */
  private int userAnswerIndex = -1;

  public String getAnalysis()
  {
    return this.analysis;
  }

  public void setUserAnswerIndex(int userAnswerIndex)
  {
    this.userAnswerIndex = userAnswerIndex;
  }

  public void setQuestion(String question)
  {
    this.question = question;
  }

  public int getUserAnswerIndex()
  {
    return this.userAnswerIndex;
  }

  public String getQuestion()
  {
    return this.question;
  }

  public List<AnswerBean> getAnswerList()
  {
    return this.answerList;
  }

  /**
   * Filled only from data, since there is no setter for it here.
   */
  public int getCorrectAnswerIdx()
  {
    return this.correctAnswerIdx;
  }
}
