/*
 * Binds reply objects to rows, and keeps each row's views in a holder stored in the row's tag. The
 * official badge and the praise count are set on every bind, so a recycled row never keeps values
 * from an earlier reply.
 */
package com.bravara.main.dating.fwjd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravara.bean.SSP_Reply;
import com.bravara.utils.DateFormatUtils;
import com.example.fragmenttabhost_njlg.R;

import java.util.List;

/**
 * 跟帖列表：回复人、时间、内容、官方回复标记、赞数。
 * Officialreply 为 "0" 表示官方回复（与回帖页 isOfficial 的取值一致，否则为 "-1"）。
 */
public class AdapterGenTie extends BaseAdapter {
	private Context context;
	private List<SSP_Reply> replies;

	/** MID、loginState、usetype 为调用方传入的登录信息，行内显示不用 */
	public AdapterGenTie(Context context, List<SSP_Reply> replies, String MID, String loginState, String usetype) {
		this.context = context;
		this.replies = replies;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once, when the row is first inflated. After that they are read back
		// from the tag, so recycled rows skip findViewById.
		Holder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_gen_tie_item, parent, false);
			h = new Holder();
			h.name = (TextView) convertView.findViewById(R.id.gt_item_name);
			h.time = (TextView) convertView.findViewById(R.id.gt_item_time);
			h.content = (TextView) convertView.findViewById(R.id.gt_item_content);
			h.official = (ImageView) convertView.findViewById(R.id.gt_item_official);
			h.praise = (TextView) convertView.findViewById(R.id.gt_item_praise);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		SSP_Reply reply = replies.get(position);
		h.name.setText(reply.getUserName());
		h.time.setText(DateFormatUtils.formatDate2yyMMddHHss(reply.getCommentTime()));
		h.content.setText(reply.getCommentDes());
		// Only "0" shows the badge; any other value, including null, hides it.
		h.official.setVisibility("0".equals(reply.getOfficialreply()) ? View.VISIBLE : View.GONE);
		String priase = reply.getPriase();
		// A null or empty praise value is shown as zero: "" gives 赞 0, while "12" gives 赞 12.
		h.praise.setText("赞 " + (priase == null || priase.equals("") ? "0" : priase));
		return convertView;
	}

	/**
	 * Declared static so that a holder keeps no reference to the adapter.
	 */
	private static class Holder {
		TextView name, time, content, praise;
		ImageView official;
	}
}
