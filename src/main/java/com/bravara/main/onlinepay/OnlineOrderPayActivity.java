package com.bravara.main.onlinepay;

import com.bravara.main.BaseActivity;

/**
 * 在线支付（待完成）
 */
public class OnlineOrderPayActivity extends BaseActivity {
}
