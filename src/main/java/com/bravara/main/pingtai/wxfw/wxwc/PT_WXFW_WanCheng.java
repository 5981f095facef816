/*
 * Repair completion screen; only the title differs from PlainActivity.
 */
package com.bravara.main.pingtai.wxfw.wxwc;

import com.bravara.main.PlainActivity;

/**
 * 维修完成
 */
public class PT_WXFW_WanCheng extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "维修完成";
	}
}
