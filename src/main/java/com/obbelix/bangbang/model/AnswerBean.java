/*
 * Serializable answer option with an idx and content text; idx is a String, unlike the int indices
 * on ArticleQuestBean.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class AnswerBean
  implements Serializable
{
  private static final long serialVersionUID = 856235806314969491L;
  private String content;
  private String idx;

  public String getIdx()
  {
    return this.idx;
  }

  public void setContent(String content)
  {
    this.content = content;
  }

  public String getContent()
  {
    return this.content;
  }
}
