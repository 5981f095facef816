/*
 * Chooses the title from the panduan extra: exactly "pandaun" gives 每日结算, and any other value or
 * no extra gives 每日排行.
 */
package com.bravara.main.dating.dc.dc_baobiao;

import com.bravara.main.PlainActivity;

/**
 * 每日结算 / 每日排行（参数 panduan：pandaun 结算，feipandaun 排行）
 */
public class Activity_day extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "pandaun".equals(getIntent().getStringExtra("panduan")) ? "每日结算" : "每日排行";
	}
}
