/*
 * Sends the ordering requests through one shared AsyncHttpClient and reports each answer to the
 * Handler the caller passes in. Every method builds its URL, or its JSON body, from PREFIX and its
 * arguments. It then hands the client a new ResultResponse bound to that Handler. The client calls
 * back onSuccess or onFailure, and each of these posts one message carrying the raw text or the
 * error; callers parse the differently shaped answers themselves.
 */
package com.bravara.utils.net;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 订餐业务请求。每个请求的结果交给传入的 Handler：
 * 成功 what=1（SUCCESS），obj=应答正文（String）；
 * 失败 what=2（FAIELD），obj=Throwable，arg1=HTTP 状态码（连不上时为 0）。
 */
public class BusCenter {
	public static final int SUCCESS = 1, FAIELD = 2;
	private static final String PREFIX = "http://canteen.example/cyfw/cyfwWcf/";
	private static BusCenter instance;
	/**
	 * Shared by every request; the single instance is created lazily in getInstance.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();

	private BusCenter() {
	}

	public static synchronized BusCenter getInstance() {
		if (instance == null) {
			instance = new BusCenter();
		}
		return instance;
	}

	/**
	 * GET GetAccpetOrderCount/{userId}：该受理人待受理（新）订单数，应答为不带引号的整数文本，如 3
	 */
	public void getAccpetOrder(String userId, Handler handler) {
		client.get(PREFIX + "GetAccpetOrderCount/" + userId, new ResultResponse(handler));
	}

	/**
	 * GET GenOrderNo：生成新订单号，应答为带双引号的 JSON 字符串，如 "20240501123000123"（至少 3 位）
	 */
	public void genOrderNo(Handler handler) {
		client.get(PREFIX + "GenOrderNo", new ResultResponse(handler));
	}

	/**
	 * POST CancelBookInfo，JSON {"ID":订单ID,"Reason":取消原因}：取消（或受理人拒绝）订单，
	 * 成功时应答含 ok（如 "ok"），否则为失败说明文本
	 */
	public void cancleOrder(String id, String reason, Handler handler) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("ID", id);
		map.put("Reason", reason);
		try {
			ByteArrayEntity entity = new ByteArrayEntity(new JSONObject(map).toString().getBytes("UTF-8"));
			client.post(null, PREFIX + "CancelBookInfo", entity, "application/json;charset=utf-8",
					new ResultResponse(handler));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, but the checked exception still reaches the caller as a
			// failure message with arg1 set to 0.
			handler.obtainMessage(FAIELD, 0, 0, e).sendToTarget();
		}
	}

	/**
	 * GET GetOrderStatus/{orderId}：订单支付状态，应答为 PayResult JSON，如 {"ID":"订单ID",...}，
	 * ID 为 GetBookInfo/{ID} 所用的订单 ID；orderId 为订单号（out_trade_no）
	 */
	public void checkOrderStatus(String orderId, Handler handler) {
		client.get(PREFIX + "GetOrderStatus/" + orderId, new ResultResponse(handler));
	}

	/**
	 * GET QueryPayStatus/{no}/{type}：向支付方查询订单号 no 的支付结果并更新订单，
	 * 应答为 JSON 字符串，"1" 已支付、"0" 未支付（调用方只看是否成功应答）
	 */
	public void queryPayStatus(String no, int type, Handler handler) {
		// type is appended as its decimal text: no 123 with type 1 gives QueryPayStatus/123/1.
		client.get(PREFIX + "QueryPayStatus/" + no + "/" + type, new ResultResponse(handler));
	}

	/** 把应答转成给 Handler 的消息 */
	private static class ResultResponse extends AsyncHttpResponseHandler {
		private final Handler handler;

		ResultResponse(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A null body becomes "", so a SUCCESS message always carries a String.
			String body = "";
			if (responseBody != null) {
				try {
					body = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform charset.
					body = new String(responseBody);
				}
			}
			handler.obtainMessage(SUCCESS, body).sendToTarget();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The error goes in obj and the status code in arg1; the response body is dropped.
			handler.obtainMessage(FAIELD, statusCode, 0, error).sendToTarget();
		}
	}
}
