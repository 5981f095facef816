/*
 * Adapts a list of maps into rows that each show one remote image, read from the map's PicID
 * value. Every row uses one shared set of display options, built once in the constructor.
 */
package com.bravara.main.dating.essc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.fragmenttabhost_njlg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 详情页图片列表：每行一张图，地址取自 piclist 每项的 PicID（完整图片 URL）
 */
public class AdapterPIC extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> piclist;
	private DisplayImageOptions options;

	public AdapterPIC(Context context, List<Map<String, String>> piclist) {
		this.context = context;
		this.piclist = piclist;
		// Loading, empty and failed states all show essc_default_pic. Images are cached in memory
		// and on disk. RGB_565 uses two bytes per pixel instead of four, and gives up alpha in
		// exchange.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.essc_default_pic)
				.showImageForEmptyUri(R.drawable.essc_default_pic)
				.showImageOnFail(R.drawable.essc_default_pic)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return piclist.size();
	}

	@Override
	public Object getItem(int position) {
		return piclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pic_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.adapter_pic_iv);
		// A map with no PicID passes a null URI, which ImageLoader shows with the empty-URI
		// placeholder.
		ImageLoader.getInstance().displayImage(piclist.get(position).get("PicID"), iv, options);
		return convertView;
	}
}
