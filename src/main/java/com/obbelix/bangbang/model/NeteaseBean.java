/*
 * Holds an account id and a token as public fields that are read and written directly.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class NeteaseBean implements Serializable {
    private static final long serialVersionUID = -1039220811914074105L;
    public String accid;

    public String token;
}
