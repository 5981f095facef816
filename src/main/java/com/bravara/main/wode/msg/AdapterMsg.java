/*
 * Adapts message maps into rows showing the title, the formatted update time and an unread marker.
 * The caller's list is used as it is, so changes to it show up only after notifyDataSetChanged.
 */
package com.bravara.main.wode.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravara.utils.DateFormatUtils;
import com.bravara.utils.StringUtils;
import com.example.fragmenttabhost_njlg.R;

import java.util.List;
import java.util.Map;

/**
 * 我的消息列表：每项取 title（标题）、UpdateTime（时间）、state（"0" 未读，显示 msg_item_iv 标记）
 */
public class AdapterMsg extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public AdapterMsg(Context context, List<Map<String, String>> list) {
		this.context = context;
		// The adapter stores the caller's list reference, not a copy.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/** 返回该行的 Map（WoDe_Msgs 点击时取 ID、state） */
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_msg_item, parent, false);
		}
		// The title goes through avoidMapNotContainArg so that a map without a title key can still
		// be shown.
		Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.msg_item_title))
				.setText(StringUtils.avoidMapNotContainArg(map, "title"));
		((TextView) convertView.findViewById(R.id.msg_item_time))
				.setText(DateFormatUtils.formatDate2yyMMddHHss(map.get("UpdateTime")));
		// Only state "0" shows the marker. Any other value, or no state at all, sets it to GONE,
		// which also clears a marker left visible on a recycled row.
		convertView.findViewById(R.id.msg_item_iv)
				.setVisibility("0".equals(map.get("state")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
