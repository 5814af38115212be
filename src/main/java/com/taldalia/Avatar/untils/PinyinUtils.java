/*
 * Turns a label into its pinyin sort key one character at a time, using the shared format from
 * SortHelper.
 */
package com.taldalia.Avatar.untils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Sort key of a label: each Chinese character becomes its (first) pinyin, other characters stay
 * as they are. "微信" gives "weixin", "QQ音乐" gives "QQyinyue". A null label gives "".
 */
public class PinyinUtils {

	public static String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				// pinyin4j gives null for a character with no Chinese reading, and a conversion
				// exception is printed and swallowed; either way the character is appended
				// unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, SortHelper.getInstance().getFormat());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// For a character with several readings only the first listed one is used.
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
