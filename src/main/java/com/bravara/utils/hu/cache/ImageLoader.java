package com.bravara.utils.hu.cache;

import android.content.Context;

/**
 * 大厅页的图片加载器：大厅页只创建它（图片由 Universal Image Loader 显示），
 * 它只持有应用上下文。
 */
public class ImageLoader {
	private final Context context;

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}
}
