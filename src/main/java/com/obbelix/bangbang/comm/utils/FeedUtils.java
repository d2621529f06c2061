/*
 * Turns HTML content into text with inline images, and maps subject codes to colors, names and
 * icons. getSpanContent strips the HTML and puts a placeholder where each image was, then
 * dealExpression covers each placeholder with a bitmap ImageSpan whose size getScreenLevel picks.
 * getFeedResultHtmlContent puts a caller-given prefix before each "/question_bank/" path in HTML.
 * The subject helpers use two different numbering schemes, and getSubjectNumFromName maps a name
 * back to a code. getScriptParam keeps its value in a static field shared by all callers.
 */
package com.obbelix.bangbang.comm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.obbelix.res.R;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedUtils
{
    /**
     * These values match the string codes read by getSubjectColor, getSubjectName, getSubjectIcon
     * and getSubjectNumFromName, for example "10" for maths; the getNew* methods number subjects
     * differently.
     */
    public static final int SUBJECT_ALL       = 0;
    public static final int SUBJECT_CHINESE   = 1;

    public static final int SUBJECT_ENGLISH   = 2;

    public static final int SUBJECT_POLITICS  = 3;

    public static final int SUBJECT_HISTORY   = 4;

    public static final int SUBJECT_GROGRAPHY = 5;

    public static final int SUBJECT_OTHER     = 6;

    public static final int SUBJECT_BIOLOGY   = 7;

    public static final int SUBJECT_CHEMISTRY = 8;

    public static final int SUBJECT_PHYSICS   = 9;

    public static final int SUBJECT_MATHS     = 10;

    /**
     * 根据屏幕宽度获取对应图标的档位
     */
    private static int getScreenLevel(Context context) {

        // The width picks a level: 1080 and up gives 5, 720 to 1079 gives 4, 480 to 719 gives 2,
        // and below 480 gives 1. For example, 800 gives 4.
        int width = ScreenUtils.getScreenWidth(context);
        // A width of 0 is the only way to get level 3, which selects the middle image size in
        // dealExpression.
        if (width == 0) return 3;
        if (width >= 1080) {
            return 5;
        }
        else if (width >= 720) {
            return 4;
        }
        else if (width >= 480) {
            return 2;
        }

        return 1;
    }

    /**
     * Covers each match of patten that starts at or after start with an ImageSpan, which shows an
     * image over the matched characters without removing them. Each call spans the first
     * qualifying match, recurses from that match's end and then stops, so a string with n
     * placeholders nests n calls. Each call makes a fresh Matcher that rescans from the beginning
     * and skips earlier matches by position. Example: in "a[acme100image]b" the match runs from 1
     * to 15, and since 15 is less than the length 16, a recursive call with start 15 finds nothing
     * more.
     */
    public static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start)
            throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            // This default applies if getScreenLevel returns a level outside 1 to 5; levels 4 and
            // 5 share the same image.
            int   pic_res = R.drawable.collect_img_photo_40;
            switch (getScreenLevel(context)) {

                case 1:
                    pic_res = R.drawable.collect_img_photo_15;
                    break;
                case 2:
                    pic_res = R.drawable.collect_img_photo_25;
                    break;
                case 3:
                    pic_res = R.drawable.collect_img_photo_40;
                    break;
                case 4:
                    pic_res = R.drawable.collect_img_photo_50;
                    break;
                case 5:
                    pic_res = R.drawable.collect_img_photo_50;
                    break;
                default:
                    break;
            }

            // A zero resource id leaves the placeholder as plain text, and the loop moves on to
            // the next match.
            if (pic_res == 0) continue;
            // The bitmap is decoded again for every match, and ALIGN_BASELINE rests the image on
            // the text baseline.
            Bitmap  bitmap = BitmapFactory.decodeResource(context.getResources(), pic_res);
            ImageSpan span = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
            // 计算该图片名字的长度，也就是要替换的字符串的长度
            int tempLength  = key.length();
            int endEndx     = matcher.start() + tempLength;

            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either
            // edge.
            spannableString.setSpan(span, matcher.start(), endEndx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // When the match ends at the very end of the string there is nothing left to scan, so
            // no recursive call is made.
            if (endEndx < spannableString.length()) {
                // 如果整个字符串还未验证完，则继续。。
                dealExpression(context, spannableString, patten, endEndx);
            }
            // 剩余部分已由递归调用处理
            break;
        }
    }

    /**
     * 根据html变更图片path
     */
    public static String getFeedResultHtmlContent(String targetUrl, String content) {
        // Blank content gives null rather than an empty string; a blank targetUrl returns the
        // content unchanged.
        if (StringUtil.isBlank(content)) {
            return null;
        }
        StringBuffer imgFix = new StringBuffer(content);
        if (StringUtil.isNotBlank(targetUrl)) {// 添加
            String          REG_IMG_SRC = "/question_bank/";
            // The marker is matched case-insensitively against the original content, so match
            // positions refer to content and not to the buffer as it grows.
            Pattern         p           = Pattern.compile(REG_IMG_SRC, Pattern.CASE_INSENSITIVE);
            String          img_p       = targetUrl;
            String          img_p_n     = null;
            Matcher         m           = p.matcher(content);

            int insertedCount = 0;
            while (m.find()) {
                img_p_n = img_p.replaceFirst("1", String.valueOf(1));
                //首先找到最开始的位置
                int s_position = m.start();

                //中间还有位置调整的问题
                int insert_hypo_start = s_position + img_p.length() * insertedCount;
                // Each earlier insertion has lengthened the buffer by the prefix length, so the
                // original match position is shifted by that amount once per insertion. Example:
                // with a two-character prefix and matches at 5 and 20, inserts go at 5 and then at
                // 22, each just before "/question_bank/".
                imgFix.insert(insert_hypo_start, img_p_n);
                insertedCount++;
            }
        }
        return imgFix.toString();

    }

    @SuppressLint("SimpleDateFormat")
    public static String getLocaleFeedId() {
        // Builds a name of the form yyyyMMdd-<random UUID>.txt, with the date in the device's
        // default time zone; the random UUID keeps ids made on the same day apart. A new formatter
        // is made on each call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        UUID             uuid      = UUID.randomUUID();
        Date             curDate   = new Date();
        String           mTime     = formatter.format(curDate);
        return mTime + "-" + uuid + ".txt";
    }

    /**
     * Uses the newer numbering: 1 is Chinese, 2 maths, 3 English, 4 physics, 5 chemistry, 6
     * history, 7 geography, 8 biology and 9 politics. Null and codes outside 0 to 9 give the
     * "other" color, and isAll matters only for "0".
     */
    public static int getNewSubjectColor(String subjectCode, boolean isAll) {
        if ("0".equals(subjectCode)) {
            return isAll ? R.color.subject_all : R.color.subject_other;
        }
        // 语文
        else if ("1".equals(subjectCode)) {
            return R.color.subject_chinese;
        }
        // 数学
        else if ("2".equals(subjectCode)) {
            return R.color.subject_math;
        }
        // 英语
        else if ("3".equals(subjectCode)) {
            return R.color.subject_english;
        }
        // 物理
        else if ("4".equals(subjectCode)) {
            return R.color.subject_physics;
        }
        // 化学
        else if ("5".equals(subjectCode)) {
            return R.color.subject_chemistry;
            // 历史
        }
        else if ("6".equals(subjectCode)) {
            return R.color.subject_history;
            // 地理
        }
        else if ("7".equals(subjectCode)) {
            return R.color.subject_geography;
            // 生物
        }
        else if ("8".equals(subjectCode)) {
            return R.color.subject_biology;
            // 政治
        }
        else if ("9".equals(subjectCode)) {
            return R.color.subject_political;
        }
        else {
            return R.color.subject_other;
        }
    }
    /**
     * Uses the numbering of the SUBJECT_ constants, so "2" is English here but maths in
     * getNewSubjectColor. "6" has no branch of its own and, like null or any unknown code, falls
     * through to the "other" color.
     */
    public static int getSubjectColor(String subjectCode, boolean isAll) {
        if ("0".equals(subjectCode)) {
            return isAll ? R.color.subject_all : R.color.subject_other;
        }
        // 语文
        else if ("1".equals(subjectCode)) {
            return R.color.subject_chinese;
        }
        // 英语
        else if ("2".equals(subjectCode)) {
            return R.color.subject_english;
        }
        // 政治
        else if ("3".equals(subjectCode)) {
            return R.color.subject_political;
        }
        // 历史
        else if ("4".equals(subjectCode)) {
            return R.color.subject_history;
        }
        // 地理
        else if ("5".equals(subjectCode)) {
            return R.color.subject_geography;
        }
        // 生物
        else if ("7".equals(subjectCode)) {
            return R.color.subject_biology;
        }
        // 化学
        else if ("8".equals(subjectCode)) {
            return R.color.subject_chemistry;
        }
        // 物理
        else if ("9".equals(subjectCode)) {
            return R.color.subject_physics;
        }
        // 数学
        else if ("10".equals(subjectCode)) {
            return R.color.subject_math;
        }
        else {
            return R.color.subject_other;
        }
    }

    /**
     * Uses the same numbering as getNewSubjectColor; "0" gives 全部 only when isAll is set, and any
     * unmatched code gives 其他.
     */
    public static String getNewSubjectName(String subjectCode, boolean isAll) {
        if ("0".equals(subjectCode)) {
            return isAll ? "全部" : "其他";
        }
        // 语文
        else if ("1".equals(subjectCode)) {
            return "语文";

        }
        // 数学
        else if ("2".equals(subjectCode)) {
            return "数学";
        }
        // 英语
        else if ("3".equals(subjectCode)) {
            return "英语";
        }
        // 物理
        else if ("4".equals(subjectCode)) {
            return "物理";
        }
        // 化学
        else if ("5".equals(subjectCode)) {
            return "化学";
            // 历史
        }
        else if ("6".equals(subjectCode)) {
            return "历史";
            // 地理
        }
        else if ("7".equals(subjectCode)) {
            return "地理";
            // 生物
        }
        else if ("8".equals(subjectCode)) {
            return "生物";
            // 政治
        }
        else if ("9".equals(subjectCode)) {
            return "政治";
        }
        else {
            return "其他";
        }
    }

    /**
     * Uses the same numbering as getSubjectColor; unlike getNewSubjectName, the all-subjects label
     * for "0" is the longer 全部科目.
     */
    public static String getSubjectName(String subjectCode, boolean isAll) {
        if ("0".equals(subjectCode)) {
            return isAll ? "全部科目" : "其他";
        }
        // 语文
        else if ("1".equals(subjectCode)) {
            return "语文";

        }
        // 英语
        else if ("2".equals(subjectCode)) {
            return "英语";
        }
        // 政治
        else if ("3".equals(subjectCode)) {
            return "政治";
        }
        // 历史
        else if ("4".equals(subjectCode)) {
            return "历史";
        }
        // 地理
        else if ("5".equals(subjectCode)) {
            return "地理";
        }
        // 生物
        else if ("7".equals(subjectCode)) {
            return "生物";
        }
        // 化学
        else if ("8".equals(subjectCode)) {
            return "化学";
        }
        // 物理
        else if ("9".equals(subjectCode)) {
            return "物理";
        }
        // 数学
        else if ("10".equals(subjectCode)) {
            return "数学";
        }
        else {
            return "其他";
        }
    }

    /**
     * Uses the same numbering and fallbacks as getSubjectColor, but returns drawable ids instead
     * of color ids.
     */
    public static int getSubjectIcon(String subjectCode, boolean isAll) {
        if ("0".equals(subjectCode)) {
            return isAll ? R.drawable.collect_icon_all : R.drawable.collect_icon_other;
        }
        // 语文
        else if ("1".equals(subjectCode)) {
            return R.drawable.collect_icon_chinese;

        }
        // 英语
        else if ("2".equals(subjectCode)) {
            return R.drawable.collect_icon_english;
        }
        // 政治
        else if ("3".equals(subjectCode)) {
            return R.drawable.collect_icon_politics;
        }
        // 历史
        else if ("4".equals(subjectCode)) {
            return R.drawable.collect_icon_history;
        }
        // 地理
        else if ("5".equals(subjectCode)) {
            return R.drawable.collect_icon_geography;
        }
        // 生物
        else if ("7".equals(subjectCode)) {
            return R.drawable.collect_icon_biology;
        }
        // 化学
        else if ("8".equals(subjectCode)) {
            return R.drawable.collect_icon_chemistry;
        }
        // 物理
        else if ("9".equals(subjectCode)) {
            return R.drawable.collect_icon_physics;
        }
        // 数学
        else if ("10".equals(subjectCode)) {
            return R.drawable.collect_icon_maths;
        }
        else {
            return R.drawable.collect_icon_other;
        }
    }

    /**
     * 根据科目名称获取科目编码
     */
    public static String getSubjectNumFromName(String subjectName) {
        // The checks are separate ifs, not else-ifs, so when a name contains several subjects the
        // last one in this order wins. For example, "数学物理" matches 物理 and then 数学 and yields "10".
        // A blank name, or one that names no subject, gives "6", the "other" code; the codes
        // follow the SUBJECT_ constants.
        if (StringUtil.isNotBlank(subjectName)) {
            String subjectNum = "6";
            // 语文
            if (subjectName.contains("语文")) {
                subjectNum = "1";

            }
            // 英语
            if (subjectName.contains("英语")) {
                subjectNum = "2";
            }
            // 政治
            if (subjectName.contains("政治")) {
                subjectNum = "3";
            }
            // 历史
            if (subjectName.contains("历史")) {
                subjectNum = "4";
            }
            // 地理
            if (subjectName.contains("地理")) {
                subjectNum = "5";
            }
            // 生物
            if (subjectName.contains("生物")) {
                subjectNum = "7";
            }
            // 化学
            if (subjectName.contains("化学")) {
                subjectNum = "8";
            }
            // 物理
            if (subjectName.contains("物理")) {
                subjectNum = "9";
            }
            // 数学
            if (subjectName.contains("数学")) {
                subjectNum = "10";
            }
            return subjectNum;
        }
        return "6";
    }

    /**
     * Holds the script parameter after the first non-null read and keeps it for the life of the
     * process.
     */
    private static String scriptParamCache = null;

    /**
     * 获取脚本参数信息，首次读取后缓存
     */
    public static String getScriptParam() {
        // A null result leaves the cache empty, so the next call reads the setting again; until
        // then callers get "" rather than null.
        if (scriptParamCache == null) {
            scriptParamCache = ObbelixSetting.getScriptParam();
        }
        return scriptParamCache == null ? "" : scriptParamCache;
    }

    /**
     * 将html中的标签过滤掉，将需要显示的内容以图片解析
     */
    public static SpannableString getSpanContent(Context context, String content) {
        SpannableString spannableString;
        if (content == null) {
            content = "";
        }
        // Image tags become the placeholder before the catch-all tag strip below, which would
        // otherwise delete them and lose the image positions. Spans whose attributes contain
        // /question_bank/ are treated as images in the same way.
        content = content.replaceAll("<img[^>]+>", "[acme100image]");
        content = content.replaceAll("<span[^>]*/question_bank/[^>]*>", "[acme100image]");
        // After all remaining tags are removed, Html.fromHtml decodes character entities such as
        // &amp;.
        spannableString = new SpannableString(Html.fromHtml(content.replaceAll("<[^>]+>", "")));
        // Only the opening bracket needs escaping, because Java regex reads a lone closing bracket
        // as a literal; the match ignores case.
        Pattern emoji = Pattern.compile("\\[acme100image]", Pattern.CASE_INSENSITIVE);
        // dealExpression declares reflection exceptions. Any exception is logged, and the string
        // is returned with whatever spans were already set.
        try {
            dealExpression(context, spannableString, emoji, 0);
        }
        catch (Exception e) {
            BBLog.w("acme", e);
        }
        return spannableString;
    }
}
