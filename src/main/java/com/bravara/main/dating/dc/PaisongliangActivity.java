/*
 * Supplies only the screen title; everything else is inherited from PlainActivity.
 */
package com.bravara.main.dating.dc;

import com.bravara.main.PlainActivity;

/**
 * 配送量
 */
public class PaisongliangActivity extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "配送量";
	}
}
