/*
 * Builds an initials code from text: each character that pinyin4j can romanize becomes the
 * upper-cased first letter of its first reading, and every other character is kept.
 */
package com.zaldevel.commutils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音码：取每个汉字拼音的首字母（大写），其它字符原样保留
 */
public class PymUtil {

	public static String getSpells(String characters) {
		StringBuilder sb = new StringBuilder();
		if (characters == null) return "";
		for (int i = 0; i < characters.length(); i++) {
			char c = characters.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			} catch (Exception e) {
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(Character.toUpperCase(pinyin[0].charAt(0)));
			} else {
				// Characters without a reading, such as Latin letters or digits, land here and are
				// upper-cased too, so "a1" gives "A1".
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
