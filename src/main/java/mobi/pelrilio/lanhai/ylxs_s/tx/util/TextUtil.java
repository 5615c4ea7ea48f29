/*
 * Treats null and zero-length strings as empty; a string of only spaces is not empty.
 */
package mobi.pelrilio.lanhai.ylxs_s.tx.util;

/**
 * 文本工具类
 */
public class TextUtil {
	/**
	 * 字符串是否为空(null或"")
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
