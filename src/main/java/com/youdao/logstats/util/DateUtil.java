package com.youdao.logstats.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Today as yyyy-MM-dd, which sorts as text in calendar order.
	 */
	public static String currentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(currentTimeMillis()));
	}
}
