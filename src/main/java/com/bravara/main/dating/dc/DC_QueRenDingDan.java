/*
 * Shows the confirmation screen for a dish order at one canteen and submits it. Dishes come from
 * the local "selecteddish" table and are grouped by dish type into a ListView, with a header view
 * for address, time and payment choice and a footer view for totals, fee and memo. On start it
 * reads user ids from SharedPreferences and asks the server which payment types (1 cash on
 * delivery, 2 online, 3 signed bill) to show. onResume loads the default address, which leads to
 * the delivery-fee lookup and then getOrderInfo to fill totals. Submitting validates the fields
 * and requests an order number; successHandle receives it, saveOrder dates the chosen time, and
 * TiJiaoDingDan posts JSON on a worker thread whose reply myHandler turns into the payment or
 * order-list screen.
 */
package com.bravara.main.dating.dc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.BaseActivity;
import com.bravara.main.dating.dc.flippingloading.FlippingLoadingDialog;
import com.bravara.main.onlinepay.OnlineOrderPayActivity;
import com.bravara.sqlite.SelectedDishDB;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.PublicUtils;
import com.bravara.utils.StringUtils;
import com.bravara.utils.ToastUtil;
import com.bravara.utils.net.BusCenter;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DC_QueRenDingDan extends BaseActivity implements View.OnClickListener{
	private TextView tv_submit;
	ImageView qiandan;
	RelativeLayout qiandanzhifupanding;
	EditText qiandanren;
	EditText qiandandianhua;
	EditText qiandandanwei;
	/**
	 * Filled from the address screen's "num1" extra; onResume skips reloading the default address
	 * when it ends with "1", so a picked address is not replaced.
	 */
	String addressChosenFlag = "";
	LinearLayout footviewlayout;
	LinearLayout hearderViewLayout;
	LinearLayout qiandanneirong;
	private RelativeLayout rl_sdsj;
	private RelativeLayout rl_sc;
	private TextView tv_scdz;
	private TextView tv_scdh;
	private String UserName;
	private String Mobile;
	private String UserID;
	private String MID;
	private String CtID;
	private String BookInfo_Item;
	private String UserAddress;
	private String UserTel;
	private String UserType;
	private String UserTime;
	private String moren_dianhua;
	private String moren_dizhi;
	/**
	 * One map per selected dish (MID, HM_Name, HM_PartNum, ZPrice), rebuilt by getOrderInfo and
	 * read by TiJiaoDingDan to build BookInfo_Item.
	 */
	List<Map<String, String>> list_c = new ArrayList<Map<String, String>>();
	/**
	 * Dish total plus delivery fee; sent as Amount and passed as PRICE to the online payment
	 * screen.
	 */
	private Double str_zongprice;
	private int str_zongfenshu;
	private String str_scdz;
	private String str_scdh;
	private String str_sdsj;
	private TextView tv_sdsj ;
	private SharedPreferences sp;
	private EditText et_beizhu;
	private RelativeLayout rl_hdfk;
	private RelativeLayout rl_payonline;
	private ImageView iv_hdfk;
	private ImageView iv_payonline;
	TextView peisongfei;

	private ListView lv_dishes;
	private ListAdapter madapter;//套餐列表适配器
	private SQLiteDatabase mSelectedDishDB;
	/**
	 * Raw body of the submit POST, written by the worker thread before it posts "done1" and read
	 * by runnable1 on the main thread.
	 */
	private String result;
	private String url_address;
	private String url_sctimes;
	private String url_submit;
	/**
	 * TimeName values in server order; the index chosen in the dialog selects the text put into
	 * tv_sdsj.
	 */
	private String[] deliverTime;
	private List<Map<String,String>> mAddress = new ArrayList<Map<String,String>>();
	/**
	 * Rows for ListAdapter: for each dish type a tag row whose HM_PartNum is "" followed by that
	 * type's dish rows.
	 */
	private ArrayList<HashMap<String, Object>> selectDishArrayList = new ArrayList<HashMap<String, Object>>();
	private Double dishTotal;//所选套餐总价格
	private FlippingLoadingDialog fld;
	private int dishNum;//套餐总份数
	private TextView tv_countnum;
	private TextView tv_countprice;
	private String _ctid;// 餐厅号
	private String order_desc;//订单说明
	private double order_price;//订单价格
	private String order_no;//订单号

	/** 支付类型：1货到付款，2在线支付，3签单支付 **/
	private int zffs = 2;
	
	private ImageView iv_back;
	String chosenAddressPos = "";
	int at_hour_int;
	int at_min_int;
	int af_hour_int;
	int af_min_int;
	private Boolean isMaShangBoolean = false;
	int mt_hour_int;
	int mt_min_int;
	int mf_hour_int;
	int mf_min_int;
	int nt_hour_int;
	int nt_min_int;
	int nf_hour_int;
	int nf_min_int;
	ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String,String>>();
	/**
	 * Set by getzhifu when the server offers no type with ID 2; TiJiaoDingDan then sends nothing
	 * for online payment and posts "done12" instead.
	 */
	boolean noPayOnline = false;
	int minute;
	int hour;
	private String qvid;
	private String qvname;
	/**
	 * REQ_ADDRESS is an activity request code and GEN_ORDER_NO a netNum for successHandle, so
	 * sharing the value 101 does not mix them up.
	 */
	private static final int REQ_ADDRESS = 101;
	private static final int RSP_ADDRESS = 102;
	private static final int GEN_ORDER_NO = 101;
	/**
	 * Delivery fee as text; stays "0" until getpeisongfei sets it, and getOrderInfo parses it as a
	 * double.
	 */
	String peisongfei_jiage = "0";
	/**
	 * Portion count from the "zhushi" intent extra; getpeisongfei multiplies the fee by it once it
	 * exceeds 5.
	 */
	private int zhushi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		);
		setContentView(R.layout.dc_querendingdan);

		// initView must come before addListener, which registers on its views, and initArgs before
		// getzhifu, which reads UserID and MID; totals are filled later, from onResume.
		initView();
		addListener();
		initArgs();
		getzhifu();
	}

	/**
	 * 获取送餐时间列表并弹出选择框
	 */
	private void getDeliveryTime(){
		// The loading dialog is dismissed on each exit path: success, JSON error and network
		// failure.
		fld = new FlippingLoadingDialog(this, "正在加载，请稍后...");
		fld.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url_sctimes, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("送达时间列表："+result);
				try {
					// A missing TimeName makes getString throw, which the catch turns into a
					// "加载失败" toast.
					JSONArray array = new JSONArray(result);
					deliverTime = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						deliverTime[i] = object.getString("TimeName");
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(DC_QueRenDingDan.this);
					builder.setTitle("请选择送餐时间");
					builder.setItems(deliverTime, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog ad = new AlertDialog.Builder(DC_QueRenDingDan.this).show();
							// The chosen text is what the submit handler later reads back as the
							// delivery time.
							tv_sdsj.setText(""+deliverTime[which]);
							ad.dismiss();
						}
					});
					builder.create().show();
					fld.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					fld.dismiss();
					ToastUtil.show(DC_QueRenDingDan.this, "加载失败");
				}



			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				System.out.println("获取送达时间url："+ url_sctimes);
				System.out.println("获取送达时间exception："+ error.toString());
				fld.dismiss();
			}
		});

	}
	/**
	 * 初始化相关参数
	 */

	private void initArgs(){
		// MID is the user id used in the address and fee URLs and sent as UserID; ManageID is read
		// only to query payment types.
		sp=getSharedPreferences("passwordFile", MODE_PRIVATE);
		MID = this.sp.getString("MID", "");
		UserName = this.sp.getString("UserName", "");
		Mobile = this.sp.getString("Mobile", "");
		UserID=sp.getString("ManageID", "");
		// This handle stays open for the activity's life and is closed in onDestroy.
		mSelectedDishDB = new SelectedDishDB(DC_QueRenDingDan.this).getSelectedDishDatabase();
		_ctid = getIntent().getStringExtra("_ctid");
		order_desc = getIntent().getStringExtra("DESC");
		url_address = "http://canteen.example/cyfw/cyfwWcf/GetAddressList/"+MID;
		url_submit = "http://canteen.example/cyfw/cyfwWcf/SaveBookInfo";
		url_sctimes = "http://canteen.example/cyfw/cyfwWcf/GetCanTingTime/"+_ctid;
	}
	
	@Override
	protected void onResume() {
		// 未从地址页带回标记时重新加载用户默认地址
		if(!addressChosenFlag.endsWith("1")){
			getUserDCAddressFromNet();
		}
		super.onResume();

	}
	
	/**
	 * 获取可用的支付方式：1货到付款，2在线支付，3签单支付
	 */
	public  void getzhifu(){
		// With no ManageID no request is made, so all three payment rows keep their layout
		// visibility and noPayOnline stays false.
		if (UserID.length()!=0) {
			String uri = "http://canteen.example/cyfw/cyfwWcf/CYFWZffsList/"+MID+"/"+UserID;
			System.out.println("==========uri==================="+uri);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(uri, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					String result = new String(responseBody);
					try {
						JSONArray array = new JSONArray(result);
						//遍历JSONArray
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							HashMap<String, String> temp = new HashMap<String, String>();
							//遍历json对象
							Iterator<String> iterator = jsonObject.keys();
							while(iterator.hasNext()){
								//json数据取出key
								String key = iterator.next();
								String value = jsonObject.get(key).toString();
								//json数据添加到hashmap
								//temp中存放一条数据
								temp.put(key, value);
							}
							//mlist中存放多条temp数据
							//hashmap添加到arraylist
							mlist.add(temp);
							System.out.println("==========mlist==================="+mlist.toString());
						}
						
						boolean hasHdfk = false;
						boolean hasPayOnline = false;
						boolean hasQiandan = false;
						// A row lacking "ID" makes get return null and equals throw; the catch
						// below then leaves every payment row as it was.
						for (int i = 0; i < mlist.size(); i++) {
							if(mlist.get(i).get("ID").equals("1")){
								//有货到付款
								hasHdfk = true;
							}
							if(mlist.get(i).get("ID").equals("2")){
								//有在线支付
								hasPayOnline = true;
							}
							if(mlist.get(i).get("ID").equals("3")){
								//有签单支付
								hasQiandan= true;
							}
						}
						if(hasHdfk){
							//显示货到付款控件
							rl_hdfk.setVisibility(View.VISIBLE);
						}else{
							//不显示货到付款控件
							rl_hdfk.setVisibility(View.GONE);
						}
						if(hasPayOnline){
							//显示在线支付控件
							rl_payonline.setVisibility(View.VISIBLE);
						}else{
							//不显示在线支付控件
							noPayOnline = true;
							rl_payonline.setVisibility(View.GONE);
						}
						if(hasQiandan){
							//显示签单付款的控件
							qiandanzhifupanding.setVisibility(View.VISIBLE);
						}else{
							//不显示签单付款的控件	
							qiandanzhifupanding.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					System.out.println("获取用户送餐地址："+ url_address);
					System.out.println("获取用户送餐报异常："+ error.toString());
				}
			});
		}
	}

	/**
	 * 从网络加载用户地址
	 */
	private void getUserDCAddressFromNet(){
		if(isOpenNetwork()){
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url_address, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					// An empty reply means no address to show, so totals are computed with the
					// current fee.
					if(TextUtils.isEmpty(result)) {
						getOrderInfo();
					} else {
						try {
							JSONArray array = new JSONArray(result);
							// Only the entry with DefaultAddress "1" fills the address, phone and
							// qvid; non-default entries call getOrderInfo too, which is harmless
							// because it resets its totals and list on each run.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								
								if(StringUtils.avoidJsonNotContainArg(obj, "DefaultAddress").equals("1")) {
									tv_scdz.setText(StringUtils.avoidJsonNotContainArg(obj, "AreaName")+StringUtils.avoidJsonNotContainArg(obj, "Address"));
									tv_scdh.setText(StringUtils.avoidJsonNotContainArg(obj, "UserTel"));
									qvid = StringUtils.avoidJsonNotContainArg(obj, "AreaID");
									// Self-pickup addresses skip the fee lookup and go straight to
									// totals.
									if(!StringUtils.avoidJsonNotContainArg(obj, "Address").contains("餐厅自取")){
										getpeisongfei();
									}else {
										getOrderInfo();
									}
								} else {
									getOrderInfo();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					System.out.println("获取用户送餐地址："+ url_address);
					System.out.println("获取用户送餐报异常："+ error.toString());
				}
			});
		}
	}
	
	
	/**
	 * 根据餐厅号和区域号获取配送费
	 */
	private void getpeisongfei(){
		if(isOpenNetwork()){
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://canteen.example/cyfw/cyfwWcf/GetAreaPsfList/"+_ctid+"/"+qvid;
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					try {
						//得到JSONArray
						JSONArray jsonArray = new JSONArray(result);
						// Only the first row's psf is used; an empty array sets the fee to "0".
						if(jsonArray.length() > 0){
							//只取第一个元素
							JSONObject jsonObject = (JSONObject) jsonArray.get(0);
							peisongfei_jiage = jsonObject.getString("psf");
							//总送餐费会随着份数超过5而累加
							if(zhushi > 5){
								int multiplier = (zhushi - 1) /5 + 1;
								double fee = Double.parseDouble(peisongfei_jiage);
								peisongfei_jiage = "" + fee * multiplier;
								
							}
							// The fee text is recomputed from the server value on every call, so
							// repeated lookups do not compound it.
							getOrderInfo();
						}else {
							peisongfei_jiage = "0";
							getOrderInfo();
						}
					} catch (JSONException e) {
						// A reply without psf keeps the previous fee and skips recomputing the
						// totals.
						e.printStackTrace();
					} 
					
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					System.out.println("获取用户送餐地址："+ url_address);
					System.out.println("获取用户送餐报异常："+ error.toString());
				}
			});
		}
	}
	
	/**
	 * 初始化组件
	 */
	private void initView() {
		// The launching intent must carry "zhushi" as a decimal string, since parseInt throws on
		// null or non-numeric text.
		zhushi = Integer.parseInt(getIntent().getStringExtra("zhushi"));
		iv_back = (ImageView) findViewById(R.id.dc_querendingdan_back);
		
		lv_dishes = (ListView) findViewById(R.id.dc_querendingdan_listview);
		tv_countnum = (TextView) findViewById(R.id.dc_querendingdan_fenshu);
		tv_countprice = (TextView) findViewById(R.id.dc_querendingdan_zongprice);
		tv_submit = (TextView) findViewById(R.id.dc_querendingdan_lijixiadan_bt);


		//ListView的头部、脚部
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.dc_querendingdan_head, null);
		footviewlayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.querendingdanxiamian, null);
		zongji= (TextView) footviewlayout.findViewById(R.id.zongji);

		rl_payonline = (RelativeLayout) hearderViewLayout.findViewById(R.id.dc_querendingdan_payonline);
		peisongfei = (TextView) footviewlayout.findViewById(R.id.peisongfei);
		qiandanzhifupanding = (RelativeLayout) hearderViewLayout.findViewById(R.id.dc_querendingdan_qiandan);
		qiandanneirong = (LinearLayout) hearderViewLayout.findViewById(R.id.diandan);
		qiandanren = (EditText) hearderViewLayout.findViewById(R.id.dc_querendingdan_qiandanren);
		qiandandianhua = (EditText) hearderViewLayout.findViewById(R.id.dc_querendingdan_qiandandianhu);
		qiandandanwei = (EditText) hearderViewLayout.findViewById(R.id.dc_querendingdan_qiandandanwei);
		qiandan = (ImageView) hearderViewLayout.findViewById(R.id.dc_querendingdan_qiandan_image);

		tv_scdz = (TextView) hearderViewLayout.findViewById(R.id.dc_querendingdan_songcandizhi);
		tv_scdh = (TextView) hearderViewLayout.findViewById(R.id.dc_querendingdan_songcandianhua);
		rl_sc = (RelativeLayout) hearderViewLayout.findViewById(R.id.dc_querendingdan_songcandizhi_rl);
		rl_sdsj = (RelativeLayout) hearderViewLayout.findViewById(R.id.dc_querendingdan_sdsj);

		
		et_beizhu = (EditText) footviewlayout.findViewById(R.id.dc_querendingdan_beizhu);
		tv_sdsj = (TextView) hearderViewLayout.findViewById(R.id.dc_querendingdan_sdsj_tv);
		
		rl_hdfk = (RelativeLayout) hearderViewLayout.findViewById(R.id.dc_querendingdan_hdfk);
		rl_payonline = (RelativeLayout) hearderViewLayout.findViewById(R.id.dc_querendingdan_payonline);
		
		iv_hdfk = (ImageView) hearderViewLayout.findViewById(R.id.dc_querendingdan_hdfk_image);
		iv_payonline = (ImageView) hearderViewLayout.findViewById(R.id.dc_querendingdan_payonline_image);
		
		// Marks online payment as selected, matching the initial zffs of 2.
		iv_payonline.setImageResource(R.drawable.yuanquanduihao);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消时关闭数据库
		mSelectedDishDB.close();
	}
	/**
	 * 添加控件监听
	 */
	private void addListener() {
		rl_sc.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		rl_hdfk.setOnClickListener(this);
		rl_payonline.setOnClickListener(this);
		rl_sdsj.setOnClickListener(this);
		qiandan.setOnClickListener(this);
	}
	
	
	/**
	 * 加载订单详情
	 */
	TextView zongji;//菜品总价格
	/**
	 * Recomputes everything from the database: GetList rebuilds the display rows, then this cursor
	 * over the canteen's dishes in KEY_ID order fills list_c and the totals. Columns are read by
	 * index: 0 as the item id, 2 name, 3 portion count, 4 unit price.
	 */
	private void getOrderInfo() {
		GetList();
		Cursor mCursor = mSelectedDishDB.query("selecteddish", null, "DISHCT=?", new String[]{_ctid},
				null, null, "KEY_ID");
		// Resetting the list and totals first lets this run several times, as the address callback
		// does, without double counting.
		list_c.clear();
		str_zongfenshu = 0;
		str_zongprice = 0d;
		
		dishTotal = 0d;
		
		// An empty cursor leaves list_c empty and every total at 0.
		mCursor.moveToFirst();
		for (int i = 0; i < mCursor.getCount(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("MID", mCursor.getString(0));
			map.put("HM_Name", mCursor.getString(2));
			map.put("HM_PartNum", mCursor.getString(3));
			// Line price is unit price times portions: price "12.5" with "2" portions gives ZPrice
			// "25.0", adds 2 to the portion count and 25 to dishTotal.
			map.put("ZPrice",
					Double.parseDouble(mCursor.getString(4))
							* (Double.parseDouble(mCursor.getString(3)))
							+ "");
			//所选购套餐的总份数
			str_zongfenshu += Integer.parseInt(mCursor.getString(3));
			//所选购套餐的总价格
			dishTotal = PublicUtils.sum(dishTotal, PublicUtils.mul(
					Double.parseDouble(mCursor.getString(4)),
					Double.parseDouble(mCursor.getString(3))));
			list_c.add(map);
			mCursor.moveToNext();
		}
		mCursor.close();
		//此时所选购套餐总价格已知,送餐费单独讨论
		
		zongji.setText("￥"+new DecimalFormat("#0.00").format(dishTotal) +"元");
		peisongfei.setText(peisongfei_jiage+"元");
		double peisong;
		// For self-pickup the fee is left out of the total, even though the footer still shows
		// peisongfei_jiage.
		if(tv_scdz.getText().equals("餐厅自取"))
		{
			peisong = 0.0;
		}
		else {
			
			peisong = Double.parseDouble(peisongfei_jiage);
		}
		// With dishTotal 25 and fee "3" the bottom bar shows "￥28.00".
		str_zongprice = PublicUtils.sum(dishTotal, peisong);
		//将所选购套餐的总份数显示出来
		tv_countnum.setText(str_zongfenshu+"份");
		//将所选购套餐的总价格显示出来
		tv_countprice.setText("￥"+new DecimalFormat("#0.00").format(str_zongprice));
		//单独处理了ListView的头部和尾部
		if (lv_dishes.getHeaderViewsCount() == 0) {
			lv_dishes.addHeaderView(hearderViewLayout);
			lv_dishes.addFooterView(footviewlayout);
			madapter = new ListAdapter();
			//添加适配器
			lv_dishes.setAdapter(madapter);
		}
	}
	
	/**
	 * 处理提交订单的结果
	 */
	private Handler myHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj.equals("done1")) {
				myHandler.post(runnable1);
			}else if(msg.obj.equals("done12")){
				myHandler.post(runnable2);
			}
		}};
		Runnable runnable1 = new Runnable() {
			@Override
			public void run() {
				fld.dismiss();
				// Only a reply exactly equal to this XML-wrapped "ok" counts as success; the
				// canteen's selected dishes are then deleted from the local table.
				if(result.equals("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">ok</string>")){
					mSelectedDishDB = new SelectedDishDB(DC_QueRenDingDan.this).getSelectedDishDatabase();
					mSelectedDishDB.delete("selecteddish", "DISHCT=?",new String[]{_ctid});
					// Online payment opens OnlineOrderPayActivity with description, total, order
					// number and canteen id; other types toast success and open LD_YuDing_list
					// with BookState "1". Both finish this screen.
					if (zffs == 2) {
						//支付方式为在线支付，进入支付页面
						Intent intent = new Intent(DC_QueRenDingDan.this,
								OnlineOrderPayActivity.class);
						intent.putExtra("DESC", order_desc);
						intent.putExtra("PRICE", str_zongprice);
						intent.putExtra("NO", order_no);
						intent.putExtra("CTID", _ctid);
						startActivity(intent);
						DC_QueRenDingDan.this.finish();
					}else{
						//其他支付方式，进入订单列表页面进行查看
						ToastUtil.show(DC_QueRenDingDan.this, "下单成功");
						System.out.println("======================来看看========================");
						Intent intent = new Intent(DC_QueRenDingDan.this,LD_YuDing_list.class);
						intent.putExtra("BookState", "1");
						startActivity(intent);
						DC_QueRenDingDan.this.finish();
					}
				}else{
					//提交失败：XML 包着的消息取其内容，其他应答原样显示，空应答显示下单失败
					int start = result.indexOf(">");
					int end = result.indexOf("</");
					String showNotify = start < end ? result.substring(start+1, end) : result;
					if (showNotify.length() == 0) {
						showNotify = "下单失败";
					}
					ToastUtil.show(DC_QueRenDingDan.this, showNotify);
					// Restores the label that matches the payment type and re-enables the button
					// that TiJiaoDingDan disabled.
					if (zffs == 2) {
						tv_submit.setText("去结算");
					}else{
						tv_submit.setText("立刻下单");
					}
					tv_submit.setClickable(true);
				}
			}
		};
		Runnable runnable2 = new Runnable() {
			@Override
			public void run() {
				fld.dismiss();
				if (zffs == 2) {
					tv_submit.setText("去结算");
				}else{
					tv_submit.setText("立刻下单");
				}
				tv_submit.setClickable(true);
				//请选择支付方式
				Toast.makeText(DC_QueRenDingDan.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			}
		};

	/**
	 * 提交订单
	 */
	private void TiJiaoDingDan(){
		// The button stays unclickable until a runnable re-enables it or the screen finishes, so a
		// second tap cannot send a second order.
		fld = new FlippingLoadingDialog(this, "正在加载，请稍后...");
		fld.show();
		if (zffs != 2) {
			tv_submit.setText("下单中...");
		}
		tv_submit.setClickable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 处理列表需要上传的数据
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < list_c.size(); i++) {
					Map<Object, Object> itemMap = new LinkedHashMap<Object, Object>();
					itemMap.put("CpID", list_c.get(i).get("MID"));
					itemMap.put("PartNum", list_c.get(i).get("HM_PartNum"));
					itemMap.put("PartPrice", list_c.get(i).get("ZPrice"));
					jsonArray.put(new JSONObject(itemMap));
				}
				Map<Object, Object> map = new LinkedHashMap<Object, Object>();
				map.put("Amount", str_zongprice);
				map.put("CtID", _ctid);
				map.put("UserAddress", str_scdz);
				map.put("UserTel", str_scdh);
				map.put("UserType", zffs);
				map.put("UserTime", str_sdsj);
				map.put("UserID", MID);
				map.put("UserName", UserName);
				map.put("AreaID", qvid);
				// Self-pickup orders send a fee of "0"; others send the current fee text.
				if(tv_scdz.getText().equals("餐厅自取")){
					map.put("psf", "0");
				}else {
					map.put("psf", peisongfei_jiage);
				}
				map.put("UserMemo", et_beizhu.getText().toString());
				map.put("BookInfo_Item", jsonArray);
				//签单信息
				map.put("SignUser", qiandanren.getText().toString());
				map.put("SignTel", qiandandianhua.getText().toString());
				map.put("SignDept", qiandandanwei.getText().toString());
				//预订类型
				map.put("BookType", "1");
				//订单号
				map.put("out_trade_no", order_no);

				JSONObject jsonObject = new JSONObject(map);
				System.out.println("=========ddd==========="+noPayOnline);
				System.out.println("=========zffs==========="+zffs);
				StringEntity entity;
				try {
					//选了在线支付但不支持在线支付时不提交
					if (zffs == 2&&noPayOnline) {
						Message msg = new Message();
						msg.obj="done12";
						myHandler.sendMessage(msg);
					}else{
						entity = new StringEntity(jsonObject.toString(), "UTF-8");
						// sendPost runs on this worker thread; result is stored before the message
						// is sent so runnable1 reads the new reply.
						result = HttpUtil.sendPost(url_submit, entity);
						Message msg = new Message();
						msg.obj="done1";
						myHandler.sendMessage(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}

	/**
	 * 判断当前是否有网络
	 * @return
	 */
	private boolean isOpenNetwork(){
		// When this returns false the callers make no request and show nothing.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null)
			return connManager.getActiveNetworkInfo().isAvailable();
		return false;
		
	}
	/**
	 * 列表项的视图缓存
	 */
	class HolderTag{
		TextView tv_name;
	}
	
	class Holder{
		public LinearLayout layout; 
		TextView tv_num, tv_name, tv_number, tv_msg;
		TextView tv_xuhao;
	}
	
	public class ListAdapter extends BaseAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are not clickable or selectable; the list only displays the order.
			return false;
		}

		@Override
		public int getCount() {
			return selectDishArrayList.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return selectDishArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("============================="+selectDishArrayList.toString());
			View view=null;
			HolderTag mHolderTag;

			// Tag rows are recognised by an empty HM_PartNum and show only the dish type name.
			if (selectDishArrayList.get(position).get("HM_PartNum").equals("")){
				view = LayoutInflater.from(DC_QueRenDingDan.this).inflate(R.layout.diancai_ordered_item_tag,null);
				mHolderTag=new HolderTag();
				mHolderTag.tv_name=(TextView) view.findViewById(R.id.ordered_item_tag_dishtype);
				mHolderTag.tv_name.setText(selectDishArrayList.get(position).get("HM_Name").toString());

					view.setTag(mHolderTag);

				dishNum = 0;
			}else{
				view = LayoutInflater.from(DC_QueRenDingDan.this).inflate(R.layout.diancai_ordered_item,null);
				Holder holder=new Holder();
				holder.layout=(LinearLayout) view.findViewById(R.id.ll);
				holder.tv_num=(TextView) view.findViewById(R.id.diancai_ordered_item_num);
				holder.tv_name=(TextView) view.findViewById(R.id.diancai_ordered_item_dishName);
				holder.tv_number = (TextView) view.findViewById(R.id.diancai_ordered_item_dishNumber);
				holder.tv_msg = (TextView) view.findViewById(R.id.diancai_ordered_item_dishMsg);
				dishNum++;
				// A dish row shows its number within its type, name, "x" plus portions and the
				// line price with two decimals: ZPrice "25.0" shows as "￥25.00".
				holder.tv_num.setText(selectDishArrayList.get(position).get("num").toString());
				holder.tv_name.setText(selectDishArrayList.get(position).get("HM_Name").toString());
				holder.tv_number.setText("x"+selectDishArrayList.get(position).get("HM_PartNum").toString());
				String price=new DecimalFormat("#0.00").format(Double.parseDouble(selectDishArrayList.get(position).get("ZPrice").toString()));
				holder.tv_msg.setText("￥"+price);
				view.setTag(holder);

			}
			return view;
		}



	}

	/**
	 * 按菜品类型分组生成列表数据
	 */
	private void GetList(){
		// Groups by DISHTYPE to get each type once for this canteen, then queries each type's
		// dishes. Types A with two dishes and B with one give [A tag, d1, d2, B tag, d3].
		selectDishArrayList.clear();
		//去重-提取DishType
		Cursor typeCursor = mSelectedDishDB.query("selecteddish", new String[]{"DISHTYPE"},
				"DISHCT=?", new String[]{_ctid},
				"DISHTYPE", null, null);
		typeCursor.moveToFirst();
		for (int i = 0; i < typeCursor.getCount(); i++) {
			//数据存入HashMap
			HashMap<String, Object> tagRow = new HashMap<String, Object>();
			//分类标签行
			tagRow.put("HM_Name", typeCursor.getString(0));
			tagRow.put("HM_PartNum", "");
			tagRow.put("ZPrice", "");
			//数据存入ArrayList
			selectDishArrayList.add(tagRow);
			//提取该标签下的菜品集合，然后存入到ArrayList的另一个条目
			//提取菜品
			Cursor dishCursor = mSelectedDishDB.query("selecteddish", null,
					"DISHCT=? and DISHTYPE=?", new String[]{_ctid, typeCursor.getString(0)},
					null, null, "DISHTYPE");
			dishCursor.moveToFirst();
			for (int j = 0; j < dishCursor.getCount(); j++) {
				//数据存入HashMap
				HashMap<String, Object> dishRow = new HashMap<String, Object>();
				dishRow.put("HM_Name", dishCursor.getString(2));
				dishRow.put("HM_PartNum", dishCursor.getString(3));
				// Same unit price times portions formula as getOrderInfo, so list rows and
				// submitted items agree.
				dishRow.put("ZPrice", (Double.parseDouble(dishCursor.getString(4))*Double.parseDouble(dishCursor.getString(3)))+"");
				//数据存入ArrayList
				selectDishArrayList.add(dishRow);
				dishCursor.moveToNext();
			}
			dishCursor.close();
			typeCursor.moveToNext();
		}
		typeCursor.close();

		//每个分类内的菜品序号，标签行为0
		int seq = 0 ;
		for (int i = 0; i < selectDishArrayList.size(); i++) {
			if(selectDishArrayList.get(i).get("HM_PartNum")
					.equals("")){
				seq = 0;
				selectDishArrayList.get(i).put("num",
						seq + "");
			}else{
				seq+=1;
				selectDishArrayList.get(i).put("num",
						seq + "");
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dc_querendingdan_back:// 返回
			finish();
			break;
		case R.id.dc_querendingdan_lijixiadan_bt://立即下单按钮
			// Values are read from the header texts on every tap, which also undoes the date
			// prefix saveOrder added on an earlier attempt.
			str_scdz = tv_scdz.getText().toString();
			str_scdh = tv_scdh.getText().toString();
			str_sdsj = tv_sdsj.getText().toString();
			if (str_scdz.equals("")) {
				ToastUtil.show(this, "请填写送餐地址");
				return;
			}
			if (str_scdh.equals("")) {
				ToastUtil.show(this, "请填写送餐电话");
				return;
			}
			if (str_sdsj.equals("")) {
				ToastUtil.show(this, "请选择送餐时间");
				return;
			}
			
			// Signed-bill payment also needs signer name, phone and unit, each non-blank after
			// trimming. Both branches then request an order number, whose reply arrives in
			// successHandle with netNum GEN_ORDER_NO.
			if(zffs==3){
				if (qiandanren.getText().toString().trim().equals("")) {
					ToastUtil.show(this,"请输入签单人姓名");
					return;
				}
				if (qiandandianhua.getText().toString().trim().equals("")) {
					ToastUtil.show(this,"请输入签单人电话");
					return;
				}
				if (qiandandanwei.getText().toString().trim().equals("")) {
					ToastUtil.show(this,"请输入签单位名称");
					return;
				}
				//获取订单号
				BusCenter.getInstance().genOrderNo(new ResultHandler(GEN_ORDER_NO));
			}else{
				//获取订单号
				BusCenter.getInstance().genOrderNo(new ResultHandler(GEN_ORDER_NO));
			}
			
			
			break;
		case R.id.dc_querendingdan_songcandizhi_rl://选择配送地址
			if (mAddress.size() >= 0) {
				// Passes the current address count and the previously chosen position ("aaa"); the
				// choice comes back in onActivityResult with result code RSP_ADDRESS.
				Intent intent = new Intent(DC_QueRenDingDan.this,DC_ManagerAddress.class);
				intent.putExtra("AddressSize", mAddress.size());
				intent.putExtra("aaa", chosenAddressPos);
				startActivityForResult(intent, REQ_ADDRESS);
			}
			break;
		case R.id.dc_querendingdan_sdsj:// 送达时间
			//首先发起一个http请求，获得送达时间列表
			getDeliveryTime();
			break;
		case R.id.dc_querendingdan_hdfk:// 货到付款
			// Each payment case sets zffs, the button label and which icon shows the selected
			// image, and shows the signer inputs only for type 3.
			zffs = 1;
			tv_submit.setText("立刻下单");
			iv_hdfk.setImageResource(R.drawable.yuanquanduihao);
			iv_payonline.setImageResource(R.drawable.yuanquankduihao);
			qiandan.setImageResource(R.drawable.yuanquankduihao);
			qiandanneirong.setVisibility(View.GONE);
			break;
		case R.id.dc_querendingdan_payonline:// 在线支付
			zffs = 2;
			tv_submit.setText("去结算");
			iv_hdfk.setImageResource(R.drawable.yuanquankduihao);
			iv_payonline.setImageResource(R.drawable.yuanquanduihao);
			qiandan.setImageResource(R.drawable.yuanquankduihao);
			qiandanneirong.setVisibility(View.GONE);
			break;
		case R.id.dc_querendingdan_qiandan_image:// 签单付款
			zffs = 3;
			tv_submit.setText("立刻下单");
			iv_hdfk.setImageResource(R.drawable.yuanquankduihao);
			iv_payonline.setImageResource(R.drawable.yuanquankduihao);
			qiandan.setImageResource(R.drawable.yuanquanduihao);
			qiandanneirong.setVisibility(View.VISIBLE);
			
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code the address screen sets, not on the request code.
		switch (resultCode) {
		case RSP_ADDRESS:
			if (data != null) {
				String address = data.getStringExtra("Address");
				
				tv_scdh.setText(data.getStringExtra("UserTel"));
				chosenAddressPos = data.getStringExtra("num");
				addressChosenFlag = data.getStringExtra("num1");
				//判断送餐地址是否是餐厅自取
				if(address.equals("餐厅自取")){
					tv_scdz.setText(address);
					//自取无送餐费
					peisongfei.setText("0.0元");
					//订单总价即菜品总价
					tv_countprice.setText("￥"+new DecimalFormat("#0.00").format(dishTotal) );
					str_zongprice = dishTotal;
					tv_submit.setText("去结算");
					tv_submit.setBackgroundColor(Color.YELLOW);
				}else{
					qvid = data.getStringExtra("AreaID");
					qvname= data.getStringExtra("AreaName");
					tv_scdz.setText(qvname+address);
					getpeisongfei();
				}
				
				

			}
		}
	}

	@Override
	protected void successHandle(Object obj, int netNum) {
		switch (netNum) {
			case GEN_ORDER_NO:
				//返回的订单号带双引号
				order_no =(String) obj;
				//去掉双引号
				order_no= order_no.replace("\"", "");
				saveOrder();
				break;
		}
	}
	/**
	 * 组装送餐时间后提交订单
	 */
	private void saveOrder(){
		// A chosen time such as "11:30" becomes "<year>-<month>-<day> 11:30", with one added to
		// the month because Time counts months from 0 and no zero padding; "立即送餐" is sent
		// unchanged.
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		int month = t.month;
		int day = t.monthDay;
		if(this.str_sdsj.equals("立即送餐")){
			str_sdsj="立即送餐";
			TiJiaoDingDan();
		}else{
			str_sdsj=year+"-"+(month+1)+"-"+day+" "+ str_sdsj;
			TiJiaoDingDan();
		}

	}
}
