/*
 * Sends one ESC/POS job to a saved printer over an RFCOMM socket. The id is looked up in the saved
 * address list on each call, so edits made in the printer settings apply at once. doPrint is
 * synchronized on the single instance, so jobs go out one at a time, and each job opens, writes
 * and closes its own connection.
 */
package com.bravara.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.gprinter.command.EscCommand;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * 打印服务：把 ESC/POS 命令经蓝牙串口（SPP）发给打印机。
 * 打印机 id 即打印机设置中连接列表的位置（PrintAdapter 保存）。
 */
public class PrintService {
	private static final String TAG = "PrintService";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static PrintService instance;

	public static synchronized PrintService getInstance() {
		if (instance == null) {
			instance = new PrintService();
		}
		return instance;
	}

	/**
	 * 发送一联
	 * 
	 * @return 是否发送成功
	 */
	public synchronized boolean doPrint(int printID, EscCommand esc) {
		List<String> addrs = PrintAdapter.loadAddresses();
		// An id is valid only in 0..size-1; with no printers saved, every id fails here.
		if (printID < 0 || printID >= addrs.size()) {
			Log.e(TAG, "打印机 " + printID + " 未设置");
			return false;
		}
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		if (bt == null || !bt.isEnabled()) {
			Log.e(TAG, "蓝牙不可用");
			return false;
		}
		BluetoothSocket socket = null;
		try {
			BluetoothDevice device = bt.getRemoteDevice(addrs.get(printID));
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// A running discovery scan slows the connect, so it is stopped first.
			bt.cancelDiscovery();
			socket.connect();
			OutputStream out = socket.getOutputStream();
			out.write(esc.getCommand());
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "打印机 " + printID + " 发送失败: " + e);
			return false;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}
}
