/* Stand-in for the WeChat SDK's PayResp (billing service, plain stand-in): the pay answer;
 * type 5. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
