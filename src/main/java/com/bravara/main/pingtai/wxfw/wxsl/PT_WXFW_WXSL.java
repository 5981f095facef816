/*
 * Repair acceptance screen; PlainActivity supplies everything except its title.
 */
package com.bravara.main.pingtai.wxfw.wxsl;

import com.bravara.main.PlainActivity;

/**
 * 维修受理
 */
public class PT_WXFW_WXSL extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "维修受理";
	}
}
