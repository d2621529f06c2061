/*
 * Converts Chinese text into pinyin forms: full pinyin without tones, per-character first letters,
 * and a single index letter. getHeadChar, getPinYinHeadChar and getPingYin get readings from
 * pinyin4j's PinyinHelper and take the first reading when a character has several. getInitials
 * instead encodes each character as GBK and looks its two bytes up in gbkBoundaries, through
 * getGbkInitial and getLetterFromBytes.
 */
package com.obbelix.bangbang.comm.utils;

import com.obbelix.comm.BBLog;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音汉字工具类
 */
public class PinyinUtil
{
	/**
	 * Holds 24 ascending bounds: bounds i and i+1 enclose the range that maps to initials[i]. The
	 * loop in getLetterFromBytes hard-codes 23 ranges, so the two arrays must stay 24 and 23 long.
	 */
	private static final int[] gbkBoundaries =
	{ 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600 };

	private static final char[] initials =
	{ 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static char getLetterFromBytes(byte[] bytes)
	{
		char letter = '-';
		for (int i = 0; i < bytes.length; ++i)
		{
			// Subtracting 160 in byte arithmetic wraps around, so a byte 0xB0 (signed -80) becomes
			// 16; this changes the caller's array. Example: bytes 16 and 1 give area 1601, which
			// falls in the first range and yields 'a'; an area outside every range yields '-'.
			bytes[i] -= 160;
		}
		int area = bytes[0] * 100 + bytes[1];
		for (int i = 0; i < 23; ++i)
		{
			if (area >= gbkBoundaries[i] && area < gbkBoundaries[i + 1])
			{
				letter = initials[i];
				break;
			}
		}
		return letter;
	}

	private static Character getGbkInitial(char c)
	{
		try
		{
			byte[] bytes = String.valueOf(c).getBytes("GBK");
			// Java's byte is signed, so a lead byte of 0x80 or above reads as negative and passes
			// the <= 0x00 test; every other case returns null.
			if (bytes[0] >= 0x80 || bytes[0] <= 0x00) { return getLetterFromBytes(bytes); }
		}
		catch (UnsupportedEncodingException e)
		{
			BBLog.w("acme", e);
			return null;
		}
		return null;
	}

	/**
	 * Uses only the first character. It takes the first letter of the first PinyinHelper.toHanyuPinyinStringArray result,
	 * or the character itself when that lookup is null. Anything but an ASCII letter becomes "#".
	 * Locale.ENGLISH keeps the upper-casing independent of the device locale. Null or empty input
	 * gives "".
	 */
	public static String getHeadChar(String str)
	{
		String headChar = "";
		if (str != null && !str.isEmpty())
		{
			char first = str.charAt(0);
			String[] hp = PinyinHelper.toHanyuPinyinStringArray(first);
			if (null != hp)
			{
				char c = hp[0].charAt(0);
				if ((c >= Character.valueOf('A') && c <= Character.valueOf('Z')) || (c >= Character.valueOf('a') && c <= Character.valueOf('z')))
				{
					headChar += c;
				}
				else
				{
					headChar += "#";
				}
			}
			else
			{
				if ((first >= Character.valueOf('A') && first <= Character.valueOf('Z')) || (first >= Character.valueOf('a') && first <= Character.valueOf('z')))
				{
					headChar += first;
				}
				else
				{
					headChar += "#";
				}
			}
			headChar = headChar.toUpperCase(Locale.ENGLISH);
		}
		return headChar;
	}

	public static String getInitials(String str)
	{
		if (str != null)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);
				// A character below 128 returns "#" for the whole string at once, dropping any
				// letters already collected. A character that yields no letter adds '-', and null
				// or an empty string gives "".
				if (c >> 7 == 0)
				{
					return "#";
				}
				else
				{
					Character w = getGbkInitial(c);
					sb.append(String.valueOf(w == null ? '-' : w.charValue()));
				}
			}
			return sb.toString();
		}
		return "";
	}

	public static String getPinYinHeadChar(String str)
	{
		String convert = "";
		// Each character adds the first letter of its first reading, or "#" when it has none, so
		// "张三a" gives "ZS#". The result is upper-cased in the default locale.
		for (int j = 0; j < str.length(); j++)
		{
			char word = str.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null)
			{
				char c = pinyinArray[0].charAt(0);
				if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
				{
					convert += c;
				}
				else
				{
					convert += "#";
				}
			}
			else
			{
				convert += "#";
			}
		}
		return convert.toUpperCase();
	}

	@SuppressWarnings("null")
	public static String getPingYin(String src)
	{
		char[] chars = null;
		chars = src.toCharArray();
		String[] pinyins = new String[chars.length];
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String result = "";
		int length = chars.length;
		try
		{
			for (int i = 0; i < length; i++)
			{
				// 判断是否为汉字字符
				if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+"))
				{
					// Only characters from U+4E00 to U+9FA5 are converted, in lowercase, without
					// tones and with ü written as v, so "吕a" gives "lva"; everything else is
					// copied unchanged. If conversion throws, the text built so far is returned.
					pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					result += pinyins[0];
				}
				else
					result += Character.toString(chars[i]);
			}
			return result;
		}
		catch (BadHanyuPinyinOutputFormatCombination e1)
		{
			e1.printStackTrace();
		}
		return result;
	}
}
