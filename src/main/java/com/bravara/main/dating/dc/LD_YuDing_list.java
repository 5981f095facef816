package com.bravara.main.dating.dc;

import com.bravara.main.BaseActivity;

/**
 * 我的订单（待完成）
 */
public class LD_YuDing_list extends BaseActivity {
}
