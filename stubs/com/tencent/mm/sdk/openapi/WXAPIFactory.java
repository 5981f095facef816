/* Stand-in for the WeChat SDK's WXAPIFactory (billing service, plain stand-in). WeChat is absent
 * by default: isWXAppInstalled() is false and sendReq() sends nothing and returns false. Only a
 * test's own call changes that: setWeChatPresent(true) makes it present, and setPayResult(errCode)
 * sets the answer a pay request gets (default -1 = not paid). When present, sendReq(PayReq)
 * starts <context package>.wxapi.WXPayEntryActivity with the answer, as WeChat calls an app
 * back, and handleIntent() hands it to onResp as a PayResp. */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
	private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

	private static boolean weChatPresent = false;
	private static int payResult = -1;
	private static String registeredAppId;
	private static BaseReq lastSentReq;

	/** Test hook: makes WeChat present (true) or absent (false, the default). */
	public static void setWeChatPresent(boolean present) {
		weChatPresent = present;
	}

	/** Test hook: errCode a pay request is answered with while WeChat is present (default -1). */
	public static void setPayResult(int errCode) {
		payResult = errCode;
	}

	/** Test hook: the app id last given to registerApp, or null. */
	public static String getRegisteredAppId() {
		return registeredAppId;
	}

	/** Test hook: the last request actually sent (only while present), or null. */
	public static BaseReq getLastSentReq() {
		return lastSentReq;
	}

	/** Test hook: back to the defaults (absent, -1, nothing registered or sent). */
	public static void reset() {
		weChatPresent = false;
		payResult = -1;
		registeredAppId = null;
		lastSentReq = null;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {

		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			registeredAppId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!weChatPresent || req == null) {
				return false;
			}
			lastSentReq = req;
			if (req instanceof PayReq) {
				// 模拟微信支付完成后回调应用的 WXPayEntryActivity
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERR_CODE, payResult);
				intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
				intent.putExtra(EXTRA_EXT_DATA, ((PayReq) req).extData);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return weChatPresent;
		}
	}
}
