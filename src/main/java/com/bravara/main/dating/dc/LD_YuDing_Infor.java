/*
 * Shows the details of one order, identified by the "InfoID" intent extra. On every resume,
 * getxiangqing fetches the order header JSON into the instance string fields and sends a "done6"
 * message to myHandler. The handler works out the elapsed minutes, starts getlist on a background
 * thread for the dish lines (its "done1" message leads to runnable1 filling the adapter), and
 * calls setData to draw the status. One action button changes meaning with BookState, UserType and
 * payCode: it pays, cancels through DC_OrderCancleActivity (whose result comes back as "done3"),
 * confirms receipt through queren, shows refund details or opens the review screen. findViewById
 * must run in onCreate, before any response arrives, because setData writes into the header and
 * footer views it creates.
 */
package com.bravara.main.dating.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.dating.dc.flippingloading.FlippingLoadingDialog;
import com.bravara.main.onlinepay.OnlineOrderPayActivity;
import com.bravara.main.onlinepay.OnlineOrderRefundActivity;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.Loading;
import com.bravara.utils.PublicUtils;
import com.bravara.utils.TimeUtil;
import com.bravara.utils.ToastUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the back arrow; the phone icon, signer phone and
 * action button each get their own anonymous listener.
 */
public class LD_YuDing_Infor extends Activity implements
		OnClickListener {
	/**
	 * Request code used by cancelOrder when it starts the cancel screen; onActivityResult acts
	 * only on results carrying this code.
	 */
	private static final int CANCLE_ORDER = 1001;
	private ImageView back;
	/**
	 * The four stage icons in the header; setData turns the stages the order has not reached to
	 * their gray drawables.
	 */
	ImageView daishouli, daipeisong, peisongzhong, yipeisong;
	private ListView listview;
	private TextView cantingmingcheng, dingcanbeizhu, dancanhao;
	private TextView shijianbeizhu, xiadanshijian, zhifufangshi;
	private TextView shoucandanhua, shoucandizhi, zongjiage;
	TextView songdashijian;
	TextView xianshi;
	private ArrayList<HashMap<String, Object>> order;
	/**
	 * The list the adapter actually reads; runnable1 clears and refills it in place, so getCount
	 * always matches what getView can index.
	 */
	private ArrayList<HashMap<String, Object>> selectDishArrayList = new ArrayList<HashMap<String, Object>>();
	ListAdapter adapter;
	LinearLayout qiandanneirong,hearderViewLayout,endViewLayout;
	TextView qiandanren, qiandandianhua, qiandandanwei,daipeisong_tex,peisongzhong_txt,leibie,peisong;
	ImageView img_dpc,img_jjsd;
	private ImageView dianhua;
	Button qvxiaodingdan;
	TextView order_info_notice,dpc,jjsd;
	/**
	 * The order's "ID" from the header response is appended to this URL, so getlist gives a useful
	 * request only after getxiangqing has parsed that response.
	 */
	String GET_USER_ORDER_URL = "http://canteen-service.example/cyfw/cyfwWcf/GetBookInfo_Item/";
	/**
	 * Filled from the header JSON in getxiangqing; note that UserID holds the "OrderBm" value and
	 * UserMemo holds "UserTel", and these are shown as the order number and contact phone.
	 */
	String InfoID, CtName, Amount, ID, UserID, UserType, BookTime, UserMemo,
			SlUserMemo, BookState, UserAddress,SignTel,SignDept,SignUser,UserTime;
	/**
	 * peisongfei holds the "psf" value as a string; it is parsed as a double wherever a total is
	 * needed, so a non-numeric value throws NumberFormatException there.
	 */
	String CtPhone, beizhu_dc, type,flag ="",peisongfei="";
	private String CTID, result;
	/**
	 * Whole minutes from booking to completion, or to now, set by the "done6" branch and read by
	 * setData.
	 */
	long min;
	/**
	 * Created in queren and dismissed by runnable5 or runnable7.
	 */
	private FlippingLoadingDialog fld;
	/**
	 * Holds "WcUserTime"; when present it replaces the current time in the elapsed-minutes
	 * calculation.
	 */
	String finishTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the platform rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingcanwm_lingdian_infor);
		dianhua = (ImageView) findViewById(R.id.iv_phone_to_res);
		flag = getIntent().getStringExtra("flag");
		// The stored "MID" value is sent as SlUserID when queren confirms receipt; it is empty if
		// nothing was saved.
		sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		useId = sp.getString("MID", "");
		listview = (ListView) findViewById(R.id.dingcanwm_lingdian_infor_listview);
		back = (ImageView) findViewById(R.id.dingcanwm_lingdian_infor_back);
		back.setOnClickListener(this);
		// Key for the header request in getxiangqing; without this extra the URL ends in "null".
		InfoID = getIntent().getStringExtra("InfoID");
		dianhua.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials the canteen phone taken from the header response; until that response is
				// parsed CtPhone is null.
				Intent it_call = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + CtPhone));
				startActivity(it_call);
			}
		});
		// Builds the header and footer views and attaches them to the list, so every view that
		// setData writes to exists before onResume starts the load.
		findViewById();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the pay, cancel, refund or review screens
		// shows the server's current state instead of stale fields.
		getxiangqing();
	}
	public void getxiangqing(){
		// The loading dialog is dismissed in both onSuccess and onFailure, so it closes whatever
		// the outcome.
		Loading.getdialog(this);
		String uri="http://canteen-service.example/cyfw/cyfwWcf/GetBookInfo/"+InfoID;
		System.out.println("=========="+"uri"+"==================="+uri);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(uri, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset, because no charset is given.
				String result=new String(responseBody);
				Loading.dismiss();
				System.out.println("=========="+"成功"+"==================="+result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					// Each getString throws JSONException when its key is missing; the catch below
					// then swallows it, "done6" is never sent, and the screen stays empty.
					BookState=jsonObject.getString("BookState");
					ID=jsonObject.getString("ID");
					CtName=jsonObject.getString("CtName");
					BookTime=jsonObject.getString("dcTime");
					UserID=jsonObject.getString("OrderBm");
					
					UserMemo=jsonObject.getString("UserTel");
				    CTID=jsonObject.getString("CtID");
					UserAddress=jsonObject.getString("UserAddress");
				    Amount=jsonObject.getString("Amount");
					UserType=jsonObject.getString("UserType");
					
					SignTel=jsonObject.getString("SignTel");
					SignDept=jsonObject.getString("SignDept");
					SignUser=jsonObject.getString("SignUser");
					
					type=jsonObject.getString("BookType");
					SlUserMemo=jsonObject.getString("SlUserMemo");
					
					CtPhone=jsonObject.getString("CtPhone");
					peisongfei=jsonObject.getString("psf");
					beizhu_dc=jsonObject.getString("UserMemo");
					UserTime=jsonObject.getString("UserTime");
					finishTime = jsonObject.getString("WcUserTime");	
					// Payment fields are read only for online orders (UserType "2"); for other
					// types payCode stays null, which is why every check of payCode tests UserType
					// "2" first with a short-circuit &&.
					if(UserType.equals("2")){
						payCode=jsonObject.getString("return_code");
						prepareId=jsonObject.getString("prepay_id");
						order_no=jsonObject.getString("out_trade_no");
						refundTime=jsonObject.getString("refundtime");
						payType=jsonObject.getString("PayType");
					}
					
					
				    // Rendering is handed to myHandler through the "done6" tag, so the elapsed
				    // time, the dish fetch and setData run together from the handler.
				    Message msg = new Message();
		            msg.obj = "done6";
		            myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("获取用户送餐报异常："+error.toString());	
			Loading.dismiss();
			}
		});
	}
	// 获取列表
	private void getlist() {
		// HttpUtil.sendGet is called on a new thread; the body goes into the shared result field,
		// and the "done1" message makes runnable1 parse it on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
					result = HttpUtil.sendGet(GET_USER_ORDER_URL + ID);
					Message msg = new Message();
					msg.obj = "done1";
					myHandler.sendMessage(msg);
					System.out.println("=====================lianjie=============="
							+ GET_USER_ORDER_URL + ID);
			}
		}).start();
	}
	/***
	 * myHandler
	 */
	private Handler myHandler = new Handler() {
		// Routes string-tagged messages by equals on msg.obj; an unknown tag is ignored. The
		// handler is created while the activity is constructed, so the runnables it posts run on
		// the main thread.
		public void handleMessage(Message msg) {
			if (msg.obj.equals("done1")) {
				myHandler.post(runnable1);
			} else if (msg.obj.equals("done3")) {
				// "done3" arrives after a confirmed cancellation: online orders keep the button,
				// now showing refund details, while other orders hide it.
				if(UserType.equals("2")){
					qvxiaodingdan.setText("退款详情");
				}else{
				qvxiaodingdan.setVisibility(View.GONE);
				}
				xianshi.setText("订单已取消");
				daishouli.setImageDrawable(getResources().getDrawable(
						R.drawable.lingdian_info_state1_gray));
				order_info_notice.setText("感谢您使用校园订餐，欢迎再次订餐");
				// Setting BookState to "-1" makes the next button click take the refund branch in
				// the listener set up in findViewById.
				BookState="-1";
				myHandler.post(runnable3);
			} else if (msg.obj.equals("done5")) {
				myHandler.post(runnable5);
			}else if (msg.obj.equals("done6")) {
				
				
				/***
				 * 获得当前时间
				 */
				Date currentDate=new Date();	
				// By default the elapsed time is measured up to now.
				DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				String time=format.format(currentDate);
								
				 SimpleDateFormat df =     new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式     
				 Date now = null;
				 Date date = null;
				 try {
					 // A real completion time replaces now; a missing value and the literal string
					 // "null" are both skipped.
					 if (finishTime != null && finishTime.length() > 0
								&& !finishTime.equals("null")){
						 time = finishTime;
					 }
					 // Values starting with "/Date" go through TimeUtil.timeFormat first so that
					 // the pattern below can parse them.
					 if(time.startsWith("/Date")){
							time = TimeUtil.timeFormat(time) ;
							}
					 now=df.parse(time);
					 // BookTime must match yyyy-MM-dd HH:mm:ss too; if either parse fails, the
					 // exception is only printed and that Date stays null.
					 date=df.parse(BookTime);
	            } catch (ParseException e) {	             
	                    e.printStackTrace();
	            }
				 
				 long diffMillis=now.getTime()-date.getTime();//下单到完成,时间差毫秒
				 
				 // Integer division truncates: a difference of 750000 ms gives 12 minutes, and
				 // 599999 ms gives 9, which setData shows as "刚刚".
				 min=diffMillis/(60*1000);//毫秒转分钟
				 System.out.println("==================看时间==============="+min);
				 // setData runs at once with the header fields; the dish rows appear later, when
				 // getlist's "done1" arrives.
				 getlist();
				 setData();
			}
		}
	};
	Runnable runnable1 = new Runnable() {// 遍历菜品
		@Override
		public void run() {
			try {
				// result must be a JSON array of dish lines; if parsing throws, the previous list
				// and adapter stay as they were.
				JSONArray array = new JSONArray(result);
				order = analyzeOrderListJsonArray(array);
				selectDishArrayList.clear();
				selectDishArrayList.addAll(order);
				// A new adapter is set each time, which also makes the list redraw with the
				// refilled data.
				adapter = new ListAdapter();
				listview.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Runnable runnable3 = new Runnable() {// 订单取消

		@Override
		public void run() {
			System.out.println("========订单取消============");
			/***
			 * 如果是在线支付，取消的时候直接跳往退款页面
			 */
			ToastUtil.show("订单取消成功");
			// After an online order is cancelled, the refund screen opens straight away with AUTO
			// set to "YES". MONEY is Amount and psf combined by PublicUtils.sum and passed as a
			// string.
			if(UserType.equals("2")){			
			  Intent it = new Intent(LD_YuDing_Infor.this,OnlineOrderRefundActivity.class);
			  it.putExtra("ORDER_NO", UserID);
			  it.putExtra("MONEY",String.valueOf(PublicUtils.sum(Double.parseDouble(Amount),Double.parseDouble(peisongfei))));
			  it.putExtra("TYPE",payType);
			  it.putExtra("ID", ID);
			  it.putExtra("AUTO", "YES");
			  it.putExtra("PHONE", CtPhone);
			  it.putExtra("TIME", refundTime);
			  startActivity(it);
			}
		}
	};

	Runnable runnable5 = new Runnable() {// 确定收餐

		@Override
		public void run() {
			// Runs only after the receipt confirmation POST succeeded; the activity closes, and
			// the list screen shows the new state.
			finish();
			fld.dismiss();
			Toast.makeText(LD_YuDing_Infor.this, "受理成功！", Toast.LENGTH_SHORT).show();

		}
	};

	Runnable runnable7 = new Runnable() {// 确定收餐失败

		@Override
		public void run() {
			// Failure path of queren, for both a non-"OK" reason phrase and network exceptions;
			// the loading dialog is closed and a toast is shown.
			fld.dismiss();
			Toast.makeText(LD_YuDing_Infor.this, "确认收餐失败", Toast.LENGTH_SHORT).show();
		}
	};

	// 订单状态：已取消，待收餐，配送中，已送达，订单完结
	private void setData() {
		// Fills the header from the parsed fields; it assumes that BookState, UserType, Amount and
		// peisongfei are all non-null, because each is used without a check.
		dingcanbeizhu.setText(beizhu_dc);
		cantingmingcheng.setText(CtName);
		// Book type "2" relabels the middle stages and the category label for self-service orders.
		if(type.equals("2")){
			daipeisong_tex.setText("待上菜");
			peisongzhong_txt.setText("上菜中");
			leibie.setText("自助");
		}else{
			daipeisong_tex.setText("待配送");
			peisongzhong_txt.setText("配送中");
			leibie.setText("订餐");
		}
		// BookState must be an integer string. Going by the labels set below: 5 and 0 are
		// cancelled, 1 is pending or unpaid, 2 and 7 are accepted, 3 and 8 are ready or on the
		// way, 4 awaits review and 6 is reviewed; any other value sets no status text.
		switch (Integer.parseInt(BookState)) {
		case 5:
			daishouli.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state1_gray));
			daipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state2_gray));
			peisongzhong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state3_gray));
			yipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state4_gray));
			img_dpc.setImageDrawable(getResources().getDrawable(R.drawable.dpc_hui));
			img_jjsd.setImageDrawable(getResources().getDrawable(R.drawable.jjsd_hui));
			xianshi.setText("订单已取消");
			if(UserType.equals("2"))
			{
			qvxiaodingdan.setText("退款详情");

			// For online orders only, BookState becomes "-1" so the button opens the refund
			// screen; other cancelled orders hide the button.
			BookState="-1";
			}else{
			qvxiaodingdan.setVisibility(View.GONE);
			}
			break;
			
		case 1:
			// An online order whose payCode is not "1" counts as unpaid: the button becomes a pay
			// button and every stage is gray.
			if(UserType.equals("2") && !payCode.equals("1")){
			qvxiaodingdan.setText("立即支付");
			xianshi.setText("订单待支付");
			order_info_notice.setText("您的订单尚未支付，请支付");
			daishouli.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state1_gray));
			daipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state2_gray));
			peisongzhong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state3_gray));
			yipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state4_gray));
			img_dpc.setImageDrawable(getResources().getDrawable(R.drawable.dpc_hui));
			img_jjsd.setImageDrawable(getResources().getDrawable(R.drawable.jjsd_hui));
			// Both branches of case 1 end in break, so neither falls through into case 2.
			break;
			}else{
			xianshi.setText("订单待受理");
			order_info_notice.setText("工作人员会尽快受理您的订单，请稍候");
			daipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state2_gray));
			peisongzhong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state3_gray));
			yipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state4_gray));
			img_dpc.setImageDrawable(getResources().getDrawable(R.drawable.dpc_hui));
			img_jjsd.setImageDrawable(getResources().getDrawable(R.drawable.jjsd_hui));
			break;
			}
		case 2:
			peisongzhong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state3_gray));
			yipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state4_gray));
			img_jjsd.setImageDrawable(getResources().getDrawable(R.drawable.jjsd_hui));
			if (UserAddress.equals("餐厅自取")) {
				xianshi.setText("订单已受理，等待配送");
			} else {
				xianshi.setText("订单已受理，等待配送");
			}
			qvxiaodingdan.setVisibility(View.GONE);
			order_info_notice.setText("您的订单已被受理，请耐心等待");
			break;
		case 3:
			yipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state4_gray));
			img_jjsd.setImageDrawable(getResources().getDrawable(R.drawable.jjsd_hui));
			if (UserAddress.equals("餐厅自取")) {
				xianshi.setText("订单制作完成");
				qvxiaodingdan.setText("确认收餐");
				order_info_notice.setText("您的订单已制作完成，请来窗口取餐");
			} else {
				xianshi.setText("订单正在配送");
				qvxiaodingdan.setText("确认收餐");
				order_info_notice.setText("您的订单已在派送途中，请耐心等待");
			}
			break;
		case 4:// 待评价
			xianshi.setText("订单已完成,待评价");
			qvxiaodingdan.setText("去评价");
			order_info_notice.setText("请您评价我们的服务");
			break;
		case 6:// 已评价
			xianshi.setText("订单已评价");
			qvxiaodingdan.setVisibility(View.GONE);
			order_info_notice.setText("感谢您的订餐，欢迎下次光临");
			break;
		case 0:// 订单已取消
			daishouli.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state1_gray));
			daipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state2_gray));
			peisongzhong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state3_gray));
			yipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state4_gray));
			img_dpc.setImageDrawable(getResources().getDrawable(R.drawable.dpc_hui));
			img_jjsd.setImageDrawable(getResources().getDrawable(R.drawable.jjsd_hui));
			xianshi.setText("订单已取消");
			if(UserType.equals("2")){
				qvxiaodingdan.setText("退款详情");
				BookState="-1";
			}else{
			  qvxiaodingdan.setVisibility(View.GONE);
			}
			// Cancellation by the canteen shows the reason sent as SlUserMemo.
			order_info_notice
					.setText("非常抱歉，订单已取消，原因：" + SlUserMemo);
			break;
		case 7:
			peisongzhong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state3_gray));
			yipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state4_gray));
			daipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state2_gray));
			img_jjsd.setImageDrawable(getResources().getDrawable(R.drawable.jjsd_hui));
			if (UserAddress.equals("餐厅自取")) {
				xianshi.setText("订单已受理，等待配餐");
			} else {
				xianshi.setText("订单已受理，等待配餐");
			}
			qvxiaodingdan.setVisibility(View.GONE);
			order_info_notice.setText("您的订单已被受理，正在配餐");
			break;
		case 8:
			yipeisong.setImageDrawable(getResources().getDrawable(
					R.drawable.lingdian_info_state4_gray));
			if (UserAddress.equals("餐厅自取")) {
				xianshi.setText("订单制作完成");
				qvxiaodingdan.setText("确认收餐");
				order_info_notice.setText("您的订单已制作完成，请来窗口取餐");
			} else {
				xianshi.setText("订单即将送达");
				qvxiaodingdan.setText("确认收餐");
				order_info_notice.setText("您的订单即将送达，请准备取餐");
			}
			break;
		
		default:
			break;
		}
		
		// The total shown is Amount and the delivery fee combined by PublicUtils.sum; both must
		// parse as doubles.
		double zongjine = PublicUtils.sum(Double.parseDouble(Amount),Double.parseDouble(peisongfei));
		peisong.setText(peisongfei+"元");
		zongjiage.setText(zongjine+"元");
		
		dancanhao.setText(UserID);
		// Fewer than ten minutes is shown as "刚刚"; for example, min = 9 shows that text, and min =
		// 10 shows "10分钟".
		if(min<10){
			shijianbeizhu.setText("刚刚");
		}else{
			shijianbeizhu.setText(min+"分钟");
		}
		
		songdashijian.setText(UserTime);//送达时间
		xiadanshijian.setText(BookTime);
		// UserType "1" is cash and "2" is online; any other value is treated as sign-for, and the
		// signer block is shown.
		if (UserType.equals("1")) {
			zhifufangshi.setText("现金支付");
		}else if (UserType.equals("2")){
			zhifufangshi.setText("在线支付");
		} else {
			zhifufangshi.setText("签单");
			System.out.println("====================================="+SignTel);
			qiandanneirong.setVisibility(View.VISIBLE);
			qiandanren.setText(SignUser);
			qiandandianhua.setText(SignTel);
			qiandandanwei.setText(SignDept);
		}
		shoucandanhua.setText(UserMemo);
		shoucandizhi.setText(UserAddress);
	}

	private void findViewById() {
		// Inflated with no parent, then attached to the ListView as its header and footer at the
		// end of this method.
		hearderViewLayout =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.dingcanwm_lingdian_infor_head, null);
		endViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dingcanwm_lingdian_infor_end,null);
		peisong = (TextView) endViewLayout.findViewById(R.id.peisongfei);
		songdashijian = (TextView) hearderViewLayout.findViewById(R.id.songdashijian);
		dingcanbeizhu = (TextView) hearderViewLayout
				.findViewById(R.id.dc_beizhu);
		daishouli = (ImageView) hearderViewLayout
				.findViewById(R.id.daishouli_img);
		daipeisong = (ImageView) hearderViewLayout
				.findViewById(R.id.daipeisong_img);
		peisongzhong = (ImageView) hearderViewLayout
				.findViewById(R.id.pwisongzhong_img);
		yipeisong = (ImageView) hearderViewLayout
				.findViewById(R.id.yipeisong_img);
		xianshi = (TextView) hearderViewLayout.findViewById(R.id.xianshi);
		qvxiaodingdan = (Button) hearderViewLayout
				.findViewById(R.id.qvxiaodingdan);

		qiandanneirong = (LinearLayout) hearderViewLayout.findViewById(R.id.qiandan);
		qiandanren = (TextView) hearderViewLayout.findViewById(R.id.orderinfo_qiandanren);
		qiandandianhua = (TextView) hearderViewLayout.findViewById(R.id.orderinfo_qiandanphone);
		order_info_notice = (TextView) hearderViewLayout.findViewById(R.id.order_info_notice);
		qiandandanwei = (TextView) hearderViewLayout.findViewById(R.id.orderinfo_qiandanaddress);

		daipeisong_tex = (TextView)hearderViewLayout.findViewById(R.id.daipeisong_tet);
		peisongzhong_txt = (TextView)hearderViewLayout.findViewById(R.id.peisongzhong_txt);
		img_dpc = (ImageView)hearderViewLayout.findViewById(R.id.img_dpc);
		img_jjsd = (ImageView)hearderViewLayout.findViewById(R.id.img_jjsd);

		dpc = (TextView)hearderViewLayout.findViewById(R.id.dpc);
		jjsd = (TextView)hearderViewLayout.findViewById(R.id.jjsd);
		leibie = (TextView)hearderViewLayout.findViewById(R.id.dc_type);

		qiandandianhua.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:"
								+ qiandandianhua.getText().toString().trim()));
				startActivity(phoneIntent);
			}
		});
		// One button covers every action; which one runs depends on the current BookState, so that
		// state must be loaded before a click.
		qvxiaodingdan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BookState.equals("1")) {
				    // The pay screen gets the prepay data from the header response. If the total
				    // can't be parsed, a toast is shown, PRICE is left out and the screen still
				    // opens.
				    if(UserType.equals("2") && !payCode.equals("1")){				
				    	Intent it = new Intent(LD_YuDing_Infor.this,OnlineOrderPayActivity.class);
						it.putExtra("NO",order_no);
						it.putExtra("PREPARE_ID",prepareId);
						it.putExtra("DESC",CtName);
						it.putExtra("CTID",CTID);
						it.putExtra("FROM", "detail");
						try {
							double amountValue = Double.parseDouble(Amount);
							double peisongfeiValue = Double.parseDouble(peisongfei);
							
							it.putExtra("PRICE", PublicUtils.sum(amountValue, peisongfeiValue));
						} catch (Exception e) {								
							ToastUtil.show(LD_YuDing_Infor.this,"总价格异常!");
						}
						startActivity(it);
				   }else{
				     cancelOrder();
				     }
				}else if(BookState.equals("-1")){
					Intent it = new Intent(LD_YuDing_Infor.this,OnlineOrderRefundActivity.class);
					it.putExtra("ORDER_NO", UserID);
					double amountValue = Double.parseDouble(Amount);
					double peisongfeiValue = Double.parseDouble(peisongfei);
					it.putExtra("MONEY", String.valueOf(PublicUtils.sum(amountValue, peisongfeiValue)));
					it.putExtra("TYPE",payType);
					it.putExtra("ID", ID);
					it.putExtra("PHONE", CtPhone);
					it.putExtra("TIME", refundTime);
					startActivity(it);
				}else if (BookState.equals("4")) {
					Intent it = new Intent(LD_YuDing_Infor.this,LD_OrderAssessActivity.class);
					it.putExtra("NO", InfoID);
					it.putExtra("TYPE", "USER");
					startActivity(it);
				} else {
					// Every other state goes to cancelOrder, which confirms receipt for states 3
					// and 8 and opens the cancel screen otherwise.
					cancelOrder();
				}
			}
		});
		cantingmingcheng = (TextView) hearderViewLayout
				.findViewById(R.id.cantingmingcheng);
		dancanhao = (TextView) hearderViewLayout.findViewById(R.id.dingcanhao);
		shijianbeizhu = (TextView) hearderViewLayout
				.findViewById(R.id.time_beizhu);
		xiadanshijian = (TextView) hearderViewLayout
				.findViewById(R.id.xiadanshijian);
		zhifufangshi = (TextView) hearderViewLayout
				.findViewById(R.id.zhifufangshi);
		shoucandanhua = (TextView) hearderViewLayout
				.findViewById(R.id.shoujihaoma);
		shoucandizhi = (TextView) hearderViewLayout
				.findViewById(R.id.shoucandizhi);
		zongjiage = (TextView) endViewLayout
				.findViewById(R.id.zongjiazhi);
		// Both views are added here, before runnable1 ever calls setAdapter, which older platform
		// versions require for header views.
		listview.addFooterView(endViewLayout);	
		listview.addHeaderView(hearderViewLayout);	
	}

	private void cancelOrder() {
		// In states 3 and 8 the button reads "确认收餐", so it confirms receipt instead of cancelling.
		if (BookState.equals("3") || BookState.equals("8")) {
			queren();
		} else {
			Intent it = new Intent(this, DC_OrderCancleActivity.class);
			it.putExtra("ID", ID);
			// The outcome comes back through onActivityResult with request code CANCLE_ORDER.
			startActivityForResult(it, CANCLE_ORDER);
		}
	}

	/**
	 * 解析json 数组
	 */
	private ArrayList<HashMap<String, Object>> analyzeOrderListJsonArray(
			JSONArray jsonArray) {
		// Copies only CpName, PartPrice and PartNum from each element. An empty array gives an
		// empty list, and a JSONException stops the loop but keeps the entries already copied.
		JSONObject jsonObject;
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		try {
			Log.i("jsonArray", jsonArray.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, Object> temp = new HashMap<String, Object>();
				temp.put("CpName", jsonObject.get("CpName"));
				temp.put("PartPrice", jsonObject.get("PartPrice"));
				temp.put("PartNum", jsonObject.get("PartNum"));
				result.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Serves the dish rows from selectDishArrayList; the ListView handles the header and footer
	 * itself, so they are not counted here.
	 */
	public class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return selectDishArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position instead of the row data, so callers of getItem get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is rewritten below so that no earlier
			// row's text remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(LD_YuDing_Infor.this)
						.inflate(R.layout.caipin_item, null);
			}
			TextView img = (TextView) convertView.findViewById(R.id.img);
			TextView txt = (TextView) convertView.findViewById(R.id.txt);
			TextView fenshu = (TextView) convertView.findViewById(R.id.fenshu);
			TextView jiage = (TextView) convertView.findViewById(R.id.jiage);
			// Row numbers are 1-based: position 0 shows "1".
			img.setText("" + (position + 1));
			txt.setText(selectDishArrayList.get(position).get("CpName")
					.toString());
			fenshu.setText(selectDishArrayList.get(position).get("PartNum")
					.toString()
					+ "份");
			jiage.setText(""
					+ selectDishArrayList.get(position).get("PartPrice"));

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back arrow: goes to the order list with the same extras as the system back key.
		case R.id.dingcanwm_lingdian_infor_back:
			Intent it = new Intent(LD_YuDing_Infor.this, LD_YuDing_list.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("BookState", "1");
			it.putExtra("TYPE", "PAY");
			startActivity(it);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity does not finish by itself; FLAG_ACTIVITY_CLEAR_TOP
		// removes it when an LD_YuDing_list instance is below it in the task.
		Intent it = new Intent(LD_YuDing_Infor.this, LD_YuDing_list.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("BookState", "1");
		it.putExtra("TYPE", "PAY");
		startActivity(it);
	}

	private SharedPreferences sp;
	String useId;

	private void queren() {
		// Confirms receipt: the dialog is shown on the main thread, the POST runs on a new thread,
		// and the outcome returns through myHandler.
		fld = new FlippingLoadingDialog(LD_YuDing_Infor.this, "正在受理，请稍后...");
		fld.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out
						.println("========lainjie============http://canteen-service.example/cyfw/cyfwWcf/ReplyDingDan");
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = null;
				try {
					String url = "http://canteen-service.example/cyfw/cyfwWcf/ReplyDingDan";
					Map<Object, Object> map = new LinkedHashMap<Object, Object>();
                    // Sends state 4, which setData shows as completed and awaiting review.
                    int state = 4;
					map.put("BookState", ""+state);
					map.put("SlUserMemo", "");
					// Uses the stored "MID" as the acting user, and the order "ID" from the header
					// response.
					map.put("SlUserID", useId);
					map.put("ID", ID);
					JSONObject jsonObject = new JSONObject(map);
					StringEntity stringEntity = new StringEntity(jsonObject
							.toString(), "UTF-8");
					stringEntity.setContentType("application/json");
					HttpPost mHttpPost = new HttpPost(url);
					mHttpPost.setEntity(stringEntity);
					mHttpPost.addHeader("Content-Type",
							"application/json;charset=utf-8");
					// 返回httpResponse

					httpResponse = client.execute(mHttpPost);

					// Success is judged by the reason phrase, not the status code: only the exact
					// phrase "OK" sends "done5", and any other phrase posts runnable7.
					String re = httpResponse.getStatusLine().getReasonPhrase();
					if (re.equals("OK")) {
						Message msg = new Message();
						msg.obj = "done5";
						myHandler.sendMessage(msg);
					} else {
						myHandler.post(runnable7);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					myHandler.post(runnable7);
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.post(runnable7);
				}
			}

		}).start();
	}

	/**
	 * Set only for online orders (UserType "2"); they remain null otherwise.
	 */
	private String payCode;
	private String prepareId;
	private String order_no;
	private String refundTime;
	private String payType;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only results from the cancel screen with RESULT_OK and data present; a cancelled
		// or empty result changes nothing.
		if (requestCode == CANCLE_ORDER && resultCode == Activity.RESULT_OK
				&& data != null) {
			// CODE 101 means the cancellation succeeded and sends "done3"; 102 shows a failure
			// toast; a missing CODE reads as -1 and is ignored.
			int code = data.getIntExtra("CODE", -1);
			switch (code) {
			case 101:
				Message message = Message.obtain();
				message.obj = "done3";
				myHandler.sendMessage(message);
				break;
			case 102:
				ToastUtil.show("订单取消失败!");
				break;
			default:
				break;
			}
		}
	}

}
