/*
 * Shows the order description, number and amount from the launching intent. On submit, it saves
 * the order number and sends a WeChat pay request built from the PREPARE_ID extra, with the order
 * number as extData. If the request cannot be handed over, it opens the pay result screen marked
 * as failed, with order type 1 and this order number.
 */
package com.bravara.main.onlinepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bravara.main.BaseActivity;
import com.bravara.main.dating.dc.DC_PayResultActivity;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 在线支付：显示订单说明、订单号和金额，经微信支付；请求发不出时显示支付失败
 */
@ContentView(R.layout.online_order_pay)
public class OnlineOrderPayActivity extends BaseActivity {
	@ViewInject(R.id.pay_info)
	private TextView tv_info;
	private String no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "在线支付", 0);
		no = getIntent().getStringExtra("NO");
		// A missing PRICE shows as ￥0.00. The #0.00 pattern always gives two decimals, so 12.5
		// becomes 12.50.
		tv_info.setText("订单：" + getIntent().getStringExtra("DESC") + "\n订单号：" + no + "\n金额：￥"
				+ new DecimalFormat("#0.00").format(getIntent().getDoubleExtra("PRICE", 0)));
	}

	@Event(R.id.pay_submit)
	private void pay(View v) {
		// 微信回调页按此订单号查询支付结果
		getSharedPreferences("passwordFile", MODE_PRIVATE).edit().putString("No", no).commit();
		PayReq req = new PayReq();
		req.appId = "WX_APP_ID_PLACEHOLDER";
		req.prepayId = getIntent().getStringExtra("PREPARE_ID");
		req.extData = no;
		// A failure is reported here only when sendReq returns false, meaning the request was not
		// handed over.
		if (!WXAPIFactory.createWXAPI(this, req.appId).sendReq(req)) {
			Intent it = new Intent(this, DC_PayResultActivity.class);
			it.putExtra("ORDER_TYPE", 1);
			it.putExtra("RESULT", false);
			it.putExtra("ORDER_ID", no);
			startActivity(it);
		}
	}
}
