/*
 * Supplies only the screen title; everything else is inherited from PlainActivity.
 */
package com.bravara.main.pingtai.fwjd.fltj;

import com.bravara.main.PlainActivity;

/**
 * 分类统计
 */
public class PT_FWJD_FLTJ extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "分类统计";
	}
}
