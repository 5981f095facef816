/*
 * Shows one lost-or-found posting, loaded by the ID in the launching Intent, and lets a manager
 * act on it. onCreate reads the "panduan" extra and the stored manager ID, binds the views, then
 * getNetData fetches the posting asynchronously. Its success callback parses JSON into lostgetinfo
 * and piclist and sends a "done" message to myHandler, which runs runnable1 to fill the views.
 * Manager buttons set otype before getshenhe sends it with the posting and manager IDs, and the
 * screen closes when the reply contains "ok". Tapping a picture refetches the picture IDs and
 * opens a pager at that position.
 */
package com.bravara.main.dating.swzl;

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
import com.bravara.main.dating.essc.AdapterPIC;
import com.bravara.utils.DateFormatUtils;
import com.bravara.utils.Loading;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.StringUtils;

import java.util.List;
import java.util.Map;

import library.picturesbrowser.ImagePagerActivity;
import library.view.MenuListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class ShiWuZhaoLing_XX extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	ImageView swzl_ibback;
	/**@传入服务器路径*/
	private String url;
	/** @显示加载的对话框 */
	private ProgressDialog dialog;
	/**
	 * One map per picture, handed to AdapterPIC; null until a load succeeds.
	 */
	private List<Map<String,String>> piclist;
	/**
	 * Posting fields keyed by the server's JSON names; it stays null when loading fails, and the
	 * success callback uses that null to report failure.
	 */
	private Map<String,String> lostgetinfo;
	/**@控件声明*/
	TextView tv_swzl_title;
	TextView swzl_xx_lx;
	TextView swzl_xx_bt;
	TextView swzl_xx_fbsj;
	TextView swzl_xx_clicks;
	private WebView swzl_xx_nr;
	TextView swzl_xx_linkman;
	TextView swzl_xx_dh;
	private Button swzl_xx_call;
	private Button swzl_xx_msg;
	TextView swzl_xx_author;
	TextView swzl_xx_qq;
	TextView swzl_xx_email;
	TextView swzl_xx_dz;
	MenuListView lv_pics;
	Button pingbi,shenhe,shanchu;
	private AdapterPIC picAdapter;
	/**
	 * Posting ID from the Intent, used in the load and management URLs.
	 */
	private String ID;
	/**
	 * Manager ID from SharedPreferences, an empty string when none is stored.
	 */
	String Mid;
	/**
	 * Set by onClick just before getshenhe: "del" for delete, "0" for review, "1" for block.
	 */
	String otype;
	private SharedPreferences sp;
	/**
	 * "panduan" shows the review and delete buttons and hides the click count; "guanli" shows
	 * delete and block. getKongJian and runnable1 call equals on it, so the launching Intent must
	 * supply it.
	 */
	String panduan;
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	/**
	 * Tapped row, kept in a field so the asynchronous callback in onItemClick can read it.
	 */
	private int position;
	private String[] pics;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ydhq_main_dt_swzl_xx);
		//取值作用
		panduan=getIntent().getStringExtra("panduan");
		sp=getSharedPreferences("passwordFile", MODE_PRIVATE);
		//得到管理员ID
		Mid=sp.getString("ManageID", "");
		// getKongJian branches on panduan, so panduan must be read first; addLisenter needs the
		// views it binds.
		getKongJian();
		ID=getIntent().getStringExtra("ID");
		// The url field must be built before getNetData, which reads it.
		url="http://app-server.example/dshwcf/DshApp/GetLostgetInfo/"+ID;
		getNetData();
		addLisenter();
	}
	/**
	 * Created with the activity on the main thread, so runnable1 posted here runs on the UI
	 * thread; only a message whose obj is "done" leads to a post.
	 */
	Handler myHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.obj.equals("done")){
				myHandler.post(runnable1);
			}
		};
	};
	// 显示数据
	Runnable runnable1 = new Runnable() {
		// Dismisses the dialog opened in getNetData; lostgetinfo is non-null here because the
		// success callback returns early otherwise.
		public void run() {
			dialog.dismiss();
			System.out.println(lostgetinfo);
			System.out.println(piclist);
			String MarketType=lostgetinfo.get("MarketType");
			// "0" marks a lost report and "1" a found notice; any other value leaves the label and
			// title at their layout defaults.
			if (MarketType!=null&&MarketType.equals("0")) {
				swzl_xx_lx.setText("【报失】");
				tv_swzl_title.setText("报失详情");
			}else if(MarketType!=null&&MarketType.equals("1")){
				swzl_xx_lx.setText("【招领】");
				tv_swzl_title.setText("招领详情");
			}
			
			
			String title = StringUtils
					.avoidNULL(lostgetinfo.get("title"));
			swzl_xx_bt.setText(title);
			
			String UpdateTime = lostgetinfo.get("UpdateTime");
			UpdateTime = DateFormatUtils.formatDate2yyMMddHHss(UpdateTime);
			swzl_xx_fbsj.setText("发布时间："+UpdateTime);
			
			String Clicks=lostgetinfo.get("Clicks");
			// The view count is left unset in review mode.
			if (!panduan.equals("panduan")) {
				swzl_xx_clicks.setText("浏览量："+Clicks);
			}
			
			String Description = lostgetinfo.get("Description");
			// The CSS scales embedded images to the view width, and the description is inserted as
			// raw markup so its HTML renders.
			String html ="<html><head><style>img{width:100%; height:auto}</style></head><body>物品描述："+ Description +"</body></html>";
			swzl_xx_nr.loadDataWithBaseURL(null,html, "text/html", "UTF-8", null);
			
			String Linkman = lostgetinfo.get("Linkman");
			swzl_xx_linkman.setText(Linkman);
			
			String Mobile = lostgetinfo.get("Mobile");
			swzl_xx_dh.setText(Mobile);
			
			// Optional fields go through avoidNULL; Linkman, Mobile and UserName are set as
			// received.
			String QQ = StringUtils.avoidNULL(lostgetinfo.get("QQ"));
			swzl_xx_qq.setText(QQ);
			
			String Email =StringUtils.avoidNULL(lostgetinfo.get("Email"));
			swzl_xx_email.setText(Email);
			
			String Address = StringUtils.avoidNULL(lostgetinfo.get("Address"));
			swzl_xx_dz.setText(Address);

			String UserName= lostgetinfo.get("UserName");
			swzl_xx_author.setText(UserName);
			
			//适配器
			if (piclist !=null && piclist.size()>0){
				picAdapter=new AdapterPIC(ShiWuZhaoLing_XX.this, piclist);
				lv_pics.setAdapter(picAdapter);
			}
		}
	};
	
	
	
	
	//***************根据ID获取控件*******************************************//
	public void getKongJian(){
		//管理部分按钮
		shenhe=(Button) findViewById(R.id.shenhe);
		shanchu=(Button) findViewById(R.id.shanchu);
		pingbi=(Button) findViewById(R.id.pingbi);
		
		
		swzl_ibback=(ImageView) findViewById(R.id.swzl_ibback);
		tv_swzl_title=(TextView) findViewById(R.id.tv_swzl_title);
		swzl_xx_lx=(TextView) findViewById(R.id.swzl_xx_lx);
		swzl_xx_bt=(TextView) findViewById(R.id.swzl_xx_bt);
		swzl_xx_fbsj=(TextView) findViewById(R.id.swzl_xx_fbsj);
		swzl_xx_clicks=(TextView) findViewById(R.id.swzl_xx_clicks);
		swzl_xx_nr=(WebView) findViewById(R.id.swzl_xx_nr);
		swzl_xx_linkman=(TextView) findViewById(R.id.swzl_xx_linkman);
		swzl_xx_dh=(TextView) findViewById(R.id.swzl_xx_dh);
		swzl_xx_call=(Button) findViewById(R.id.swzl_xx_call);
		swzl_xx_msg=(Button) findViewById(R.id.swzl_xx_msg);
		swzl_xx_author=(TextView) findViewById(R.id.swzl_xx_author);
		swzl_xx_qq=(TextView) findViewById(R.id.swzl_xx_qq);
		swzl_xx_email=(TextView) findViewById(R.id.swzl_xx_email);
		swzl_xx_dz=(TextView) findViewById(R.id.swzl_xx_dz);
		lv_pics=(MenuListView) findViewById(R.id.lv_swzl_pics);
		//判断是管理端还是用户端
		if(panduan.equals("panduan")){
			shenhe.setVisibility(View.VISIBLE);
			shanchu.setVisibility(View.VISIBLE);
		}else if(panduan.equals("guanli")){
			shanchu.setVisibility(View.VISIBLE);
			pingbi.setVisibility(View.VISIBLE);
		}


	}
		
	//***********注册监听事件**********************************************//
	private void addLisenter() {
		// Hidden manager buttons get listeners too, but invisible views receive no clicks.
		pingbi.setOnClickListener(this);
		shenhe.setOnClickListener(this);
		shanchu.setOnClickListener(this);
		
		swzl_ibback.setOnClickListener(this);
		swzl_xx_call.setOnClickListener(this);
		swzl_xx_msg.setOnClickListener(this);
		
		lv_pics.setOnItemClickListener(this);
	}

		
		
		
		
	//*******访问服务器获取失物招领信息***********************//
		public void getNetData(){
			// Without a network nothing is requested and no dialog appears.
			if (isOpenNetwork()){
				// Kept in a field so runnable1 or the failure paths can dismiss it.
				dialog = ProgressDialog.show(this, null,"正在加载...");
				AsyncHttpClient client =new AsyncHttpClient();
				client.get(url,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(result);
							String errcode = obj.getString("errcode");
							// Only errcode "0" fills the fields; any other code, or an exception,
							// leaves lostgetinfo as it was, which is null on the first load.
							if (errcode!=null&&errcode.equals("0")){
								
								String info= obj.getString("marketinfo");
								lostgetinfo=ParseUtil.parseJsonstrToMap(info);
								
								String piclistJson=obj.getString("piclist");
								piclist = ParseUtil.parseJsonstrToList(piclistJson,null);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						// Covers both a non-zero errcode and a parse error.
						if (lostgetinfo==null){
							dialog.dismiss();
							Toast.makeText(ShiWuZhaoLing_XX.this, "访问失败", Toast.LENGTH_LONG).show();
							return;
						}
						// The view update goes through myHandler and runnable1 rather than being
						// done inline.
						Message msg =new Message();
						msg.obj="done";
						myHandler.sendMessage(msg);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						Toast.makeText(ShiWuZhaoLing_XX.this, "访问失败", Toast.LENGTH_LONG).show();
						System.out.println("访问失败");
					}
				});
			}
		}

		/**
		 * 检查网络
		 */
		private boolean isOpenNetwork() {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager.getActiveNetworkInfo() != null) {
				// getActiveNetworkInfo is null when no network is active, so that case returns
				// false.
				return connManager.getActiveNetworkInfo().isAvailable();
			}
			return false;
		}
//审核管理
	private void getshenhe(){
		Loading.getdialog(this);
		AsyncHttpClient client=new AsyncHttpClient();
		// The path carries the posting ID, the manager ID and the operation type, in that order.
		String url="http://app-server.example/dshwcf/DshApp/lostgetcheck/"+ID+"/"+Mid+"/"+otype;
		System.out.println("=======================有没有进风格=============================="+url);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result=new String(responseBody);
				Log.e("xx",result);
				Loading.dismiss();
				// Success is judged by "ok" anywhere in the reply; any other reply leaves the
				// screen open with no message.
				if(result.contains("ok")){
					finish();
					Toast.makeText(ShiWuZhaoLing_XX.this, "操作成功", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Loading.dismiss();
				Toast.makeText(ShiWuZhaoLing_XX.this, "请求失败", Toast.LENGTH_LONG).show();
				System.out.println("请求失败");
			}
		});
	}

		
		
		@Override
		public void onClick(View v) {
			// The three manager buttons differ only in the otype value they set.
			switch (v.getId()) {
			case R.id.shanchu:
				otype="del";
				getshenhe();
				break;
			case R.id.shenhe:
				otype="0";
				getshenhe();
				break;
			case R.id.pingbi:
				otype="1";
				getshenhe();
				break;
			case R.id.swzl_ibback:
				finish();
				break;
			case R.id.swzl_xx_call:
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				String Mobile=swzl_xx_dh.getText().toString();
				Intent intent=new Intent(Intent.ACTION_DIAL);
				Uri data=Uri.parse("tel:"+Mobile);
				intent.setData(data);
				startActivity(intent);
			break;
			case R.id.swzl_xx_msg:
				 // The number comes from the text view, which runnable1 filled from Mobile.
				 String smsMobile = swzl_xx_dh.getText().toString();// 获取电话号码
			        /* 创建信息的意图 */
			        Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
			                Uri.parse("smsto:"+smsMobile)); //传入电话号码
			        startActivity(smsIntent);
			break;
			default:
				break;
			}
		}



		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Stored for the callback, which passes it on as the pager's starting index.
			this.position=position;
			//getPicOfID
			final String url = "http://app-server.example/dshwcf/DshApp/GetLostgetPic/"+lostgetinfo.get("ID");
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					try {
						JSONObject obj = new JSONObject(result);
						String errcode = obj.getString("errcode");
						String rows;
						if (errcode != null && errcode.equals("0")) {
							rows = obj.getString("rows");
							// pics is sized from the server's "rows" count and filled in piclist
							// order, so entry i is the i-th PicID.
							pics = new String[Integer.parseInt(rows)];
						
							String info = obj.getString("piclist");
							JSONArray jsonarray = new JSONArray(info);
							for (int i = 0; i <jsonarray.length(); i++) {
								JSONObject dictJson = jsonarray.optJSONObject(i);
								pics[i] = dictJson.getString("PicID");
							}
							Intent intent = new Intent();
							// With a tap on the second row, position is 1 and the pager opens on
							// pics[1].
							intent.putExtra(EXTRA_IMAGE_INDEX, ShiWuZhaoLing_XX.this.position);
							intent.putExtra(EXTRA_IMAGE_URLS, pics);
							intent.setClass(ShiWuZhaoLing_XX.this,
									ImagePagerActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A failed request is only logged; the user sees no message.
					System.out.println("访问失败");
				}
			});
		}
}
