/*
 * Repair work-finished screen that overrides only the PlainActivity title.
 */
package com.bravara.main.pingtai.wxfw.wxwg;

import com.bravara.main.PlainActivity;

/**
 * 维修完工
 */
public class PT_WXFW_WanGong extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "维修完工";
	}
}
