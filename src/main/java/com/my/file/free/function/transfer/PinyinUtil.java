/*
 * Returns one letter for grouping a string by its first character. An empty string gives 'A'; a
 * first character outside the CJK range is returned with its case adjusted; otherwise the whole
 * string is GBK-encoded and the first resulting letter is taken. For example, "apple" with
 * caseUpper true gives 'A'.
 */
package com.my.file.free.function.transfer;

import android.text.TextUtils;

import java.util.Random;

/**
 * 用于将汉字、数字、英文转换为拼音<br>
 * 只支持转换声母，对于其他如"长"、"乐"等多音字不处理
 */
public class PinyinUtil {

	public static char getInitial(String str, boolean caseUpper) {
		// 空字符串
		if(TextUtils.isEmpty(str)){
			// This 'A' stays uppercase even when caseUpper is false.
			return 'A';
		}
		// 非汉字
		char firstChar = str.charAt(0);
		if (!isChineseChar(firstChar)) {
			return caseUpper ? Character.toUpperCase(firstChar) : Character
					.toLowerCase(firstChar);
		}
		if (Character.isDigit(firstChar)) {
			return 'A';
		}
		
		try {
			StringBuffer buffer = new StringBuffer();
			// The whole string is encoded although only the first letter built is returned; any
			// exception in this block ends with 'A'.
			byte[] bts = str.getBytes("GBK");
			for (int i = 0; i < bts.length; i++) {
				// A byte above 128 starts a two-byte code, formed as high byte shifted left by 8
				// combined with the next byte.
				if ((bts[i] & 0xff) > 128) {
					int c = (bts[i] & 0xff) << 8 | (bts[i + 1] & 0xff);
					buffer.append(toInitialLetter((char) c, caseUpper));
					i++;
				} else {
					char c = (char) bts[i];
					// A single byte that cannot appear in a Java identifier, such as '-', becomes
					// 'A'.
					if (!Character.isJavaIdentifierPart(c)) {
						c = 'A';
					}
					buffer.append(c);
				}
			}

			return buffer.toString().charAt(0);
		} catch (Exception e) {
			// 这里的异常不用管
		}
		return 'A';
	}

	/**
	 * The ranges are tested in ascending order and no branch yields I, U or V; a code outside
	 * every range gets a random letter, so repeated calls may disagree.
	 */
	private static char toInitialLetter(char chr, boolean caseUpper) {
		char result;
		if (chr >= 45217 && chr <= 45252) {
			result = 'A';
		} else if (chr >= 45253 && chr <= 45760) {
			result = 'B';
		} else if (chr >= 45761 && chr <= 46317) {
			result = 'C';
		} else if (chr >= 46318 && chr <= 46825) {
			result = 'D';
		} else if (chr >= 46826 && chr <= 47009) {
			result = 'E';
		} else if (chr >= 47010 && chr <= 47296) {
			result = 'F';
		} else if (chr >= 47297 && chr <= 47613) {
			result = 'G';
		} else if (chr >= 47614 && chr <= 48118) {
			result = 'H';
		} else if (chr >= 48119 && chr <= 49061) {
			result = 'J';
		} else if (chr >= 49062 && chr <= 49323) {
			result = 'K';
		} else if (chr >= 49324 && chr <= 49895) {
			result = 'L';
		} else if (chr >= 49896 && chr <= 50370) {
			result = 'M';
		} else if (chr >= 50371 && chr <= 50613) {
			result = 'N';
		} else if (chr >= 50614 && chr <= 50621) {
			result = 'O';
		} else if (chr >= 50622 && chr <= 50905) {
			result = 'P';
		} else if (chr >= 50906 && chr <= 51386) {
			result = 'Q';
		} else if (chr >= 51387 && chr <= 51445) {
			result = 'R';
		} else if (chr >= 51446 && chr <= 52217) {
			result = 'S';
		} else if (chr >= 52218 && chr <= 52697) {
			result = 'T';
		} else if (chr >= 52698 && chr <= 52979) {
			result = 'W';
		} else if (chr >= 52980 && chr <= 53688) {
			result = 'X';
		} else if (chr >= 53689 && chr <= 54480) {
			result = 'Y';
		} else if (chr >= 54481 && chr <= 55289) {
			result = 'Z';
		} else {
			// 其他字符，随机返回A-Y
			result = (char) (new Random().nextInt(25) + 65);
		}

		return caseUpper ? result : Character.toLowerCase(result);
	}

	/**
	 * 判断字符是否为汉字
	 */
	public static boolean isChineseChar(char c) {
		// The range is the basic CJK Unified Ideographs block, so characters from the extension
		// blocks return false.
		return (c >= 0x4E00) && (c <= 0x9FA5); // 根据Unicode范围判断
	}

}
