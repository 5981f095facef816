package com.bravara.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间文本
 */
public class TimeUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** WCF JSON 日期，如 /Date(1700000000000+0800)/ ，毫秒数为 UTC 时间 */
	private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getNow() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/**
	 * 把 WCF JSON 日期转成本地时间 yyyy-MM-dd HH:mm:ss，其他文本原样返回
	 */
	public static String timeFormat(String time) {
		if (time == null) {
			return null;
		}
		Matcher m = WCF_DATE.matcher(time);
		if (!m.find()) {
			return time;
		}
		return new SimpleDateFormat(FORMAT).format(new Date(Long.parseLong(m.group(1))));
	}
}
