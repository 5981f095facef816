package com.bravara.main.dating.dc;

import com.bravara.main.BaseActivity;

/**
 * 订单受理详情（待完成）
 */
public class LD_YuDing_slInfor extends BaseActivity {
}
