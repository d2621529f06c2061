/*
 * Base for socket replies, holding only a status code.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class SocketBaseBean implements Serializable {
    private static final long serialVersionUID = 3181842795210960637L;
    private int statusCode;

}
