package com.obbelix.bangbang.common;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;

import com.obbelix.bangbang.model.ImageArg;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The feed helpers under the names older screens call them by; the work is FeedUtils'.
 */
public class AppUrls {

    private static final Set<String> seekHelpedFeeds = Collections.synchronizedSet(new HashSet<String>());

    public static String getSubjectName(String subject, boolean isAll) {
        return FeedUtils.getSubjectName(subject, isAll);
    }

    public static int getSubjectColor(String subject, boolean isAll) {
        return FeedUtils.getSubjectColor(subject, isAll);
    }

    public static int getSubjectIcon(String subject) {
        return FeedUtils.getSubjectIcon(subject, true);
    }

    /** The name of a feed's subject (a feed's link text). */
    public static String getSubjectLink(String subject, boolean isAll) {
        return FeedUtils.getSubjectName(subject, isAll);
    }

    /** The name of a live feed's subject, in the newer subject naming. */
    public static String getSubjectUrl(String subject, boolean isAll) {
        return FeedUtils.getNewSubjectName(subject, isAll);
    }

    /** The colour of a feed's subject (its feed type). */
    public static int getSubjectType(String subject, boolean isAll) {
        return FeedUtils.getNewSubjectColor(subject, isAll);
    }

    public static String createFeedId() {
        return FeedUtils.getLocaleFeedId();
    }

    public static ImageArg createImageArg(Activity activity, String imageUrl, View view, boolean hasHeader) {
        return FeedUtils.getImageViewArg(activity, imageUrl, view, hasHeader);
    }

    public static String wrapWithTitle(String html, String title) {
        return FeedUtils.addHtmlTitle(html, title);
    }

    /** html with its question-bank image paths put on domain (null for blank html). */
    public static String appendDomain(String domain, String html) {
        return FeedUtils.getFeedResultHtmlContent(domain, html);
    }

    public static String buildHtml(String domain, String html) {
        return appendDomain(domain, html);
    }

    public static String buildContentHtml(String host, String html) {
        return appendDomain(host, html);
    }

    /** The page of a path (with its query) on baseUrl. */
    public static String buildContentUrl(String baseUrl, String path) {
        return baseUrl + path;
    }

    /** The page of a knowledge point on domain. */
    public static String getPointUrl(String domain, String pointId) {
        return domain + "point/" + pointId;
    }

    /** The script the server configures, added at the end of each shown page. */
    public static String getHtmlSuffix() {
        return FeedUtils.getScriptParam();
    }

    public static SpannableString fromHtml(Activity activity, String html) {
        return FeedUtils.getSpanContent(activity, html);
    }

    /** count as shown in a title: over 99 becomes "99+" when limit is set. */
    public static String formatCount(String count, boolean limit) {
        return limit && Integer.parseInt(count) > 99 ? "99+" : count;
    }

    public static boolean isSeekHelped(String feedId) {
        return seekHelpedFeeds.contains(feedId);
    }

    /** Remembers, for this run, that help was asked for the feed. */
    public static void setSeekHelped(String feedId) {
        seekHelpedFeeds.add(feedId);
    }
}
