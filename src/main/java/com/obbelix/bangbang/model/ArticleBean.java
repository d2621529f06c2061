/*
 * Serializable article with title, content, analysis and a knowledge-point list; only content has
 * a setter, and title and knowledgeList have no accessor here.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class ArticleBean
  implements Serializable
{
  private static final long serialVersionUID = -7867174004891707630L;
  private String analysis;
  private String content;
  private List<KnowledgePointBean> knowledgeList;
  private String title;

  public String getAnalysis()
  {
    return this.analysis;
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
