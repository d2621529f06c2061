package com.obbelix.bangbang;

/**
 * The attribute arrays (res/values/core.xml) that the live, chat, composition and exercise views
 * read by index.
 */
public class AppStyleables {

    public static class LiveStyleable {
        public static final int[] EssayHistoryTagView = R.styleable.EssayHistoryTagView;
        public static final int[] KefuChatMessageList = R.styleable.KefuChatMessageList;
    }

    public static class Styleable {
        public static final int[] AnswerListView = R.styleable.AnswerListView;
        public static final int[] LiveMessageView = R.styleable.LiveMessageView;
        public static final int[] SplitDrawerLayout = R.styleable.SplitDrawerLayout;
    }
}
