/*
 * Helpers for showing feeds: naming local feed files, remembering which feed IDs have had social
 * data requested, and assembling result HTML. It also turns HTML into text with image spans and
 * maps subject IDs to icons, colors and names. Result HTML is joined by getHtmlContent, then given
 * absolute paths by the two-argument getFeedResultHtmlContent. getSpanContent swaps image markup
 * for a placeholder and passes the text to dealExpression, which sizes spans via
 * getGridColumnCount. The getSubject* and getNewSubject* methods give different subjects to the
 * same ID.
 */
package com.obbelix.bangbang.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import com.obbelix.bangbang.model.ImageArg;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.resource.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feed相关的Util
 */
public class FeedUtils {

	/**
	 * Used as a set of feed IDs, so only keys matter and values are always null. The synchronized
	 * wrapper lets several threads record and check IDs.
	 */
	private static Map<String, Object> feedSocialMap = Collections
			.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Kept once non-null; a null setting is fetched again on the next call.
	 */
	private static String scriptParamCache;

	@SuppressLint("SimpleDateFormat")
	public static String getLocaleFeedId() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String uuid = UUID.randomUUID().toString();
		// Names look like yyyyMMdd-<random UUID>.txt, with the day in the device's default time
		// zone.
		return sdf.format(new Date()) + "-" + uuid + ".txt";
	}

	/**
	 * 是否已经请求过FeedSocial数据
	 * 
	 * @param feedId
	 * @return
	 */
	public static boolean hasFeedSocial(String feedId) {
		// An empty or null ID reports true, and putHasFeedSocial never records such IDs.
		return TextUtils.isEmpty(feedId) ? true : feedSocialMap.containsKey(feedId);
	}

	/**
	 * 缓存已经请求FeedSocial数据的FeedId列表
	 * 
	 * @param feedId
	 */
	public static void putHasFeedSocial(String feedId) {
		if (!TextUtils.isEmpty(feedId)) {
			feedSocialMap.put(feedId, null);
		}
	}

	public static String getScriptParam() {
		if (scriptParamCache == null) {
			scriptParamCache = ObbelixSetting.getScriptParam();
		}
		if (scriptParamCache == null) {
			return "";
		}
		return scriptParamCache;
	}

	/**
	 * 获取点击图像时的动画参数
	 * 
	 * @param context
	 * @param imgUrl
	 *            图片资源地址
	 * @param v
	 *            图片控件
	 * @param hasHeader
	 *            是否包含页头高
	 * @return
	 */
	public static ImageArg getImageViewArg(Context context, String imgUrl, View v, boolean hasHeader) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int screenWidth = ScreenUtils.getScreenWidth(context.getApplicationContext());
		int screenHeight = ScreenUtils.getScreenHeight(context.getApplicationContext());
		int theBarHeight = hasHeader ? context.getResources().getDimensionPixelSize(
				R.dimen.dp48) : 0;
		int statusBarHeight = ScreenUtils.getStatusHeight(context);

		// The view's centre as a fraction of screen width, where v.getWidth() / 2 is integer
		// division. A 200 px view at x = 100 on a 1080 px screen gives (100 + 100) / 1080 ≈ 0.185.
		float originImgX = (float) (location[0] + v.getWidth() / 2)
				/ (float) screenWidth;
		// The vertical centre is shifted up by the status bar and, when hasHeader, the 48dp header
		// bar, then divided by the full screen height.
		float originImgY = (float) (location[1] + v.getHeight() / 2
				- theBarHeight - statusBarHeight)
				/ (float) screenHeight;

		return new ImageArg(imgUrl, originImgX, originImgY);
	}

	public static String addHtmlTitle(String html, String title) {
		if (html != null) {
			StringBuffer buffer = new StringBuffer();
			String[] parts = html.split("<link[^>]+>");
			// Two or more parts means a <link> tag split the HTML, so the header follows the first
			// such tag; otherwise it precedes all content. Null html is returned unchanged.
			if (parts.length >= 2) {
				// 在第一个link标签后添加标题
				buffer.append(parts[0]);
				Matcher matcher = Pattern.compile(
						"<link[^>]+>",
						Pattern.CASE_INSENSITIVE).matcher(html);
				if (matcher.find()) {
					buffer.append(matcher.group());
				}
				buffer.append("<span><h4 class=\"section-header\">")
						.append(title).append("</h4></span>");
				for (int i = 1; i < parts.length; i++) {
					buffer.append(parts[i]);
				}
			} else {
				// 在内容前添加标题
				buffer.append("<span><h4 class=\"section-header\">")
						.append(title).append("</h4></span>");
				buffer.append(html);
			}
			html = buffer.toString();
		}
		return html;
	}

	/**
	 * 获取帮帮的结果webview内容
	 * 
	 * @param baseUrl
	 * @param analysisHtml
	 * @param answerHtml
	 * @return
	 */
	public static String getFeedResultHtmlContent(String baseUrl,
			String analysisHtml, String answerHtml) {
		String resultHtml = getHtmlContent(analysisHtml, answerHtml);

		return StringUtil.isNotBlank(baseUrl) ? getFeedResultHtmlContent(
				baseUrl, resultHtml) : resultHtml;
	}

	/**
	 * 获取帮帮的结果webview内容
	 * 
	 * @param baseUrl
	 * @param htmlBody
	 * @return
	 */
	public static String getFeedResultHtmlContent(String baseUrl,
			String htmlBody) {
		if (StringUtil.isBlank(htmlBody)) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(htmlBody);
		if (StringUtil.isNotBlank(baseUrl)) {
			Matcher matcher = Pattern.compile("/question_bank/",
					Pattern.CASE_INSENSITIVE).matcher(htmlBody);
			int diff = 0;
			// Each insertion lengthens the buffer by one base URL, so positions found in the
			// original string shift by baseUrl.length() times the number of earlier inserts. With
			// a 9-character base and matches at 10 and 30, inserts land at 10 and 39, putting the
			// base URL before each /question_bank/ path.
			while (matcher.find()) {
				String cacheUrl = baseUrl.replaceFirst("1",
						String.valueOf(1));
				buffer.insert(matcher.start() + baseUrl.length() * diff,
						cacheUrl);
				diff++;
			}
		}
		return buffer.toString();
	}

	/**
	 * 获取帮帮的结果webview内容
	 * 
	 * @param analysisHtml
	 * @param answerHtml
	 * @return
	 */
	public static String getHtmlContent(String analysisHtml, String answerHtml) {
		// The analysis is followed by two breaks only when it is present, and two breaks always
		// close the body, so two blank inputs give "<br><br>".
		StringBuffer body = new StringBuffer();
		if (StringUtil.isNotBlank(analysisHtml)) {
			// 分析title
			body.append(analysisHtml).append("<br><br>");
		}
		if (StringUtil.isNotBlank(answerHtml)) {
			body.append(answerHtml);
		}
		return body.append("<br><br>").toString();
	}

	// 按屏幕宽度返回图片尺寸档位
	private static int getGridColumnCount(Context context) {
		// A width of 0 picks 3. Otherwise 1080 px and up gives 5, 720–1079 gives 4, 480–719 gives
		// 2, and narrower gives 1, so 3 comes only from a zero width.
		int screenWidth = ScreenUtils.getScreenWidth(context);
		if (screenWidth == 0)
			return 3;
		else {
			int columns;
			if (screenWidth >= 1080)
				columns = 5;
			else if (screenWidth >= 720)
				columns = 4;
			else if (screenWidth >= 480)
				columns = 2;
			else
				columns = 1;
			return columns;

		}
	}

	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException,
			NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		// Each call spans only the first match at or after start, recurses from that match's end,
		// then breaks. Every later placeholder is therefore handled one level deeper, and matches
		// before start were already spanned by outer calls.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			// 按屏幕宽度选择图片大小
			int resId = R.drawable.collect_img_photo_40;
			// 1 → photo_15, 2 → photo_25, 3 → photo_40, 4 and 5 → photo_50; a 1080 px wide screen
			// gives 5 and the 50 image.
			switch (getGridColumnCount(context)) {
			case 1:
				resId = R.drawable.collect_img_photo_15;
				break;
			case 2:
				resId = R.drawable.collect_img_photo_25;
				break;
			case 3:
				resId = R.drawable.collect_img_photo_40;
				break;
			case 4:
				resId = R.drawable.collect_img_photo_50;
				break;
			case 5:
				resId = R.drawable.collect_img_photo_50;
				break;
			}

			if (resId != 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), resId);
				ImageSpan imageSpan = new ImageSpan(bitmap,
						ImageSpan.ALIGN_BASELINE);
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					dealExpression(context, spannableString, patten, end);
				}
				break;
			}
		}
	}

	public static SpannableString getSpanContent(Context context, String str) {
		// Order matters: <img> tags, and <span> tags pointing at /question_bank/, become a
		// placeholder before every other tag is stripped. Html.fromHtml then decodes entities, and
		// null input is treated as empty.
		Spanned spanned = Html.fromHtml((str == null ? "" : str).replaceAll(
				"<img[^>]+>", "[obbelix100image]")
				.replaceAll("<span[^>]*/question_bank/[^>]*>",
						"[obbelix100image]").replaceAll("<[^>]+>", ""));
		SpannableString spannableString = new SpannableString(spanned);
		Pattern sinaPatten = Pattern.compile("\\[wenba100image]",
				Pattern.CASE_INSENSITIVE);
		// Exceptions are swallowed, so the text comes back with whatever spans were set before a
		// failure.
		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
		}
		return spannableString;
	}

	public static int getSubjectIcon(String subId, boolean isAll) {
		// Old numbering: 1 Chinese, 2 English, 3 politics, 4 history, 5 geography, 6 other, 7
		// biology, 8 chemistry, 9 physics, 10 maths. "0" means all subjects only with isAll, and
		// null or unknown IDs fall back to other. getSubjectColor and getSubjectName share this
		// table.
		if ("0".equals(subId)) {
			return isAll ? R.drawable.collect_icon_all : R.drawable.collect_icon_other;
		} else if ("1".equals(subId)) {
			return R.drawable.collect_icon_chinese;
		} else if ("2".equals(subId)) {
			return R.drawable.collect_icon_english;
		} else if ("3".equals(subId)) {
			return R.drawable.collect_icon_politics;
		} else if ("4".equals(subId)) {
			return R.drawable.collect_icon_history;
		} else if ("5".equals(subId)) {
			return R.drawable.collect_icon_geography;
		} else if ("6".equals(subId)) {
			return R.drawable.collect_icon_other;
		} else if ("7".equals(subId)) {
			return R.drawable.collect_icon_biology;
		} else if ("8".equals(subId)) {
			return R.drawable.collect_icon_chemistry;
		} else if ("9".equals(subId)) {
			return R.drawable.collect_icon_physics;
		} else if ("10".equals(subId)) {
			return R.drawable.collect_icon_maths;
		}
		return R.drawable.collect_icon_other;
	}

	public static int getSubjectColor(String subId, boolean isAll) {

		if ("0".equals(subId)) {
			return isAll ? R.color.subject_all : R.color.subject_other;
		} else if ("1".equals(subId)) {
			return R.color.subject_chinese;
		} else if ("2".equals(subId)) {
			return R.color.subject_english;
		} else if ("3".equals(subId)) {
			return R.color.subject_political;
		} else if ("4".equals(subId)) {
			return R.color.subject_history;
		} else if ("5".equals(subId)) {
			return R.color.subject_geography;
		} else if ("6".equals(subId)) {
			return R.color.subject_other;
		} else if ("7".equals(subId)) {
			return R.color.subject_biology;
		} else if ("8".equals(subId)) {
			return R.color.subject_chemistry;
		} else if ("9".equals(subId)) {
			return R.color.subject_physics;
		} else if ("10".equals(subId)) {
			return R.color.subject_math;
		}
		return R.color.subject_other;
	}

	public static String getSubjectNumFromName(String subjectName) {

		// Every test runs and later hits overwrite earlier ones, so a name containing both 语文 and
		// 数学 gives "10". Blank or unmatched names give "6", the old-scheme other.
		String subId = "6";
		if (StringUtil.isNotBlank(subjectName)) {
			if (subjectName.contains("语文")) {
				subId = "1";
			}
			if (subjectName.contains("英语")) {
				subId = "2";
			}
			if (subjectName.contains("政治")) {
				subId = "3";
			}
			if (subjectName.contains("历史")) {
				subId = "4";
			}
			if (subjectName.contains("地理")) {
				subId = "5";
			}
			if (subjectName.contains("生物")) {
				subId = "7";
			}
			if (subjectName.contains("化学")) {
				subId = "8";
			}
			if (subjectName.contains("物理")) {
				subId = "9";
			}
			if (subjectName.contains("数学")) {
				subId = "10";
			}
		}
		return subId;
	}

	public static String getSubjectName(String subId, boolean isAll) {
		if ("0".equals(subId)) {
			return isAll ? "全部科目" : "其他";
		} else if ("1".equals(subId)) {
			return "语文";
		} else if ("2".equals(subId)) {
			return "英语";
		} else if ("3".equals(subId)) {
			return "政治";
		} else if ("4".equals(subId)) {
			return "历史";
		} else if ("5".equals(subId)) {
			return "地理";
		} else if ("6".equals(subId)) {
			return "其他";
		} else if ("7".equals(subId)) {
			return "生物";
		} else if ("8".equals(subId)) {
			return "化学";
		} else if ("9".equals(subId)) {
			return "物理";
		} else if ("10".equals(subId)) {
			return "数学";
		}
		return "其他";
	}

	/**
	 * 获取新版本的科目颜色
	 * 
	 * @param subId
	 * @param isAll
	 * @return
	 */
	public static int getNewSubjectColor(String subId, boolean isAll) {

		// New numbering: 2 maths, 3 English, 4 physics, 5 chemistry, 6 history, 7 geography, 8
		// biology, 9 politics, with no 10. An old-scheme "2" (English) would therefore get the
		// maths color here.
		if ("0".equals(subId)) {
			return isAll ? R.color.subject_all : R.color.subject_other;
		} else if ("1".equals(subId)) {
			return R.color.subject_chinese;
		} else if ("2".equals(subId)) {
			return R.color.subject_math;
		} else if ("3".equals(subId)) {
			return R.color.subject_english;
		} else if ("4".equals(subId)) {
			return R.color.subject_physics;
		} else if ("5".equals(subId)) {
			return R.color.subject_chemistry;
		} else if ("6".equals(subId)) {
			return R.color.subject_history;
		} else if ("7".equals(subId)) {
			return R.color.subject_geography;
		} else if ("8".equals(subId)) {
			return R.color.subject_biology;
		} else if ("9".equals(subId)) {
			return R.color.subject_political;
		}
		return R.color.subject_other;
	}

	/**
	 * 获取新版本的科目名词
	 * 
	 * @param subId
	 * @param isAll
	 * @return
	 */
	public static String getNewSubjectName(String subId, boolean isAll) {
		// Uses the same numbering as getNewSubjectColor; "0" reads 全部 with isAll, and unknown IDs,
		// including "10", give 其他.
		if ("0".equals(subId)) {
			return isAll ? "全部" : "其他";
		} else if ("1".equals(subId)) {
			return "语文";
		} else if ("2".equals(subId)) {
			return "数学";
		} else if ("3".equals(subId)) {
			return "英语";
		} else if ("4".equals(subId)) {
			return "物理";
		} else if ("5".equals(subId)) {
			return "化学";
		} else if ("6".equals(subId)) {
			return "历史";
		} else if ("7".equals(subId)) {
			return "地理";
		} else if ("8".equals(subId)) {
			return "生物";
		} else if ("9".equals(subId)) {
			return "政治";
		}
		return "其他";
	}

}
