/*
 * Gives a view a pressed look by tinting it dark on touch-down and clearing the tint on release or
 * cancel.
 */
package com.bravara.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 控件触摸效果
 */
public class AnimationUtils {
	/**
	 * Black at alpha 0x66 of 0xFF, about 40%; with SRC_ATOP only the non-transparent pixels are
	 * darkened.
	 */
	private static final int DARK = Color.argb(0x66, 0, 0, 0);

	/**
	 * 按下时变暗，松开或取消时恢复
	 * 
	 * @param isClick 为 true 时触摸事件继续交给控件（点击照常响应）
	 */
	public static void addTouchDrak(View view, final boolean isClick) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setDark(v, true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setDark(v, false);
					break;
				}
				// Returning true consumes the touch, so with isClick false the view's click
				// listener never fires.
				return !isClick;
			}
		});
	}

	private static void setDark(View v, boolean dark) {
		if (v instanceof ImageView) {
			if (dark) {
				((ImageView) v).setColorFilter(DARK, PorterDuff.Mode.SRC_ATOP);
			} else {
				((ImageView) v).clearColorFilter();
			}
		} else {
			// Other views are tinted through their background; a view with no background stays
			// unchanged.
			Drawable bg = v.getBackground();
			if (bg != null) {
				if (dark) {
					bg.setColorFilter(DARK, PorterDuff.Mode.SRC_ATOP);
				} else {
					bg.clearColorFilter();
				}
			}
		}
	}
}
