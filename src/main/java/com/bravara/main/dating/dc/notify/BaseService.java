/*
 * Base for services that receive network results as Handler messages. A ResultHandler built with a
 * request id turns SUCCESS messages into successHandle(obj, id) and FAIELD messages into
 * faieldHandle(obj, arg1). Subclasses override successHandle to act on their own ids.
 */
package com.bravara.main.dating.dc.notify;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bravara.utils.ToastUtil;

/**
 * 数据事件通知基类
 */
public class BaseService extends Service {
	public static final int SUCCESS = 1, FAIELD = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 结果处理Handler
	 */
	protected class ResultHandler extends Handler {
		/**
		 * Request id fixed at construction and passed back with every success, so one subclass can
		 * tell several requests apart.
		 */
		int netNum = -1;

		public ResultHandler(int netNum) {
			super();
			this.netNum = netNum;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:// 成功
				successHandle(msg.obj, netNum);
				break;
			case FAIELD:// 失败
				// Failures carry the HTTP status code in arg1 rather than the request id.
				faieldHandle(msg.obj, msg.arg1);
				break;
			}
		}

	}

	/**
	 * 成功结果处理
	 * 
	 * @param obj
	 *            数据对象
	 * @param netNum
	 *            请求标识
	 */
	protected void successHandle(Object obj, int netNum) {

	}

	/**
	 * 失败结果处理
	 */
	protected void faieldHandle(Object obj, int statusCode) {
		// obj must be a Throwable here; any other type fails the cast.
		Throwable t = (Throwable) obj;
		Log.e("NET_REQ", t.toString());
		// Status 0 is taken to mean no HTTP response was received at all.
		if (statusCode == 0) {
			ToastUtil.show(this, "服务器无法访问，请查看网络连接");
		} else if (statusCode == 404) {
			ToastUtil.show(this, "接口不存在，请查看URL及后台配置");
		} else {
			ToastUtil.show(this, "其他错误，请查看相关日志");
		}

	}

}
