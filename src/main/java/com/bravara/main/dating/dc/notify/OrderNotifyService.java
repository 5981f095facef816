/*
 * Polls the server for accepted orders in the background and plays a sound when the returned count
 * is positive. onCreate reads the user id, loads the sounds and starts a worker thread. The worker
 * sleeps for sleepTime (one minute unless setSleepTime changes it); then, if the time is inside
 * the optional window and the id is non-empty, it posts ORDER_SELECT to a Handler. That Handler
 * issues the BusCenter request with a ResultHandler tagged ORDER_ACCEPT, whose success lands in
 * successHandle. The running instance is kept in a static field so other code can tune the
 * interval and window; onDestroy clears it and stops the loop.
 */
package com.bravara.main.dating.dc.notify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.utils.net.BusCenter;

import java.util.Calendar;
import java.util.Date;

public class OrderNotifyService extends BaseService {
	/**
	 * ORDER_SELECT is the what code for the local handler. ORDER_ACCEPT is the request id passed
	 * back through ResultHandler to successHandle.
	 */
	private static final int ORDER_ACCEPT = 0x3E9;
	private static final int ORDER_SELECT = 0x3EA;
	private static final String TAG = "Notify_Service";
	private String userId;

	/**
	 * volatile so the worker thread sees the false set by onDestroy. The loop still finishes its
	 * current sleep before exiting.
	 */
	private volatile boolean flag = true;
	private long sleepTime = 1 * 60 * 1000;
	/**
	 * Hour and minute parts of the window; for example "08:30" becomes {"08","30"}. While either
	 * is null, the service polls at all hours.
	 */
	private String[] startTime, endTime;

	private int sound_id, sound_id_new;

	@Override
	public void onCreate() {
		super.onCreate();
		initSound();
		instance = this;
		SharedPreferences sp = getSharedPreferences(
				"passwordFile", MODE_PRIVATE);
		userId = sp.getString("MID", "");
		new Thread(new MyOrderCheck()).start();
	}

	private void initSound() {
		// Allows at most two streams at once. Both ids below load the same sound resource.
		soundpool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 2);
		sound_id = soundpool.load(this, R.raw.teach, 1);
		sound_id_new = soundpool.load(this, R.raw.teach, 1);

	}

	private SoundPool soundpool;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void successHandle(Object obj, int netNum) {
		switch (netNum) {
		case ORDER_ACCEPT:// 接收订单
			try {
				// The result object is expected to be the count as a String. A non-numeric value
				// is logged and no sound plays.
				int count = Integer.parseInt((String) obj);
				if (count > 0) {
					playVoice();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			break;

		}
	}

	@SuppressWarnings("deprecation")
	private void playVoice() {
		soundpool.play(sound_id, 7, 7, 0, 0, 1);
	}

	// 播放新订单提示音
	@SuppressWarnings("deprecation")
	public void playNewOrder() {
		soundpool.play(sound_id_new, 8, 8, 2, 0, 1);
	}

	/**
	 * Bound to the looper of the thread that constructs the service (the main thread for an
	 * Android service). The worker only signals, and the request itself is started here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ORDER_SELECT:
				BusCenter.getInstance().getAccpetOrder(userId,
						new ResultHandler(ORDER_ACCEPT));
				break;

			default:
				break;
			}
		}
	};

	class MyOrderCheck implements Runnable {

		@Override
		public void run() {
			while (flag) {
				try {
					Thread.sleep(sleepTime);
					// flag is checked again after waking, so a stop that happens during the sleep
					// skips the request.
					if (isInTime() && flag) {
						if (userId != null && userId.length() > 0)
							handler.sendEmptyMessage(ORDER_SELECT);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private static OrderNotifyService instance = null;

	public static OrderNotifyService getInstance() {
		return instance;
	}

	public void setSleepTime(long time) {
		this.sleepTime = time;
	}

	/**
	 * Expects "HH:mm" strings. A null or empty argument leaves that bound unchanged.
	 */
	public void setStartEndTime(String start, String end) {
		if (start != null && start.length() > 0)
			this.startTime = start.split(":");
		if (end != null && end.length() > 0)
			this.endTime = end.split(":");
	}

	@Override
	public void onDestroy() {
		flag = false;
		instance = null;
		soundpool.release();
		super.onDestroy();
	}

	/**
	 * Builds today's start and end from the stored hours and minutes and tests the current time
	 * against them, inclusive at both ends. For example, with a window of 08:30 to 20:00, 12:00
	 * gives true and 20:00:30 gives false. The window must lie within one day, with start not
	 * after end, to match any time.
	 */
	private boolean isInTime() {
		boolean result = true;
		if (startTime != null && endTime != null) {
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			Calendar start = Calendar.getInstance();
			start.set(Calendar.YEAR, now.get(Calendar.YEAR));
			start.set(Calendar.MONTH, now.get(Calendar.MONTH));
			start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTime[0]));
			start.set(Calendar.MINUTE, Integer.parseInt(startTime[1]));
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);

			Calendar end = Calendar.getInstance();
			end.set(Calendar.YEAR, now.get(Calendar.YEAR));
			end.set(Calendar.MONTH, now.get(Calendar.MONTH));
			end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTime[0]));
			end.set(Calendar.MINUTE, Integer.parseInt(endTime[1]));
			end.set(Calendar.SECOND, 0);
			end.set(Calendar.MILLISECOND, 0);

			result = now.getTimeInMillis() >= start.getTimeInMillis()
					&& now.getTimeInMillis() <= end.getTimeInMillis();

		}
		return result;
	}
}
