/*
 * Plain screen titled by the panduan extra: "caipin" gives one title, and any other value or no
 * extra gives the other.
 */
package com.bravara.main.dating.dc;

import com.bravara.main.PlainActivity;

/**
 * 餐厅管理（参数 panduan：caipin 菜品管理，songcanren 送餐人管理）
 */
public class DC_Manage_RestauntList extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "caipin".equals(getIntent().getStringExtra("panduan")) ? "菜品管理" : "送餐人管理";
	}
}
