/*
 * Lets a logged-in user publish a second-hand market listing (a sale or a wanted request) with up
 * to five local pictures. onCreate checks the stored login flag, binds the form, wires listeners
 * and fetches the category list in the background. Submitting validates the form, uploads the
 * pictures on a worker thread, then posts the listing JSON on a second thread. Each worker leaves
 * its server reply in the static msg and sends a tagged Message, so myHandler runs the matching
 * Runnable on the main thread. The progress dialog and the disabled submit button stay in place
 * until runnable1 or the cancel button of the upload-failure dialog ends the flow.
 */
package com.bravara.main.dating.essc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.YDHQ_Login;
import com.bravara.utils.MyImageLoader;
import com.bravara.utils.StringUtils;
import com.bravara.utils.ToastUtil;
import com.bravara.utils.UploadImagesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import library.imgsel.ImgSelActivity;
import library.imgsel.ImgSelConfig;
import library.picturesbrowser.ImagePagerActivity;
import library.view.MenuGridView;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手市场的初售求购
 */
@SuppressLint("HandlerLeak")
public class WY_CSQG extends Activity{
	/** 选择信息类别dialog */
	private static final int SSPTYPE_DIALOG = 1;
	/** 选择物品种类dialog */
	private static final int SSPLB_DIALOG = 2;
	/** 上传失败 */
	private static final int UPLOAD_FAIL = 3;
	/** 选择校区地址的dialog */
	private static final int SSP_GUOKEDA_ADDRESS_DIALOG = 4;
	private ImageButton btn_pic;
	private EditText et_type;
	private EditText et_lb;
	private EditText et_project;
	private EditText et_price;
	private EditText et_adress;
	private EditText et_linkman;
	private EditText et_tel;
	private EditText et_qq;
	private EditText et_email;
	private EditText et_description;
	private ImageView btn_back;
	private Button btn_submit;
	private ProgressDialog progressDialog;
	private TableRow tb_address;
	private TableRow tb_address_guokeda;
	private ScrollView csqg_sv;
	private EditText et_adress_guokeda;
	private SharedPreferences sp;
	private String userName;
	private String userID;
	private String loginState;
	List<String> list=new ArrayList<String>();
	/**
	 * Set from the upload reply's picurl field and sent as imglink; stays null when the user
	 * continues after a failed upload.
	 */
	private String picurl;
	private String Type, lb, Title,Price,
	Adress, Linkman, Mobile, QQ, Email, Bcontent;
	/**
	 * 0 or 1, chosen in paiKongYanZheng from the type text, and sent as a string under MarketType.
	 */
	private int MarketType;
	private String csORqg;
	private String yuming;
	/**
	 * strs_lb holds the TypeName of each category and strs_lb_key the TypeID at the same index;
	 * both stay null until the category request succeeds.
	 */
	private String[] strs_lb_key;
	private String[] strs_lb;
	/**
	 * Routes worker results to the main thread: a Message tagged done0 runs runnable0 (upload
	 * finished) and one tagged done1 runs runnable1 (listing posted).
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.obj.equals("done0")) {
				myHandler.post(runnable0);
			}
			if (msg.obj.equals("done1")) {
				myHandler.post(runnable1);
			}
		};
	};
 	private static final int REQUEST_CODE = 101;
	private MenuGridView gv_uploaded;
	private String url_submit;
	/**
	 * Paths of the chosen local pictures; the grid adapter, the picture viewer, the picker config
	 * and the upload all use this same list.
	 */
	private ArrayList<String> local_pics = new ArrayList<String>();
    private AdapterLocalPic adapterLocalPic;
	private String imageSavePath=Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ydhq/cypic";
	private ImgSelConfig config;
	/**
	 * Static and written from worker threads; it holds the last reply from UploadImagesUtil or
	 * from postData, and the Runnables read it.
	 */
	private static String msg = "";
	/**
	 * Runs on the main thread after the upload. Only a JSON reply whose errcode is the string 0
	 * proceeds to saveMarketInfo; an empty reply, bad JSON or any other errcode opens the
	 * UPLOAD_FAIL dialog.
	 */
	Runnable runnable0 = new Runnable() {
		public void run() {
			if (msg.equals("")) {
				showDialog(UPLOAD_FAIL);
			} else {
				System.out.println("上传图片的结果："+ msg);
				JSONObject obj;
				try {
					obj = new JSONObject(msg);
					String errcode = StringUtils.avoidJsonNotContainArg(obj,"errcode");
					if (errcode != null && errcode.equals("0")) {
						picurl = StringUtils.avoidJsonNotContainArg(obj,"picurl");
						saveMarketInfo();
						// The early return keeps the success path from falling through to the
						// failure dialog below.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showDialog(UPLOAD_FAIL);
			}
		};
	};
	/**
	 * Only a reply equal to a quoted 0 counts as success and closes the screen; in either case the
	 * progress dialog is dismissed and submit is re-enabled.
	 */
	Runnable runnable1 = new Runnable() {
		public void run() {
			System.out.println("发布的结果："+ msg);
			if (msg.equals("\"0\"")) {
				Toast.makeText(getApplicationContext(), "发布成功",Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(getApplicationContext(), "发布失败",Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
			btn_submit.setClickable(true);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 隐藏键盘
		setContentView(R.layout.woyao_csqg);
		sp=getSharedPreferences("passwordFile",MODE_PRIVATE);
		// A missing key yields a default that never equals true, so the user is sent to the login
		// screen.
		loginState=sp.getString("loginState", "hh");
		userID=sp.getString("id", "");
		userName=sp.getString("username", "");
		Mobile=sp.getString("Mobile", "");
		yuming="http://portal.example";
		csORqg = getIntent().getStringExtra("csORqg");
		lb = getIntent().getStringExtra("lb");
		// setupView must run before addListener, because the listeners are attached to the views
		// it looks up.
		if(loginState.equals("true")){
			setupView();
			addListener();
			getData();
		}else{
			Intent intent=new Intent(WY_CSQG.this,YDHQ_Login.class);
			startActivity(intent);
			finish();
			Toast.makeText(WY_CSQG.this, "请先登录!", Toast.LENGTH_LONG).show();
		}
	}
	
	private void getData() {
		initMarketTypeData();
    	
	}
	/**初始化市场类别数据*/
	private void initMarketTypeData() {
		// The request is asynchronous; until onSuccess runs, strs_lb is null and the category
		// dialog has no items.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://portal.example/dshwcf/DshApp/GetMarketType",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println("二手市场类别列表：" + result);
						try {
							JSONArray array = new JSONArray(result);
							// Both arrays are sized from the reply, e.g. 4 entries give two arrays
							// of length 4, filled index by index.
							strs_lb = new String[array.length()];
							strs_lb_key = new String[array.length()];
							JSONObject obj;
							for (int i = 0; i < array.length(); i++) {
								obj = array.optJSONObject(i);
								strs_lb[i] = StringUtils.avoidJsonNotContainArg(obj,"TypeName");
								strs_lb_key[i] = StringUtils.avoidJsonNotContainArg(obj, "TypeID");
							}
							// 类别到达前建好的种类选择框没有选项，移除后下次点开重建
							removeDialog(SSPLB_DIALOG);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show(WY_CSQG.this,
								"获取二手市场类别失败，请检查网络");
					}
				});

	}
	private void setupView() {
		csqg_sv=(ScrollView) findViewById(R.id.csqg_sv);
		//信息类型
		et_type=(EditText) findViewById(R.id.woyao_csqg_type);
		//物品种类
		et_lb = (EditText) findViewById(R.id.woyao_csqg_lb);
		//商品名称
		et_project = (EditText) findViewById(R.id.woyao_csqg_project);
		//单价
		et_price = (EditText) findViewById(R.id.woyao_csqg_price);
		//发布信息的地址
		et_adress = (EditText) findViewById(R.id.woyao_csqg_adress);
		//校区地址选择
		et_adress_guokeda = (EditText) findViewById(R.id.woyao_csqg_adress_guokeda);
		//联系人
		et_linkman = (EditText) findViewById(R.id.woyao_csqg_linkman);
		//电话
		et_tel = (EditText) findViewById(R.id.woyao_csqg_tel);
		//qq号
		et_qq = (EditText) findViewById(R.id.woyao_csqg_qq);
		//email地址
		et_email = (EditText) findViewById(R.id.woyao_csqg_email);
		//说明
		et_description = (EditText) findViewById(R.id.woyao_csqg_description);
		btn_back = (ImageView) findViewById(R.id.woyao_csqg_back);
		btn_submit = (Button) findViewById(R.id.woyao_csqg_submit);
		btn_pic = (ImageButton)findViewById(R.id.woyao_csqg_pic);
		//电话栏自动地填入用户登录的电话号
		et_tel.setText(Mobile);
		gv_uploaded=(MenuGridView) findViewById(R.id.gv_uploaded);
		// Values passed in the Intent preselect the type and category; null or empty leaves the
		// fields blank.
		if(csORqg!=null&&!csORqg.equals("")){
			et_type.setText(csORqg);
		}
		if(lb!=null&&!lb.equals("")){
			et_lb.setText(lb);
		}
		// Swaps the free-text address row for the campus picker row when yuming has this value;
		// paiKongYanZheng reads the address from the picker field under the same test.
		if(yuming.equals("http://campus-a.example")){
			tb_address = (TableRow) findViewById(R.id.woyao_csqg_tb_address);
			tb_address_guokeda = (TableRow) findViewById(R.id.woyao_csqg_tb_address_guokeda);
			tb_address.setVisibility(View.GONE);
			tb_address_guokeda.setVisibility(View.VISIBLE);
		}
	}
	
	private void addListener() {
		et_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(SSPTYPE_DIALOG);
			}
		});
		et_lb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(SSPLB_DIALOG);
			}
		});
		// 校区地址选择
		et_adress_guokeda.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(SSP_GUOKEDA_ADDRESS_DIALOG);
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureSelect();
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent when validation fails; paiKongYanZheng has already shown a toast
				// naming the problem.
				if (paiKongYanZheng()) {
					progressDialog = ProgressDialog.show(WY_CSQG.this, null,"正在提交...");
					// Stops a second tap from starting a parallel upload while this one runs.
					btn_submit.setClickable(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The upload path depends on yuming; every branch passes the full
							// local_pics list and its size.
							if(yuming.equals("http://campus-b.example")){
								msg = UploadImagesUtil.uploadImgs(yuming+"/service/App/UploadPic", local_pics.size(),local_pics);
							}else if(yuming.equals("http://campus-c.example")){
								msg = UploadImagesUtil.uploadImgs(yuming+"/App/UploadPic",local_pics.size(), local_pics);
							}else{
								msg = UploadImagesUtil.uploadImgs(yuming+"/dsh/App/UploadPic",local_pics.size(), local_pics);
							}
							// Inside run this msg is the local Message, not the static reply
							// string set just above.
							Message msg = new Message();
							msg.obj = "done0";
							myHandler.sendMessage(msg);
						}
					}).start();
				}
			}
		});
		// The adapter and the picture viewer share local_pics, so changes to the list show after
		// notifyDataSetChanged.
		adapterLocalPic = new AdapterLocalPic(this, local_pics);
		gv_uploaded.setAdapter(adapterLocalPic);
		gv_uploaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("image_index", position);
				intent.putExtra("image_urls", local_pics);
				intent.setClass(WY_CSQG.this, ImagePagerActivity.class);
				startActivity(intent);			}
		});
		gv_uploaded.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
					    // A long press removes that picture at once, without confirmation.
					    local_pics.remove(position);
					    adapterLocalPic.notifyDataSetChanged();
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});
	}

	/**
	 * Copies every form field into the fields that saveMarketInfo sends and builds url_submit,
	 * then checks them in a fixed order, showing one toast for the first problem found; returns
	 * true only when all checks pass.
	 */
	protected boolean paiKongYanZheng() {
		boolean valid=false;
		//发布闲置信息的地址
		url_submit = yuming + "/dshwcf/DshApp/SaveMarketinfo";
		// 电话
		Mobile = et_tel.getText().toString();
		// 说明
		Bcontent = et_description.getText().toString();
		// 地址
		Adress = et_adress.getText().toString();
		//校区地址选择
		if(yuming.equals("http://campus-a.example"))
			Adress = et_adress_guokeda.getText().toString();
		// 商品的单价
		Price = et_price.getText().toString();
		// QQ
		QQ = et_qq.getText().toString();
		// Email
		Email = et_email.getText().toString();
		// 商品名称
		Title = et_project.getText().toString();
		// 联系人
		Linkman = et_linkman.getText().toString();
		// type
		Type = et_type.getText().toString();
		//物品种类
		lb=et_lb.getText().toString();
		// Any type text other than the two dialog labels, including empty, stops validation here.
		if (Type != null) {
			if (Type.equals("出售")) {
				this.MarketType = 0;
			} else if (Type.equals("求购")) {
				this.MarketType = 1;
			} else {
				ToastUtil.show(this, "请选择信息类型");
				return valid;
			}
		}
		// Checks then run in order: category, title, price, address, contact, phone, description.
		if (lb!=null&&!lb.equals("")) {
			if (Title.equals("")) {
				ToastUtil.show(this, "请填写商品名称");
			} else if (Price.equals("")) {
				ToastUtil.show(this, "请填写单价");
			} else if (Adress.equals("")) {
				ToastUtil.show(this, "请填写地址");
			} else if (Linkman.equals("")) {
				ToastUtil.show(this, "请填写联系人");
			} else if (Mobile != null && Mobile.length() <= 11) {
				// The description must be 6 to 99 characters; e.g. 5 characters fails and the
				// field's hint is shown as the message.
				if (Bcontent == null || Bcontent.length() < 6 || Bcontent.length()>=100)
					ToastUtil.show(this, et_description.getHint().toString());
				else
					valid=true;
			} 
			else {
				ToastUtil.show(this, "请输入正确的手机号");
			}
		} else {
			ToastUtil.show(this, "请选择物品种类");
		}
		return valid;
	}
	/**
	 * Runs the blocking POST on its own thread, then sends done1 whatever postData returned, so
	 * runnable1 always runs.
	 */
	private void saveMarketInfo() {
		new Thread(new Runnable() {
			public void run() {
				Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			    map.put("MarketType", ""+MarketType);
				// The category text is sent under the key IP.
				map.put("IP", lb);
				map.put("Mobile", Mobile);
				map.put("Title", Title);
				map.put("Linkman", Linkman);
				map.put("Description", Bcontent);
				map.put("Address", Adress);
				map.put("MID", userID);
				map.put("Price", Price);
				map.put("UserName", userName);
				map.put("QQ", QQ);
				map.put("Email", Email);
				map.put("imglink", picurl);
				// Every listing is sent with IsCheck set to 0.
				map.put("IsCheck", "0");
				JSONObject jsonObject = new JSONObject(map);
				System.out.println(jsonObject);
				postData(url_submit, jsonObject);
				Message msg = new Message();
				msg.obj = "done1";
				myHandler.sendMessage(msg);
			};
		}).start();
	}

	/**
	 * showDialog calls this only the first time an id is used and reuses the dialog after that,
	 * which is why the category dialog is removed once the category data arrives.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case SSPTYPE_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("选择信息类型");
			builder.setSingleChoiceItems(R.array.csqgType, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							et_type.setText(getResources().getStringArray(R.array.csqgType)[which]);
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		// Items come from strs_lb as it is when the dialog is first built.
		case SSPLB_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("选择物品种类");
			builder.setSingleChoiceItems(strs_lb, 0,new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) {
							et_lb.setText(strs_lb[which]);
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case SSP_GUOKEDA_ADDRESS_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("选择所在校区");
			builder.setSingleChoiceItems(R.array.csqgGuokeda_Address, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							et_adress_guokeda.setText(getResources().getStringArray(R.array.csqgGuokeda_Address)[which]);
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		// Shown when the picture upload reply is empty or not a success; confirming posts the
		// listing with whatever picurl holds.
		case UPLOAD_FAIL:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("图片上传失败，是否继续发布信息");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveMarketInfo();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancelling ends the submit flow, so the progress dialog and the submit
					// button are restored here.
					progressDialog.dismiss();
					btn_submit.setClickable(true);
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	/**
	 * post上传
	 * 
	 * @param posturl
	 *            提交地址
	 * @param jsonObject
	 *            提交对象
	 * @return 返回的josn串
	 */
	public static String postData(String posturl, JSONObject jsonObject) {
		// Returns the body only for HTTP 200; any other status or an I/O error returns null.
		String strResult = null;
		try {
			HttpParams parms = new BasicHttpParams();
			parms.setParameter("charset", "UTF-8");
			DefaultHttpClient httpclient = new DefaultHttpClient(parms);
			HttpPost httppost = new HttpPost(posturl);
			httppost.addHeader("Content-Type",
					"application/json;charset=utf-8");
			StringEntity entity = new StringEntity(jsonObject.toString(),
					HTTP.UTF_8);
			entity.setContentType("application/json");
			httppost.setEntity(entity);
			HttpResponse response;
			response = httpclient.execute(httppost);
			int code = response.getStatusLine().getStatusCode();
			System.out.println("code="+code);
			if (code == 200) {
				strResult = EntityUtils.toString(response.getEntity());
				System.out.println(strResult);
				// Only a 200 reply overwrites the static msg that runnable1 reads.
				msg=strResult;
				return strResult;
			}else{
				return strResult;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 appends the paths returned under mSelectedImage and scrolls to the bottom
		// so the grid is visible.
		case 0:
			// 获取本地图片地址并添加到需要上传的文件中
			if (data != null) {
				local_pics.addAll(data.getStringArrayListExtra("mSelectedImage"));
				System.out.println("图片地址集合："+local_pics.toString());
				adapterLocalPic.notifyDataSetChanged();
				// Posting the scroll lets the grid update its layout before the scroll view moves.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						csqg_sv.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
			break;
		// The picker started by pictureSelect returns its full selection under result, so the list
		// is replaced rather than appended.
		case REQUEST_CODE:
			if (data != null) {
				local_pics.clear();
				local_pics.addAll(data.getStringArrayListExtra("result"));
				adapterLocalPic.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Rebuilds the config each time so it carries the current local_pics.
	 */
	private void pictureSelect() {
		genConfig();
		ImgSelActivity.startActivity(this, config, REQUEST_CODE);

	}

	private void genConfig() {
		// Allows up to 5 pictures with the camera as an option, crops each to a 1:1 square of 200
		// by 200, and passes the current local_pics list.
		config = new ImgSelConfig.Builder(new MyImageLoader())
				// 多选
				.multiSelect(true)
				// 确定按钮背景色
				.btnBgColor(Color.GRAY)
				// 确定按钮文字颜色
				.btnTextColor(Color.BLUE)
				// 使用沉浸式状态栏
				.statusBarColor(Color.parseColor("#3F51B5"))
				// 返回图标ResId
				.backResId(R.drawable.back)
				.title("图片")
				.titleColor(Color.WHITE)
				.titleBgColor(Color.parseColor("#3F51B5"))
				// 第一个是否显示相机
				.needCamera(true)
				// 最大选择图片数目
				.maxNum(5)
				// 需要裁剪
				.needCrop(true)
				.cropSize(1, 1, 200, 200)
				.setImgList(local_pics)
				// 存储地址
				.filePath(imageSavePath)
				.build();
	}
}
