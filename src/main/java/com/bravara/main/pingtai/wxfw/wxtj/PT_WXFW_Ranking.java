/*
 * Repair ranking screen that overrides only its title and otherwise behaves as PlainActivity.
 */
package com.bravara.main.pingtai.wxfw.wxtj;

import com.bravara.main.PlainActivity;

/**
 * 维修排行
 */
public class PT_WXFW_Ranking extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "维修排行";
	}
}
