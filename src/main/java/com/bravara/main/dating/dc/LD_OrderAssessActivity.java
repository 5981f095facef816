/*
 * Order review screen; it overrides only the title, and everything else comes from PlainActivity.
 */
package com.bravara.main.dating.dc;

import com.bravara.main.PlainActivity;

/**
 * 订单评价（参数 NO、TYPE）
 */
public class LD_OrderAssessActivity extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "订单评价";
	}
}
