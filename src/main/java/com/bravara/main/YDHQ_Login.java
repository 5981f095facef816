/*
 * Login screen. onClick checks that both fields are non-empty, shows a loading dialog and posts
 * the username and password to Constants.APP_LOGIN. When the reply has errcode "0", every KEYS
 * entry is copied into the passwordFile preferences and loginState is set to "true".
 * UserInfo.getIsSurperAdmin is then called, and when its answer reaches adminHandler, the handler
 * records type and closes the screen. Any other errcode, a JSON parse error or a network failure
 * dismisses the dialog and leaves the user on this screen.
 */
package com.bravara.main;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bravara.main.dating.dc.flippingloading.FlippingLoadingDialog;
import com.bravara.utils.Constants;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.StringUtils;
import com.bravara.utils.ToastUtil;
import com.bravara.utils.UserInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 登录：成功后把用户信息存入 passwordFile，查询是否超级管理员后关闭
 */
@ContentView(R.layout.ydhq_login)
@SuppressLint("HandlerLeak")
public class YDHQ_Login extends BaseActivity implements View.OnClickListener {
	/**
	 * Keys copied from the login reply into passwordFile; other screens read some of them back,
	 * such as MID, name and username.
	 */
	private static final String[] KEYS = { "MID", "id", "ManageID", "name", "username", "UserName", "Mobile",
			"baoxiu", "dingshui", "fuwujiandu", "panduan" };
	@ViewInject(R.id.login_account)
	private EditText et_account;
	@ViewInject(R.id.login_password)
	private EditText et_password;
	private FlippingLoadingDialog fld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleImg(R.drawable.back_huise, "登录", 0);
		findViewById(R.id.login_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both values are trimmed, so input made only of whitespace counts as empty.
		String account = et_account.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (account.equals("")) {
			ToastUtil.show(this, "请输入账号");
			return;
		}
		if (password.equals("")) {
			ToastUtil.show(this, "请输入密码");
			return;
		}
		// Kept in a field because the response callbacks and adminHandler dismiss it later.
		fld = new FlippingLoadingDialog(this, "正在登录，请稍后...");
		fld.show();
		RequestParams params = new RequestParams();
		params.put("username", account);
		params.put("password", password);
		new AsyncHttpClient().post(Constants.APP_LOGIN, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					Map<String, String> user = ParseUtil.parseJsonstrToMap(new String(responseBody));
					// Only the exact string "0" counts as success; a reply without errcode also
					// takes this branch, because "0".equals(null) is false.
					if (!"0".equals(user.get("errcode"))) {
						fld.dismiss();
						ToastUtil.show(YDHQ_Login.this, user.get("errmsg"));
						return;
					}
					SharedPreferences.Editor editor = getSharedPreferences("passwordFile", MODE_PRIVATE).edit();
					editor.putString("loginState", "true");
					for (String key : KEYS) {
						editor.putString(key, StringUtils.avoidMapNotContainArg(user, key));
					}
					// commit writes synchronously, so the values are stored before the admin query
					// starts.
					editor.commit();
					// The dialog stays open across this second request; adminHandler dismisses it.
					new UserInfo(YDHQ_Login.this).getIsSurperAdmin(adminHandler);
				} catch (JSONException e) {
					// On a parse error the dialog is dismissed, but no message is shown to the
					// user.
					fld.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				fld.dismiss();
				faieldHandle(error, statusCode);
			}
		});
	}

	// 999 超级管理员
	private Handler adminHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 999 stores type "manager"; any other what stores an empty type, overwriting any
			// earlier value.
			getSharedPreferences("passwordFile", MODE_PRIVATE).edit()
					.putString("type", msg.what == 999 ? "manager" : "").commit();
			fld.dismiss();
			// The screen closes only after type is saved, whatever the admin answer was.
			finish();
		}
	};
}
