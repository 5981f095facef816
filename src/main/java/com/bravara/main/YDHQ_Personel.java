/*
 * Personal page that shows the name and username stored in the passwordFile preferences at login.
 * It offers three actions: open the order list with BookState "1", open the messages screen, or
 * log out.
 */
package com.bravara.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.main.dating.dc.LD_YuDing_list;
import com.bravara.main.wode.msg.WoDe_Msgs;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心：姓名、账号，我的订单，我的消息，退出登录
 */
@ContentView(R.layout.ydhq_personel)
public class YDHQ_Personel extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.personel_name)
	private TextView tv_name;
	@ViewInject(R.id.personel_account)
	private TextView tv_account;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "个人中心", 0);
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		// Missing values show as empty text, for example before any login has happened.
		tv_name.setText(sp.getString("name", ""));
		tv_account.setText("账号：" + sp.getString("username", ""));
		for (int id : new int[] { R.id.personel_orders, R.id.personel_msgs, R.id.personel_logout }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personel_orders:
			Intent orders = new Intent(this, LD_YuDing_list.class);
			// Sent as the string "1", not as an int.
			orders.putExtra("BookState", "1");
			startActivity(orders);
			break;
		case R.id.personel_msgs:
			startActivity(new Intent(this, WoDe_Msgs.class));
			break;
		// Any view other than the first two ids lands here; only the three ids above get this
		// listener, so that means personel_logout.
		default:// 退出登录
			// clear removes every key in passwordFile, including loginState, MID and type, and not
			// only the login flag.
			sp.edit().clear().commit();
			finish();
			break;
		}
	}
}
