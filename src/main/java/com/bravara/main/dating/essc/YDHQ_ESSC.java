/*
 * Shows a paged list of entries fetched as JSON. Page one is reloaded whenever the screen resumes
 * or is pulled down, and further pages are keyed by the last row's timestmp. The public
 * constructor fixes the market URL, detail screen, publish screen and title, and the protected one
 * lets subclasses reuse the whole flow with their own. onRefresh resets the cursor to "1", and
 * getData uses that value to decide whether to clear the rows before adding the response. A tapped
 * row opens the detail screen with its ID and the panduan extra this screen was started with.
 */
package com.bravara.main.dating.essc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravara.main.BaseActivity;
import com.bravara.utils.Constants;
import com.bravara.utils.DateFormatUtils;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.view.XListView;

import org.apache.http.Header;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 二手市场列表（已审核）：点击进详情（带同一 panduan），发布进 WY_CSQG
 */
@ContentView(R.layout.ydhq_main_essc)
public class YDHQ_ESSC extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.essc_listview)
	private XListView listView;
	/**
	 * Backing rows for ItemAdapter. They are cleared only when a first-page response succeeds;
	 * otherwise new rows are added after the old ones.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private BaseAdapter adapter;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.essc_default_pic)
			.showImageForEmptyUri(R.drawable.essc_default_pic)
			.showImageOnFail(R.drawable.essc_default_pic)
			.cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Fixed per instance by the constructors. listUrl has the page cursor appended directly, so it
	 * must end where the cursor belongs, for example with a slash.
	 */
	private final String listUrl, title;
	private final Class<? extends Activity> detail, publish;
	/** "1" 为第一页，加载更多时为最后一行的 timestmp */
	private String timestamp = "1";

	/**
	 * The system creates activities through a public no-argument constructor, so this constructor
	 * supplies the market defaults.
	 */
	public YDHQ_ESSC() {
		this(Constants.NanJingyuming + "/dshwcf/DshApp/GetMarketList/", ErShouShiChang_XX.class, WY_CSQG.class, "二手市场");
	}

	protected YDHQ_ESSC(String listUrl, Class<? extends Activity> detail, Class<? extends Activity> publish, String title) {
		this.listUrl = listUrl;
		this.detail = detail;
		this.publish = publish;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String biaoti = getIntent().getStringExtra("biaoti");
		// A biaoti extra replaces the constructor's default title when it is present.
		setTitleImg(R.drawable.back_huise, biaoti != null ? biaoti : title, 0);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads page one, so returning from publishing or from a detail screen
		// shows current data, and rows beyond page one are replaced by the new first page.
		onRefresh();
	}

	private void getData() {
		// Read before the request goes out, so the callback still knows this was a first-page load
		// even if timestamp changes while the request is pending.
		final boolean first = timestamp.equals("1");
		new AsyncHttpClient().get(listUrl + timestamp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Only errcode "0" touches the list. Any other code, or JSON that cannot be
					// parsed, leaves the rows as they were.
					if ("0".equals(obj.getString("errcode"))) {
						if (first) {
							list.clear();
						}
						// list itself is passed as the target for the rows parsed from datalist.
						ParseUtil.parseJsonstrToList(obj.getString("datalist"), list);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both indicators are stopped on every outcome, including a non-zero errcode or
				// bad JSON, because this callback does not know whether a refresh or a load-more
				// started the request.
				listView.stopRefresh();
				listView.stopLoadMore();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	@Event(R.id.essc_publish)
	private void publish(View v) {
		startActivity(new Intent(this, publish));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> map = (HashMap<String, String>) listView.getAdapter().getItem(position);
		if (map != null) {
			Intent intent = new Intent(this, detail);
			intent.putExtra("ID", map.get("ID"));
			// The panduan value is passed on unchanged, so it is null when this screen was started
			// without one.
			intent.putExtra("panduan", getIntent().getStringExtra("panduan"));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		timestamp = "1";
		getData();
	}

	@Override
	public void onLoadMore() {
		if (list.size() > 0) {
			// The next cursor is the last row's timestmp; for example, a last row with timestmp
			// "T9" requests listUrl + "T9". With no rows the cursor keeps its current value.
			timestamp = list.get(list.size() - 1).get("timestmp");
		}
		getData();
	}

	/**
	 * Binds each map in list to ydhq_main_essc_item, showing picture, title, user, formatted time,
	 * click count and price.
	 */
	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(YDHQ_ESSC.this).inflate(R.layout.ydhq_main_essc_item, parent, false);
			}
			Map<String, String> map = list.get(position);
			ImageLoader.getInstance().displayImage(map.get("apppic"), (ImageView) convertView.findViewById(R.id.iv_essc), options);
			((TextView) convertView.findViewById(R.id.essc_item_title)).setText(map.get("title"));
			((TextView) convertView.findViewById(R.id.essc_item_zz)).setText(map.get("UserName"));
			((TextView) convertView.findViewById(R.id.essc_item_time)).setText(DateFormatUtils.formatDate2yyMMddHHss(map.get("UpdateTime")));
			((TextView) convertView.findViewById(R.id.essc_item_visitors)).setText("浏览 " + map.get("Clicks"));
			// The 元 unit is shown only when the returned price text is non-empty, so a blank price
			// leaves both fields empty.
			String price = StringUtils.avoidMapNotContainArg(map, "Price");
			((TextView) convertView.findViewById(R.id.essc_item_price)).setText(price);
			((TextView) convertView.findViewById(R.id.essc_item_price_danwei)).setText(price.equals("") ? "" : "元");
			return convertView;
		}
	}
}
