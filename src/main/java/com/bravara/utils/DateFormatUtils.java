package com.bravara.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 服务器日期文本转显示格式
 */
public class DateFormatUtils {

	/**
	 * 转成 yyyy-MM-dd HH:mm 。接受 WCF 日期（/Date(毫秒+0800)/）和 yyyy-MM-dd HH:mm[:ss]、
	 * yyyy/MM/dd HH:mm[:ss]、yyyy-MM-ddTHH:mm[:ss]；null 为 ""，无法识别的原样返回。
	 */
	public static String formatDate2yyMMddHHss(String date) {
		if (date == null || date.equals("null")) {
			return "";
		}
		String text = TimeUtil.timeFormat(date).replace('/', '-').replace('T', ' ');
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			return format.format(format.parse(text));
		} catch (ParseException e) {
			return date;
		}
	}
}
