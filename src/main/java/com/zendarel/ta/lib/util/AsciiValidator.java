/*
 * Accepts strings made wholly of Latin letters, digits and listed punctuation; spaces and empty
 * input fail, e.g. "a b".
 */
package com.zendarel.ta.lib.util;

import java.util.regex.Pattern;

public class AsciiValidator {

	/**
	 * 判断字符串是不是为Ascii值小于127的普通西文字符
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isAsciiText(String input) {
		String regex = "[A-Za-z0-9,\\.;:\\|\"'!#@~_=\\*/\\+\\-\\?\\(\\)<>{}\\[\\]%\\$&`\\^\\\\]+$";
		return Pattern.compile(regex).matcher(input).matches();
	}

}
