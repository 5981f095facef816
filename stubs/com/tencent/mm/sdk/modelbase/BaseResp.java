/* Stand-in for the WeChat SDK's BaseResp (billing service, plain stand-in): the answer handed to
 * IWXAPIEventHandler.onResp; errCode 0 = done, -1 = failed, -2 = cancelled, -3 = not sent. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
