package com.obbelix.bangbang.comp.model;

import java.io.Serializable;

/**
 * Serializable holder for one tag string. The tag stays null until setTag is called.
 */
public class CompositionTag implements Serializable {
    private String tag;

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
