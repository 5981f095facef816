/*
 * Shows short toasts, either with a given context or with the application context stored by init.
 */
package com.bravara.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtil {
	private static Context context;

	/** 由 Application 调用一次，供 show(String) 使用 */
	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static void show(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(String text) {
		// context is null until init runs.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
