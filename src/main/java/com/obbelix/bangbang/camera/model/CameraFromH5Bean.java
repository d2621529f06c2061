/*
 * Mutable holder for image options: a quality value, a maximum width and height, an edit flag and
 * a source string. It extends BBObject and adds only getters and setters.
 */
package com.obbelix.bangbang.camera.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * H5传递的图片处理bean
 */
public class CameraFromH5Bean extends BBObject {

    /**
     * Unset ints stay at zero and the edit flag stays false; no range or bound is checked on any
     * field.
     */
    private int quality;
    private int maxWidth;
    private int maxHeight;
    private boolean edit;
    private String from;

    public String getFrom() {
        return from;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getQuality() {
        return quality;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
