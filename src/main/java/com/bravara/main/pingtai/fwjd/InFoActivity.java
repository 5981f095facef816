/*
 * Supplies only the title; the id extra is not read here.
 */
package com.bravara.main.pingtai.fwjd;

import com.bravara.main.PlainActivity;

/**
 * 楼主详情（参数 id）
 */
public class InFoActivity extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "详情";
	}
}
