/*
 * Service guide screen; it adds only a title on top of PlainActivity.
 */
package com.bravara.main.pingtai.fwzn;

import com.bravara.main.PlainActivity;

/**
 * 服务指南（参数 lx）
 */
public class YDHQ_FWZN extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "服务指南";
	}
}
