/*
 * Dish-ordering screen for the restaurant given by the _ctid extra. Two GETs fetch the category
 * list and the dish list, and each reply calls showLb. showLb copies into shown the dishes in
 * cpData whose LbID matches the selected category's ID, and CpAdapter displays shown. Quantities
 * live in the SelectedDishDB table. The plus and minus buttons call change, which inserts, updates
 * or deletes a row, and then loadNums rereads every row for this restaurant into nums, count and
 * total. settle checks the rest flag and the minimum amount before opening the order confirmation.
 */
package com.bravara.main.dating.dc;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bravara.main.BaseActivity;
import com.bravara.sqlite.SelectedDishDB;
import com.bravara.utils.Constants;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.PublicUtils;
import com.bravara.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 点菜：左边菜品类别，右边该类别的菜品；加减份数存入已选菜品表，选好后去确认订单
 */
@ContentView(R.layout.ld_diancai)
public class LD_DianCai extends BaseActivity {
	@ViewInject(R.id.diancai_info)
	private TextView tv_info;
	@ViewInject(R.id.diancai_lb)
	private ListView lv_lb;
	@ViewInject(R.id.diancai_cp)
	private ListView lv_cp;
	@ViewInject(R.id.diancai_count)
	private TextView tv_count;
	@ViewInject(R.id.diancai_total)
	private TextView tv_total;

	/**
	 * Taken from the launching Intent once in onCreate; qisongjia must parse as a number for
	 * settle to compare it.
	 */
	private String _ctid, _ctname, xiuxima, qisongjia;
	private SelectedDishDB dishDB;
	/**
	 * Replaced wholesale by each load reply; starts empty so showLb works before either request
	 * returns.
	 */
	private List<Map<String, String>> lbData = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> cpData = new ArrayList<Map<String, String>>();
	/** 当前类别的菜品 */
	private List<Map<String, String>> shown = new ArrayList<Map<String, String>>();
	/** 菜品ID → 已选份数 */
	private Map<String, Integer> nums = new HashMap<String, Integer>();
	/**
	 * Index into lbData of the selected category; change also uses it to name the category of a
	 * newly inserted dish.
	 */
	private int lb;
	/**
	 * count and total cover this restaurant's rows in the dish table and are rebuilt from zero by
	 * loadNums.
	 */
	private int count;
	private double total;
	private CpAdapter adapter = new CpAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		_ctid = it.getStringExtra("_ctid");
		_ctname = it.getStringExtra("_ctname");
		xiuxima = it.getStringExtra("xiuxima");
		qisongjia = it.getStringExtra("qisongjia");
		setTitleImg(R.drawable.back_huise, _ctname, 0);
		tv_info.setText("起送价：" + qisongjia + "元  配送费：" + it.getStringExtra("peisongfei") + "元  电话："
				+ it.getStringExtra("dianhua"));
		dishDB = new SelectedDishDB(this);
		lv_cp.setAdapter(adapter);
		lv_lb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showLb(position);
			}
		});
		// The two requests can finish in either order; each calls showLb(lb), so the dish list is
		// correct once both have returned.
		load(Constants.DC_CANTING_CPLB_LIST + "/" + _ctid, true);
		load(Constants.DC_CANTING_CPXX_LIST + "/" + _ctid, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the table on every resume, so rows changed while another screen was on top show
		// up here.
		loadNums();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate.
		dishDB.close();
	}

	/** 加载类别（isLb）或菜品列表 */
	private void load(String url, final boolean isLb) {
		new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					List<Map<String, String>> list = ParseUtil.parseJsonstrToList(new String(responseBody), null);
					if (isLb) {
						lbData = list;
						lv_lb.setAdapter(new SimpleAdapter(LD_DianCai.this, list,
								android.R.layout.simple_list_item_activated_1, new String[] { "Name" },
								new int[] { android.R.id.text1 }));
					} else {
						cpData = list;
					}
					// Reapplies the current category to whichever list just arrived.
					showLb(lb);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(LD_DianCai.this, "菜单加载失败，请检查网络");
			}
		});
	}

	/** 显示第 position 个类别的菜品 */
	private void showLb(int position) {
		lb = position;
		shown.clear();
		// A position at or beyond lbData.size, such as 0 while lbData is still empty, leaves shown
		// empty but still refreshes the adapter.
		if (position < lbData.size()) {
			lv_lb.setItemChecked(position, true);
			for (Map<String, String> m : cpData) {
				// equals is called on the category's ID, so a dish without LbID simply does not
				// match.
				if (lbData.get(position).get("ID").equals(m.get("LbID"))) {
					shown.add(m);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** 从已选菜品表读出本餐厅的份数与总价 */
	private void loadNums() {
		nums.clear();
		count = 0;
		total = 0;
		// The DISHCT=? selection limits the rows to this restaurant.
		Cursor c = dishDB.getSelectedDishDatabase().query(SelectedDishDB.TABLE, null,
				SelectedDishDB.DISHCT + "=?", new String[] { _ctid }, null, null, null);
		while (c.moveToNext()) {
			// Column 0 is read as the dish ID, column 3 as the portion count and column 4 as the
			// unit price, so the table's column order must match.
			nums.put(c.getString(0), c.getInt(3));
			count += c.getInt(3);
			// Each row adds its count to count, and passes count and price to PublicUtils.mul,
			// whose result PublicUtils.sum folds into total.
			total = PublicUtils.sum(total, PublicUtils.mul(c.getInt(3), Double.parseDouble(c.getString(4))));
		}
		c.close();
		tv_count.setText("共" + count + "份");
		// The #0.00 pattern always shows two decimals and at least one integer digit: 33 becomes
		// 33.00 and 0.5 becomes 0.50.
		tv_total.setText("￥" + new DecimalFormat("#0.00").format(total));
		// Redraws the visible rows so their counts match the new nums.
		adapter.notifyDataSetChanged();
	}

	/** 菜品份数加 d（1 或 -1） */
	private void change(Map<String, String> m, int d) {
		String id = m.get("ID");
		Integer old = nums.get(id);
		// An absent ID counts as 0, so minus on an unselected dish gives -1 and returns without
		// touching the table.
		int num = (old == null ? 0 : old) + d;
		if (num < 0) {
			return;
		}
		// No nums entry means no row yet, so the first plus inserts with num 1; an existing entry
		// that drops to 0 is deleted, and any other change updates the row's count.
		if (old == null) {
			dishDB.insertDish(id, m.get("LbID"), m.get("Name"), num, m.get("Price"), _ctid,
					lbData.get(lb).get("Name"));
		} else if (num == 0) {
			dishDB.deleteDish(_ctid, id);
		} else {
			dishDB.updateDishNum(_ctid, id, num);
		}
		// Rereads the whole table instead of patching nums, so nums, count, total and the list
		// always reflect the stored rows.
		loadNums();
	}

	@Event(R.id.diancai_settle)
	private void settle(View v) {
		// The rest flag is checked first: xiuxima equal to "xiuxi" blocks ordering whatever the
		// total is.
		if ("xiuxi".equals(xiuxima)) {
			ToastUtil.show(this, "餐厅休息中，暂不接受预订");
		} else if (total < Double.parseDouble(qisongjia)) {
			ToastUtil.show(this, "未达到起送价" + qisongjia + "元");
		} else {
			Intent it = new Intent(this, DC_QueRenDingDan.class);
			it.putExtra("_ctid", _ctid);
			// zhushi carries the total portion count as a string.
			it.putExtra("zhushi", String.valueOf(count));
			it.putExtra("DESC", _ctname);
			startActivity(it);
		}
	}

	/**
	 * Adapter over shown; each row's count is looked up in nums when the row is drawn.
	 */
	private class CpAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and the listeners below are set again on every bind, so a
			// reused row acts on its new dish.
			if (convertView == null) {
				convertView = LayoutInflater.from(LD_DianCai.this).inflate(R.layout.ld_diancai_item, parent, false);
			}
			final Map<String, String> m = shown.get(position);
			// A dish with no nums entry shows 0.
			Integer num = nums.get(m.get("ID"));
			((TextView) convertView.findViewById(R.id.diancai_item_name)).setText(m.get("Name"));
			((TextView) convertView.findViewById(R.id.diancai_item_price)).setText("￥" + m.get("Price"));
			((TextView) convertView.findViewById(R.id.diancai_item_num)).setText(num == null ? "0" : "" + num);
			convertView.findViewById(R.id.diancai_item_minus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change(m, -1);
				}
			});
			convertView.findViewById(R.id.diancai_item_plus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change(m, 1);
				}
			});
			return convertView;
		}
	}
}
