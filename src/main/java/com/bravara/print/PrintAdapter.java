/*
 * Keeps the list of configured printers and shows it in a list view; a printer's position in the
 * list is the id that print jobs use. The constructor rebuilds one Bluetooth PortParameters per
 * saved address. add and rm change the list, then save writes every address back to the setting
 * and refreshes the view. loadAddresses lets other code read the same list without an adapter.
 */
package com.bravara.print;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravara.utils.PublicUtils;
import com.example.fragmenttabhost_njlg.R;
import com.gprinter.io.PortParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 打印机连接列表：位置 N 即打印机 id N。
 * 列表以蓝牙地址（";" 分隔）保存在用户设置 PRINT_CONN 中，打印服务据此找到打印机。
 */
public class PrintAdapter extends BaseAdapter {
	private static final String KEY_CONN = "PRINT_CONN";
	/**
	 * Port type given to every rebuilt entry, as all saved entries are Bluetooth addresses.
	 */
	private static final int PORT_BLUETOOTH = 4;
	private Context context;
	private List<PortParameters> list = new ArrayList<PortParameters>();

	public PrintAdapter(Context context) {
		this.context = context;
		for (String addr : loadAddresses()) {
			PortParameters p = new PortParameters();
			p.setBluetoothAddr(addr);
			p.setPortType(PORT_BLUETOOTH);
			list.add(p);
		}
	}

	/** 已保存的打印机蓝牙地址，下标即打印机 id */
	public static List<String> loadAddresses() {
		String saved = PublicUtils.getUserData(KEY_CONN);
		if (TextUtils.isEmpty(saved)) {
			return new ArrayList<String>();
		}
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list; "A;B" gives
		// [A, B].
		return new ArrayList<String>(Arrays.asList(saved.split(";")));
	}

	public void add(PortParameters param) {
		list.add(param);
		save();
	}

	public void rm(int index) {
		// Later printers move down one place, so their ids change: removing 0 from [A, B] makes B
		// printer 0.
		list.remove(index);
		save();
	}

	private void save() {
		StringBuilder sb = new StringBuilder();
		for (PortParameters p : list) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(p.getBluetoothAddr());
		}
		PublicUtils.saveUserData(KEY_CONN, sb.toString());
		notifyDataSetChanged();
	}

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
			convertView = LayoutInflater.from(context).inflate(R.layout.print_conn_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.print_conn_item_text))
				.setText("打印机 " + position + ": " + list.get(position).getBluetoothAddr());
		return convertView;
	}
}
