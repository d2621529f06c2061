/*
 * Carries one tip string, which is null until setTip is called.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class CompositionTip extends BBObject {

    private String tip;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

}
