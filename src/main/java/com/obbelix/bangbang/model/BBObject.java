package com.obbelix.bangbang.model;

/**
 * The older model package's name for {@link com.obbelix.bangbang.comm.model.BBObject}:
 * its beans and callers keep this name and share the one base type.
 */
public class BBObject extends com.obbelix.bangbang.comm.model.BBObject
{
  private static final long serialVersionUID = -7007529319848861177L;
}
