package com.bravara.main.dating.dc;

import com.bravara.main.BaseActivity;

/**
 * 订餐系统配置（待完成）
 */
public class DC_ConfigActivity extends BaseActivity {
}
