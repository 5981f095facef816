/*
 * Statistics ranking screen; only its title is its own, and PlainActivity supplies the rest.
 */
package com.bravara.main.pingtai.fwjd.tjph;

import com.bravara.main.PlainActivity;

/**
 * 统计排行
 */
public class PT_FWJD_TJPH extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "统计排行";
	}
}
