/*
 * Lazily creates one shared pinyin output format, configured once in the private constructor, and
 * hands it to PinyinUtils inside this package.
 */
package com.taldalia.Avatar.untils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Holds the one pinyin output format used to build the sort keys of app labels (lower case, no
 * tone marks, "v" for ü). getInstance() sets it up before a run of PinyinUtils.toPinyin calls.
 */
public class SortHelper {
	private static SortHelper instance;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private SortHelper() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so that two threads making the first call together still create only one
	 * instance.
	 */
	public static synchronized SortHelper getInstance() {
		if (instance == null) {
			instance = new SortHelper();
		}
		return instance;
	}

	/**
	 * Package-private, so only classes in this package can reach the format, and they all share
	 * this one mutable object.
	 */
	HanyuPinyinOutputFormat getFormat() {
		return format;
	}
}
