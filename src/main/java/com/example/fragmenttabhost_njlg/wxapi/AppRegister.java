/*
 * Registers the app identifier with the WeChat SDK each time this receiver gets any broadcast,
 * without reading the intent.
 */
package com.example.fragmenttabhost_njlg.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 *
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
		wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
	}
}
