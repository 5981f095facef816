/*
 * Chooses the title from the panduan extra: exactly "pandaun" gives 月度结算, and any other value or
 * no extra gives 月度排行.
 */
package com.bravara.main.dating.dc.dc_baobiao;

import com.bravara.main.PlainActivity;

/**
 * 月度结算 / 月度排行（参数 panduan：pandaun 结算，feipandaun 排行）
 */
public class Activity_mouth extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "pandaun".equals(getIntent().getStringExtra("panduan")) ? "月度结算" : "月度排行";
	}
}
