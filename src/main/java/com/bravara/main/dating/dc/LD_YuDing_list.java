/*
 * Order list for the user whose MID is stored in passwordFile. onResume refetches the list every
 * time the screen shows, replaces orders with the parsed reply and toggles the empty-state text.
 * OrderAdapter maps each order's BookState to a label through STATES and shows the sum of amount
 * and delivery fee. Tapping a row opens the details screen with that order's ID as InfoID.
 */
package com.bravara.main.dating.dc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.BaseActivity;
import com.bravara.utils.Loading;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.PublicUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的订单：当前用户的订单，新的在前；点击查看详情
 */
@ContentView(R.layout.ld_yuding_list)
public class LD_YuDing_list extends BaseActivity {
	/** 订单状态 0-8 的显示文字 */
	private static final String[] STATES = { "已取消", "待受理", "已受理", "配送中", "已完成", "已取消", "已评价", "配餐中", "即将送达" };
	@ViewInject(R.id.yuding_list)
	private ListView listView;
	@ViewInject(R.id.yuding_none)
	private TextView tv_none;
	/**
	 * Replaced, not cleared, by each successful fetch, so a parse failure keeps the previous list.
	 */
	private List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	private OrderAdapter adapter = new OrderAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "我的订单", 0);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume means the list is current whenever the screen comes back to the
		// front.
		getOrders();
	}

	private void getOrders() {
		// Opened here and dismissed first thing in both callbacks.
		Loading.getdialog(this);
		// MID is empty if nobody is logged in, and the request still goes out with an empty last
		// path segment.
		String mid = getSharedPreferences("passwordFile", MODE_PRIVATE).getString("MID", "");
		new AsyncHttpClient().get("http://canteen-service.example/cyfw/cyfwWcf/GetMyBookInfo/" + mid,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Loading.dismiss();
						try {
							orders = ParseUtil.parseJsonstrToList(new String(responseBody), null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after a parse error, using whatever list orders holds at that
						// point.
						tv_none.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Loading.dismiss();
						faieldHandle(error, statusCode);
					}
				});
	}

	@Event(type = AdapterView.OnItemClickListener.class, value = R.id.yuding_list)
	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, LD_YuDing_Infor.class);
		// position indexes orders directly, which matches because the adapter shows orders in list
		// order.
		it.putExtra("InfoID", orders.get(position).get("ID"));
		startActivity(it);
	}

	private class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the orders field on every call, so reassigning it in the callback and then
			// calling notifyDataSetChanged is enough.
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// caipin_item is inflated only when no recycled row is given; every field is rewritten
			// below on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(LD_YuDing_list.this).inflate(R.layout.caipin_item, parent, false);
			}
			// A row shows its 1-based position (position 0 shows 1), the restaurant and order time
			// on two lines, the status label, and Amount plus psf parsed as doubles and combined
			// with PublicUtils.sum.
			Map<String, String> m = orders.get(position);
			// BookState is used directly as an index into STATES, so values 0 to 8 map to the nine
			// labels; 0 and 5 give the same cancelled label.
			String state = STATES[Integer.parseInt(m.get("BookState"))];
			// A pending order (state 1) with UserType "2" shows as awaiting payment until
			// return_code is "1"; other UserType values keep the pending label.
			if (state.equals("待受理") && m.get("UserType").equals("2") && !m.get("return_code").equals("1")) {
				state = "待支付";
			}
			((TextView) convertView.findViewById(R.id.img)).setText("" + (position + 1));
			((TextView) convertView.findViewById(R.id.txt)).setText(m.get("CtName") + "\n" + m.get("dcTime"));
			((TextView) convertView.findViewById(R.id.fenshu)).setText(state);
			((TextView) convertView.findViewById(R.id.jiage)).setText("￥"
					+ PublicUtils.sum(Double.parseDouble(m.get("Amount")), Double.parseDouble(m.get("psf"))));
			return convertView;
		}
	}
}
