/*
 * Shows one second-hand market listing and lets a manager approve, hide or delete it. onCreate
 * reads the entry type from the "panduan" extra and ManageID from preferences, binds the views,
 * shows the buttons that entry allows, then fetches the listing by the "ID" extra. A successful
 * parse stores marketinfo and piclist and sends a "done" message, whose handler posts runnable1 to
 * fill the views. The moderation buttons send the listing ID, ManageID and an action code to the
 * server, and the page closes on an "ok" reply. Tapping a picture fetches the full picture list
 * and opens the pager at that position.
 */
package com.bravara.main.dating.essc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.utils.DateFormatUtils;
import com.bravara.utils.Loading;
import com.bravara.utils.ParseUtil;

import java.util.List;
import java.util.Map;

import library.picturesbrowser.ImagePagerActivity;
import library.view.MenuListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手市场详情
 */
@SuppressLint("HandlerLeak")
public class ErShouShiChang_XX extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// 标题：类型
	TextView essc_xx_lx;
	// 标题：标题
	TextView essc_xx_bt;
	// 标题：发布时间
	TextView essc_xx_fbsj;
	// 标题：浏览量
	TextView essc_xx_clicks;
	// 标题：价格
	TextView essc_xx_price;
	// 物品描述
	private WebView essc_xx_nr;
	// 图片list
	private List<Map<String, String>> piclist;
	// 联系人
	TextView essc_xx_linkman;
	// 联系电话
	TextView essc_xx_dh;
	// 拨打电话
	private Button essc_xx_call;
	// 发送短信
	private Button essc_xx_msg;
	// QQ
	TextView essc_xx_qq;
	// 邮箱
	TextView essc_xx_email;
	// 地址
	TextView essc_xx_dz;
	// 作者
	TextView essc_xx_author;
	// 当前管理员的ManageID
	String Mid;
	// 用户保存和读取当前用户id
	private SharedPreferences sp;
	// 存储详情信息
	private Map<String, String> marketinfo;
	// 显示数据的ProgressDialog
	private ProgressDialog progressDialog;
	// 访问网络的url
	private String url, ID;
	// 返回按钮
	ImageView essc_ibback;
	// 获取图片的位置
	private int position;
	// listview包含图片的控件
	MenuListView lv_pics;
	// 页面来源类型（panduan为审核入口，guanli为管理入口）
	String panduan;
	// 适配器
	private AdapterPIC picAdapter;

	// 屏蔽（1）
	Button pingbi;
	// 审核（0）
	Button shenhe;
	// 删除（del）
	Button shanchu;
	// 删除（del）屏蔽（1）审核（0）
	String otype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.essc_xx);
		// Must be non-null, because getKongJian calls equals on it.
		panduan = getIntent().getStringExtra("panduan");
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		// Read under ManageID, not the MID key used elsewhere. It is empty when absent and goes
		// into the moderation request path.
		Mid = sp.getString("ManageID", "");
		getKongJian();
		// 得到ID号
		ID = getIntent().getStringExtra("ID");
		// 访问网络的url
		url = "http://campus.example/dshwcf/DshApp/GetMarketInfo/" + ID;
		// 获取网络数据
		getNetData();
		// 添加监听
		addLisenter();
	}

	/**
	 * 获取View对象
	 */
	public void getKongJian() {
		pingbi = (Button) findViewById(R.id.pingbi);
		shenhe = (Button) findViewById(R.id.shenhe);
		shanchu = (Button) findViewById(R.id.shanchu);
		essc_ibback = (ImageView) findViewById(R.id.essc_ibback);
		essc_xx_lx = (TextView) findViewById(R.id.essc_xx_lx);
		essc_xx_bt = (TextView) findViewById(R.id.essc_xx_bt);
		essc_xx_fbsj = (TextView) findViewById(R.id.essc_xx_fbsj);
		essc_xx_clicks = (TextView) findViewById(R.id.essc_xx_clicks);
		essc_xx_price = (TextView) findViewById(R.id.essc_xx_price);
		essc_xx_nr = (WebView) findViewById(R.id.essc_xx_nr);
		essc_xx_linkman = (TextView) findViewById(R.id.essc_xx_linkman);
		essc_xx_dh = (TextView) findViewById(R.id.essc_xx_dh);
		essc_xx_call = (Button) findViewById(R.id.essc_xx_call);
		essc_xx_msg = (Button) findViewById(R.id.essc_xx_msg);
		essc_xx_author = (TextView) findViewById(R.id.essc_xx_author);
		essc_xx_qq = (TextView) findViewById(R.id.essc_xx_qq);
		essc_xx_email = (TextView) findViewById(R.id.essc_xx_email);
		essc_xx_dz = (TextView) findViewById(R.id.essc_xx_dz);
		lv_pics = (MenuListView) findViewById(R.id.lv_essc_pics);
		// Any other entry value leaves all three action buttons' visibility unchanged.
		if (panduan.equals("panduan")) {
			// 审核入口显示审核、删除按钮
			shenhe.setVisibility(View.VISIBLE);
			shanchu.setVisibility(View.VISIBLE);
		} else if (panduan.equals("guanli")) {
			// 管理入口显示删除、屏蔽按钮
			shanchu.setVisibility(View.VISIBLE);
			pingbi.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 添加监听
	 */
	private void addLisenter() {
		pingbi.setOnClickListener(this);
		shenhe.setOnClickListener(this);
		shanchu.setOnClickListener(this);
		essc_ibback.setOnClickListener(this);
		// 拨打电话
		essc_xx_call.setOnClickListener(this);
		// 发送短信
		essc_xx_msg.setOnClickListener(this);
		lv_pics.setOnItemClickListener(this);
	}

	/**
	 * Reacts only to the "done" message. Posting runnable1 back to the same handler runs the view
	 * updates on its thread after the current message is handled.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			if (msg.obj.equals("done")) {
				// 更新界面
				myHandler.post(runnable1);
			}
		}
	};
	Runnable runnable1 = new Runnable() {
		public void run() {
			// 取消进度条
			progressDialog.dismiss();
			System.out.println(marketinfo);
			System.out.println(piclist);

			// 物品标题类型(0为出售，1为求购)
			String MarketType = marketinfo.get("MarketType");
			// Only "0" and "1" set a label; any other value, or a missing one, leaves the type
			// text unchanged.
			if (MarketType != null && MarketType.equals("0")) {
				essc_xx_lx.setText("【出售】");
			} else if (MarketType != null && MarketType.equals("1")) {
				essc_xx_lx.setText("【求购】");
			}

			// 物品标题
			String title = marketinfo.get("title");
			essc_xx_bt.setText(title);
			// 物品/发布时间
			String UpdateTime = marketinfo.get("UpdateTime");
			essc_xx_fbsj.setText("发布时间："
					+ DateFormatUtils.formatDate2yyMMddHHss(UpdateTime));
			// 物品/浏览量
			String Clicks = marketinfo.get("Clicks");
			// For the review entry the click count text is never set.
			if (!panduan.equals("panduan")) {
				essc_xx_clicks.setText("浏览量：" + Clicks);
			}
			// 物品/价格
			String Price = marketinfo.get("Price");
			essc_xx_price.setText(Price + "元");
			// 物品/描述
			String Description = marketinfo.get("Description");
			// The description is rendered as HTML with a null base URL, so relative links or
			// images in it resolve against about:blank.
			essc_xx_nr.loadDataWithBaseURL(null, "物品描述：" + Description,
					"text/html", "utf-8", null);
			// 物品/联系人
			String Linkman = marketinfo.get("Linkman");
			essc_xx_linkman.setText(Linkman);
			// 物品/电话
			String Mobile = marketinfo.get("Mobile");
			essc_xx_dh.setText(Mobile);
			// 物品/QQ
			String QQ = marketinfo.get("QQ");
			essc_xx_qq.setText(QQ);
			// 物品/邮箱
			String Email = marketinfo.get("Email");
			essc_xx_email.setText(Email);
			// 物品/地址
			String Address = marketinfo.get("Address");
			essc_xx_dz.setText(Address);
			// 物品/作者
			String UserName = marketinfo.get("UserName");
			essc_xx_author.setText(UserName);
			// 物品/图片
			if (piclist != null && piclist.size() > 0) {
				picAdapter = new AdapterPIC(ErShouShiChang_XX.this, piclist);
				lv_pics.setAdapter(picAdapter);
			}

		}
	};

	/**
	 * 获取网络数据
	 */
	public void getNetData() {
		// With no usable network, the method returns without showing a dialog or message.
		if (!isOpenNetwork()) {
			return;
		} else {
			progressDialog = ProgressDialog.show(this, null, "正在加载...");
			// 请求网络数据
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String result = new String(responseBody);
					System.out.println("二手市场详情：" + result);
					try {
						JSONObject obj = new JSONObject(result);
						String errcode = obj.getString("errcode");
						if (errcode != null && errcode.equals("0")) {
							// 详情
							marketinfo = ParseUtil.parseJsonstrToMap(obj
									.getString("marketinfo"));
							// 图片
							piclist = ParseUtil.parseJsonstrToList(
									obj.getString("piclist"), null);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// getNetData runs once from onCreate, so marketinfo is still null here when
					// errcode is not "0" or parsing threw. Either case ends with the failure
					// toast.
					if (marketinfo == null) {
						progressDialog.dismiss();
						Toast.makeText(ErShouShiChang_XX.this, "访问失败", Toast.LENGTH_LONG).show();
						return;
					}
					Message msg = new Message();
					msg.obj = "done";
					myHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On an HTTP failure only the dialog is closed; no message is shown.
					progressDialog.dismiss();
					System.out.println("访问失败");
				}
			});
		}
	}

	/**
	 * 判断是否联接上网络
	 * 
	 * @return
	 */
	private boolean isOpenNetwork() {

		// 连接管理器
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network; otherwise returns whether that network is
		// available.
		return connManager.getActiveNetworkInfo() != null ? connManager
				.getActiveNetworkInfo().isAvailable() : false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each action only sets otype and reuses the same request: "1" hides, "0" approves and
		// "del" deletes.
		case R.id.pingbi:
			// 屏蔽
			otype = "1";
			getshenhe();
			break;
		case R.id.shenhe:
			// 审核
			otype = "0";
			getshenhe();
			break;
		case R.id.shanchu:
			// 删除
			otype = "del";
			getshenhe();
			break;
		case R.id.essc_ibback:
			// 返回
			finish();
			break;
		// ACTION_DIAL only opens the dialer with the number filled in, and the user places the
		// call, so no call permission is needed. The number is read back from the displayed Mobile
		// text.
		case R.id.essc_xx_call:
			// 给卖家打电话
			String callMobile = essc_xx_dh.getText().toString();
			// 系统默认的action，用来打开默认的电话界面
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// 需要拨打的电话号码
			Uri data = Uri.parse("tel:" + callMobile);
			intent.setData(data);
			startActivity(intent);
			break;
		case R.id.essc_xx_msg:
			// 发短信给卖家
			String smsMobile = essc_xx_dh.getText().toString();
			// An smsto: URI opens a messaging app addressed to the number shown on the page.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
					+ smsMobile));
			startActivity(smsIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * 提交审核、屏蔽或删除操作
	 */
	private void getshenhe() {
		// The request path carries the listing ID, the manager id and the action code, in that
		// order.
		Loading.getdialog(ErShouShiChang_XX.this);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://campus.example/dshwcf/DshApp/marketcheck/"
				+ ID + "/" + Mid + "/" + otype;
		System.out.println("=======================有没有进风格=============================="
				+ url);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				Log.e("xx", result);
				Loading.dismiss();
				// Only a reply containing "ok" closes the page. Any other reply just dismisses the
				// loader and keeps the page open with no message.
				if (result.contains("ok")) {
					finish();
					Toast.makeText(ErShouShiChang_XX.this, "操作成功", Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Loading.dismiss();
				System.out.println("请求失败");
			}
		});
	}

	// 显示大图所需要的数据
	private String[] pics;
	/**
	 * Extra keys under which the start index and the picture id array are passed to
	 * ImagePagerActivity.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	// ListView图片选项的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored in the field because the HTTP callback runs later and reads
		// ErShouShiChang_XX.this.position, not the parameter.
		this.position = position;
		// Uses the ID from the fetched details rather than the intent extra, so a click needs
		// marketinfo to be loaded already.
		String url = "http://campus.example/dshwcf/DshApp/GetMarketPic/"
				+ marketinfo.get("ID");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("获取的图片地址集合：" + result);
				try {
					JSONObject obj = new JSONObject(result);
					String errcode = obj.getString("errcode");
					if (errcode != null && errcode.equals("0")) {
						// The array is sized by the server's rows value and filled with one PicID
						// per piclist entry. For example, rows 3 with three entries gives {PicID0,
						// PicID1, PicID2}.
						int rows = Integer.parseInt(obj.getString("rows"));
						pics = new String[rows];
						String piclistJson = obj.getString("piclist");
						JSONArray array = new JSONArray(piclistJson);
						for (int i = 0; i < array.length(); i++) {
							JSONObject picObj = array.optJSONObject(i);
							pics[i] = picObj.getString("PicID");
						}
						Intent intent = new Intent();
						intent.putExtra(EXTRA_IMAGE_INDEX, ErShouShiChang_XX.this.position);
						intent.putExtra(EXTRA_IMAGE_URLS, pics);
						intent.setClass(ErShouShiChang_XX.this,
								ImagePagerActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("访问失败");
			}
		});

	}

}
