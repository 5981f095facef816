/*
 * Repair follow-up screen; it overrides only getScreenTitle from PlainActivity.
 */
package com.bravara.main.pingtai.wxfw.wxhf;

import com.bravara.main.PlainActivity;

/**
 * 维修回访
 */
public class PT_WXFW_HuiFang extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "维修回访";
	}
}
