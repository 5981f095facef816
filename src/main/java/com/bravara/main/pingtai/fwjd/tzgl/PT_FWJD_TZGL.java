/*
 * Post management screen that overrides only the title it inherits from PlainActivity.
 */
package com.bravara.main.pingtai.fwjd.tzgl;

import com.bravara.main.PlainActivity;

/**
 * 帖子管理
 */
public class PT_FWJD_TZGL extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "帖子管理";
	}
}
