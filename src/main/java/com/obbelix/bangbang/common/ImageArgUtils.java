package com.obbelix.bangbang.common;

import android.content.Context;
import android.view.View;

import com.obbelix.bangbang.model.ImageArg;

/**
 * The subject names, colours and numbers and the answer page's HTML under the names that the
 * collect, exercise and history screens use; the work is done in {@link FeedUtils}.
 */
public class ImageArgUtils {

    public static String getSubjectName(String subject, boolean isAll) {
        return FeedUtils.getSubjectName(subject, isAll);
    }

    public static String formatSubject(String subject, boolean isAll) {
        return FeedUtils.getSubjectName(subject, isAll);
    }

    public static int getSubjectColor(String subject, boolean isAll) {
        return FeedUtils.getSubjectColor(subject, isAll);
    }

    /**
     * The subject's number for a subject name, "6" (other) when none matches.
     */
    public static String extractSubject(String subjectName) {
        return FeedUtils.getSubjectNumFromName(subjectName);
    }

    /**
     * Puts the domain in front of the question bank's image paths in the HTML.
     */
    public static String applyDomain(String domain, String html) {
        return FeedUtils.getFeedResultHtmlContent(domain, html);
    }

    public static String appendImageArgs(String domain, String html) {
        return FeedUtils.getFeedResultHtmlContent(domain, html);
    }

    /**
     * The question's HTML under a "题目" header, with the domain's image paths.
     */
    public static String buildQuestionHtml(String domain, String question) {
        return FeedUtils.getFeedResultHtmlContent(domain, FeedUtils.addHtmlTitle(question, "题目"));
    }

    public static ImageArg createImageArg(Context context, String url, View view, boolean hasHeader) {
        return FeedUtils.getImageViewArg(context, url, view, hasHeader);
    }
}
