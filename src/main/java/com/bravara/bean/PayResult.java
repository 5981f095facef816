package com.bravara.bean;

/**
 * 订单支付状态（GetOrderStatus 应答，Gson 解析）
 */
public class PayResult {
	/** 订单 ID（订单详情 InfoID） */
	private String ID;

	public String getID() {
		return ID;
	}
}
