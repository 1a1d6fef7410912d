/*
 * Formats the current moment with a caller-given SimpleDateFormat pattern in the default locale.
 */
package MelnoRen.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtils {

	/**
	 * 按格式取当前时间，如 "yyyyMMdd_HHmmss" 得 "20260108_093005"
	 */
	public static String getCurrentDate(String sPattern) {
		return new SimpleDateFormat(sPattern, Locale.getDefault()).format(new Date());
	}
}
