package com.velberel.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具：毫秒时间转成日期文字。
 */
public class DateUtils {

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd in the default time zone; a new formatter per call
	 * avoids sharing a SimpleDateFormat between threads.
	 */
	public static String getDateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
