package com.obbelix.bangbang.history.model;

import com.obbelix.bangbang.comm.model.CollectCenterBean;

/**
 * Asks the history page to open the collect center detail of a row's knowledge point.
 */
public class CollectCenterEvent {
    private final CollectCenterBean bean;

    public CollectCenterEvent(CollectCenterBean bean) {
        this.bean = bean;
    }

    public CollectCenterBean getBean() {
        return bean;
    }
}
