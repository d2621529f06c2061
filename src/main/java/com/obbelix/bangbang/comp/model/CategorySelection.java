package com.obbelix.bangbang.comp.model;

/**
 * What CategoryLayout's filter panel hands over on confirm: the picked position in its first
 * and in its second grid. A level that nothing was picked in answers NONE, a position past every
 * list, so the page keeps its current category there.
 */
public interface CategorySelection {
    int NONE = Integer.MAX_VALUE;

    int getFirstIndex();

    int getSecondIndex();
}
