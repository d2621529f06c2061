/*
 * Serializable holder for a single reason string.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class TCDeny implements Serializable {

    private static final long serialVersionUID = -2045552385633698644L;
    private String reason;

}
