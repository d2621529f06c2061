/*
 * Wraps a single CompositionCardMainBean under the name list. Despite that name it holds one
 * object, not a collection, and it is null until set.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class CompositionPreviewBean extends BBObject {
    private CompositionCardMainBean list;

    public CompositionCardMainBean getList() {
        return list;
    }

    public void setList(CompositionCardMainBean list) {
        this.list = list;
    }
}
