/*
 * Shows whether a payment succeeded and offers buttons to open the order detail or the order list.
 * onCreate reads the ORDER_TYPE, RESULT and ORDER_ID extras, shows the failure text and icon when
 * RESULT is false, and picks target screens for ORDER_DISH. With a non-empty order id it asks
 * BusCenter for the order status, and successHandle parses the JSON reply into a PayResult.
 * btnClick fills one shared Intent and starts the chosen screen, and the title's left button
 * returns to YDHQ_Main.
 */
package com.bravara.main.dating.dc;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.google.gson.Gson;
import com.bravara.bean.PayResult;
import com.bravara.main.BaseActivity;
import com.bravara.main.YDHQ_Main;
import com.bravara.utils.ToastUtil;
import com.bravara.utils.net.BusCenter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付结果显示界面
 *
 */
@ContentView(R.layout.wxpay_result_show)
public class DC_PayResultActivity extends BaseActivity {

	private static final int ORDER_DETAIL =101;
	
	private static final int ORDER_DISH =1;//订餐
	private static final int ORDER_WATER = 2;
	private static final int ORDER_ELECT = 3;
	@ViewInject(R.id.payresult_show)
	private TextView tv;
	@ViewInject(R.id.pay_orderinfo)
	private Button order_detail;
	@ViewInject(R.id.pay_orderlist)
	private Button order_list;
	private Class target;
	private Class targetList;
	private int orderType;
	private String factoryId;
	private String schoolId;
	private String roomId;
	
	/**
	 * One Intent with FLAG_ACTIVITY_CLEAR_TOP is reused for every click, so extras add up: after
	 * tapping detail and then list, the list Intent still carries InfoID and flag.
	 */
	private Intent it=new Intent();
	private PayResult result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "支付结果", 0);
		// The default of -1 matches no case, which leaves both targets null and makes both buttons
		// do nothing.
		this.orderType=getIntent().getIntExtra("ORDER_TYPE", -1);
		boolean orderResult=getIntent().getBooleanExtra("RESULT", false);
		String orderId=getIntent().getStringExtra("ORDER_ID");
		if(!orderResult){
			tv.setText("支付失败");
			Drawable drawable = this.getResources().getDrawable(R.drawable.bohuistate);
			tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (orderType) {
		case ORDER_DISH:
			target=LD_YuDing_Infor.class;
			targetList=LD_YuDing_list.class;
			break;

		default:
			break;
		}
		// With a missing or empty id, no request is made, result stays null, and the detail button
		// shows the "query the list" toast.
		if(orderId!=null&&orderId.length()>0)
		BusCenter.getInstance().checkOrderStatus(orderId,new ResultHandler(ORDER_DETAIL));
	}
	@Override
	protected void successHandle(Object obj, int netNum) {
		String res=(String) obj;
		// An empty or null reply leaves result as it was; otherwise Gson maps the JSON fields onto
		// PayResult.
		if(res!=null&&res.length()>0)
		result=new Gson().fromJson(res, PayResult.class);
	}
	@Event(value={R.id.pay_orderinfo,R.id.pay_orderlist})
	private void btnClick(View v){
		switch (v.getId()) {
		case R.id.pay_orderinfo:
			if (target == null) {
				return;// 只有订餐订单有详情页
			}
			it.setClass(this, target);
			switch (orderType) {
			case ORDER_DISH:
				if (result == null) {
					ToastUtil.show("未请求到服务器订单状态,请到订单列表查询");
					return;
				}
				// The detail screen opens with the ID from the server reply, not with the ORDER_ID
				// extra.
				it.putExtra("InfoID", result.getID());
				it.putExtra("flag", "DETAIL");
				break;
			case ORDER_ELECT:
				it.putExtra("xiaoqvid", schoolId);
				it.putExtra("roomid", roomId);
				it.putExtra("dkcj", factoryId);
				break;

			default:
				break;
			}
			break;

		case R.id.pay_orderlist:
			if (targetList == null) {
				return;// 只有订餐订单有订单列表
			}
			it.setClass(this, targetList);
			switch (orderType) {
			case ORDER_DISH:
				// The list opens with BookState "1" and TYPE "PAY".
				it.putExtra("BookState", "1");
				it.putExtra("TYPE", "PAY");
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		startActivity(it);
		
	}
	@Override
	protected void leftClick() {
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing YDHQ_Main instead of
		// adding a new one on top.
		Intent it=new Intent(this,YDHQ_Main.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}
}
