package com.bravara.main.onlinepay;

import com.bravara.main.BaseActivity;

/**
 * 退款详情（待完成）
 */
public class OnlineOrderRefundActivity extends BaseActivity {
}
