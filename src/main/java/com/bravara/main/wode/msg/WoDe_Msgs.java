/*
 * Shows a paged list of the logged-in user's messages. onCreate reads the login flag and MID from
 * the "passwordFile" preferences, and sends the user to YDHQ_Login unless the flag equals "true".
 * getNetData is the single loader for the first load, pull refresh and load-more. Its three flags
 * choose the timestamp cursor sent to the server and whether the returned page replaces the shared
 * list or is appended to it. Tapping a row that has an "ID" opens WoDe_Msg_XX with that row's ID
 * and state.
 */
package com.bravara.main.wode.msg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.YDHQ_Login;
import com.bravara.utils.ParseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.view.XListView;

import org.apache.http.Header;
import org.json.JSONObject;

public class WoDe_Msgs extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private XListView listview;
	private ImageView iv_back;
	private AdapterMsg adapterMsg;
	private List<Map<String, String>> list;
	/**
	 * Holds only the most recently parsed page, and each successful response replaces it.
	 */
	private List<Map<String, String>> list_more = new ArrayList<Map<String, String>>();
	
	/**
	 * The paging cursor sent as the last URL segment. "1" asks for the first page.
	 */
	private String timestamp;
	/**
	 * These record the mode of the latest call. The response callback reads getNetData's own
	 * parameters, which shadow these fields, so each response is handled in the mode of the
	 * request that produced it.
	 */
	private boolean isFirstLoad;
	private boolean isXiaLa;
	private boolean isShangTui;
	
	private SharedPreferences sp;
	private String loginState;
	/**
	 * Read from the MID key and used as the first path segment of the list request.
	 */
	private String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wode_msgs);
		initArgs();
		// loginState defaults to "" when the key is missing, so equals never sees null, and any
		// value other than "true" leads to the login screen.
		if (loginState.equals("true")) {
			initView();
			getNetData(true, false, false);
			addListener();
		} else {
			Intent intent = new Intent(WoDe_Msgs.this, YDHQ_Login.class);
			startActivity(intent);
			this.finish();
			Toast.makeText(this, "请先登录!", Toast.LENGTH_LONG).show();
		}
	}

	private void getNetData(boolean isFirstLoad, boolean isXiaLa,
			boolean isShangTui) {
		this.isFirstLoad=isFirstLoad;
		this.isXiaLa=isXiaLa;
		this.isShangTui=isShangTui;
		// The first load creates list, which must exist before onLoadMore reads its size. The
		// refresh and load-more callbacks become reachable only after addListener, which runs
		// after this call.
		if (isFirstLoad) {
			timestamp="1";
			list=new ArrayList<Map<String,String>>();
		}
		if (isXiaLa) {
			timestamp="1";
		}
		if (isShangTui) {
			// Load-more continues from the "timestmp" value of the last row. For example, if the
			// last row holds "1500", the request ends in /mid/1500. With an empty list it falls
			// back to "1".
			if (list.size()>0) {
				timestamp=list.get(list.size()-1).get("timestmp");
			}else {
				timestamp="1";
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://campus-service.example/dshwcf/DshApp/GetMyMsgList/"+mid+"/"+timestamp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println("我的消息列表：" + result);
						try {
							JSONObject obj = new JSONObject(result);
							String errcode = obj.getString("errcode");
							// Only errcode "0" is treated as success. Any other value, or any
							// exception while parsing, falls through to the onFailure call below.
							if (errcode != null && errcode.equals("0")) {
								String datalist = obj.getString("datalist");
								list_more=ParseUtil.parseJsonstrToList(datalist, null);
								// The first load and refresh discard the old rows and install a
								// new adapter over the same list object.
								if ((isFirstLoad||isXiaLa)&&list_more!=null) {
									list.clear();
									list.addAll(list_more);
									adapterMsg=new AdapterMsg(WoDe_Msgs.this, list);
									listview.setAdapter(adapterMsg);
									onLoad();
								}
								// Load-more appends to the existing rows and notifies adapterMsg,
								// so it depends on an earlier first load having created that
								// adapter.
								if (isShangTui&&list_more!=null) {
									list.addAll(list_more);
									adapterMsg.notifyDataSetChanged();
									onLoad();
								}
								// The return keeps a handled response from reaching the failure
								// path below.
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A non-zero errcode or a parse error is reported through onFailure with a
						// null error, so the indicators stop and the same toast is shown.
						onFailure(statusCode, headers, responseBody, null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						listview.stopRefresh();
						listview.stopLoadMore();
						Toast.makeText(WoDe_Msgs.this, "网络不给力...", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initArgs() {
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		loginState = sp.getString("loginState", "");
		mid = sp.getString("MID", "");
		timestamp="1";
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.wode_msgs_back);
		listview = (XListView) findViewById(R.id.wode_msgs_listview);
	}

	private void addListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WoDe_Msgs.this.finish();
			}
		});
		listview.setOnItemClickListener(this);
		// Without this the list never calls onLoadMore.
		listview.setPullLoadEnable(true);// 设置可以加载更多
		listview.setXListViewListener(this);
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current time as the last
	 * refresh time.
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String refreshTime = sDateFormat.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(refreshTime);
	}

	@Override
	public void onRefresh() {
		getNetData(false, true, false);
	}

	@Override
	public void onLoadMore() {
		getNetData(false, false, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Expects each adapter item to be a HashMap of strings. A null item, or one without "ID",
		// is ignored.
		HashMap<String, String> map = (HashMap<String, String>) listview
				.getAdapter().getItem(position);
		if (map != null) {
			if(map.containsKey("ID")){
				// Hides the tapped row's msg_item_iv view before opening the detail screen.
				view.findViewById(R.id.msg_item_iv).setVisibility(View.GONE);
				Intent intent=new Intent();
				intent.setClass(this, WoDe_Msg_XX.class);
				intent.putExtra("ID", map.get("ID"));
				intent.putExtra("state", map.get("state"));
				startActivity(intent);
			}
		}
	}
}
