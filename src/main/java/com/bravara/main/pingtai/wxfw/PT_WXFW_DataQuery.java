/*
 * Repair data query screen whose only own code is the PlainActivity title.
 */
package com.bravara.main.pingtai.wxfw;

import com.bravara.main.PlainActivity;

/**
 * 报修数据查询
 */
public class PT_WXFW_DataQuery extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "报修数据查询";
	}
}
