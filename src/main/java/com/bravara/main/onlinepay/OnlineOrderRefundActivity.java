/*
 * Builds the refund text from the ORDER_NO, MONEY, TYPE, PHONE and TIME extras; a missing extra is
 * shown as the word null.
 */
package com.bravara.main.onlinepay;

import android.content.Intent;

import com.bravara.main.PlainActivity;

/**
 * 退款详情：退款由支付方原路退回，这里只显示退款信息
 */
public class OnlineOrderRefundActivity extends PlainActivity {

	@Override
	protected String getScreenTitle() {
		return "退款详情";
	}

	@Override
	protected String getContentText() {
		Intent it = getIntent();
		return "订单号：" + it.getStringExtra("ORDER_NO") + "\n退款金额：" + it.getStringExtra("MONEY") + "元\n支付方式："
				+ it.getStringExtra("TYPE") + "\n餐厅电话：" + it.getStringExtra("PHONE") + "\n退款时间："
				+ it.getStringExtra("TIME") + "\n退款由支付方原路退回";
	}
}
