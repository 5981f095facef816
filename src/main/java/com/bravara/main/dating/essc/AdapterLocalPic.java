/*
 * Adapts a list of local file paths into image rows, one row per path. ImageLoader loads each
 * image straight from disk.
 */
package com.bravara.main.dating.essc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.fragmenttabhost_njlg.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发布页已选的本地图片（位置与列表下标一致，长按删除由调用方处理）
 */
public class AdapterLocalPic extends BaseAdapter {
	private Context context;
	private List<String> localPics;

	public AdapterLocalPic(Context context, List<String> localPics) {
		this.context = context;
		// The adapter keeps the caller's list itself, not a copy. After adding or removing paths,
		// the caller must call notifyDataSetChanged.
		this.localPics = localPics;
	}

	@Override
	public int getCount() {
		return localPics.size();
	}

	@Override
	public Object getItem(int position) {
		return localPics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list passes one back, and a new row is inflated only
		// when none is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_local_pic_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.adapter_local_pic_iv);
		ImageLoader.getInstance().displayImage("file://" + localPics.get(position), iv);
		return convertView;
	}
}
