/*
 * One page of shares plus the domain their content is served from. The FieldConfig annotation
 * names list as its field.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.FieldConfig;

import java.util.List;

/**
 * 首页模型
 * 
 */
@FieldConfig(fields = "list")
public class ShareList extends BBObject {
    private static final long serialVersionUID = -5866166719148547086L;
    private String domain;
    private List<Share> list;

    public List<Share> getList() {
        return list;
    }

    public String getDomain() {
        return domain;
    }
}
