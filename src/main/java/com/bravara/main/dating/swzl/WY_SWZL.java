/*
 * Lets a logged-in user file a lost-and-found report: pick the report kind and an item category
 * loaded from the server, fill in contact and description fields, and attach up to five pictures.
 * Submitting checks the fields, then uploads the pictures on a worker thread, and the handler
 * posts runnable0 on the main thread. runnable0 reads the upload reply, starts a second worker
 * that posts the report as JSON, and runnable1 then reports the result. The static msg carries
 * each stage's server reply to the next, and the progress dialog stays open until runnable0 or
 * runnable1 dismisses it.
 */
package com.bravara.main.dating.swzl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.bravara.main.dating.essc.AdapterLocalPic;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WY_SWZL extends Activity{
	private static final int SSPTYPE_DIALOG = 1;
	private static final int SSPWPTYPE_DIALOG = 2;
	/**
	 * Holds the upload reply and then the submit reply. Worker threads write it and the
	 * main-thread runnables read it. Being static, it is shared by every instance of this
	 * activity.
	 */
	private static String msg="";
	private static final int SSP_GUOKEDA_ADDRESS_DIALOG = 4;
	private EditText et_type,et_linkman,et_wptype,
	et_adress,et_adress_guokeda,et_description,et_tel,et_project;
	private ScrollView swzl_sv;
	private TableRow tb_address,tb_address_guokeda;
	private String TypeName,Mobile,userID;
	private String url_submit,WpType,Adress,Type,Linkman,Title,Bcontent;
	private int LgType;
	private Button btn_submit;
	private ImageView btn_back;
	private String[] strs_lb,strs_lb_key;
	private SharedPreferences sp;
	private ProgressDialog dialog;
	private String  userName,loginState,yuming,swORzl,picurl;
	private String[] ssptypeitem;
	// 相册选择部分
	private AdapterLocalPic adapterLocalPic;
	private ImageButton btn_pic;
	/**
	 * Paths of the chosen pictures. It backs the grid adapter, is handed to the picker as its
	 * preselection and is the list that gets uploaded, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> local_pics = new ArrayList<String>();
	private MenuGridView gv_uploaded;
	private static final int REQUEST_CODE = 101;
	private ImgSelConfig config;
	List<String> list = new ArrayList<String>();
	//Handler接收到信号源后，执行相应的线程
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.obj.equals("done0")){
				myHandler.post(runnable0);
			}
			if(msg.obj.equals("done1")){
				myHandler.post(runnable1);
			}
			if(msg.obj.equals("done2")){
				myHandler.post(runnable2);
			}
		}
	};
	private List<Map<String, String>>ssptype = new ArrayList<Map<String, String>>();
	Runnable runnable2=new Runnable(){
		public void run(){
			ssptypeitem = new String[ssptype.size()];
			for(int i=0;i<ssptype.size();i++){
				ssptypeitem[i]=ssptype.get(i).get("Type_Name");
			}
		}
	};
	/**
	 * Runs on the main thread after the upload thread finishes. It goes on only when the reply's
	 * errcode is "0". Any other reply, or a reply that is not JSON, ends the chain here: the
	 * progress dialog is dismissed and the submit is reported as failed.
	 */
	Runnable runnable0=new Runnable(){
		public void run(){
			if(!msg.equals("")){
				System.out.println("上传图片的结果："+msg);
				try {
					JSONObject obj=new JSONObject(msg);
					String errcode=StringUtils.avoidJsonNotContainArg(obj,"errcode");
					if(errcode!=null&&errcode.equals("0")){
						picurl = StringUtils.avoidJsonNotContainArg(obj,"picurl");
						// Drops everything from the last ';' on, so a reply of "a.jpg;b.jpg;" is
						// sent as "a.jpg;b.jpg".
						if(picurl!=null&&picurl.length()>0)picurl = picurl.substring(0, picurl.lastIndexOf(";"));
						new Thread(new Runnable() {
							@Override
							public void run() {
								// WpType, the chosen item category, goes out under the "IP" key,
								// and LgType is sent as text, "0" or "1".
								Map<Object, Object> map = new LinkedHashMap<Object, Object>();
								map.put("LgType", LgType+"");
								map.put("IP",WpType);
								map.put("Mobile",Mobile);
								map.put("Title",Title);
								map.put("Linkman",Linkman);
								map.put("Description",Bcontent);
								map.put("Address",Adress);
								map.put("MID",userID);
								map.put("UserName",userName);
								map.put("imglink",picurl);
								JSONObject jsonObject = new JSONObject(map);
								System.out.println(jsonObject);
								// The return value is not used. postData puts the reply body into
								// msg itself, and runnable1 reads it from there. On a non-200
								// status msg still holds the upload JSON, so runnable1 reports
								// failure.
								WY_SWZL.postData(url_submit, jsonObject);
								Message msg = new Message();
								msg.obj = "done1";
								myHandler.sendMessage(msg);
							}
						}).start();
						// Returning here keeps the progress dialog open for runnable1 to dismiss.
						return;
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			dialog.dismiss();
			Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
		}
	};
	Runnable runnable1=new Runnable(){
		public void run(){
			// Removes the quotes of a JSON string reply, so "\"0\"" compares equal to "0", which
			// means success.
			msg=msg.replace("\"", "");
			if(msg.equals("0")){
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			else{
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
	};
	/**
	 * The picker saves camera shots under this directory on external storage.
	 */
	private String imageSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ydhq/cypic";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置软键盘的属性，默认隐藏软键盘
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.woyao_swzl);
		sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// The default "hh" makes a missing key count as logged out. Only the exact value "true"
		// builds the form. Anything else opens the login screen and closes this activity.
		loginState = sp.getString("loginState", "hh");
		userID = sp.getString("MID", "");
		userName = sp.getString("UserName", "");
		Mobile = sp.getString("Mobile", "");
		// Base address that the submit path is built on in the submit listener.
		yuming = "http://host-a.example";
		swORzl = getIntent().getStringExtra("swORzl");
		if(loginState.equals("true")){
			setupView();
			addListener();
			// Runs asynchronously, so strs_lb stays null until the category reply arrives.
			initMarketTypeData();
		}else{
			Intent intent = new Intent(this,YDHQ_Login.class);
			startActivity(intent);
			this.finish();
			Toast.makeText(this, "请先登录!", Toast.LENGTH_LONG).show();
		}
	}
	private void initMarketTypeData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://host-a.example/dshwcf/DshApp/GetLostgetType", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("失物招领类别列表："+result);
				try {
					JSONArray array = new JSONArray(result);
					// Two parallel arrays: index i of strs_lb holds the display name and the same
					// index of strs_lb_key holds its id.
					strs_lb = new String[array.length()];
					strs_lb_key = new String[array.length()];
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.optJSONObject(i);
						strs_lb[i] = StringUtils.avoidJsonNotContainArg(obj,"TypeName");
						strs_lb_key[i] = StringUtils.avoidJsonNotContainArg(obj,"TypeID");
					}
					// The activity caches dialogs by id. Discarding the category dialog makes the
					// next showDialog rebuild it from the newly filled strs_lb.
					removeDialog(SSPWPTYPE_DIALOG);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(WY_SWZL.this, "获取失物招领类别失败");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(WY_SWZL.this, "获取失物招领类别失败，请检查网络");
			}
		});
	}
	/**--------------------------初始化控件--------------------------*/
	private void setupView(){
		swzl_sv = (ScrollView) findViewById(R.id.swzl_sv);
		et_type = (EditText) findViewById(R.id.woyao_swzl_type);
		et_wptype = (EditText) findViewById(R.id.woyao_swzl_wptype);
		et_project = (EditText) findViewById(R.id.woyao_swzl_project);
		et_adress = (EditText) findViewById(R.id.woyao_swzl_adress);
		et_adress_guokeda = (EditText) findViewById(R.id.woyao_swzl_adress_guokeda);
		et_linkman = (EditText) findViewById(R.id.woyao_swzl_linkman);
		et_tel = (EditText) findViewById(R.id.woyao_swzl_tel);
		et_description = (EditText) findViewById(R.id.woyao_swzl_description);
		btn_back = (ImageView) findViewById(R.id.woyao_swzl_back);
		btn_submit = (Button) findViewById(R.id.woyao_swzl_submit);
		btn_pic = (ImageButton) findViewById(R.id.woyao_swzl_pic);
		// Prefills the phone from the stored login and the report kind from the "swORzl" intent
		// extra.
		et_tel.setText(Mobile);
		et_type.setText(swORzl);
		// 图片显示部分
		gv_uploaded = (MenuGridView) findViewById(R.id.gv_uploaded);
		if("http://host-a.example".equals("http://host-b.example")){
			tb_address = (TableRow) findViewById(R.id.woyao_swzl_tb_address);
			tb_address_guokeda = (TableRow) findViewById(R.id.woyao_swzl_tb_address_guokeda);
			tb_address.setVisibility(View.GONE);
			tb_address_guokeda.setVisibility(View.VISIBLE);
		}
	}
	
	/**--------------------------添加监听器--------------------------*/
	private void addListener(){
		et_type.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(SSPTYPE_DIALOG);
				}
		});
		et_wptype.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(SSPWPTYPE_DIALOG);
			}
		});
		et_adress_guokeda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(SSP_GUOKEDA_ADDRESS_DIALOG);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pictureSelect();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads every field at tap time into the shared fields that the worker threads and
				// runnables use later. Checks then run in this order, and only the first failing
				// one shows a message.
				url_submit =  yuming+"/dshwcf/DshAPP/SaveLostgetinfo";
				Mobile=et_tel.getText().toString();
				Bcontent=et_description.getText().toString();
				TypeName = et_type.getText().toString();
				Adress = et_adress.getText().toString();
				if("http://host-a.example".equals("http://host-b.example"))Adress = et_adress_guokeda.getText().toString();
				Title = et_project.getText().toString();
				Linkman = et_linkman.getText().toString();
				Type = et_type.getText().toString();
				WpType = et_wptype.getText().toString();
				// Only the exact text 报失 gives 0. Any other kind, including an empty one, gives 1.
				if(Type.equals("报失")){
					LgType = 0;
				}else{
					LgType = 1;
				}
				if(TypeName.equals("")) {
					ToastUtil.show(WY_SWZL.this, "请选择服务类型");
				} else if(WpType.equals("")){
					ToastUtil.show(WY_SWZL.this, et_wptype.getHint().toString());
				}else if(Bcontent.equals("")){
					ToastUtil.show(WY_SWZL.this, "请填写内容");
				}else if(Linkman.equals("")){
					ToastUtil.show(WY_SWZL.this, "请填写联系人");
				}else if (Mobile!=null&&Mobile.length()<=11) {
					// The dialog must be assigned before the thread starts, because runnable0 and
					// runnable1 dismiss it.
					dialog = ProgressDialog.show(WY_SWZL.this, null,
							"正在提交...");
					new Thread(new Runnable() { //创建子线程，新建线程，避免线程阻塞，Android不允许在主线程中访问网络

						@Override
						public void run() {
							if("http://host-a.example".equals("http://host-c.example")){
								// Uploads all selected pictures and stores the raw reply in the
								// static msg before signalling done0.
								msg = UploadImagesUtil.uploadImgs("http://host-a.example/service/App/UploadPic", local_pics.size(), local_pics);
							}else if("http://host-a.example".equals("http://host-d.example")){
								msg = UploadImagesUtil.uploadImgs("http://host-a.example/App/UploadPic", local_pics.size(), local_pics);
							}else{
								msg = UploadImagesUtil.uploadImgs("http://host-a.example/dsh/App/UploadPic", local_pics.size(), local_pics);
							}
							System.out.println("+++++++上传图片+++++");
							// This local Message shadows the static msg, so setting obj tags the
							// message and leaves the reply untouched.
							Message msg = new Message();
							msg.obj = "done0";
							myHandler.sendMessage(msg);
						}
					}).start();
				}
				else{
					ToastUtil.show(WY_SWZL.this, "请输入正确的手机号");
				}
			}
		});
		// The adapter shares local_pics itself, so removing or adding paths here is what the grid
		// shows.
		adapterLocalPic = new AdapterLocalPic(this, local_pics);
		gv_uploaded.setAdapter(adapterLocalPic);
		gv_uploaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("image_index", position);
				// The viewer gets the whole path list and opens at the tapped position.
				intent.putExtra("image_urls", local_pics);
				intent.setClass(WY_SWZL.this, ImagePagerActivity.class);
				startActivity(intent);
			}
		});
		gv_uploaded.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Removes the picture from the upload list as well as from the grid.
				local_pics.remove(position);
				adapterLocalPic.notifyDataSetChanged();
				return false;
			}
		});
	}
	/**
	 * Create a dialog according to the given id.
	 *
	 * IMPORTANT NOTES:
	 * 
	 * You <strong>should not</strong> base your logic in this method
	 * on whatever is returned by {@link #onPrepareDialog(int, Dialog, Bundle)}.
	 * This is because {@link #onPrepareDialog(int, Dialog, Bundle)} is
	 * <strong>not</strong> called when an existing dialog with the
	 * given id already exists (even though
	 * {@link #onCreateDialog(int, Bundle)} is always called). You should
	 * perform all your dialog logic on data that you keep around in
	 * local data structures.
	 * 
	 * @param id the id associated with the dialog.
	 * 
	 * @return the prepared dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id. The activity reuses the built dialog on later showDialog calls until
		// removeDialog clears it.
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case SSPTYPE_DIALOG://服务类型
			builder = new AlertDialog.Builder(this);
			builder.setTitle("选择类别");
			// Item 0 starts checked. Choosing an entry writes the same resource array entry into
			// the field and closes the dialog.
			builder.setSingleChoiceItems(R.array.swzlType, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_type.setText(getResources().getStringArray(R.array.swzlType)[which]);
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case SSPWPTYPE_DIALOG://物品大类
			builder = new AlertDialog.Builder(this);
			builder.setTitle("选择物品种类");
			// The items array is taken when this dialog is first created. A dialog built before the
			// categories loaded is removed when they arrive, so the next tap shows them.
			builder.setSingleChoiceItems(strs_lb, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_wptype.setText(strs_lb[which]);
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
			case SSP_GUOKEDA_ADDRESS_DIALOG://国科大弹出窗
				AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
				mbuilder.setTitle("选择所在校区");
				// Same pattern as the kind dialog, filling the campus address field from its own
				// array resource.
				mbuilder.setSingleChoiceItems(R.array.csqgGuokeda_Address, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_adress_guokeda.setText(getResources().getStringArray(R.array.csqgGuokeda_Address)[which]);
						dialog.dismiss();
					}
				});
				dialog = mbuilder.create();
				break;
		default:
			break;
		}
		return dialog;
	}
	//以JSON形式POST提交数据
	public static String postData(String posturl,JSONObject jsonObject){
		// Posts the JSON as UTF-8 and returns the body only on HTTP 200. Any other status, or an
		// I/O or protocol error, which is only logged, returns null. On 200 the body is also
		// stored in the static msg for runnable1.
		String strResult=null;
		try { 
			//创建连接参数 
			HttpParams parms = new BasicHttpParams();
			parms.setParameter("charset", "UTF-8"); 
			//创建HttpClient对象 
			@SuppressWarnings("deprecation")
			DefaultHttpClient httpclient = new DefaultHttpClient(parms); 
			HttpPost httppost = new HttpPost(posturl);
			httppost.addHeader("Content-Type", "application/json;charset=utf-8");
			StringEntity entity = new StringEntity(jsonObject.toString(),"UTF-8");
			entity.setContentType("application/json");
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println(response.getStatusLine().getReasonPhrase());
			System.out.println((response.getStatusLine().getStatusCode()));
			// For a 200 reply the body is both returned and kept in msg. For any other status
			// neither is set here.
			if (response.getStatusLine().getStatusCode() == 200) { 
				strResult = EntityUtils.toString(response.getEntity());
				System.out.println(strResult); 
				msg = strResult;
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
		// resultCode is not checked. Only the request code and a non-null Intent decide what
		// happens.
		switch (requestCode) {
			case 0://相册选取
				if(data != null){
					// Requests with code 0 append the "mSelectedImage" list to the current
					// pictures.
					local_pics.addAll(data.getStringArrayListExtra("mSelectedImage"));
					System.out.println("图片地址集合："+local_pics.toString());
					adapterLocalPic.notifyDataSetChanged();
					// Posted so the scroll runs after the grid has laid out the new items.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							swzl_sv.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
				break;
			case REQUEST_CODE:
				if (data != null) {
					// The picker started with the current list as its preselection, so its
					// "result" is the full selection and replaces the list instead of adding to
					// it.
					local_pics.clear();
					local_pics.addAll(data.getStringArrayListExtra("result"));
					adapterLocalPic.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}
	private void pictureSelect(){
		// Rebuilt on each tap so setImgList passes the current selection to the picker.
		genConfig();
		ImgSelActivity.startActivity(this, config, REQUEST_CODE);
	}
	private void genConfig() {
		// Multi-select up to five pictures, with the camera offered first and each image cropped
		// square to 200 by 200.
		config = new ImgSelConfig.Builder(new MyImageLoader())
				// 是否多选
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
				.cropSize(1, 1, 200, 200)
				.needCrop(true)
				// 第一个是否显示相机
				.needCamera(true)
				// 最大选择图片数量
				.maxNum(5)
				.setImgList(local_pics)
				// 自定义拍照保存路径
				.filePath(imageSavePath)
				.build();

	}
}
