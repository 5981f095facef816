/*
 * Holds the application context set by init, which saveUserData and getUserData need, so init must
 * run before either. The two maths helpers need no state.
 */
package com.bravara.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

/**
 * 金额精确计算与本地保存的用户设置
 */
public class PublicUtils {
	private static final String PREFS = "userData";
	private static Context context;

	/** 由 Application 调用一次 */
	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	/** 精确加法 */
	public static double sum(double a, double b) {
		// Going through Double.toString avoids binary rounding error: 0.1 + 0.2 gives 0.3, not
		// 0.30000000000000004.
		return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
	}

	/** 精确乘法 */
	public static double mul(double a, double b) {
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
	}

	public static void saveUserData(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 未保存过时返回 "" */
	public static String getUserData(String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
}
