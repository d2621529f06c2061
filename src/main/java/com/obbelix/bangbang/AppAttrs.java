/*
 * Gives the generated R.styleable attribute arrays second names in two nested holders. Each field
 * points at the very array that R.styleable holds, so a view can read it with the matching
 * R.styleable index constants.
 */
package com.obbelix.bangbang;

/**
 * The attribute arrays of the app's views (declared in res/values/core.xml), which the views read
 * by index.
 */
public class AppAttrs {

    /**
     * This holder has only the circle flow indicator's array; the other views take theirs from
     * Styleables below.
     */
    public static class Styleable {
        public static final int[] CircleFlowIndicator = R.styleable.CircleFlowIndicator;
    }

    public static class Styleables {
        public static final int[] AnswerListView = R.styleable.AnswerListView;
        public static final int[] CircleSubjectView = R.styleable.CircleSubjectView;
        /**
         * It is named CommHtmlView here but takes the HtmlView array, so it reads the attributes
         * declared under HtmlView.
         */
        public static final int[] CommHtmlView = R.styleable.HtmlView;
        public static final int[] DragContainerResizeView = R.styleable.DragContainerResizeView;
        public static final int[] DragContainerView = R.styleable.DragContainerView;
        public static final int[] EssayHistoryTagView = R.styleable.EssayHistoryTagView;
        public static final int[] FeedLoadingView = R.styleable.FeedLoadingView;
        public static final int[] FlowExpandableListView = R.styleable.FlowExpandableListView;
        public static final int[] FuctionEntryBar = R.styleable.FuctionEntryBar;
        public static final int[] GridViewInDivider = R.styleable.GridViewInDivider;
        public static final int[] LiveMessageView = R.styleable.LiveMessageView;
        public static final int[] MainTabBar = R.styleable.MainTabBar;
        public static final int[] ObbelixTitleBarView = R.styleable.ObbelixTitleBarView;
        public static final int[] PagerSlidingTabStrip = R.styleable.PagerSlidingTabStrip;
        public static final int[] SplitDrawerLayout = R.styleable.SplitDrawerLayout;
    }
}
