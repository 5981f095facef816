/*
 * Shows one member's orders as a pull-to-refresh list filtered by a status code, with a count
 * badge per status and a pop-up search form. Every load takes the same path: a worker thread
 * fetches a URL and sends the text to myHandler on the UI thread with a string tag. The handler
 * picks a runnable that parses the JSON array into string maps and updates the views. A full load
 * replaces the rows and then requests the per-status counts; load-more appends rows fetched after
 * the last row's time. The fields state, phone, person and the two date ranges are shared by the
 * tab clicks, the search form, onResume and load-more, and SlListAdapter draws each row from the
 * same list the runnables fill.
 */
package com.bravara.main.dating.dc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.main.dating.dc.flippingloading.FlippingLoadingDialog;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.PublicUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import library.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the seven status tabs and as the XListView listener, so a
 * pull-down maps to a full reload and a pull-up to an append.
 */
public class LD_YuDing_slList extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Full-load URL, read by the worker thread in getDateInfor and by onRefresh's reload;
	 * getDateInfor only reads it, so a caller that wants a new query must rebuild it before
	 * calling.
	 */
	private String SL_LIST_URL;
	/**
	 * Status tabs. The tab in mSlState3 selects state "4" and the one in mSlState4 selects state
	 * "3", so the order of the views and the order of the codes differ.
	 */
	private TextView mSlState1, mSlState0, mSlState2, mSlState3, mSlState4;
	/**
	 * Count badges filled by runnable7: one, two, three, four and five take the counts for TimeID
	 * 1, 2, 3, 4 and 0.
	 */
	TextView one, two, three, four, five;
	/**
	 * Badges for TimeID 7 and 8, which pair with the tabs peicanzong and jijiang.
	 */
	private TextView peicannum, jijiangnum;
	private XListView mSlListView;// 下拉刷新的listView
	/**
	 * Shown instead of the list when a full load returns an empty array.
	 */
	private TextView sl_list_none;
	private TextView wode_dingcan_list_title;
	private TextView et_search;// 查询
	/**
	 * Last parsed response, overwritten by each of runnable1, runnable2 and runnable7; rows are
	 * copied from it into list, which is what the adapter reads.
	 */
	private ArrayList<HashMap<String, String>> order;
	private SlListAdapter mSlListAdapter;
	/**
	 * Cleared in runnable7; no code shown here adds to it.
	 */
	private ArrayList<dingcanzhuanyong> shanmian = new ArrayList<dingcanzhuanyong>();
	/**
	 * The response being handled. Each request thread keeps its response in a local and sends it
	 * with its message; myHandler puts it here on the UI thread and at once runs the runnable that
	 * parses it, so a list response and a count response never take each other's place.
	 */
	private String result;
	private SharedPreferences sp;
	private researchSlPopWindow popWindow;
	private ImageView btnBack;
	private String userID;
	/**
	 * Member ID, read once in onCreate from the private preferences file; every request URL
	 * includes it, and when the key is absent an empty segment is sent.
	 */
	String MID;// 用户
	/**
	 * Backing rows of the adapter, which holds this very list instance; only UI-thread code
	 * changes it, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private String dateString;// 刷新显示的时间
	private HashMap<String, Object> ctData = new HashMap<String, Object>();
	/**
	 * Set in getView to the combined price of whichever row was drawn last.
	 */
	Double zongjijiage = 0.00;
	/** 查询开始 */

	private PopupWindow research_popWindow;
	private String GET_RESEARCH_URL;
	private String GET_CT_URL;
	private String ctID;
	/**
	 * Search filters; "all" means no filter, and it is also what an empty form field becomes on
	 * submit.
	 */
	private String person = "all";
	private String phone = "all";
	/**
	 * Status code sent as the first URL segment and used to choose the highlighted tab or chip;
	 * the values assigned here are 0, 1, 2, 3, 4, 6, 7 and 8.
	 */
	private String state = "1";// 状态
	/**
	 * Default start of the date range, paired with today as the end, so the first query spans all
	 * earlier orders. start/end are the range used by tab clicks; searchStart/searchEnd are the
	 * search range.
	 */
	private String searchStart = "1840-01-01";
	/**
	 * Computed once when the activity object is built, so a screen kept open past midnight keeps
	 * the earlier day as its end.
	 */
	private String searchEnd = getCurrentDate();
	/**
	 * Only ever assigned this first-page marker; load-more builds its own cursor from the last row
	 * instead of changing page.
	 */
	private String page = "1840-01-01T00H00H00";// 分页标记
	/**
	 * Loading dialog of the latest request; each getDateInfor or getDateInfor_more call replaces
	 * it, and the runnables dismiss whichever dialog is current when they run.
	 */
	private FlippingLoadingDialog fld;
	private TextView jijiang;
	private TextView peicanzong;
	/**
	 * Assigned only here, as is end, so tab clicks always query from this fixed start up to the
	 * day the activity was built.
	 */
	private String start = "1840-01-01";
	private String end = getCurrentDate();
	/** 查询表格 */
	class researchSlPopWindow {
		/**
		 * Holds the search form's views; a new instance is filled each time the form opens, and
		 * the form's listeners reach the views through the popWindow field.
		 */
		EditText slist_research_person;
		EditText slist_research_phone;
		/**
		 * Status chips: dsl, dps, dwc, ywc, ybh and ypj set state to 1, 2, 3, 4, 0 and 6.
		 */
		TextView slist_research_dsl;
		TextView slist_research_dps;
		TextView slist_research_dwc;
		TextView slist_research_ywc;
		TextView slist_research_ypj;
		TextView slist_research_ybh;
		/**
		 * The two date fields must hold yyyy-MM-dd text, because the date pickers cut year, month
		 * and day out of them by position.
		 */
		TextView slist_research_stime;
		TextView slist_research_etime;
		Button slist_research_reset;
		Button slist_research_submit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pingtai_dingcan_sl_list);
		// MID must be stored before this screen opens; with the default empty value the ID segment
		// of each URL is empty.
		sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		MID = sp.getString("MID", "");
		System.out.println("=================================" + shanmian.size());
		findViewById();
		// The adapter keeps a reference to list, so later clear and addAll calls on list show up
		// after notifyDataSetChanged without a new adapter.
		mSlListAdapter = new SlListAdapter(LD_YuDing_slList.this, list);
		mSlListView.setAdapter(mSlListAdapter);
		// No load starts here; onResume, which follows onCreate, builds the URL and makes the
		// first request.
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Highlights the tab for the current state but leaves the other tabs' backgrounds as they
		// were; state 6 highlights no tab.
		if (state.equals("1")) {
			mSlState1.setBackgroundResource(R.drawable.sl_xian);
		} else if (state.equals("2")) {
			mSlState2.setBackgroundResource(R.drawable.sl_xian);
		} else if (state.equals("4")) {
			mSlState3.setBackgroundResource(R.drawable.sl_xian);
		} else if (state.equals("3")) {
			mSlState4.setBackgroundResource(R.drawable.sl_xian);
		} else if (state.equals("0")) {
			mSlState0.setBackgroundResource(R.drawable.sl_xian);
		} else if (state.equals("7")) {
			peicanzong.setBackgroundResource(R.drawable.sl_xian);
		} else if (state.equals("8")) {
			jijiang.setBackgroundResource(R.drawable.sl_xian);
		}
		// Every resume restarts from the first page, dropping rows that load-more had appended.
		page = "1840-01-01T00H00H00";
		// URL segments in order: state, MID, page, phone, person, start date, end date. This uses
		// the search filters (phone, person, searchStart, searchEnd), so coming back to this screen
		// reloads the first page with the last search.
		SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
				+ state + "/" + MID + "/" + page + "/" + Uri.encode(phone) + "/"
				+ Uri.encode(person) + "/" + searchStart + "/" + searchEnd;
		// Full reload; when its reply arrives runnable1 also triggers the count request.
		getDateInfor();
	}

	/**
	 * Takes no argument, so the calls inside resolve to Activity.findViewById(int) rather than to
	 * this method.
	 */
	private void findViewById() {
		one = (TextView) findViewById(R.id.one);
		two = (TextView) findViewById(R.id.two);
		three = (TextView) findViewById(R.id.three);
		peicanzong = (TextView) findViewById(R.id.tv_pc_state0);
		peicannum = (TextView) findViewById(R.id.six);
		jijiang = (TextView) findViewById(R.id.tv_sd_state0);
		jijiangnum = (TextView) findViewById(R.id.sever);

		four = (TextView) findViewById(R.id.four);
		five = (TextView) findViewById(R.id.five);

		mSlState1 = (TextView) findViewById(R.id.tv_sl_state1);
		mSlState0 = (TextView) findViewById(R.id.tv_sl_state0);
		mSlState2 = (TextView) findViewById(R.id.tv_sl_state2);
		mSlState3 = (TextView) findViewById(R.id.tv_sl_state3);
		mSlState4 = (TextView) findViewById(R.id.tv_sl_state4);
		wode_dingcan_list_title = (TextView) findViewById(R.id.wode_dingcan_list_title);
		et_search = (TextView) findViewById(R.id.wode_dingcan_list_research);
		btnBack = (ImageView) findViewById(R.id.wode_dingcan_list_back);
		sl_list_none = (TextView) this.findViewById(R.id.sl_list_none);
		mSlListView = (XListView) findViewById(R.id.sl_list_view);
		// Enables the pull-up footer, which calls onLoadMore.
		mSlListView.setPullLoadEnable(true);
		mSlListView.setHeaderDividersEnabled(false);
		mSlListView.setFooterDividersEnabled(false);

	}

	private void addListener() {

		peicanzong.setOnClickListener(this);
		jijiang.setOnClickListener(this);
		mSlState1.setOnClickListener(this);
		mSlState0.setOnClickListener(this);
		mSlState2.setOnClickListener(this);
		mSlState3.setOnClickListener(this);
		mSlState4.setOnClickListener(this);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Routes pull-down to onRefresh and pull-up to onLoadMore.
		mSlListView.setXListViewListener(this);
		et_search.setOnClickListener(new View.OnClickListener() {// 弹出查询表格
					@Override
					public void onClick(View v) {
						researchPopWindow();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each case sets state, rebuilds the URL with "all" filters and the start/end range,
		// starts a full reload, then marks its own tab and whitens the other six. The search
		// filters phone, person, searchStart and searchEnd stay as they were, so a later load-more
		// or resume still applies them.
		switch (v.getId()) {
		case R.id.tv_sl_state1:
			state = "1";
			// Tab clicks send "all" for phone and person and use start/end rather than
			// searchStart/searchEnd. page is still the first-page marker.
			SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
					+ state
					+ "/"
					+ MID
					+ "/"
					+ page
					+ "/"
					+ "all"
					+ "/"
					+ "all" + "/" + start + "/" + end;
			getDateInfor();
			mSlState1.setBackgroundResource(R.drawable.sl_xian);
			mSlState2.setBackgroundColor(Color.WHITE);
			mSlState3.setBackgroundColor(Color.WHITE);
			mSlState4.setBackgroundColor(Color.WHITE);
			mSlState0.setBackgroundColor(Color.WHITE);
			peicanzong.setBackgroundColor(Color.WHITE);
			jijiang.setBackgroundColor(Color.WHITE);
			break;
		// The tab in peicanzong selects state 7.
		case R.id.tv_pc_state0:
			state = "7";
			SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
					+ state
					+ "/"
					+ MID
					+ "/"
					+ page
					+ "/"
					+ "all"
					+ "/"
					+ "all" + "/" + start + "/" + end;
			getDateInfor();
			mSlState4.setBackgroundColor(Color.WHITE);
			mSlState1.setBackgroundColor(Color.WHITE);
			mSlState2.setBackgroundColor(Color.WHITE);
			mSlState3.setBackgroundColor(Color.WHITE);
			mSlState0.setBackgroundColor(Color.WHITE);
			peicanzong.setBackgroundResource(R.drawable.sl_xian);
			jijiang.setBackgroundColor(Color.WHITE);
			break;
		case R.id.tv_sl_state2:
			state = "2";
			SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
					+ state
					+ "/"
					+ MID
					+ "/"
					+ page
					+ "/"
					+ "all"
					+ "/"
					+ "all" + "/" + start + "/" + end;
			getDateInfor();
			mSlState2.setBackgroundResource(R.drawable.sl_xian);
			mSlState1.setBackgroundColor(Color.WHITE);
			mSlState3.setBackgroundColor(Color.WHITE);
			mSlState4.setBackgroundColor(Color.WHITE);
			mSlState0.setBackgroundColor(Color.WHITE);
			peicanzong.setBackgroundColor(Color.WHITE);
			jijiang.setBackgroundColor(Color.WHITE);
			break;
		// View IDs and codes cross here: tv_sl_state4 selects 3, while tv_sl_state3 further down
		// selects 4.
		case R.id.tv_sl_state4:
			state = "3";
			SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
					+ state
					+ "/"
					+ MID
					+ "/"
					+ page
					+ "/"
					+ "all"
					+ "/"
					+ "all" + "/" + start + "/" + end;
			getDateInfor();
			mSlState4.setBackgroundResource(R.drawable.sl_xian);
			mSlState1.setBackgroundColor(Color.WHITE);
			mSlState2.setBackgroundColor(Color.WHITE);
			mSlState3.setBackgroundColor(Color.WHITE);
			mSlState0.setBackgroundColor(Color.WHITE);
			peicanzong.setBackgroundColor(Color.WHITE);
			jijiang.setBackgroundColor(Color.WHITE);
			break;

		// The tab in jijiang selects state 8.
		case R.id.tv_sd_state0:
			state = "8";
			SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
					+ state
					+ "/"
					+ MID
					+ "/"
					+ page
					+ "/"
					+ "all"
					+ "/"
					+ "all" + "/" + start + "/" + end;
			getDateInfor();
			mSlState4.setBackgroundColor(Color.WHITE);
			mSlState1.setBackgroundColor(Color.WHITE);
			mSlState2.setBackgroundColor(Color.WHITE);
			mSlState3.setBackgroundColor(Color.WHITE);
			mSlState0.setBackgroundColor(Color.WHITE);
			peicanzong.setBackgroundColor(Color.WHITE);
			jijiang.setBackgroundResource(R.drawable.sl_xian);
			break;
		case R.id.tv_sl_state3:
			state = "4";
			SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
					+ state
					+ "/"
					+ MID
					+ "/"
					+ page
					+ "/"
					+ "all"
					+ "/"
					+ "all" + "/" + start + "/" + end;
			getDateInfor();
			mSlState3.setBackgroundResource(R.drawable.sl_xian);
			mSlState1.setBackgroundColor(Color.WHITE);
			mSlState2.setBackgroundColor(Color.WHITE);
			mSlState4.setBackgroundColor(Color.WHITE);
			mSlState0.setBackgroundColor(Color.WHITE);
			peicanzong.setBackgroundColor(Color.WHITE);
			jijiang.setBackgroundColor(Color.WHITE);
			break;
		case R.id.tv_sl_state0:
			state = "0";
			SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
					+ state
					+ "/"
					+ MID
					+ "/"
					+ page
					+ "/"
					+ "all"
					+ "/"
					+ "all" + "/" + start + "/" + end;
			getDateInfor();
			mSlState0.setBackgroundResource(R.drawable.sl_xian);
			mSlState1.setBackgroundColor(Color.WHITE);
			mSlState2.setBackgroundColor(Color.WHITE);
			mSlState3.setBackgroundColor(Color.WHITE);
			mSlState4.setBackgroundColor(Color.WHITE);
			peicanzong.setBackgroundColor(Color.WHITE);
			jijiang.setBackgroundColor(Color.WHITE);
			break;
		}
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Reuses the last built SL_LIST_URL, so a pull-down repeats the latest tab, search or
		// resume query from the first page.
		getDateInfor();
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {
		// Appends the rows that follow the last shown row; see getDateInfor_more.
		getDateInfor_more();

	}

	/**
	 * Turns each object of the array into a map from key to the value's text, so numbers become
	 * digit strings and nested objects or arrays become their JSON text. On a JSONException the
	 * rows parsed so far are returned, so a bad element ends the list early rather than discarding
	 * it.
	 */
	private ArrayList<HashMap<String, String>> analyzeOrderListJsonArray(
			JSONArray jsonArray) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		try {
			Log.i("jsonArray", jsonArray.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Keys come from keys(), so get finds each one; a JSON null arrives as
					// JSONObject.NULL, whose text is "null", which getView tests for.
					String value = jsonObject.get(key).toString();
					row.put(key, value);
				}
				result.add(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 初始化加载 Handler */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every worker thread reports here, so all parsing and view updates run on the UI
			// thread; the tag in msg.obj, a String, selects the runnable. A done8 message carries
			// no bundle, so result becomes null, and runnable8 never reads it.
			result = msg.getData().getString("result");
			// runnable1, runnable2 and runnable7 are called directly, so each reads result before
			// any later message can replace it.
			if (msg.obj.equals("done1")) {
				runnable1.run();
			} else if (msg.obj.equals("done2")) {
				runnable2.run();
			} else if (msg.obj.equals("done7")) {
				runnable7.run();
			} else if (msg.obj.equals("done8")) {
				// runnable8 is posted rather than run, so it runs after messages already queued.
				myHandler.post(runnable8);
			}
		}
	};

	/** 初始加载线程 */
	Runnable runnable1 = new Runnable() {
		// Handles a full-load reply: replaces all rows, switches between the list and the
		// empty-text view, then requests the counts and stops the pull animations, which also
		// happens when parsing throws.
		@Override
		public void run() {
			System.out.println("===============有进来吗？===========================");
			// Dismissed first so the dialog closes even when parsing fails.
			fld.dismiss();
			try {
				System.out.println("===============有进来吗？1===========================");
				// An empty reply clears the rows but leaves the list and empty-text visibility as
				// they were.
				if (result.length() > 0) {
					JSONArray jsonArray = new JSONArray(result);
					System.out
							.println("===============有进来吗？2===========================");
					order = analyzeOrderListJsonArray(jsonArray);
					// Cleared only after the new array has parsed, so a malformed reply that
					// throws in the JSONArray constructor keeps the old rows.
					list.clear();
					if (order.size() != 0) {
						list.addAll(order);
						mSlListAdapter.notifyDataSetChanged();
						mSlListView.setVisibility(View.VISIBLE);
						sl_list_none.setVisibility(View.GONE);
					} else {
						mSlListAdapter.notifyDataSetChanged();
						sl_list_none.setVisibility(View.VISIBLE);
						mSlListView.setVisibility(View.GONE);
					}
				} // 判断变量是否为空
				else {
					list.clear();
					mSlListAdapter.notifyDataSetChanged();
				}
				System.out.println("===============看下数组里面有东西吗？==========================="
						+ list.size());
				// Chains the count request after each full load, so the badges refresh along with
				// the list.
				getDateInfor1();
				onLoad();
			} catch (Exception e) {
				e.printStackTrace();
				getDateInfor1();
				onLoad();
			}
		}
	};

	Runnable runnable2 = new Runnable() {
		// Handles a load-more reply: appends the parsed rows after the current ones, or shows a
		// no-more toast when the array or the reply is empty.
		@Override
		public void run() {
			try {
				if (result.length() > 0) {
					JSONArray jsonArray = new JSONArray(result);
					order = analyzeOrderListJsonArray(jsonArray);
					if (order.size() == 0) {
						Toast.makeText(LD_YuDing_slList.this, "暂无更多", Toast.LENGTH_SHORT).show();

					} else {
						list.addAll(order);
						mSlListAdapter.notifyDataSetChanged();

					}
				} else {
					System.out.println("=====这里是里面0=======================");
					onLoad();
					Toast.makeText(LD_YuDing_slList.this, "暂无更多", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after a JSONException too, so the footer spinner stops and the dialog closes.
			onLoad();
			fld.dismiss();
		}
	};
	Runnable runnable8 = new Runnable() {
		// Ends a load-more that had no row to page from: stops the pull animations and closes the
		// dialog without touching the list.
		@Override
		public void run() {
			onLoad();
			fld.dismiss();
		}
	};
	Runnable runnable7 = new Runnable() {
		// Handles the count reply, where each row pairs a status code in TimeID with a count in
		// TimeName. The count for each of the seven codes is written to its badge, and codes
		// absent from the reply show 0. An empty array or reply only shows a toast and leaves the
		// badges as they were.
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				if (result.length() > 0) {
					JSONArray jsonArray = new JSONArray(result);
					order = analyzeOrderListJsonArray(jsonArray);
					shanmian.clear();

					if (order.size() == 0) {
						Toast.makeText(LD_YuDing_slList.this, "暂无数据", Toast.LENGTH_SHORT).show();

					} else {

						System.out.println("+++++++++我进来了++++++++++++++++++++++++"
								+ order.size());
						// Counts start as "0", so a code the server omits still resets its badge.
						String count1 = "0";
						String count2 = "0";
						String count3 = "0";
						String count4 = "0";
						String count0 = "0";
						String count7 = "0";
						String count8 = "0";
						// If one code appears in more than one row, the later row wins.
						for (int i = 0; i < order.size(); i++) {
							if (order.get(i).get("TimeID").toString()
									.equals("1")) {
								// TimeName must be integer text; counts up to 99 are shown as they
								// are and 100 or more as "99+", so 7 shows 7 and 120 shows 99+.
								if (Integer.parseInt(order.get(i)
										.get("TimeName").toString()) < 100) {
									count1 = order.get(i).get("TimeName")
											.toString();
								} else {
									count1 = "99+";
								}
							}
							if (order.get(i).get("TimeID").toString()
									.equals("2")) {
								if (Integer.parseInt(order.get(i)
										.get("TimeName").toString()) < 100) {
									count2 = order.get(i).get("TimeName")
											.toString();
								} else {
									count2 = "99+";
								}
							}
							if (order.get(i).get("TimeID").toString()
									.equals("3")) {
								if (Integer.parseInt(order.get(i)
										.get("TimeName").toString()) < 100) {
									count3 = order.get(i).get("TimeName")
											.toString();
								} else {
									count3 = "99+";
								}
							}
							if (order.get(i).get("TimeID").toString()
									.equals("4")) {
								if (Integer.parseInt(order.get(i)
										.get("TimeName").toString()) < 100) {
									count4 = order.get(i).get("TimeName")
											.toString();
								} else
									count4 = "99+";
							}
							if (order.get(i).get("TimeID").toString()
									.equals("0")) {
								if (Integer.parseInt(order.get(i)
										.get("TimeName").toString()) < 100) {
									count0 = order.get(i).get("TimeName")
											.toString();
								} else
									count0 = "99+";
							}
							if (order.get(i).get("TimeID").toString()
									.equals("7")) {
								if (Integer.parseInt(order.get(i)
										.get("TimeName").toString()) < 100) {
									count7 = order.get(i).get("TimeName")
											.toString();
								} else
									count7 = "99+";
							}
							if (order.get(i).get("TimeID").toString()
									.equals("8")) {
								if (Integer.parseInt(order.get(i)
										.get("TimeName").toString()) < 100) {
									count8 = order.get(i).get("TimeName")
											.toString();
								} else
									count8 = "99+";
							}
						}
						one.setText(count1);
						two.setText(count2);
						three.setText(count3);
						peicannum.setText(count7);
						jijiangnum.setText(count8);
						four.setText(count4);
						five.setText(count0);
						fld.dismiss();
					}
				} else {
					Toast.makeText(LD_YuDing_slList.this, "暂无数据", Toast.LENGTH_SHORT).show();

				}
				fld.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog may already be closed by an earlier dismiss; dismissing again has no
			// further effect.
			fld.dismiss();
		}
	};

	/**
	 * Starts a full load: shows a new loading dialog and fetches SL_LIST_URL off the UI thread,
	 * and the reply reaches runnable1 as a done1 message.
	 */
	private void getDateInfor() {
		fld = new FlippingLoadingDialog(this, "可受理订单加载中，请稍后...");
		fld.show();
		// 开线程请求网络
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The URL field is read when the thread runs, not when it is started.
				String result = HttpUtil.sendGet(SL_LIST_URL);
				System.out.println("===========结果==========" + result.toString());
				System.out.println("===========uri==========" + SL_LIST_URL);
				Message msg = new Message();
				msg.obj = "done1";
				msg.getData().putString("result", result);
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Fetches the per-status counts for MID alone, without state, filters or dates, and sends the
	 * reply to runnable7 as done7; it shows no dialog, so runnable7 closes the one opened by the
	 * full load before it.
	 */
	private void getDateInfor1() {
		new Thread(new Runnable() {
			// Built when the runnable object is created, on the calling thread.
			String uri = "http://dining.example/cyfw/cyfwWcf/GetMyReplyCount/"
					+ MID;

			@Override
			public void run() {
				System.out.println("===========uri==========" + uri);
				String result = HttpUtil.sendGet(uri);
				System.out.println("===========结果数字辣么辣么萌=========="
						+ result.toString());
				Message msg = new Message();
				msg.obj = "done7";
				msg.getData().putString("result", result);
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Fetches the rows after the last shown row, keyed by that row's dcTime, and sends them to
	 * runnable2 as done2.
	 */
	private void getDateInfor_more() {

		fld = new FlippingLoadingDialog(this, "可受理订单加载中，请稍后...");
		fld.show();
		// The last shown row is read here, on the UI thread that changes list.
		final HashMap<String, String> last = list.size() == 0 ? null : list
				.get(list.size() - 1);
		// 开线程请求网络
		new Thread(new Runnable() {
			@Override
			public void run() {

				// With no rows there is no cursor, so only done8 is sent, which stops the spinner
				// and closes the dialog.
				if (last == null) {
					Message msg = new Message();
					msg.obj = "done8";
					myHandler.sendMessage(msg);
				} else {
					// The cursor is dcTime in yyyy-MM-dd HH:mm:ss form with the first space made T
					// and every colon made H, so HH:mm:ss becomes HHHmmHss, matching the shape of
					// the first-page marker; the last row must have dcTime.
					String cursor = last.get("dcTime")
							.toString().replaceFirst(" ", "T")
							.replaceAll(":", "H");
					System.out
							.println("=============这里不是零==============http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
									+ state
									+ "/"
									+ MID
									+ "/"
									+ cursor
									+ "/"
									+ Uri.encode(phone)
									+ "/" + Uri.encode(person) + "/" + searchStart + "/" + searchEnd);

					// Load-more keeps state and the search filters phone, person and
					// searchStart/searchEnd.
					String result = HttpUtil
							.sendGet("http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
									+ state
									+ "/"
									+ MID
									+ "/"
									+ cursor
									+ "/"
									+ Uri.encode(phone)
									+ "/"
									+ Uri.encode(person)
									+ "/"
									+ searchStart
									+ "/" + searchEnd);

					Message msg = new Message();
					msg.obj = "done2";
					msg.getData().putString("result", result);
					myHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Stops the header and footer animations together, so it may follow any kind of load; the
	 * header time shows only the date.
	 */
	private void onLoad() {
		mSlListView.setRefreshTime(getDate());
		mSlListView.stopRefresh();
		mSlListView.stopLoadMore();
	}

	/**
	 * Also stores the text in dateString.
	 */
	private String getDate() {
		// 用来显示刷新时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateString = sDateFormat.format(new Date());
		return dateString;
	}

	/** 显示查询 */
	private void researchPopWindow() {
		// Builds the search form anew on each call, fills it from the current filters, shows it
		// below the search text and wires its controls. Chip clicks and reset change the shared
		// filter fields at once, while only submit reloads the list.
		LinearLayout viewLayout = (LinearLayout) LayoutInflater.from(
				LD_YuDing_slList.this).inflate(R.layout.slist_ppwindow_listview,
				null);

		popWindow = new researchSlPopWindow();
		popWindow.slist_research_person = (EditText) viewLayout
				.findViewById(R.id.slist_research_person);
		popWindow.slist_research_phone = (EditText) viewLayout
				.findViewById(R.id.slist_research_phone);
		popWindow.slist_research_dsl = (TextView) viewLayout
				.findViewById(R.id.slist_research_dsl);
		popWindow.slist_research_dps = (TextView) viewLayout
				.findViewById(R.id.slist_research_dps);
		popWindow.slist_research_dwc = (TextView) viewLayout
				.findViewById(R.id.slist_research_dwc);
		popWindow.slist_research_ywc = (TextView) viewLayout
				.findViewById(R.id.slist_research_ywc);
		popWindow.slist_research_ypj = (TextView) viewLayout
				.findViewById(R.id.slist_research_ypj);
		popWindow.slist_research_ybh = (TextView) viewLayout
				.findViewById(R.id.slist_research_ybh);
		popWindow.slist_research_stime = (TextView) viewLayout
				.findViewById(R.id.slist_research_stime);
		popWindow.slist_research_etime = (TextView) viewLayout
				.findViewById(R.id.slist_research_etime);
		popWindow.slist_research_reset = (Button) viewLayout
				.findViewById(R.id.slist_research_reset);
		popWindow.slist_research_submit = (Button) viewLayout
				.findViewById(R.id.slist_research_submit);

		/** 已显示查询内容 */
		if (person.equals("all")) {
			// "all" is shown as an empty field, the same form that submit turns back into "all".
			popWindow.slist_research_person.setText("");
		} else {
			popWindow.slist_research_person.setText(person);
		}

		if (phone.equals("all")) {
			popWindow.slist_research_phone.setText("");
		} else {
			popWindow.slist_research_phone.setText(phone);
		}

		/** 已显示状态 */
		if (state.equals("1")) {// 待受理
			// Marks the chip for the current state; states 7 and 8 have no chip, so for them every
			// chip keeps its layout background.
			popWindow.slist_research_dsl
					.setBackgroundResource(R.drawable.textview_orange_style);
			popWindow.slist_research_dps
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dwc
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ywc
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ybh
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ypj
					.setBackgroundResource(R.drawable.textview_hui_style);
		} else if (state.equals("2")) {
			popWindow.slist_research_ybh
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dsl
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dps
					.setBackgroundResource(R.drawable.textview_orange_style);
			popWindow.slist_research_dwc
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ypj
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ywc
					.setBackgroundResource(R.drawable.textview_hui_style);

		} else if (state.equals("3")) {// 配送中
			popWindow.slist_research_ybh
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dsl
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dps
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ypj
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dwc
					.setBackgroundResource(R.drawable.textview_orange_style);
			popWindow.slist_research_ywc
					.setBackgroundResource(R.drawable.textview_hui_style);
		} else if (state.equals("4")) {// 订单完成
			popWindow.slist_research_ybh
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dsl
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dps
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dwc
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ypj
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ywc
					.setBackgroundResource(R.drawable.textview_orange_style);
		} else if (state.equals("0")) {// 已拒绝
			popWindow.slist_research_ybh
					.setBackgroundResource(R.drawable.textview_orange_style);
			popWindow.slist_research_dsl
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dps
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ypj
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dwc
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ywc
					.setBackgroundResource(R.drawable.textview_hui_style);
		} else if (state.equals("6")) {
			popWindow.slist_research_ybh
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dsl
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_dps
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ypj
					.setBackgroundResource(R.drawable.textview_orange_style);
			popWindow.slist_research_dwc
					.setBackgroundResource(R.drawable.textview_hui_style);
			popWindow.slist_research_ywc
					.setBackgroundResource(R.drawable.textview_hui_style);
		}

		popWindow.slist_research_stime
				.setBackgroundResource(R.drawable.textview_hui_style);
		// Both branches show searchStart's value; the form opens with the search range, not the
		// range the tabs use.
		if (searchStart.equals(getCurrentDate())) {
			popWindow.slist_research_stime.setText(getCurrentDate());
		} else {
			popWindow.slist_research_stime.setText(searchStart);
		}
		popWindow.slist_research_etime
				.setBackgroundResource(R.drawable.textview_hui_style);
		if (searchEnd.equals(getCurrentDate())) {
			popWindow.slist_research_etime.setText(getCurrentDate());
		} else {
			popWindow.slist_research_etime.setText(searchEnd);
		}
		viewLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.EXACTLY));
		viewLayout.getMeasuredHeight();

		// Focusable, full width and as tall as its content.
		research_popWindow = new PopupWindow(viewLayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the window close it.
		BitmapDrawable bitmapDrawable = new BitmapDrawable();
		bitmapDrawable.setAlpha(255);
		research_popWindow.setBackgroundDrawable(bitmapDrawable);
		research_popWindow.setOutsideTouchable(true);
		research_popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		research_popWindow.showAsDropDown(et_search);

		popWindow.slist_research_stime
				.setOnClickListener(new View.OnClickListener() {// 开始日期
							@Override
							public void onClick(View v) {
								popWindow.slist_research_stime
										.setBackgroundResource(R.drawable.textview_orange_style);
								popWindow.slist_research_stime.setTextColor(
										getResources().getColor(
												com.jingchen.pulltorefresh.R.color.white));
								popWindow.slist_research_etime
										.setBackgroundResource(R.drawable.textview_hui_style);
								popWindow.slist_research_etime.setTextColor(
										getResources().getColor(
												com.jingchen.pulltorefresh.R.color.black));

								// The field text must be yyyy-MM-dd: characters 0 to 3 are the
								// year, 5 and 6 the month, and 8 onward the day.
								final String time = popWindow.slist_research_stime
										.getText().toString();
								int year = Integer.parseInt(time.substring(0, 4));
								int month = Integer.parseInt(time
										.substring(5, 7));
								// DatePickerDialog months count from 0, so the text month 03 is
								// passed as 2.
								if (month > 0 && month < 13) {
									month = month - 1;
								}
								int day = Integer.parseInt(time.substring(8,
										time.length()));
								new DatePickerDialog(LD_YuDing_slList.this,
										new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(
													DatePicker view, int year,
													int monthOfYear,
													int dayOfMonth) {
												String monthString;
												String dayString;
												// Turns the 0-based month back into two digits:
												// monthOfYear 8 gives 09 and 9 gives 10.
												if (monthOfYear < 9) {
													monthString = ("0" + (monthOfYear + 1));
												} else {
													monthString = String
															.valueOf(monthOfYear + 1);
												}
												// Days below 10 get a leading zero, keeping the
												// yyyy-MM-dd layout that the next opening of the
												// picker slices by position.
												dayString = "" + dayOfMonth;
												if (dayOfMonth < 10) {
													dayString = ("0" + dayOfMonth);
												}

												popWindow.slist_research_stime
														.setText(year + "-"
																+ monthString
																+ "-" + dayString);
											}
										}, year, month, day).show();

							}
						});

		popWindow.slist_research_etime
				.setOnClickListener(new View.OnClickListener() {// 结束日期
							@Override
							public void onClick(View v) {

								popWindow.slist_research_etime
										.setBackgroundResource(R.drawable.textview_orange_style);
								popWindow.slist_research_etime.setTextColor(
										getResources()
												.getColor(com.jingchen.pulltorefresh.R.color.white));
								popWindow.slist_research_stime
										.setBackgroundResource(R.drawable.textview_hui_style);
								popWindow.slist_research_stime.setTextColor(
										getResources().getColor(
												com.jingchen.pulltorefresh.R.color.black));
								// Same parsing, month shift and padding as the start field.
								final String time1 = popWindow.slist_research_etime
										.getText().toString();
								int mYear = Integer.parseInt(time1.substring(0,
										4));
								int mMonth = Integer.parseInt(time1.substring(5,
										7));
								if (mMonth > 0 && mMonth < 13) {
									mMonth = mMonth - 1;
								}
								int mDay = Integer.parseInt(time1.substring(8,
										time1.length()));
								// 跳出日期选择框
								new DatePickerDialog(LD_YuDing_slList.this,
										new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(
													DatePicker view, int year,
													int monthOfYear,
													int dayOfMonth) {
												String monthString;
												String dayString;
												if (monthOfYear < 9) {
													monthString = ("0" + (monthOfYear + 1));
												} else {
													monthString = String
															.valueOf(monthOfYear + 1);
												}
												dayString = "" + dayOfMonth;
												if (dayOfMonth < 10) {
													dayString = ("0" + dayOfMonth);
												}
												popWindow.slist_research_etime
														.setText(year + "-"
																+ monthString
																+ "-" + dayString);
											}
										}, mYear, mMonth, mDay).show();
							}
						});

		popWindow.slist_research_reset
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.slist_research_person.setText("");
						popWindow.slist_research_phone.setText("");
						popWindow.slist_research_dsl
								.setBackgroundResource(R.drawable.textview_orange_style);
						popWindow.slist_research_dps
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dwc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ywc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ybh
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ypj
								.setBackgroundResource(R.drawable.textview_hui_style);

						popWindow.slist_research_stime
								.setText(getCurrentDate());
						popWindow.slist_research_stime
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_stime.setTextColor(
								getResources().getColor(com.jingchen.pulltorefresh.R.color.black));
						popWindow.slist_research_etime
								.setText(getCurrentDate());
						popWindow.slist_research_etime
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_etime.setTextColor(
								getResources().getColor(com.jingchen.pulltorefresh.R.color.black));

						// Reset writes the shared filters at once, before any submit: state
						// returns to 1 and both search dates become today, so a later resume or
						// load-more queries only today instead of the wide default range.
						person = "all";
						phone = "all";
						state = "1";
						searchStart = getCurrentDate();
						searchEnd = getCurrentDate();
					
						page = "1840-01-01T00H00H00";
					}
				});

		popWindow.slist_research_dsl
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.slist_research_dsl
								.setBackgroundResource(R.drawable.textview_orange_style);
						popWindow.slist_research_dps
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dwc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ywc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ypj
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ybh
								.setBackgroundResource(R.drawable.textview_hui_style);

						// Chips change state at once; the list and tabs follow only on submit, or
						// on the next resume, which reloads with the new state.
						state = "1";
					}
				});

		popWindow.slist_research_dps
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.slist_research_dsl
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dps
								.setBackgroundResource(R.drawable.textview_orange_style);
						popWindow.slist_research_dwc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ywc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ypj
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ybh
								.setBackgroundResource(R.drawable.textview_hui_style);
						state = "2";

					}
				});

		popWindow.slist_research_dwc
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.slist_research_dsl
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dps
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dwc
								.setBackgroundResource(R.drawable.textview_orange_style);
						popWindow.slist_research_ywc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ybh
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ypj
								.setBackgroundResource(R.drawable.textview_hui_style);

						state = "3";
					}
				});

		popWindow.slist_research_ywc
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.slist_research_dsl
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dps
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dwc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ywc
								.setBackgroundResource(R.drawable.textview_orange_style);
						popWindow.slist_research_ybh
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ypj
								.setBackgroundResource(R.drawable.textview_hui_style);
						state = "4";

					}
				});
		popWindow.slist_research_ybh
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.slist_research_dsl
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dps
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dwc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ywc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ybh
								.setBackgroundResource(R.drawable.textview_orange_style);
						popWindow.slist_research_ypj
								.setBackgroundResource(R.drawable.textview_hui_style);
						state = "0";
					}
				});
		popWindow.slist_research_ypj
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.slist_research_ypj
								.setBackgroundResource(R.drawable.textview_orange_style);
						popWindow.slist_research_dsl
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dps
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_dwc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ywc
								.setBackgroundResource(R.drawable.textview_hui_style);
						popWindow.slist_research_ybh
								.setBackgroundResource(R.drawable.textview_hui_style);
						state = "6";
					}
				});

		popWindow.slist_research_submit
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty fields become "all", the no-filter value.
						if (popWindow.slist_research_person.getText()
								.toString().equals("")) {
							person = "all";
						} else {
							person = popWindow.slist_research_person.getText()
									.toString();
						}
						if (popWindow.slist_research_phone.getText().toString()
								.equals("")) {
							phone = "all";
						} else {
							phone = popWindow.slist_research_phone.getText()
									.toString();
						}
						// The dates are taken from the fields as they are shown.
						searchStart = popWindow.slist_research_stime.getText()
								.toString();
						searchEnd = popWindow.slist_research_etime.getText()
								.toString();
						System.out.println("LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL"
								+ searchStart);
						
						page = "1840-01-01T00H00H00";

						// phone and person are percent-encoded because they become path segments;
						// the dates are inserted unencoded.
						SL_LIST_URL = "http://dining.example/cyfw/cyfwWcf/GetMyBookInfoFind/"
								+ state
								+ "/"
								+ MID
								+ "/"
								+ page
								+ "/"
								+ Uri.encode(phone) + "/" + Uri.encode(person)
								+ "/" + searchStart + "/" + searchEnd;
						getDateInfor();

						research_popWindow.dismiss();
						// Called right after the load starts; runnable1 calls it again when the
						// reply arrives.
						onLoad();
						// The highlight follows state as in onResume but also whitens the other
						// four tabs; state 6, 7 or 8 leaves all five whitened.
						if (state.equals("1")) {
							mSlState1.setBackgroundResource(R.drawable.sl_xian);
							mSlState2.setBackgroundColor(Color.WHITE);
							mSlState3.setBackgroundColor(Color.WHITE);
							mSlState4.setBackgroundColor(Color.WHITE);
							mSlState0.setBackgroundColor(Color.WHITE);
						} else if (state.equals("2")) {
							mSlState2.setBackgroundResource(R.drawable.sl_xian);
							mSlState1.setBackgroundColor(Color.WHITE);
							mSlState3.setBackgroundColor(Color.WHITE);
							mSlState4.setBackgroundColor(Color.WHITE);
							mSlState0.setBackgroundColor(Color.WHITE);
						} else if (state.equals("0")) {
							mSlState0.setBackgroundResource(R.drawable.sl_xian);
							mSlState1.setBackgroundColor(Color.WHITE);
							mSlState2.setBackgroundColor(Color.WHITE);
							mSlState3.setBackgroundColor(Color.WHITE);
							mSlState4.setBackgroundColor(Color.WHITE);
						} else if (state.equals("4")) {
							mSlState3.setBackgroundResource(R.drawable.sl_xian);
							mSlState1.setBackgroundColor(Color.WHITE);
							mSlState2.setBackgroundColor(Color.WHITE);
							mSlState4.setBackgroundColor(Color.WHITE);
							mSlState0.setBackgroundColor(Color.WHITE);
						} else if (state.equals("3")) {
							mSlState4.setBackgroundResource(R.drawable.sl_xian);
							mSlState1.setBackgroundColor(Color.WHITE);
							mSlState2.setBackgroundColor(Color.WHITE);
							mSlState3.setBackgroundColor(Color.WHITE);
							mSlState0.setBackgroundColor(Color.WHITE);
						} else {
							mSlState1.setBackgroundColor(Color.WHITE);
							mSlState2.setBackgroundColor(Color.WHITE);
							mSlState3.setBackgroundColor(Color.WHITE);
							mSlState4.setBackgroundColor(Color.WHITE);
							mSlState0.setBackgroundColor(Color.WHITE);
						}
						// peicanzong and jijiang keep their background only when their own state
						// is selected.
						if (!state.equals("7")) {
							peicanzong.setBackgroundColor(Color.WHITE);
						}
						if (!state.equals("8")) {
							jijiang.setBackgroundColor(Color.WHITE);
						}
					}
				});
	}

	/** 获取当前日期 yyyy-MM-dd */
	private String getCurrentDate() {
		// 得到系统当前时间 long 型的
		java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
		// Formats in the device's default time zone; it is also called from field initializers
		// while the activity object is built.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}

	/** 获取当前时间 yyyy-MM-dd HH:mm:ss */
	private String getCurrentDate1() {
		// 得到系统当前时间 long 型的
		java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
		// getView uses this as the end of the wait when a row has no finish time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	/**
	 * View holder for one list row; built once per inflated row and stored as that view's tag.
	 */
	class Souli {
		TextView sl_date;
		TextView sl_name;
		TextView sl_phone;
		TextView sl_address;
		TextView sl_iswm;
		TextView sl_state;
		TextView sl_dishnum;
		TextView sl_dishprice;
		TextView sl_vip;
		TextView sl_dishtime;
		LinearLayout sl_item;
		TextView sl_progress;
		TextView sl_new;
	}

	/**
	 * Draws rows straight from the shared list, so its count and items follow that list after each
	 * notifyDataSetChanged.
	 */
	private class SlListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<HashMap<String, String>> mOrderData;

		public SlListAdapter(Context context,
				ArrayList<HashMap<String, String>> data) {
			mContext = context;
			mOrderData = data;
		}

		public int getCount() {
			return mOrderData.size();
		}

		public Object getItem(int position) {
			return mOrderData.get(position);
		}

		public long getItemId(int position) {
			// Position doubles as the ID, so IDs shift whenever rows are cleared or replaced.
			return position;
		}

		/**
		 * Reuses a recycled row's holder when there is one; a field whose key is absent, or a
		 * state code outside 0 to 8, keeps the text the recycled row had.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Souli mOrder = new Souli();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sl_list_item, null);
				mOrder.sl_item = (LinearLayout) convertView
						.findViewById(R.id.sl_list);
				mOrder.sl_date = (TextView) convertView
						.findViewById(R.id.sl_date);
				mOrder.sl_iswm = (TextView) convertView.findViewById(R.id.sl_wm);
				mOrder.sl_state = (TextView) convertView
						.findViewById(R.id.sl_state);
				mOrder.sl_vip = (TextView) convertView.findViewById(R.id.sl_vip);
				mOrder.sl_name = (TextView) convertView
						.findViewById(R.id.sl_name);
				mOrder.sl_phone = (TextView) convertView
						.findViewById(R.id.sl_phone);
				mOrder.sl_address = (TextView) convertView
						.findViewById(R.id.sl_address);
				mOrder.sl_new = (TextView) convertView.findViewById(R.id.sl_new);
				mOrder.sl_progress = (TextView) convertView.findViewById(R.id.sl_grogress);// 进度条
				mOrder.sl_dishnum = (TextView) convertView
						.findViewById(R.id.sl_dishnum);
				mOrder.sl_dishprice = (TextView) convertView
						.findViewById(R.id.sl_dishprice);
				mOrder.sl_dishtime = (TextView) convertView
						.findViewById(R.id.sl_dishtime);
				convertView.setTag(mOrder);
			} else {
				mOrder = (Souli) convertView.getTag();
			}
			if (mOrderData.get(position).get("dcTime") != null) {
				mOrder.sl_date.setText(mOrderData.get(position).get("dcTime")
						.toString());
			}
			// BookType must be present; 1 gives one label and any other value the other.
			if (mOrderData.get(position).get("BookType").equals("1")) {
				mOrder.sl_iswm.setText("订餐");
			} else {
				mOrder.sl_iswm.setText("自助");
			}
			System.out.println("======================订单号==========="
					+ mOrderData.get(position).get("OrderBm"));
			mOrder.sl_new.setText(mOrderData.get(position).get("OrderBm"));
			mOrder.sl_iswm
					.setTextColor(getResources().getColor(R.color.bg_blue));
			mOrder.sl_vip.setVisibility(View.GONE);
			if (mOrderData.get(position).get("UserName") != null) {
				mOrder.sl_name.setText(mOrderData.get(position).get("UserName")
						.toString());
			}
			if (mOrderData.get(position).get("UserTel") != null) {
				mOrder.sl_phone.setText(mOrderData.get(position).get("UserTel")
						.toString());
			}
			if (mOrderData.get(position).get("UserAddress") != null) {
				mOrder.sl_address.setText(mOrderData.get(position)
						.get("UserAddress").toString());
			}

			// return_code and UserType must be integer text; together they choose the text shown
			// for state 1.
			int payCode = Integer.valueOf(mOrderData.get(position).get(
					"return_code"));
			int userType = Integer.valueOf(mOrderData.get(position).get(
					"UserType"));

			// BookState selects the status text and colour, and each listed case hides the
			// progress view.
			switch (Integer.valueOf(mOrderData.get(position).get("BookState")
					.toString())) {
			case 0:
				mOrder.sl_state.setText(getResources().getString(
						R.string.dcgl_state_0));
				mOrder.sl_state.setTextColor(getResources().getColor(
						com.jingchen.pulltorefresh.R.color.black));
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			case 1:
				// For state 1, a UserType of 2 with any return_code other than 1 shows
				// dcgl_state_7, otherwise dcgl_state_1.
				if (userType == 2 && payCode != 1) {
					mOrder.sl_state.setText(getResources().getString(
							R.string.dcgl_state_7));
				} else {
					mOrder.sl_state.setText(getResources().getString(
							R.string.dcgl_state_1));
				}
				mOrder.sl_state.setTextColor(getResources().getColor(
						R.color.red));
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			case 2:
				mOrder.sl_state.setText(getResources().getString(
						R.string.dcgl_state_3));
				mOrder.sl_state.setTextColor(getResources().getColor(
						com.jingchen.pulltorefresh.R.color.black));
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			case 3:
				mOrder.sl_state.setText(getResources().getString(
						R.string.dcgl_state_4));
				mOrder.sl_state.setTextColor(getResources().getColor(
						com.jingchen.pulltorefresh.R.color.black));
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			case 4:
				mOrder.sl_state.setText(getResources().getString(
						R.string.dcgl_state_6));
				mOrder.sl_state.setTextColor(getResources().getColor(
						com.jingchen.pulltorefresh.R.color.black));
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			case 5:
				mOrder.sl_state.setText(getResources().getString(
						R.string.dcgl_state1_5));
				mOrder.sl_state.setTextColor(getResources().getColor(
						com.jingchen.pulltorefresh.R.color.black));
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			case 6:
				mOrder.sl_state.setText(getResources().getString(
						R.string.dcgl_state_8));
				mOrder.sl_state.setTextColor(Color.GREEN);
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			case 7:
				mOrder.sl_state.setText("配餐中");
				mOrder.sl_state.setTextColor(getResources().getColor(
						com.jingchen.pulltorefresh.R.color.black));
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			case 8:
				mOrder.sl_state.setText("即将送达");
				mOrder.sl_state.setTextColor(getResources().getColor(
						com.jingchen.pulltorefresh.R.color.black));
				mOrder.sl_progress.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// dcNum is parsed as a decimal and cut to a whole number, so 3.0 shows as 3 and 2.9 as
			// 2.
			mOrder.sl_dishnum.setText("菜品数量："
					+ (int) Double.parseDouble(mOrderData.get(position)
							.get("dcNum").toString()));
			// Amount and psf must be numeric text; they are combined by PublicUtils.sum.
			zongjijiage = PublicUtils.sum(
					Double.parseDouble(mOrderData.get(position).get("Amount")),
					Double.parseDouble(mOrderData.get(position).get("psf")));
			mOrder.sl_dishprice.setText("价格：" + zongjijiage);

			String finishTime = mOrderData.get(position).get("WcUserTime")
					.toString();
			Long finishMillis = 0L;
			// An empty value, or the text "null" that a JSON null becomes in
			// analyzeOrderListJsonArray, means no finish time, and the current time is used
			// instead.
			if (!TextUtils.isEmpty(finishTime) && !finishTime.equals("null")) {
				// Only the text between the first 6 and the last 7 characters is parsed, and it
				// must be a whole number of epoch milliseconds; for a 20-character value that is
				// characters 6 to 12.
				finishMillis = Long.parseLong(finishTime.substring(6,
						finishTime.length() - 7));
			} else {
				finishTime = getCurrentDate1();
			}
			// Same pattern as getCurrentDate1, so the fallback time parses back.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = null;
			Date orderTime = null;
			try {
				// now is parsed only when there is no finish time; with a finish time the wait
				// ends at finishMillis instead. dcTime must be "yyyy-MM-dd HH:mm:ss" for orderTime to
				// parse.
				if (finishMillis == 0) {
					now = df.parse(finishTime);
				}
				orderTime = df.parse(mOrderData.get(position).get("dcTime")
						.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Holds the end of the wait in epoch milliseconds.
			long waitEnd = 0;// 如果没有送达后时间 默认是系统时间
			if (finishMillis != 0) {
				waitEnd = finishMillis;
			} else {
				waitEnd = now.getTime();
			}
			// Example: an order 150 minutes before the end gives 9000 seconds and 150 minutes,
			// shown as 2 hours; 3000 minutes would show as 2 days.
			long between = (waitEnd - orderTime.getTime()) / 1000;// 除以1000是为了转换成秒
			long minutes = between / 60;// 除以60是为了转换成分钟
			// Each unit is rounded down, and a negative difference falls into the minutes branch.
			if (minutes < 60) {
				mOrder.sl_dishtime.setText("等待时间：" + minutes + "分钟");
			} else if (60 <= minutes && minutes < 1440) {
				long hours = minutes / 60;
				mOrder.sl_dishtime.setText("等待时间：" + hours + "小时");
			} else if (minutes >= 1440) {
				long days = minutes / 1440;
				mOrder.sl_dishtime.setText("等待时间：" + days + "天");
			}
			// A click opens the detail screen with this row's ID as "InfoID".
			mOrder.sl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(LD_YuDing_slList.this,
							LD_YuDing_slInfor.class);
					// position is final for each getView call and the listener is set again on
					// every call, so a recycled row opens the order it now shows.
					i.putExtra("InfoID", mOrderData.get(position).get("ID"));
					startActivity(i);
				}
			});

			return convertView;
		}
	}

}
