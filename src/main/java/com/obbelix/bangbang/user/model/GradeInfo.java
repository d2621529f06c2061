package com.obbelix.bangbang.user.model;

/**
 * A school grade in the grade list: id "1" to "12", its name, an optional alias such as
 * "(七年级)", and the stage label carried by the first grade of each stage.
 */
public class GradeInfo {

    private String id;
    private String name;
    private String alias;
    private String stage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }
}
