/*
 * Shows one post fetched by the InfoID intent extra: its author, avatar, title, content, date,
 * read, praise and reply counts, and up to two photos. It also lists the post's replies page by
 * page and lets a logged-in user reply, praise, bookmark, delete their own post within a time
 * limit, or, when the server grants the right, submit the post through the action button. onCreate
 * reads login data and time limits from the "passwordFile" preferences. initArgs builds every
 * endpoint URL from InfoID, MID and UserName, and getNetData then fires independent async requests
 * whose callbacks fill fields and views as each answer arrives. The shared state is page and
 * ssp_Replies for paging, and ssp_Baseinfo, which stays null until getInfo succeeds.
 */
package com.bravara.main.pingtai.fwjd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravara.bean.SSP_Baseinfo;
import com.bravara.bean.SSP_Baseinfo_Photo;
import com.bravara.bean.SSP_Reply;
import com.bravara.main.dating.fwjd.AdapterGenTie;
import com.bravara.main.dating.fwjd.titlepopup.ActionItem;
import com.bravara.main.dating.fwjd.titlepopup.TitlePopup;
import com.bravara.main.dating.fwjd.titlepopup.Util;
import com.bravara.main.pingtai.fwzn.YDHQ_FWZN;
import com.bravara.utils.DateFormatUtils;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.Loading;
import com.bravara.utils.StringUtils;
import com.bravara.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import library.picturesbrowser.ImagePagerActivity;
import library.view.MenuListView;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is its own click listener for most views and its own TextWatcher for the reply box,
 * so onClick and onTextChanged dispatch on the view and the text.
 */
public class PT_FWJD_Reply extends Activity implements View.OnClickListener,TextWatcher{

	private ImageView iv_fwjd_louzhu,iv_fwjd_reply_img1,iv_fwjd_reply_img2,iv_fwjd_reply_comment,iv_fwjd_reply_back;
	private TextView tv_fwjd_louzhu,tv_fwjd_reply_title,tv_fwjd_reply_content,tv_fwjd_reply_date,
	tv_fwjd_reply_clicks,tv_fwjd_reply_gt_count,tv_fwjd_reply_dz_count,tv_fwjd_reply_dzadd,
	tv_reply_louzhu,tv_reply_cansal,tv_reply_ok,tv_reply_isofficial,tv_zhuandan,tv_already_del;
	private LinearLayout fwjd_main,ll_more,ll_reply_bar;
	private ScrollView sv_main;
	private AdapterGenTie adapter;
	private MenuListView lv_fwjd_reply_gt;
	private EditText et_reply;
	private TitlePopup titlePopup;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	/**
	 * Minute counts kept as strings; an empty editlimitmin is the signal getNetData uses to fetch
	 * both limits from the server.
	 */
	private String editlimitmin,dellimitmin;
	/**
	 * isOfficial is the only one given an initial value; it becomes "0" or "-1" once isOfficial()
	 * gets an answer, while the others stay null until initArgs or getInfo set them.
	 */
	private String InfoID,loginState,MID,UserName,PID,SID,reply_content,isOfficial = "";
	/**
	 * Built once in initArgs from InfoID, MID and UserName, so any request made before initArgs
	 * runs would use a null URL.
	 */
	private String url_info,url_info_pics,url_reply_list,url_reply_add,url_isOfficial,url_praise,url_unpraise,url_collect,url_del,url_validate_zhuandan,url_limit_time;
	/**
	 * One-based page number appended to url_reply_list; it is reset to 1 on resume and after a
	 * successful reply.
	 */
	private int page = 1;
	/**
	 * Replies accumulated across pages; getReplyList replaces it on page 1 and appends to it on
	 * later pages.
	 */
	private List<SSP_Reply> ssp_Replies;
	/**
	 * Stays null until the photo request returns at least one photo; the image click handlers
	 * check it before opening the viewer.
	 */
	private List<SSP_Baseinfo_Photo> photos;
	/**
	 * Null until getInfo parses a response; the delete action checks for this, and the praise
	 * animation reads its Priase value.
	 */
	private SSP_Baseinfo ssp_Baseinfo;
	private DisplayImageOptions options1,options2;
	
    /**
     * Author user ID copied from the post details, handed to InFoActivity when a manager taps the
     * avatar; null until getInfo succeeds.
     */
    String louzhuid;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 makes getReplyList rebuild the list instead of appending. On first
		// launch this runs right after onCreate, so replies are requested twice, but each page-1
		// answer replaces the list and no reply is duplicated.
		page = 1;
		getReplyList(new AsyncHttpClient());
	}
	TextView fuwujiandumingcheng;
	
	String name_fujd;
	/**
	 * Account type from preferences; only the value "manager" makes the author avatar clickable.
	 */
	String usetype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jyxc_hf_shouli);
		// Shows the loading dialog; it is dismissed by getInfo's callbacks, or right away below
		// when there is no network.
		Loading.getdialog(PT_FWJD_Reply.this);
		 sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		usetype = sp.getString("type", "");
		
		name_fujd = getIntent().getStringExtra("fwjs_name");
		// Views must exist and URLs must be built before any request starts, because the callbacks
		// write to these views and the requests read those URLs.
		initView();
		initArgs();
		
		if (isOpenNetwork()) {
			getNetData();
		} else {
			// Offline, no detail request is made, so the dialog is closed here; onResume will
			// still attempt the reply list.
			Loading.dismiss();
			ToastUtil.show(PT_FWJD_Reply.this, "网络不给力...");
		}
		addListener();
	}

	private void initView() {
		fuwujiandumingcheng = (TextView) findViewById(R.id.fuwujiandumingcheng);
		
		
		fwjd_main = (LinearLayout) findViewById(R.id.fwjd_main);
		iv_fwjd_reply_back = (ImageView) findViewById(R.id.iv_fwjd_reply_back);
		tv_zhuandan = (TextView) findViewById(R.id.tv_zhuandan);
		sv_main = (ScrollView) findViewById(R.id.sv_main);
		tv_already_del = (TextView) findViewById(R.id.tv_already_del);
		iv_fwjd_louzhu = (ImageView) findViewById(R.id.iv_fwjd_louzhu);
		
		iv_fwjd_louzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check is on usetype read in onCreate; non-managers get no reaction to the
				// tap.
				if (usetype.equals("manager")) {
					Intent intent = new Intent(PT_FWJD_Reply.this, InFoActivity.class);
					intent.putExtra("id", louzhuid);
					startActivity(intent);
				}
				
			}
		});
		
		tv_fwjd_louzhu = (TextView) findViewById(R.id.tv_fwjd_louzhu);
		tv_fwjd_reply_title = (TextView) findViewById(R.id.tv_fwjd_reply_title);
		tv_fwjd_reply_content = (TextView) findViewById(R.id.tv_fwjd_reply_content);
		iv_fwjd_reply_img1 = (ImageView) findViewById(R.id.iv_fwjd_reply_img1);
		iv_fwjd_reply_img2 = (ImageView) findViewById(R.id.iv_fwjd_reply_img2);
		tv_fwjd_reply_date = (TextView) findViewById(R.id.tv_fwjd_reply_date);
		tv_fwjd_reply_clicks = (TextView) findViewById(R.id.tv_fwjd_reply_clicks);
		tv_fwjd_reply_gt_count = (TextView) findViewById(R.id.tv_fwjd_reply_gt_count);
		tv_fwjd_reply_dz_count = (TextView) findViewById(R.id.tv_fwjd_reply_dz_count);
		tv_fwjd_reply_dzadd = (TextView) findViewById(R.id.tv_fwjd_reply_dzadd);
		iv_fwjd_reply_comment = (ImageView) findViewById(R.id.iv_fwjd_reply_comment);
		lv_fwjd_reply_gt = (MenuListView) findViewById(R.id.lv_fwjd_reply_gt);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		et_reply = (EditText) findViewById(R.id.et_reply);
		tv_reply_louzhu = (TextView) findViewById(R.id.tv_reply_louzhu);
		ll_reply_bar = (LinearLayout) findViewById(R.id.ll_reply_bar);
		tv_reply_cansal = (TextView) findViewById(R.id.tv_reply_cansal);
		tv_reply_isofficial = (TextView) findViewById(R.id.tv_reply_isofficial);
		tv_reply_ok = (TextView) findViewById(R.id.tv_reply_ok);
		
		// Popup sized 240 by 40 dp; the three actions are added in order, so their positions 0, 1
		// and 2 match the switch below.
		titlePopup = new TitlePopup(PT_FWJD_Reply.this, Util.dip2px(PT_FWJD_Reply.this, 240), Util.dip2px(PT_FWJD_Reply.this, 40));
		titlePopup.addAction(new ActionItem(PT_FWJD_Reply.this, "点赞", R.drawable.option_dianzan));
		titlePopup.addAction(new ActionItem(PT_FWJD_Reply.this, "收藏", R.drawable.option_collect));
		titlePopup.addAction(new ActionItem(PT_FWJD_Reply.this, "删除", R.drawable.option_del));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// A fresh client per tap, so the JSON headers added by the collect and delete
				// actions do not leak into other requests.
				AsyncHttpClient client = new AsyncHttpClient();
				switch(position){
					case 0:
						actionPraise(client);
						break;
					case 1:
						actionCollect(client);
						break;
					case 2:
						// The popup can be opened before the details arrive; deletion is then
						// ignored silently.
						if (ssp_Baseinfo == null) {// 帖子详情未到
							break;
						}
						// Only the post's author, matched by the MID from preferences, may delete.
						if (ssp_Baseinfo.getBuserID().equals(MID)) {
							 sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
							// Re-read because getTimeLimit may have stored a value since startup;
							// the default "0" means no deletion window at all, because the elapsed
							// time is never below zero minutes unless the device clock is behind.
							dellimitmin = sp.getString("dellimitmin", "0");
							// 发帖后经过的时间小于限制分钟数才允许删除
							long now = System.currentTimeMillis();
							// If Btime cannot be parsed, ftsj_long stays 0, so the elapsed time
							// equals the whole epoch time and the limit check refuses deletion.
							long ftsj_long = 0;
							try {
								SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm");
								ftsj_long = sd.parse(ssp_Baseinfo.getBtime()).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							System.out.println("当前时间为：" + now +";帖子发布时间为：" + ftsj_long);
							long sjc = now - ftsj_long;
							// Example: dellimitmin "30", posted at 12:00, now 12:20. That gives
							// sjc = 1,200,000 ms, which is below 1,800,000, so deletion proceeds.
							// A non-numeric stored value makes parseInt throw
							// NumberFormatException.
							if (sjc < (Integer.parseInt(dellimitmin) * 60 * 1000)) {
								actionDel(client);
							} else {
								ToastUtil.show(PT_FWJD_Reply.this, "抱歉，"+ dellimitmin +"分钟之内可以删除");
							}
						} else {
							ToastUtil.show(PT_FWJD_Reply.this, "亲`你没有权限删除别人帖子哦");
						}
						break;
					default:
						break;
				}
			}
			/**
			 * 点赞
			 * @param client
			 */
			private void actionPraise(AsyncHttpClient client) {
				// The praise endpoint takes the post ID and MID in its path with the "lz" marker,
				// and answers with a quoted word.
				client.get(url_praise, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println("点赞结果："+result);
						if(result != null){
							// Quotes are stripped so the JSON string "ok" compares equal to the
							// plain word.
							result = result.replace("\"", "");
							if(result.equals("ok")){
								tv_fwjd_reply_dzadd.setVisibility(View.VISIBLE);
								Animation anim = AnimationUtils.loadAnimation(PT_FWJD_Reply.this, R.anim.anim_action_dz);
								tv_fwjd_reply_dzadd.startAnimation(anim);
								// The +1 label floats for 1000 ms, then the count is set from the
								// value loaded by getInfo plus one: a Priase of "5" becomes "赞 6".
								// The count is not re-fetched from the server.
								new Handler().postDelayed(new Runnable() {
								    public void run() {
								    	tv_fwjd_reply_dzadd.setVisibility(View.GONE);
										int dzs = Integer.parseInt(ssp_Baseinfo.getPriase());
										tv_fwjd_reply_dz_count.setText("赞 "+(dzs+1));
								    }
								}, 1000);
							}else if(result.equals("over")){//已点过赞
								ToastUtil.show(PT_FWJD_Reply.this, "亲`您已点赞，不可重复点赞哦");
							}else if(result.equals("my")){//自己不能给自己点赞
								ToastUtil.show(PT_FWJD_Reply.this, "亲`不能对自己点赞哦");
							}
						}
					}
					// A failed praise request gives the user no feedback.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
			}
			/**
			 * 收藏
			 * @param client
			 */
			private void actionCollect(AsyncHttpClient client) {
				try {
					// These headers stay on this client for every later request made through it.
					client.addHeader("Accept", "application/json");
					client.addHeader("Content-type", "application/json");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", InfoID);
					// The collect and delete requests share one endpoint and the same fields;
					// typetitle is what distinguishes the operation.
					map.put("typetitle", "收藏");
					map.put("UID", MID);
					map.put("sltype", "lz");
					JSONObject jsonObject = new JSONObject(map);
					System.out.println("收藏帖子传递参数为："+map);
					// The map is sent as a UTF-8 JSON body; the StringEntity constructor is what
					// can throw UnsupportedEncodingException.
					client.post(PT_FWJD_Reply.this, url_collect, new StringEntity(jsonObject.toString(), "UTF-8"),"application/json;charset=utf-8",  new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("arg0="+statusCode);
							// onSuccess can run for other 2xx codes, and those are reported as
							// failures; an empty body or an unknown word produces no toast.
							if(statusCode == 200){
								String result = new String(responseBody);
								System.out.println("收藏帖子结果为："+result);
								if(result != null && !result.equals("")){
									result = result.replace("\"", "");
									if(result.equals("ok")){
										ToastUtil.show(PT_FWJD_Reply.this, "收藏帖子成功");
									}else if(result.equals("over")){
										ToastUtil.show(PT_FWJD_Reply.this, "不可重复收藏");
									}
								}
							}else{
								ToastUtil.show(PT_FWJD_Reply.this, "收藏帖子失败！");
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							System.out.println("收藏帖子失败！");
							ToastUtil.show(PT_FWJD_Reply.this, "收藏帖子失败！");
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
	
			/**
			 * 删除
			 */
		    private void actionDel(AsyncHttpClient client) {
		    	try {
					client.addHeader("Accept", "application/json");
					client.addHeader("Content-type", "application/json");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", InfoID);
					map.put("typetitle", "删除");
					map.put("UID", MID);
					map.put("sltype", "lz");
					
					JSONObject jsonObject = new JSONObject(map);
					System.out.println("删帖传递参数为："+map);
					// Same endpoint and field set as collect, with typetitle marking a delete.
					client.post(PT_FWJD_Reply.this, url_del, new StringEntity(jsonObject.toString(), "UTF-8"),"application/json;charset=utf-8",  new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if(statusCode == 200){
								String result = new String(responseBody);
								System.out.println("删帖结果为："+result);
								if(result != null && !result.equals("")){
									result = result.replace("\"", "");
									// On "ok" the post area and action button are hidden and the
									// deleted notice is shown; any other answer leaves the screen
									// unchanged.
									if(result.equals("ok")){
										ToastUtil.show(PT_FWJD_Reply.this, "删帖成功");
										sv_main.setVisibility(View.GONE);
										tv_zhuandan.setVisibility(View.GONE);
										tv_already_del.setVisibility(View.VISIBLE);
									}
								}
							}else{
								ToastUtil.show(PT_FWJD_Reply.this, "删帖失败！");
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							// Failure is only logged; the user sees nothing.
							System.out.println("删帖失败！");
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		
		});
	}

	private void initArgs() {
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		this.loginState = sp.getString("loginState", "");
		// MID defaults to "0" when nobody is logged in, so the URLs are still built with a user
		// segment.
		this.MID = sp.getString("MID", "0");
		System.out.println("================="+"看下mid"+"==========================" + this.MID);
		this.UserName = sp.getString("UserName", "");
		this.dellimitmin = sp.getString("dellimitmin", "");
		this.editlimitmin = sp.getString("editlimitmin", "");
		
		// A missing extra is concatenated into the URLs as the text "null".
		InfoID = getIntent().getStringExtra("InfoID");
		url_info = "http://service.example/sspwcf/SspService/getBaseModel/"+InfoID+"/" + MID;
		url_info_pics = "http://service.example/sspwcf/SspService/getPhotoList/"+InfoID;
		url_reply_list = "http://service.example/sspwcf/SspService/getReplayList/"+InfoID +"/"+ MID;
		url_reply_add = "http://service.example/sspwcf/SspService/savebaseinfpost";
		// UserName is placed raw into the path; it is not URL-encoded here.
		url_isOfficial = "http://service.example/sspwcf/SspService/isGfhf/"+InfoID+"/"+UserName + "/" + MID;
		url_praise = "http://service.example/sspwcf/SspService/topriase/"+InfoID+"/lz/" + MID;
		url_unpraise = "http://service.example/sspwcf/SspService/repriase/"+InfoID+"/lz/" + MID;
		url_collect = "http://service.example/sspwcf/SspService/sl";
		url_del = "http://service.example/sspwcf/SspService/sl";
		url_validate_zhuandan = "http://service.example/sspwcf/SspService/getRights/"+InfoID+"/" + MID;
		url_limit_time = "http://service.example/sspwcf/SspService/getSetSys";
		
		// Avatar options: a default head image for loading, empty and failed states, cached in
		// memory and on disk. RGB_565 stores 2 bytes per pixel instead of 4.
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.fwjd_default_touxiang)
		.showImageForEmptyUri(R.drawable.fwjd_default_touxiang)
		.showImageOnFail(R.drawable.fwjd_default_touxiang)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Same caching for post photos, with a news placeholder image instead of the head.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.xinwen_default_pic)
		.showImageForEmptyUri(R.drawable.xinwen_default_pic)
		.showImageOnFail(R.drawable.xinwen_default_pic)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	private void getNetData() {
		// One client carries all of these concurrent GETs; the responses can arrive in any order,
		// and each callback only touches its own fields and views.
		AsyncHttpClient client = new AsyncHttpClient();
		getInfo(client);
		getReplyList(client);
		getPhotosByInfoID(client);
		// The limits are fetched only when none are stored, so after a first successful fetch
		// later launches reuse the saved values.
		if(editlimitmin.equals("")){
			getTimeLimit(client);
		}
	}

	/**
	 * 获取编辑或者删除帖子限制时间
	 * @param client
	 */
	private void getTimeLimit(AsyncHttpClient client) {
		client.get(url_limit_time, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody);
					JSONObject obj = new JSONObject(result);
					System.out.println("获取编辑或删除帖子限制时间结果："+result);
					// Both limits are stored in the fields and in preferences, so the delete
					// check, which re-reads preferences, sees the new value immediately.
					editlimitmin = StringUtils.avoidJsonNotContainArg(obj, "editLimitmin");
					dellimitmin = StringUtils.avoidJsonNotContainArg(obj, "delLimitmin");
					SharedPreferences.Editor editor = sp.edit();
					//将限制时间存入到sp中
					editor.putString("editlimitmin", editlimitmin);
					editor.putString("dellimitmin", dellimitmin);
					// commit writes synchronously on the UI thread; apply would be the
					// asynchronous alternative.
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	/**
	 * 验证是否可以转单
	 * @param client
	 */
	private void validateZhuanDan(AsyncHttpClient client) {
		client.get(url_validate_zhuandan, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("判断是否有权限转单结果："+result);
				if(result != null){
					// The server returns a quoted number. Example: "\"2\"" parses to 2, which is
					// greater than 0, so the button shows; "\"0\"" hides it. A non-numeric body
					// throws NumberFormatException.
					if(Integer.parseInt(result.replace("\"", "")) > 0){
						tv_zhuandan.setVisibility(View.VISIBLE);
					}else{
						tv_zhuandan.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	/**
	 * 获取当前帖子详情
	 * @param client
	 */
	private void getInfo(AsyncHttpClient client) {
		client.get(url_info, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("帖子详情："+result);
				try {
					JSONObject obj = new JSONObject(result);
					// A new object replaces any earlier one, and PID and SID are also kept in
					// fields for other code in this class.
					ssp_Baseinfo = new SSP_Baseinfo();
					ssp_Baseinfo.setName(StringUtils.avoidJsonNotContainArg(obj, "Project_Name"));
					ssp_Baseinfo.setTitle(StringUtils.avoidJsonNotContainArg(obj, "Title"));
					ssp_Baseinfo.setBcontent(StringUtils.avoidJsonNotContainArg(obj, "Bcontent"));
					ssp_Baseinfo.setBuserID(StringUtils.avoidJsonNotContainArg(obj, "BuserID"));
					ssp_Baseinfo.setBuserName(StringUtils.avoidJsonNotContainArg(obj, "BuserName"));
					ssp_Baseinfo.setBtime(StringUtils.avoidJsonNotContainArg(obj, "Btime"));
					ssp_Baseinfo.setReadCount(StringUtils.avoidJsonNotContainArg(obj, "ReadCount"));
					ssp_Baseinfo.setGCount(StringUtils.avoidJsonNotContainArg(obj, "GCount"));
					ssp_Baseinfo.setPriase(StringUtils.avoidJsonNotContainArg(obj, "Priase"));
					ssp_Baseinfo.setPID(StringUtils.avoidJsonNotContainArg(obj, "PID"));
					PID = StringUtils.avoidJsonNotContainArg(obj, "PID");
					ssp_Baseinfo.setSID(StringUtils.avoidJsonNotContainArg(obj, "SID"));
					SID = StringUtils.avoidJsonNotContainArg(obj, "SID");
					ssp_Baseinfo.setAcceptDeptName(StringUtils.avoidJsonNotContainArg(obj, "AcceptDeptName"));
					ssp_Baseinfo.setProject_Name(StringUtils.avoidJsonNotContainArg(obj, "Project_Name"));
					ssp_Baseinfo.setTypeName(StringUtils.avoidJsonNotContainArg(obj, "TypeName"));
					ssp_Baseinfo.setIsCheck(StringUtils.avoidJsonNotContainArg(obj, "IsCheck"));
					
					tv_fwjd_louzhu.setText(ssp_Baseinfo.getBuserName());
					tv_fwjd_reply_clicks.setText("阅读 "+ssp_Baseinfo.getReadCount());
					tv_fwjd_reply_content.setText(ssp_Baseinfo.getBcontent());
					
					tv_fwjd_reply_date.setText(DateFormatUtils.formatDate2yyMMddHHss(ssp_Baseinfo.getBtime()));
					
					tv_fwjd_reply_dz_count.setText("赞 "+ssp_Baseinfo.getPriase());
					tv_fwjd_reply_gt_count.setText("回复 "+ssp_Baseinfo.getGCount());
					// The title is shown with its type name in brackets, for example
					// "[TypeName]Title".
					tv_fwjd_reply_title.setText("["+ssp_Baseinfo.getTypeName()+"]"+ssp_Baseinfo.getTitle());
					
					//服务项目名称
					fuwujiandumingcheng.setText("服务项目："+ssp_Baseinfo.getName());
					
					/**
					 * 楼主头像
					 */
					String url_head = "http://service.example/pc/UserAvatar/"+ ssp_Baseinfo.getBuserID() + "_big.jpg";
					// The avatar URL is derived from the author ID with a "_big.jpg" suffix, and
					// the same ID is kept for the manager's avatar tap.
					louzhuid = ssp_Baseinfo.getBuserID();
					ImageLoader.getInstance().displayImage(url_head, iv_fwjd_louzhu,options1);
				
					// Asks about the action button only for logged-in users, and only when IsCheck
					// is not "2"; otherwise the button keeps its layout visibility.
					if(loginState != null && loginState.equals("true") && !ssp_Baseinfo.getIsCheck().equals("2")){
						//验证是否可以转单
						validateZhuanDan(new AsyncHttpClient());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The loading dialog closes after parsing, whether or not the JSON was valid.
				Loading.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Loading.dismiss();
				ToastUtil.show(PT_FWJD_Reply.this, "网络不给力...");
			}
		});
	}
	/**
	 * 获取帖子主贴附带的图片
	 * @param client
	 */
	private void getPhotosByInfoID(AsyncHttpClient client) {
		client.get(url_info_pics, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("照片列表为："+result);
				try {
					JSONArray array = new JSONArray(result);
					// An empty array hides both image slots and leaves photos as it was.
					if(array != null && array.length() > 0){
						photos = new ArrayList<SSP_Baseinfo_Photo>();
						for(int i = 0; i < array.length(); i++){
							JSONObject obj = array.optJSONObject(i);
							SSP_Baseinfo_Photo photo = new SSP_Baseinfo_Photo();
							photo.setID(StringUtils.avoidJsonNotContainArg(obj, "ID"));
							photo.setInfoID(StringUtils.avoidJsonNotContainArg(obj, "InfoID"));
							photo.setPhotoType(StringUtils.avoidJsonNotContainArg(obj, "PhotoType"));
							photo.setPhotoURL(StringUtils.avoidJsonNotContainArg(obj, "PhotoURL"));
							photo.setPtime(StringUtils.avoidJsonNotContainArg(obj, "Ptime"));
							photos.add(photo);
						}
						
						// Only the first two photos get thumbnails. One photo hides the second
						// slot; two or more fill both. With five photos, entries 0 and 1 are
						// shown, but the viewer still gets all five.
						switch(photos.size()){
							case 1:
								iv_fwjd_reply_img1.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("http://service.example/ssp/"+photos.get(0).getPhotoURL(), iv_fwjd_reply_img1,options2);
								iv_fwjd_reply_img2.setVisibility(View.GONE);
								break;
							case 2:
								iv_fwjd_reply_img1.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("http://service.example/ssp/"+photos.get(0).getPhotoURL(), iv_fwjd_reply_img1,options2);
								iv_fwjd_reply_img2.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("http://service.example/ssp/"+photos.get(1).getPhotoURL(), iv_fwjd_reply_img2,options2);
								break;
							// Covers three or more photos, since zero is handled by the else
							// branch.
							default:
								iv_fwjd_reply_img1.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("http://service.example/ssp/"+photos.get(0).getPhotoURL(), iv_fwjd_reply_img1,options2);
								iv_fwjd_reply_img2.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("http://service.example/ssp/"+photos.get(1).getPhotoURL(), iv_fwjd_reply_img2,options2);
								break;
						}
					}else{
						iv_fwjd_reply_img1.setVisibility(View.GONE);
						iv_fwjd_reply_img2.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}
	/**
	 * 获取帖子的回复列表
	 * @param client
	 */
	private void getReplyList(AsyncHttpClient client) {
		// Example: after two taps on "more", page is 3 and the request path ends in "/3".
		System.out.println("============"+"列表"+"==============="+url_reply_list+"/"+page);
		client.get(url_reply_list+"/"+page, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("跟帖列表为："+result);
				try {
					JSONArray array = new JSONArray(result);
					// An empty page leaves the list and adapter untouched, but page has already
					// been incremented by the caller, so each further tap asks for an even later
					// page.
					if(array != null && array.length() > 0){
						// The list is also created when it is null, which happens if the first
						// successful answer comes for a page above 1.
						if(page == 1 || ssp_Replies == null){//第一页重来，以后各页接在后面
							ssp_Replies = new ArrayList<SSP_Reply>();
						}
						List<SSP_Reply> ssp_Replies_temp = new ArrayList<SSP_Reply>();
						 
						for(int i = 0; i < array.length(); i++){
							JSONObject obj = array.optJSONObject(i);
							SSP_Reply reply = new SSP_Reply();
							reply.setCID(StringUtils.avoidJsonNotContainArg(obj, "CID"));
							reply.setCommentDes(StringUtils.avoidJsonNotContainArg(obj, "CommentDes"));
							reply.setCommentTime(StringUtils.avoidJsonNotContainArg(obj, "CommentTime"));
							reply.setOfficialreply(StringUtils.avoidJsonNotContainArg(obj, "Officialreply"));
							reply.setUserName(StringUtils.avoidJsonNotContainArg(obj, "UserName"));
							reply.setUserID(StringUtils.avoidJsonNotContainArg(obj, "UserID"));
							reply.setPriase(StringUtils.avoidJsonNotContainArg(obj, "Priase"));
							ssp_Replies_temp.add(reply);
						}
						ssp_Replies.addAll(ssp_Replies_temp);
						// A new adapter is created and set on every response, so the whole list is
						// rebound with the accumulated replies.
						adapter = new AdapterGenTie(PT_FWJD_Reply.this, ssp_Replies, MID, loginState,usetype);
						lv_fwjd_reply_gt.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	private void addListener() {
		fwjd_main.setOnClickListener(this);
		iv_fwjd_reply_back.setOnClickListener(this);
		tv_zhuandan.setOnClickListener(this);
		tv_reply_louzhu.setOnClickListener(this);
		et_reply.addTextChangedListener(this);
		tv_reply_ok.setOnClickListener(this);
		tv_reply_cansal.setOnClickListener(this);
		iv_fwjd_reply_comment.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		// Adds a darkening touch effect to the two thumbnails before they get click listeners.
		com.bravara.utils.AnimationUtils.addTouchDrak(iv_fwjd_reply_img1, true);//图片点击效果
		com.bravara.utils.AnimationUtils.addTouchDrak(iv_fwjd_reply_img2, true);
		iv_fwjd_reply_img1.setOnClickListener(this);
		iv_fwjd_reply_img2.setOnClickListener(this);
	}

	/**
	 * 判断网络
	 * 
	 * @return
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is reported as
		// offline.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fwjd_main:
			// Tapping the background only hides the keyboard; the reply bar stays open.
			hideSoftInput(v,false);
			break;
		case R.id.iv_fwjd_reply_back:
			finish();
			break;
		case R.id.tv_zhuandan:
			Shouli();
			break;
		case R.id.iv_fwjd_reply_img1:
			// Both thumbnails open the full photo list; they differ only in the starting index, 0
			// here and 1 below.
			if(photos != null && photos.size() > 0){
				Intent intent3 = new Intent(PT_FWJD_Reply.this, ImagePagerActivity.class);
				String[] pics = new String[photos.size()];
				for(int i =0;i<photos.size();i++){
					pics[i] = "http://service.example/ssp/"+photos.get(i).getPhotoURL();
				}
				intent3.putExtra("image_urls", pics);
				intent3.putExtra("image_index", 0);
				startActivity(intent3);
			}
			break;
		case R.id.iv_fwjd_reply_img2:
			if(photos != null && photos.size() > 0){
				Intent intent4 = new Intent(PT_FWJD_Reply.this, ImagePagerActivity.class);
				String[] pics = new String[photos.size()];
				for(int i =0;i<photos.size();i++){
					pics[i] = "http://service.example/ssp/"+photos.get(i).getPhotoURL();
				}
				intent4.putExtra("image_urls", pics);
				intent4.putExtra("image_index", 1);
				startActivity(intent4);
			}
			break;
		case R.id.iv_fwjd_reply_comment:
			// The popup actions assume a logged-in user, so this checks the login flag from
			// preferences first.
			if(loginState != null && loginState.equals("true")){
				titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
				titlePopup.show(v);
			}else{
				ToastUtil.show(PT_FWJD_Reply.this, "请先登录");
			}
			break;
		case R.id.ll_more:
			// page is advanced before the request and is never rolled back, even if the request
			// fails or returns nothing.
			page ++;
			getReplyList(new AsyncHttpClient());
			break;
		case R.id.tv_reply_louzhu:
			if(loginState != null && loginState.equals("true")){
				// Swaps the reply prompt for the input bar, asks whether this user's reply counts
				// as official, then focuses the box and toggles the keyboard open.
				tv_reply_louzhu.setVisibility(View.GONE);
				ll_reply_bar.setVisibility(View.VISIBLE);
				
				isOfficial();
				
				et_reply.requestFocus();
				InputMethodManager manager = (InputMethodManager) et_reply.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				ToastUtil.show(PT_FWJD_Reply.this, "亲`登录之后才能进行回复哦");
			}
			break;
		case R.id.tv_reply_cansal:
			hideSoftInput(v,true);
			break;
		case R.id.tv_reply_ok:
			reply_content = et_reply.getText().toString();
			// Accepts 3 to 600 characters inclusive: "ab" is rejected and "abc" is sent. The
			// progress dialog opened here is dismissed by saveReply's callbacks.
			if(reply_content != null && reply_content.length()>2 && reply_content.length()<=600){
				progressDialog = ProgressDialog.show(PT_FWJD_Reply.this, "请稍等...", "提交中...", true);
				saveReply();
			}else{
				ToastUtil.show(PT_FWJD_Reply.this, "回帖请输入3-600个字符哦");
			}
			break;
		case R.id.iv_fwjd_reply_help:
			// Opens the YDHQ_FWZN screen with the "lx" extra set to "ssp".
			Intent intent = new Intent();
			intent.setClass(this, YDHQ_FWZN.class);
			intent.putExtra("lx", "ssp");
			startActivity(intent);
			break;
		}
	}

	
	private void Shouli() {
		// The post runs on a new thread, and its result goes back to the UI thread through hand,
		// because the toast and finish must run there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url_app="http://service.example/sspwcf/SspService/sl";
				// The field order is kept by LinkedHashMap; typetitle marks this request as an
				// audit, sent with UserName rather than MID.
				Map<Object,Object> map=new LinkedHashMap<Object,Object>();
				map.put("id", InfoID);
				map.put("sltype", "lz");
				map.put("UserName", UserName);
				map.put("typetitle", "审核");
				JSONObject jsonObject = new JSONObject(map);
				StringEntity entity;
				try {
					entity = new StringEntity(jsonObject.toString(), "UTF-8");
					String result=HttpUtil.sendPost(url_app, entity);
					Log.e("xx", result);
					// A substring match: any response containing "ok" counts as success, and
					// anything else does nothing visible.
					if (result.contains("ok")) {
						Message msg = new Message();
						msg.obj = "done9";
						hand.sendMessage(msg);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * Created while the Activity is being constructed on the main thread, so handleMessage runs on
	 * the main looper.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.obj.equals("done9")){
				// On the "done9" marker the runnable is posted to the same handler, so the toast
				// and finish run in a later main-thread pass.
				hand.post(runnable);
			}

		}
	};
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Toast.makeText(PT_FWJD_Reply.this, "操作成功", Toast.LENGTH_LONG).show();
			finish();
		}
	};
	
	/**
	 * With isHideLayout true it also collapses the reply bar back to the "reply to author" prompt;
	 * with false it only hides the keyboard.
	 */
	private void hideSoftInput(View v,boolean isHideLayout) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if(isHideLayout){
			ll_reply_bar.setVisibility(View.GONE);
			tv_reply_louzhu.setVisibility(View.VISIBLE);
		}
	}
	
	private void saveReply() {
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Accept", "application/json");
			client.addHeader("Content-type", "application/json");
			HashMap<String, String> map = new HashMap<String, String>();
			// The reply is posted as a new entry for this InfoID, with the current user's MID and
			// name as author.
			map.put("InfoID", InfoID);
			map.put("BuserID", MID);
			map.put("BuserName", UserName);
			map.put("Bcontent", reply_content);
			
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("回帖传递参数为："+map);
			client.post(this, url_reply_add, new StringEntity(jsonObject.toString(), "UTF-8"),"application/json;charset=utf-8",  new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if(statusCode == 200){
						String result = new String(responseBody);
						System.out.println("回帖结果为："+result);
						// Any non-empty 200 body is treated as success: the box is cleared and
						// page 1 is reloaded so the new reply appears.
						if(result != null && !result.equals("")){
							result = result.replace("\"", "");
							ToastUtil.show(PT_FWJD_Reply.this, "恭喜亲`回帖成功");
							et_reply.setText("");
							page = 1;
							getReplyList(new AsyncHttpClient());
						}
					}
					// On every onSuccess, even a non-200 one, the bar closes and the dialog goes
					// away; on failure only the dialog is dismissed.
					hideSoftInput(et_reply,true);
					progressDialog.dismiss();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					System.out.println("回帖失败！");
					progressDialog.dismiss();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void isOfficial() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url_isOfficial, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("回帖是否为官方？"+result);
				if(result != null && !result.equals("")){
					result = result.replace("\"", "");
					// A "yes" answer sets isOfficial to "0" and adds the official badge. Bounds of
					// 84 by 28 pixels are required, because setCompoundDrawables draws nothing for
					// a drawable without bounds.
					if(result.equals("yes")){
						isOfficial = "0";
						Drawable left = getResources().getDrawable(R.drawable.fwjd_reply_official);  
						left.setBounds(0, 0, 84, 28);
						tv_reply_isofficial.setCompoundDrawables(left, null, null, null);
					}else{
						// Any other non-empty answer means "-1"; empty bodies and failures leave
						// the previous value.
						isOfficial = "-1";
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	/**
	 * Required by TextWatcher; the button state is handled in onTextChanged instead.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * Required by TextWatcher; nothing needs to happen before the text changes.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The length test decides whether the box is empty. Non-empty text gives the submit button
		// its active style and makes it clickable.
		if(!s.equals("") && s.length()>0){
			tv_reply_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_shape_search));
			tv_reply_ok.setTextColor(getResources().getColor(com.jingchen.pulltorefresh.R.color.white));
			tv_reply_ok.setClickable(true);
		}
		else{
			// Cleared text restores the inactive style and makes the button unclickable, so an
			// empty reply cannot be submitted.
			tv_reply_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_search));
			tv_reply_ok.setTextColor(getResources().getColor(R.color.gray666));
			
			tv_reply_ok.setClickable(false);
		}
	}
}
