/*
 * In onCreate, which runs before any activity is created, this runs x.Ext.init, sets up
 * ImageLoader's shared instance with its default configuration, and then passes this application
 * to ToastUtil.init and PublicUtils.init.
 */
package com.bravara.main;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bravara.utils.PublicUtils;
import com.bravara.utils.ToastUtil;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils、图片加载器和工具类
 */
public class YDHQ_App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ToastUtil.init(this);
		PublicUtils.init(this);
	}
}
