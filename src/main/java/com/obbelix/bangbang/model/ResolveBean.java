/*
 * Plain serializable holder for four parts of a question's explanation: the knowledge point, the
 * ability tested, the solution guidance and the teacher's remark. Each part has its own getter and
 * setter.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class ResolveBean implements Serializable {

    /**
     * A fixed serial id keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -493667250615084322L;
    private String checkPoint;// --知识点
    private String analysis; // --考查能力
    private String resolution; // 解法指导
    private String comment;// 名师点评

    public String getCheckPoint() {
        return checkPoint;
    }

    public void setCheckPoint(String checkPoint) {
        this.checkPoint = checkPoint;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
