/*
 * Order-handling screen. getInfo loads the order named by the InfoID extra and, once that arrives,
 * loads its dish lines by the order's ID; setData then builds one text block and decides which
 * buttons show. Accept posts BookState "2" to ReplyDingDan and reloads. Refuse opens
 * DC_OrderCancleActivity for a result and reloads on RESULT_OK. Print builds a YNCJDeliveryNote
 * from order, items and total. Those three fields are set only by the load chain, so the button
 * actions rely on it having finished.
 */
package com.bravara.main.dating.dc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.BaseActivity;
import com.bravara.print.Dish;
import com.bravara.print.PrintYNCJ;
import com.bravara.print.YNCJDeliveryNote;
import com.bravara.utils.Loading;
import com.bravara.utils.PublicUtils;
import com.bravara.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 订单受理详情：受理、拒绝（取消订单界面的管理员模式）、打印派送单
 */
@ContentView(R.layout.ld_yuding_slinfor)
public class LD_YuDing_slInfor extends BaseActivity {
	/**
	 * Base for the three endpoints used here; each call appends its method name.
	 */
	private static final String URL = "http://canteen-service.example/cyfw/cyfwWcf/";
	/**
	 * Request code for the refuse screen, checked in onActivityResult.
	 */
	private static final int REFUSE = 1;
	/** 订单状态 0-8 的显示文字 */
	private static final String[] STATES = { "已拒绝", "待受理", "已受理", "配送中", "已完成", "已取消", "已评价", "配餐中", "即将送达" };
	/**
	 * Indexed by UserType: 1, 2 and 3 have labels, and index 0 is empty.
	 */
	private static final String[] PAY_TYPES = { "", "现金支付", "在线支付", "签单" };
	@ViewInject(R.id.slinfor_info)
	private TextView tv_info;
	@ViewInject(R.id.slinfor_accept)
	private View accept;
	@ViewInject(R.id.slinfor_refuse)
	private View refuse;
	@ViewInject(R.id.slinfor_print)
	private View print;
	/**
	 * The current user's MID from passwordFile, sent as SlUserID on both accept and refuse.
	 */
	private String MID;
	private JSONObject order;
	private JSONArray items;
	/**
	 * Amount plus psf as text, built in setData and reused by print, so the printed total matches
	 * the one on screen.
	 */
	private String total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "订单详情", 0);
		MID = getSharedPreferences("passwordFile", MODE_PRIVATE).getString("MID", "");
		getInfo();
	}

	/** 加载订单，再加载其菜品 */
	private void getInfo() {
		Loading.getdialog(this);
		// One client serves both requests; the second starts only inside the first's success
		// callback, so items never loads without order.
		final AsyncHttpClient client = new AsyncHttpClient();
		client.get(URL + "GetBookInfo/" + getIntent().getStringExtra("InfoID"), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					order = new JSONObject(new String(responseBody));
					// Dish lines are fetched by the ID from the order reply, not by the InfoID
					// extra.
					client.get(URL + "GetBookInfo_Item/" + order.getString("ID"), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The dialog stays up across both requests and is dismissed here or in
							// one of the failure or parse-error paths.
							Loading.dismiss();
							try {
								items = new JSONArray(new String(responseBody));
								setData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Loading.dismiss();
							faieldHandle(error, statusCode);
						}
					});
				} catch (JSONException e) {
					Loading.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Loading.dismiss();
				faieldHandle(error, statusCode);
			}
		});
	}

	private void setData() throws JSONException {
		String state = order.getString("BookState");
		String userType = order.getString("UserType");
		// Paid unless UserType is "2" with a return_code other than "1": UserType "1" is always
		// paid, while UserType "2" with return_code "0" is not.
		boolean paid = !userType.equals("2") || order.getString("return_code").equals("1");
		// String form of the PublicUtils.sum result; the same text is shown on screen and printed.
		total = "" + PublicUtils.sum(order.getDouble("Amount"), order.getDouble("psf"));
		StringBuilder sb = new StringBuilder();
		// State 1 while unpaid shows the awaiting-payment label; every other case indexes STATES
		// directly, where 0 reads as refused on this screen.
		sb.append("订单号：").append(order.getString("OrderBm"))
				.append("\n状态：").append(state.equals("1") && !paid ? "待支付" : STATES[Integer.parseInt(state)])
				.append("\n餐厅：").append(order.getString("CtName"))
				.append("\n下单时间：").append(order.getString("dcTime"))
				.append("\n姓名：").append(order.getString("UserName"))
				.append("\n电话：").append(order.getString("UserTel"))
				.append("\n地址：").append(order.getString("UserAddress"))
				.append("\n送餐时间：").append(order.getString("UserTime"))
				.append("\n支付方式：").append(PAY_TYPES[Integer.parseInt(userType)]);
		// Signing details are appended only for UserType "3".
		if (userType.equals("3")) {
			sb.append("\n签单：").append(order.getString("SignUser")).append(" ").append(order.getString("SignTel"))
					.append(" ").append(order.getString("SignDept"));
		}
		sb.append("\n备注：").append(order.getString("UserMemo")).append("\n");
		// One line per dish: name, portion count and PartPrice exactly as sent.
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			sb.append("\n").append(item.getString("CpName")).append("  ").append(item.getString("PartNum"))
					.append("份  ￥").append(item.getString("PartPrice"));
		}
		sb.append("\n\n配送费：").append(order.getString("psf")).append("元\n合计：").append(total).append("元");
		tv_info.setText(sb);
		// Accept needs state 1 and paid, while refuse needs only state 1, so an unpaid pending
		// order can be refused but not accepted.
		accept.setVisibility(state.equals("1") && paid ? View.VISIBLE : View.GONE);
		refuse.setVisibility(state.equals("1") ? View.VISIBLE : View.GONE);
		// Print shows for every state once the data has loaded.
		print.setVisibility(View.VISIBLE);
	}

	@Event(R.id.slinfor_accept)
	private void accept(View v) throws JSONException, UnsupportedEncodingException {
		// The body is sent as UTF-8 JSON text, and SlUserMemo is always empty from this screen.
		JSONObject json = new JSONObject();
		json.put("BookState", "2");
		json.put("SlUserMemo", "");
		json.put("SlUserID", MID);
		json.put("ID", order.getString("ID"));
		new AsyncHttpClient().post(this, URL + "ReplyDingDan", new StringEntity(json.toString(), "UTF-8"),
				"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Any reply containing "ok" counts as success; getInfo reloads in both
						// cases, so the buttons follow the new state.
						ToastUtil.show(LD_YuDing_slInfor.this, new String(responseBody).contains("ok") ? "受理成功" : "受理失败");
						getInfo();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						faieldHandle(error, statusCode);
					}
				});
	}

	@Event(R.id.slinfor_refuse)
	private void refuse(View v) throws JSONException {
		Intent it = new Intent(this, DC_OrderCancleActivity.class);
		it.putExtra("ID", order.getString("ID"));
		it.putExtra("BookState", order.getString("BookState"));
		it.putExtra("SlUserID", MID);
		// Started for a result so onActivityResult can reload after a successful refusal.
		startActivityForResult(it, REFUSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or any other result changes nothing here.
		if (requestCode == REFUSE && resultCode == RESULT_OK) {
			ToastUtil.show(this, "已拒绝");
			getInfo();
		}
	}

	/** 在 0 号打印机上打印派送单 */
	@Event(R.id.slinfor_print)
	private void print(View v) throws JSONException {
		// Builds Dish objects from the same item fields that setData displays.
		List<Dish> dishes = new ArrayList<Dish>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			dishes.add(new Dish(item.getString("CpName"), item.getString("PartNum"), item.getString("PartPrice")));
		}
		YNCJDeliveryNote note = new YNCJDeliveryNote(order.getString("OrderBm"), order.getString("UserTel"),
				order.getString("UserName"), order.getString("UserAddress"), order.getString("dcTime"), dishes,
				order.getString("psf"), order.getString("UserMemo"), total);
		note.setDeliverTime(order.getString("UserTime"));
		note.setCanteenName(order.getString("CtName"));
		note.setChargeTel(order.getString("CtPhone"));
		note.setPayType(order.getString("UserType"));
		note.setOrderType(order.getString("UserAddress"));
		new PrintYNCJ(0, note).print(1);
	}
}
