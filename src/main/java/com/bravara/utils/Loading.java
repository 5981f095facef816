/*
 * Keeps one loading dialog in a static field; getdialog dismisses any previous dialog before
 * showing another.
 */
package com.bravara.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局加载框：同一时间只显示一个
 */
public class Loading {
	private static ProgressDialog dialog;

	public static void getdialog(Context context) {
		dismiss();
		dialog = ProgressDialog.show(context, null, "正在加载...");
	}

	/** 可在任意线程调用 */
	public static void dismiss() {
		ProgressDialog d = dialog;
		// Cleared first, so a second call does nothing.
		dialog = null;
		if (d != null) {
			d.dismiss();
		}
	}
}
