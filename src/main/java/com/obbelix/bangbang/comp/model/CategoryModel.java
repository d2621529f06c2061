package com.obbelix.bangbang.comp.model;

/**
 * A grid entry of CategoryLayout (its position in the grid) and, for the panel's selection, the
 * entries picked in the first and in the second grid.
 */
public class CategoryModel implements CategorySelection {
    private int index = NONE;
    private CategoryModel first;
    private CategoryModel second;

    public CategoryModel() {
    }

    public CategoryModel(int index) {
        this.index = index;
    }

    public void setFirst(CategoryModel first) {
        this.first = first;
    }

    public void setSecond(CategoryModel second) {
        this.second = second;
    }

    @Override
    public int getFirstIndex() {
        return first == null ? NONE : first.index;
    }

    @Override
    public int getSecondIndex() {
        return second == null ? NONE : second.index;
    }
}
