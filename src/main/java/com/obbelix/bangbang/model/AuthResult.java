/*
 * Socket result bean adding an int isReconn, which has no accessor here.
 */
package com.obbelix.bangbang.model;

public class AuthResult extends SocketBaseBean
{
  private static final long serialVersionUID = 8653029937530237305L;
  private int isReconn;
}
