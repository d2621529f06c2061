/*
 * Looks up, adds and removes the user's collected knowledge points by subject and point name, each
 * call going straight to the TestingCenterDBHelper singleton. Only savePoint checks for an
 * existing point before writing.
 */
package com.obbelix.bangbang.data.db;

import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.db.TestingCenterDBHelper;
import com.obbelix.bangbang.model.TestCenterBean;

/**
 * The knowledge points that the user collected, kept by {@link TestingCenterDBHelper}, for the
 * older test center screens.
 */
public class TestCenterDbManager {
    private static final TestCenterDbManager instance = new TestCenterDbManager();

    public static TestCenterDbManager getInstance() {
        return instance;
    }

    public boolean contains(String subject, String pointName) {
        return TestingCenterDBHelper.getInstance().isExistTestCenter(subject, pointName);
    }

    public void delete(String subject, String pointName) {
        TestingCenterDBHelper.getInstance().delete(subject, pointName);
    }

    /**
     * Stores the point as given, copied field by field into CollectCenterBean by BeanCopier,
     * without asking contains first.
     */
    public void insert(TestCenterBean point) {
        TestingCenterDBHelper.getInstance().save(BeanCopier.copy(point, CollectCenterBean.class));
    }

    /** Keeps the point of the subject as collected now, once. */
    public void savePoint(String subject, String pointName) {
        if (!contains(subject, pointName)) {
            CollectCenterBean point = new CollectCenterBean();
            point.setSubject(subject);
            point.setPointName(pointName);
            // Kept in seconds, not milliseconds: 1462250000123 ms is stored as 1462250000.
            point.setCreateTime(System.currentTimeMillis() / 1000);
            TestingCenterDBHelper.getInstance().save(point);
        }
    }
}
