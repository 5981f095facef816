/*
 * Collects a cancellation reason for one order and sends it with BusCenter.cancleOrder, giving the
 * caller RESULT_OK and a CODE extra when the reply contains "ok". xUtils injects the views and
 * routes clicks into textClick. Tapping any of the four preset reason texts sends that text at
 * once, while the submit button sends what was typed in m_reason. When a "BookState" extra is
 * present, the user section is hidden and the manager section is shown. Replies come back in
 * successHandle, matched by the request code given to ResultHandler.
 */
package com.bravara.main.dating.dc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.main.BaseActivity;
import com.bravara.utils.ToastUtil;
import com.bravara.utils.net.BusCenter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//退订Activity
@ContentView(R.layout.dc_order_cancle)
public class DC_OrderCancleActivity extends BaseActivity {
	  @ViewInject(R.id.user_cancle)//用户退订视图
      private LinearLayout user;
      @ViewInject(R.id.manage_cancle_reason)//其他原因文本输入框
      private EditText m_reason;   
      @ViewInject(R.id.manager_cancle)//管理员拒绝模块
      private LinearLayout manager;
      @ViewInject(R.id.cancle_reason_1)
      private TextView reason_1;
      @ViewInject(R.id.cancle_reason_2)
      private TextView reason_2;
      @ViewInject(R.id.cancle_reason_3)
      private TextView reason_3;
      @ViewInject(R.id.cancle_reason_4)
      private TextView reason_4;
      @ViewInject(R.id.cancle_submit)//按钮
      private Button  submit_cancle;
   
      /**
       * These codes are passed to ResultHandler and come back as netNum in successHandle;
       * CANCLE_SUCCESS is used as a result code for the caller.
       */
      private static final int CANCLE_REQ = 101;
      private static final int MANAGE_REFUSE = 102;
      private static final int CANCLE_SUCCESS = 103;
      
      private String id;
      private String SlUserMemo;
      private String SlUserID;
      private String BookState;
      @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("=================进来了=============");
		setTitleImg(0, "取消订单", 0);
	  // This "ID" extra is sent as the order id with every cancel request.
	  this.id=getIntent().getStringExtra("ID");
	  initView();
	  titleParent.setBackgroundColor(getResources().getColor(R.color.dc_title)); //设置标题栏背景颜色
	  TextView title_text=(TextView)titleParent.findViewById(R.id.title_text);
	  title_text.setTextColor(getResources().getColor(com.jingchen.pulltorefresh.R.color.white));
	}
	private void initView() {
		
        BookState=getIntent().getStringExtra("BookState");
        SlUserMemo=getIntent().getStringExtra("SlUserMemo");
        SlUserID=getIntent().getStringExtra("SlUserID");
        // Any non-null BookState, whatever its value, switches to the manager layout.
        if (BookState != null) {
    		// 管理员拒绝
    		user.setVisibility(View.GONE);
    		manager.setVisibility(View.VISIBLE);
    	}
	}
	//退订点击事件
	@Event(value={R.id.cancle_reason_1,R.id.cancle_reason_2,R.id.cancle_reason_3,R.id.cancle_reason_4,R.id.cancle_submit})
	private void textClick(View v){
		// reason stays "" for an unmatched view, and submit with an empty box also sends "".
		String reason="";
		switch (v.getId()) {
		case R.id.cancle_reason_1:
			reason=reason_1.getText().toString().trim();	
			break;
		case R.id.cancle_reason_2:
			reason=reason_2.getText().toString().trim();	
			
			break;
		case R.id.cancle_reason_3:
			reason=reason_3.getText().toString().trim();	
			
			break;
		case R.id.cancle_reason_4:
			reason=reason_4.getText().toString().trim();	
			break;
		case R.id.cancle_submit:
			reason=m_reason.getText().toString().trim();
			break;
		default:
			break;
		}
		// Every click, preset or submit, uses the same CANCLE_REQ code, so all replies take the
		// first branch of successHandle.
		BusCenter.getInstance().cancleOrder(id, reason, new ResultHandler(CANCLE_REQ));
	}
	
	
	@Override
	protected void successHandle(Object obj, int netNum) {
		if(netNum==CANCLE_REQ){
			String result=(String) obj;
			Intent it=new Intent();
			// This is a substring test, so any reply text that contains "ok" counts as success.
			if(result.contains("ok")){
				it.putExtra("CODE", CANCLE_REQ);
				setResult(RESULT_OK, it);
				finish();
			}else{
				ToastUtil.show("订单取消失败!");
			}
		}else if(netNum==MANAGE_REFUSE){
			
			String result = (String) obj;
			if (result.contains("ok")) {

				// The result code is set without a data Intent, so the caller gets no extras here.
				setResult(CANCLE_SUCCESS);
				finish();
			} else {
				ToastUtil.show(result);
			}
		}
	}
}
