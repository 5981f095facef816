package com.bravara.main.dating.fwjd.titlepopup;

import android.content.Context;

/**
 * Scales dp by screen density and adds 0.5 before truncating, so 10 dp at density 1.5 gives 15.
 */
public class Util {

	/** dp 转像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
