/* Stand-in for the WeChat SDK's BaseReq (billing service, plain stand-in): a request sent
 * through IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
