/*
 * Shows the outcome of a WeChat payment and sends the user on to the order list or to one order's
 * details. onCreate reads the stored order number and passes the launching intent to the WeChat
 * API, which calls back onResp. It also starts a pay-status query. Server replies arrive in
 * successHandle and are told apart by their request tag: one clears the stored number, the other
 * fills result, which the details button needs.
 */
package com.example.fragmenttabhost_njlg.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bravara.bean.PayResult;
import com.bravara.main.BaseActivity;
import com.bravara.main.dating.dc.LD_YuDing_Infor;
import com.bravara.main.dating.dc.LD_YuDing_list;
import com.bravara.utils.ToastUtil;
import com.bravara.utils.net.BusCenter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 微信回调
 * 
 * 
 */
@ContentView(R.layout.wxpay_result_show)
public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;

	@ViewInject(R.id.pay_orderlist)
	private Button order_list;
	@ViewInject(R.id.pay_orderinfo)
	private Button order_detail;
	@ViewInject(R.id.payresult_show)
	private TextView tv;

	/**
	 * Starts at -1, so leftClick opens the order list only after onResp has seen errCode 0; any
	 * other value just finishes the activity.
	 */
	private String return_code = "-1";// 1支付成功 2支付取消 3请求失败 0支付失败
	private SharedPreferences sp;
	private String no;
	private PayResult result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "交易详情", 0);

		sp = this.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// Must be read before handleIntent below, because onResp passes no to checkOrderStatus.
		no = sp.getString("No", "");

		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);

		// Tag 10086 makes successHandle remove the stored No once the server replies.
		BusCenter.getInstance().queryPayStatus(no, 101,
				new ResultHandler(10086));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current when a payment result reaches an activity that is
		// already running.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			// Tag 1 sends the reply to the Gson branch of successHandle, which fills result.
			BusCenter.getInstance().checkOrderStatus(no,
					new ResultHandler(1));

			// On success the text view keeps whatever the layout shows; only return_code changes.
			if (resp.errCode == 0) {
				return_code = "1";
			} else if (resp.errCode == -2) {
				tv.setText("支付取消");
				return_code = "2";
				Drawable drawable = getResources().getDrawable(
						R.drawable.et_cancelbtn);
				tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
						null);
			} else if (resp.errCode == -3) {
				tv.setText("请求失败");
				return_code = "3";
				Drawable drawable = getResources().getDrawable(
						R.drawable.bohuistate);
				tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
						null);
			} else {
				tv.setText("支付失败");
				return_code = "0";
				Drawable drawable = getResources().getDrawable(
						R.drawable.bohuistate);
				tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
						null);
			}
		}
	}

	@Override
	protected void successHandle(Object obj, int netNum) {
		if (netNum == 10086) {
			SharedPreferences.Editor editor = sp.edit();
			// This clears only the stored copy; the no field keeps its value for later calls.
			editor.remove("No");
			editor.commit();
		} else {
			// Every tag other than 10086 lands here, and obj is cast to String and parsed as
			// PayResult JSON.
			result = new Gson().fromJson((String) obj, PayResult.class);
		}
	}

	/**
	 * 查看订单
	 */

	@Event(value = { R.id.pay_orderlist, R.id.pay_orderinfo })
	private void btnClick(View v) {
		switch (v.getId()) {
		case R.id.pay_orderlist:
			Intent it = new Intent(WXPayEntryActivity.this,
					LD_YuDing_list.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("BookState", "1");
			it.putExtra("TYPE", "PAY");
			startActivity(it);
			break;
		case R.id.pay_orderinfo:
			Intent it_detail = new Intent(WXPayEntryActivity.this,
					LD_YuDing_Infor.class);
			Bundle bundle = new Bundle();
			// result stays null until the order-status reply arrives, so an early tap shows a
			// notice and falls back to the order list.
			if (result != null) {
				bundle.putString("InfoID", result.getID());
				it_detail.putExtras(bundle);
				it_detail.putExtra("flag", "");
				startActivity(it_detail);
			} else {
				ToastUtil.show("未请求到服务器订单状态,请到订单列表查询");
				Intent it1 = new Intent(WXPayEntryActivity.this,
						LD_YuDing_list.class);
				it1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it1.putExtra("BookState", "1");
				it1.putExtra("TYPE", "PAY");
				startActivity(it1);
			}
			break;
		}
	}

	@Override
	protected void leftClick() {
		// Only a successful payment goes to the list, and CLEAR_TOP closes activities above an
		// existing list instance.
		if (return_code.equals("1")) {
			Intent it = new Intent(WXPayEntryActivity.this,
					LD_YuDing_list.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("BookState", "1");
			it.putExtra("TYPE", "PAY");
			startActivity(it);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back follows the same path as the title bar's left button.
		leftClick();
	}
}
