/*
 * Supplies only the screen title; everything else is inherited from PlainActivity.
 */
package com.bravara.main.pingtai.fwjd;

import com.bravara.main.PlainActivity;

/**
 * 帖子审核
 */
public class PT_FWJD_FWSL_shouli extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "帖子审核";
	}
}
