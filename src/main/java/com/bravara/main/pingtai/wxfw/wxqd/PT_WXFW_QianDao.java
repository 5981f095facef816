/*
 * Repair sign-in screen that adds only a title to PlainActivity.
 */
package com.bravara.main.pingtai.wxfw.wxqd;

import com.bravara.main.PlainActivity;

/**
 * 维修签到
 */
public class PT_WXFW_QianDao extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "维修签到";
	}
}
