/*
 * Holds a category tree for compositions: a list of top-level categories, each with a version, an
 * id, a name, an article count, a new flag and a flat list of child categories that carry only an
 * id and a name. The outer class extends BBObject, and both nested classes implement Serializable,
 * so a single category can be passed on its own. No method here checks, copies or sorts anything,
 * and each accessor reads or writes one field.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.List;

public class CompositionCategoryList extends BBObject {

    private List<CompositionCategory> categories;

    /**
     * The accessors are named getList and setList although the field is called categories. The
     * setter keeps the caller's list itself, so later changes to that list show through here, and
     * the getter returns null until a list is set.
     */
    public List<CompositionCategory> getList() {
        return categories;
    }

    public void setList(List<CompositionCategory> categories) {
        this.categories = categories;
    }

    public static class CompositionCategory implements Serializable {

        private int version;
        private String catId;
        private String catName;
        private int articleNum;
        /**
         * Children go one level deep only, since CompositionChildCategory has no children field of
         * its own.
         */
        private List<CompositionChildCategory> children;
        private boolean isNew;

        public int getArticleNum() {
            return articleNum;
        }

        public String getCatId() {
            return catId;
        }

        public String getCatName() {
            return catName;
        }

        public List<CompositionChildCategory> getChildren() {
            return children;
        }

        public int getVersion() {
            return version;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setArticleNum(int mArticleNum) {
            this.articleNum = mArticleNum;
        }

        public void setCatId(String mCatId) {
            this.catId = mCatId;
        }

        public void setCatName(String mCatName) {
            this.catName = mCatName;
        }

        public void setChildren(List<CompositionChildCategory> mChildren) {
            this.children = mChildren;
        }

        public void setNew(boolean isNew) {
            this.isNew = isNew;
        }

        public void setVersion(int mVersion) {
            this.version = mVersion;
        }
    }

    public static class CompositionChildCategory implements Serializable {

        private String catId;
        private String catName;

        /**
         * This two-argument constructor is the only one declared, so code that builds a child must
         * pass both values, though either may be null.
         */
        public CompositionChildCategory(String catId, String catName) {
            this.catId = catId;
            this.catName = catName;
        }

        /**
         * @return the catId
         */
        public String getCatId() {
            return catId;
        }

        /**
         * @return the catName
         */
        public String getCatName() {
            return catName;
        }

        /**
         * @param catId the catId to set
         */
        public void setCatId(String catId) {
            this.catId = catId;
        }

        /**
         * @param catName the catName to set
         */
        public void setCatName(String catName) {
            this.catName = catName;
        }

    }
}
