/*
 * Settings screen for the new-order notification. onCreate starts OrderNotifyService, and save
 * validates the interval and the two time fields before passing them to the instance returned by
 * OrderNotifyService.getInstance. The interval must be blank or 1 to 9999 minutes, and each time
 * must be blank or an hour from 0 to 23 with two-digit minutes. A blank interval leaves the
 * current one untouched. The print button opens the printer settings.
 */
package com.bravara.main.dating.dc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.main.BaseActivity;
import com.bravara.main.dating.dc.notify.OrderNotifyService;
import com.bravara.print.PrintConfigActivity;
import com.bravara.utils.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 订餐系统配置：开启新订单提醒并设置查询间隔与提醒时段（空着的项不改），进入打印机设置
 */
@ContentView(R.layout.dc_config)
public class DC_ConfigActivity extends BaseActivity {
	/** 时:分，可为空 */
	private static final String TIME = "(([01]?\\d|2[0-3]):[0-5]\\d)?";
	@ViewInject(R.id.config_minutes)
	private EditText et_minutes;
	@ViewInject(R.id.config_start)
	private EditText et_start;
	@ViewInject(R.id.config_end)
	private EditText et_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "订餐系统配置", 0);
		// Started every time the screen opens; save reports when getInstance returns null instead
		// of calling into it.
		startService(new Intent(this, OrderNotifyService.class));
	}

	@Event(R.id.config_save)
	private void save(View v) {
		String minutes = et_minutes.getText().toString().trim();
		String start = et_start.getText().toString().trim();
		String end = et_end.getText().toString().trim();
		OrderNotifyService service = OrderNotifyService.getInstance();
		// At most four digits pass and a leading zero fails: "15" passes, "0" and "10000" fail,
		// and a blank value passes.
		if (!minutes.matches("([1-9]\\d{0,3})?")) {
			ToastUtil.show(this, "查询间隔应为1-9999分钟");
		} else if (!start.matches(TIME) || !end.matches(TIME)) {
			ToastUtil.show(this, "时间格式应为 时:分，如 08:00");
		} else if (service == null) {
			ToastUtil.show(this, "新订单提醒未启动");
		} else {
			if (minutes.length() > 0) {
				// Minutes become milliseconds: 15 gives 15*60*1000 = 900000, and the maximum of
				// 9999 gives 599940000, well within long range.
				service.setSleepTime(Long.parseLong(minutes) * 60 * 1000);
			}
			// Called even when both times are blank; the blank strings go to the service as they
			// are.
			service.setStartEndTime(start, end);
			ToastUtil.show(this, "保存成功");
		}
	}

	@Event(R.id.config_print)
	private void printConfig(View v) {
		startActivity(new Intent(this, PrintConfigActivity.class));
	}
}
