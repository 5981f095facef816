/*
 * Reads the saved user's id, name and account from the private preferences file "passwordFile"
 * when the object is constructed. It can then ask the server, asynchronously, whether that account
 * has super-admin rights. The answer goes to the caller's Handler as a Message whose what field is
 * 999 or 888.
 */
package com.bravara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 用户信息
 * 
 */
public class UserInfo {
	private Context mContext;
	private SharedPreferences mPreferences;// 其实就是ShardPreferences
	private String userID;// 用户ID
	private String userName;// 用户姓名
	private String userAccount;// 用户账号
	private String JUDGE_SURPER_ADMIN;

	public UserInfo(Context context) {
		mContext = context;
		mPreferences = mContext.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// These three reads must come after mPreferences is assigned. A missing key yields an
		// empty string, not null.
		setUserID();
		setUserName();
		setUserAccount();
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * 从SharedPreferences中读取用户ID
	 */
	public void setUserID() {
		this.userID = mPreferences.getString("id", "");
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName() {
		this.userName = mPreferences.getString("name", "");
	}

	public String getUserAccount() {
		return userAccount;
	}

	/**
	 * getIsSurperAdmin puts this account into its URL, so the account value must be loaded first.
	 */
	public void setUserAccount() {
		this.userAccount = mPreferences.getString("username", "");
	}

	/**
	 * 判断该用户是否为超级管理员,发送一个异步请求,请求结束时向当前的handler发送一个消息.
	 * 
	 * @param handler
	 */
	public void getIsSurperAdmin(final Handler handler) {
		// The URL is rebuilt on each call from the current account. With an empty account, the URL
		// simply ends with "/".
		this.JUDGE_SURPER_ADMIN = Constants.NanJingyuming + "/wcf/Ordering/GetChaoguanRights/" + this.getUserAccount();

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(JUDGE_SURPER_ADMIN, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String respStr = new String(responseBody);
				// This is a substring check, so any response body containing "ok" anywhere is
				// treated as admin.
				if (respStr.contains("ok")) {
					Message msg = new Message();
					msg.what = 999;// 999 代表是超级管理员
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 888;// 888 代表不是超级管理员
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable error) {
				// A failed request reports the same 888 code as a non-admin answer, so the handler
				// cannot tell the two apart.
				Message msg = new Message();
				msg.what = 888;// 代表不是超级管理员
				handler.sendMessage(msg);
			}
		});
	}
}
