/*
 * Lets the user enter or edit a delivery address, phone number and area, then posts them as JSON
 * to a save endpoint. onCreate reads the "biaozhi" extra; when it is "gengxin" the fields, qvid
 * and qvname are filled from extras, otherwise the form starts empty. Tapping the area row fetches
 * an area list and shows a picker that sets qvid and qvname, which saving requires. The save
 * button checks the inputs and calls addDCAddressToNet or updateDCAddressToNet by biaozhi; an
 * exact "ok" reply sends a message to mHandler, which finishes the activity.
 */
package com.bravara.main.dating.dc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.dating.dc.flippingloading.FlippingLoadingDialog;
import com.bravara.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DC_ManagerAddress_Add extends Activity {
	
	private ImageView back;
	private EditText et_address, et_phone,qvyutext;
	private RelativeLayout qvyu;
	private Button bt_save;
	private TextView title;
	/**
	 * MID, Mobile and UserName come from the "passwordFile" preferences in initArgs and fall back
	 * to "" when absent; ADD_ADDRESS_URL is set again on every save.
	 */
	private String ADD_ADDRESS_URL, MID, Mobile, UserName;
	private SharedPreferences sp;
	/**
	 * dz and dh are copied from the text fields each time save is pressed, so the network methods
	 * send what was on screen at that click.
	 */
	String dz, dh, keyid, biaozhi;
	/**
	 * qvid stays null until it is filled from extras in "gengxin" mode or picked from the area
	 * list, and save refuses to go on while it is empty.
	 */
	private String qvid;
	private String qvname;
	private FlippingLoadingDialog fld;
	Intent intent;
	/**
	 * Both are rebuilt from the same response in the same order, so the picker position i always
	 * matches areaList.get(i).
	 */
	private ArrayList<HashMap<String, String>> areaList = new ArrayList<HashMap<String, String>>();
	private String[] areaNames;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.dc_manageraddress_add);

		intent = getIntent();
		biaozhi = intent.getStringExtra("biaozhi");
		// Views must be looked up before listeners are attached and before the prefill below,
		// because both use these fields.
		getViewById();
		addListener();
		if (biaozhi.equals("gengxin")) {
			et_address.setText(intent.getStringExtra("dizhi"));
			et_phone.setText(intent.getStringExtra("dianhua"));
			this.qvid=getIntent().getStringExtra("qvid");
			this.qvname=getIntent().getStringExtra("qvname");
			qvyutext.setText(qvname);
		}
		if (biaozhi.equals("gengxin")) {
			title.setText("修改送餐地址");
		} else {
			title.setText("新增送餐地址");
		}

		initArgs();
	}

	private void initArgs() {
		// 获取用户账号
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		MID = sp.getString("MID", "");
		Mobile = sp.getString("Mobile", "");
		UserName = sp.getString("UserName", "");
	}

	private void getViewById() {
		back = (ImageView) findViewById(R.id.dc_manageraddress_add_back);
		et_address = (EditText) findViewById(R.id.dc_manageraddress_add_address);
		et_phone = (EditText) findViewById(R.id.dc_manageraddress_add_phone);
		et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		bt_save = (Button) findViewById(R.id.dc_manageraddress_add_save);
		title = (TextView) findViewById(R.id.dc_address_add_title);
		qvyu=(RelativeLayout)findViewById(R.id.qvyu);
		qvyutext=(EditText)findViewById(R.id.qvyutext);
	}

	private void addListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure shows a toast: empty address,
				// then a phone length other than exactly 8 or 11 (for example 10 digits is
				// rejected), then no area. If biaozhi is neither "add" nor "gengxin", nothing is
				// sent.
				dz = et_address.getText().toString();
				dh = et_phone.getText().toString();
				if (dz.length() == 0) {
					ToastUtil.show(DC_ManagerAddress_Add.this, "请填写地址");
				} else if ((dh.length() != 11) && (dh.length() != 8)) {
					ToastUtil.show(DC_ManagerAddress_Add.this, "请正确填写联系电话");
				} else if(TextUtils.isEmpty(qvid)){
					ToastUtil.show(DC_ManagerAddress_Add.this, "请选择送餐区域");
				}
				
				else if (DC_ManagerAddress_Add.this.biaozhi.equals("add")) {
					addDCAddressToNet();
				} else if (DC_ManagerAddress_Add.this.biaozhi.equals("gengxin")) {
					updateDCAddressToNet();
				}
			}
		});
		//点击区域
		this.qvyu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loading dialog is dismissed on success, on a parse error and on an HTTP
				// failure.
				fld = new FlippingLoadingDialog(DC_ManagerAddress_Add.this, "正在加载，请稍后...");
				fld.show();
				AsyncHttpClient client=new AsyncHttpClient();
				client.get("http://canteen.example/cyfw/cyfwWcf/GetAreaList", new AsyncHttpResponseHandler() {
					@Override//获取区域的回调
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println("送达时间列表："+result);
						JSONArray array;
						try {
							// Each array element must carry ID, Name and Serial; a missing key
							// makes getString throw, which lands in the catch below and shows the
							// load-failure toast.
							array = new JSONArray(result);
							areaNames = new String[array.length()];
							areaList.clear();
							for(int i=0;i<array.length();i++){
								HashMap<String, String> area=new HashMap<String, String>();
								JSONObject object = array.optJSONObject(i);
								areaNames[i]=object.getString("Name");
								area.put("id",object.getString("ID"));
								area.put("name",object.getString("Name"));
								area.put("serial",object.getString("Serial"));
								areaList.add(area);
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									DC_ManagerAddress_Add.this);
							builder.setTitle("请选择送餐区域");
							builder.setItems(areaNames, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AlertDialog ad = new AlertDialog.Builder(
											DC_ManagerAddress_Add.this).show();
									qvyutext.setText(""+areaNames[which]);
									// The chosen position picks the id and name from the same
									// entry of areaList that gave the visible label.
									qvid=areaList.get(which).get("id");
									qvname=areaList.get(which).get("name");
									ad.dismiss();
								}
							});
							builder.create().show();
							fld.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							fld.dismiss();
							ToastUtil.show(DC_ManagerAddress_Add.this, "加载失败");
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// An HTTP failure only closes the dialog, with no message to the user.
						fld.dismiss();
					}
				});
			}
		});
	}

	/**
	 * The handler belongs to the thread that builds the activity, so finish runs on that thread;
	 * it acts only on the two tags sent by the save callbacks and ignores any other msg.obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj.equals("addDCAddressToNet")||msg.obj.equals("updateAddressToNet")){
				mHandler.post(runnable1);
			}
		}
	};
	
	Runnable runnable1 = new Runnable() {
		
		@Override
		public void run() {
			finish();
		}
	};

	// 增加订餐地址
	private void addDCAddressToNet() {
		// The body sends ID as an empty string on add; the update path below sends the "ID" extra
		// in that field instead.
		ADD_ADDRESS_URL = "http://canteen.example/cyfw/cyfwWcf/SaveAddress";
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("Address", dz);
			jsonObject.put("DefaultAddress", "0");
			jsonObject.put("ID", "");
			jsonObject.put("AreaID", qvid);
			jsonObject.put("AreaName", qvname);
			jsonObject.put("UserTel", dh);
			jsonObject.put("UserName", UserName);
			jsonObject.put("HM_AddUser", UserName);
			jsonObject.put("UserID", MID);
			
			client.addHeader("Accept", "application/json");
			client.addHeader("Content-type", "application/json");
			client.post(this, ADD_ADDRESS_URL, new StringEntity(jsonObject.toString(), "UTF-8"),
					"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody) {
							// Success needs both status 200 and a body exactly equal to the
							// XML-wrapped ok string, so any extra whitespace or other text in the
							// reply counts as failure.
							if (HttpStatus.SC_OK == statusCode) {
								String result = new String(responseBody);
								if (result
										.equals("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">ok</string>")) {//成功
									ToastUtil.show(DC_ManagerAddress_Add.this, "保存成功");
									Message msg=new Message();
									msg.obj="addDCAddressToNet";
									mHandler.sendMessage(msg);
								} else {
									ToastUtil.show(DC_ManagerAddress_Add.this, "保存失败");
								}
							} else {
								ToastUtil.show(DC_ManagerAddress_Add.this, "保存失败");
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							ToastUtil.show(DC_ManagerAddress_Add.this, "保存失败");
						}

					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 更新订餐地址
	private void updateDCAddressToNet() {
		ADD_ADDRESS_URL = "http://canteen.example/cyfw/cyfwWcf/SaveAddress";
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("Address", dz);
			jsonObject.put("DefaultAddress", "0");
			if(getIntent().getStringExtra("ID")==null){
				jsonObject.put("ID", getIntent().getStringExtra(""));
			}else{
				jsonObject.put("ID", getIntent().getStringExtra("ID"));
			}
			jsonObject.put("UserTel", dh);
			jsonObject.put("UserName", UserName);
			jsonObject.put("HM_AddUser", UserName);
			jsonObject.put("UserID", MID);
			jsonObject.put("AreaID", qvid);
			jsonObject.put("AreaName", qvname);
			client.addHeader("Accept", "application/json");
			client.addHeader("Content-type", "application/json");
			client.post(this, ADD_ADDRESS_URL, new StringEntity(jsonObject.toString(), "UTF-8"),
					"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode,
						Header[] headers, byte[] responseBody) {
					if (HttpStatus.SC_OK == statusCode) {
						String result = new String(responseBody);
						if (result
								.equals("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">ok</string>")) {//成功
							ToastUtil.show(DC_ManagerAddress_Add.this, "保存成功");
							Message msg=new Message();
							msg.obj="updateAddressToNet";
							mHandler.sendMessage(msg);
						} else {
							ToastUtil.show(DC_ManagerAddress_Add.this, "保存失败");
						}
					} else {
						ToastUtil.show(DC_ManagerAddress_Add.this, "保存失败");
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, byte[] responseBody,
						Throwable error) {
					ToastUtil.show(DC_ManagerAddress_Add.this, "保存失败");
				}

			});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
