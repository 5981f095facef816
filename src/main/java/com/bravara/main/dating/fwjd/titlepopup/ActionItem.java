/*
 * Holds a menu entry's title and its icon, which is resolved from the resource id once, when the
 * item is constructed.
 */
package com.bravara.main.dating.fwjd.titlepopup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单的一项：图标 + 文字
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
