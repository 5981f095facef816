/*
 * Base for the app's screens. onCreate looks up the included title bar once, so subclasses must
 * call super.onCreate before setTitleImg. setTitleImg routes the two title icons to leftClick and
 * rightClick, which subclasses override. ResultHandler dispatches a Message to successHandle or
 * faieldHandle by its what code.
 */
package com.bravara.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.utils.ToastUtil;

import org.xutils.x;

/**
 * 界面基类：注入视图，标题栏（title_bar），网络结果处理
 */
public class BaseActivity extends Activity {
	/**
	 * Message.what codes that ResultHandler dispatches on; any other value is ignored.
	 */
	public static final int SUCCESS = 1, FAIELD = 2;
	/** 标题栏，布局中 include 的 title_bar */
	protected View titleParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// If the layout has no title_parent this stays null, and setTitleImg would then throw.
		titleParent = findViewById(R.id.title_parent);
	}

	/**
	 * 设置标题栏：左图标、标题、右图标，图标为0时不显示
	 */
	protected void setTitleImg(int leftImg, String title, int rightImg) {
		ImageView left = (ImageView) titleParent.findViewById(R.id.title_left);
		ImageView right = (ImageView) titleParent.findViewById(R.id.title_right);
		((TextView) titleParent.findViewById(R.id.title_text)).setText(title);
		// A value of 0 skips setImageResource and leaves whatever image the layout set; the click
		// listeners below are attached either way.
		if (leftImg != 0) {
			left.setImageResource(leftImg);
		}
		if (rightImg != 0) {
			right.setImageResource(rightImg);
		}
		// Listeners call the overridable methods rather than fixed actions, so a subclass changes
		// behaviour by overriding leftClick or rightClick.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftClick();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightClick();
			}
		});
	}

	/** 标题栏左按钮，默认返回 */
	protected void leftClick() {
		finish();
	}

	/** 标题栏右按钮 */
	protected void rightClick() {
	}

	/**
	 * 结果处理Handler
	 */
	protected class ResultHandler extends Handler {
		/**
		 * Handed back to successHandle so one activity can tell several requests apart; failures
		 * get msg.arg1 instead.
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
				faieldHandle(msg.obj, msg.arg1);
				break;
			}
		}
	}

	/**
	 * 成功结果处理
	 */
	protected void successHandle(Object obj, int netNum) {
	}

	/**
	 * 失败结果处理
	 */
	protected void faieldHandle(Object obj, int statusCode) {
		// The raw obj is logged in every case before the toast is chosen.
		Log.e("NET_REQ", String.valueOf(obj));
		// Status 0 gets its own message, 404 another, and every other code a generic one.
		if (statusCode == 0) {
			ToastUtil.show(this, "服务器无法访问，请查看网络连接");
		} else if (statusCode == 404) {
			ToastUtil.show(this, "接口不存在，请查看URL及后台配置");
		} else {
			ToastUtil.show(this, "其他错误，请查看相关日志");
		}
	}
}
