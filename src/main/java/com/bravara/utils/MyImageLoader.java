/*
 * Adapts the image selector's loader interface to Universal Image Loader's shared instance.
 */
package com.bravara.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片选择器用的本地图片加载
 */
public class MyImageLoader implements library.imgsel.ImageLoader {

	@Override
	public void displayImage(Context context, String path, ImageView imageView) {
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
	}
}
