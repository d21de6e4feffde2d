package com.youdao.logstats.util;

import com.google.gson.Gson;

public class LogStatsJson {
	private static final Gson sGson = new Gson();

	public static String getString(Object obj, Class<?> clazz) {
		return sGson.toJson(obj, clazz);
	}

	/**
	 * Null when json is null or cannot be parsed.
	 */
	public static <T> T getObj(String json, Class<T> clazz) {
		try {
			return sGson.fromJson(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}
}
