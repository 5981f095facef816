/*
 * Shows a report menu with four entries and, on opening, asks the server whether the stored user
 * may use it, closing the page otherwise. The user id is read from the "passwordFile" preferences
 * under "MID" and placed in the permission request path. The daily entries open Activity_day and
 * the monthly entries open Activity_mouth. Within each pair, only the "panduan" extra differs:
 * "pandaun" for settlement and "feipandaun" for ranking.
 */
package com.bravara.main.dating.dc.dc_baobiao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.utils.Loading;

import org.apache.http.Header;

public class Activity_baobiao extends Activity {
	// 返回按钮
	ImageView back;
	// 用户保存和读取当前用户id
	private SharedPreferences sp;
	/**
	 * User id from preferences. It is an empty string when none is stored, and it still goes into
	 * the request path below.
	 */
	String mid;
	// 每日结算
	TextView rijiesuan;
	// 每日排行
	TextView ripaihang;
	// 月度结算
	TextView yuejiesuan;
	// 月度排行
	TextView yuepaihang;
	// 权限查询的返回结果（包含“ok”表示有权限）
	String pandaun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baobiao);
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		mid = sp.getString("MID", "");
		back = (ImageView) findViewById(R.id.canting_btnBack);
		rijiesuan = (TextView) findViewById(R.id.rijiesuan);
		yuejiesuan = (TextView) findViewById(R.id.yuejiesuan);
		ripaihang = (TextView) findViewById(R.id.ripaihang);
		yuepaihang = (TextView) findViewById(R.id.yuepaihang);
		rijiesuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入每日结算页面
				Intent intent = new Intent(Activity_baobiao.this,
						Activity_day.class);
				// Settlement and ranking open the same screen, and this extra value is the only
				// thing that tells the two entries apart.
				intent.putExtra("panduan", "pandaun");
				startActivity(intent);
			}
		});
		ripaihang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入每日排行页面
				Intent intent = new Intent(Activity_baobiao.this,
						Activity_day.class);
				intent.putExtra("panduan", "feipandaun");
				startActivity(intent);
			}
		});
		yuejiesuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入月度结算页面
				Intent intent = new Intent(Activity_baobiao.this,
						Activity_mouth.class);
				intent.putExtra("panduan", "pandaun");
				startActivity(intent);
			}
		});
		yuepaihang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入月度排行页面
				Intent intent = new Intent(Activity_baobiao.this,
						Activity_mouth.class);
				intent.putExtra("panduan", "feipandaun");
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 判断用户是否有权限
		getshenfen();
	}

	/**
	 * 判断是否用户有权限
	 */
	private void getshenfen() {
		// Shown before the request starts. Both callbacks dismiss it, so every outcome closes it.
		Loading.getdialog(Activity_baobiao.this);
		AsyncHttpClient client = new AsyncHttpClient();
		String url_app = "http://campus.example/cyfw/cyfwWcf/IsCyfwUser/"
				+ mid;
		client.get(url_app, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 返回内容包含“ok”表示有权限
				pandaun = new String(responseBody);
				Loading.dismiss();
				// Any body without the substring "ok", including an empty one, counts as no
				// permission.
				if (!pandaun.contains("ok")) {
					// 没有权限退出页面
					finish();
					Toast.makeText(Activity_baobiao.this, "没有权限进入",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network or HTTP failure is handled like a refusal: the page closes rather than
				// staying open unverified.
				Loading.dismiss();
				System.out.println("请求失败");
				// 无法确认权限，同样退出页面
				finish();
				Toast.makeText(Activity_baobiao.this, "请求失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
