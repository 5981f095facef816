/*
 * Supplies only the screen title; everything else is inherited from PlainActivity.
 */
package com.bravara.main.dating.fwjd;

import com.bravara.main.PlainActivity;

/**
 * 服务监督
 */
public class YDHQ_FWJD extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "服务监督";
	}
}
