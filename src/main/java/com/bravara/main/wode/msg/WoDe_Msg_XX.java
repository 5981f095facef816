/*
 * Shows the text of one message. onCreate first binds the views, then reads the ID and state
 * extras from the launching intent, then requests that message's detail over HTTP if a network is
 * active. On success the JSON field "msg" is put into tv_msg, and the back image closes the
 * screen.
 */
package com.bravara.main.wode.msg;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDe_Msg_XX extends Activity implements View.OnClickListener {
	ImageView wode_msgs_xx_back;
	TextView tv_msg;
	private String ID;
	private String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before any content is set, so this runs before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_msg_xx);
		initView();
		// initView and initArgs must run before getNetData, because the request URL uses ID and
		// state and the success callback writes into tv_msg.
		initArgs();
		getNetData();
		addLisenter();
	}

	private void initArgs() {
		ID = getIntent().getStringExtra("ID");
		state = getIntent().getStringExtra("state");
	}

	public void initView() {
		wode_msgs_xx_back = (ImageView) findViewById(R.id.wode_msgs_xx_back);
		tv_msg = (TextView) findViewById(R.id.wode_msg_xx_msg);
	}

	private void addLisenter() {
		wode_msgs_xx_back.setOnClickListener(this);
	}

	public void getNetData() {
		if (isOpenNetwork()) {
			AsyncHttpClient client = new AsyncHttpClient();
			// ID and state become the last two path segments of the request.
			client.get("http://campus-service.example/dshwcf/DshApp/GetMyMsgInfo/" + ID + "/" + state,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The body is decoded with the platform default charset.
							String result = new String(responseBody);
							System.out.println("访问消息的结果：" + result);
							JSONObject obj = null;
							try {
								// A body that is not JSON, or that lacks "msg", throws
								// JSONException, which is only logged, so the text view keeps its
								// layout text.
								obj = new JSONObject(result);
								tv_msg.setText(obj.getString("msg"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failed request is only logged, and nothing changes on screen.
							System.out.println("访问失败");
						}

					});
		}
	}

	// 判断网络是否可用
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when there is an active network and it reports itself available.
		// Otherwise getNetData sends nothing.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wode_msgs_xx_back:
			this.finish();
			break;
		default:
			break;
		}
	}
}
