/*
 * Gathers the string constants the app uses to reach its web services. Most are endpoint URLs
 * built by joining the base host NanJingyuming with a service path prefix. There are also two key
 * names used to pass image data. All of them are static final concatenations of literals, so they
 * are compile-time constants, and classes that read them embed the values when they are compiled.
 */
package com.bravara.utils;

/**
 * 该类中保存了所有的常量数值
 * 
 */
public class Constants {
	/**
	 * The base host. The private prefixes and most endpoints below are built from it, so changing
	 * it moves those endpoints together.
	 */
	public static final String NanJingyuming = "http://service.example";

	// ///////////// 欢迎界面的url ////////////////////////////
	private static final String PREFIX = NanJingyuming + "/dshwcf";// 前缀
	/**
	 * The login and avatar endpoints use this prefix in place of PREFIX, so they sit under a
	 * different service path on the same host.
	 */
	private static final String JXY_PREFIX = NanJingyuming + "/pc";// 登录与头像接口前缀
	/**
	 * Example: WELCOME becomes NanJingyuming followed by "/dshwcf/DshApp/GetWapPic".
	 */
	public static final String WELCOME = PREFIX + "/DshApp/GetWapPic";

	// ///////////////////////// 最新动态界面的url //////////////////////
	public static final String APP_ARGS = PREFIX + "/DshApp/GetAppSys";
	public static final String APP_LOGIN = JXY_PREFIX + "/loginwcf/login";
	/**
	 * APP_MODULES_MORE and APP_MODULES_TWO call the same GetAppNav endpoint and differ only in the
	 * last path segment, /1 or /0.
	 */
	public static final String APP_MODULES_MORE = PREFIX + "/DshApp/GetAppNav/1";
	public static final String APP_MODULES_TWO = PREFIX + "/DshApp/GetAppNav/0";
	public static final String APP_MODULES_dongtai = PREFIX + "/DshApp/GetAppSubject";
	public static final String DT_MAIN_PICS = PREFIX + "/DshApp/GetAppPic";

	public static final String PERSON_PHOTO = JXY_PREFIX + "/UserAvatar";// 个人头像

	public static final String XWTZ_MAIN_LIST = PREFIX + "/DshApp/GetNewsList";
	public static final String XWTZ_MAIN_PICS = PREFIX + "/DshApp/getnewspic";
	public static final String XWTZ_ITEM_INFO = PREFIX + "/DshApp/GetNewsInfo";

	public static final String ESSC_MAIN_LIST = PREFIX + "/DshApp/GetLostgetList";
	public static final String SWZL_TYPE = PREFIX + "/DshApp/GetLostgetType";
	public static final String ESSC_MARKET_TYPE = PREFIX + "/DshApp/GetMarketType";
	public static final String ESSC_ITEM_INFO = PREFIX + "/DshApp/GetLostgetInfo";
	public static final String ESSC_DELETE = PREFIX + "/DshApp/Delmarket";
	public static final String SWZL_DELETE = PREFIX + "/DshApp/Dellostget";

	public static final String FWZN_MAIN_LIST = PREFIX + "/DshApp/GetSiteServiceList";

	public static final String WODE_MSG_LIST = PREFIX + "/DshApp/GetMyMsgList";
	public static final String WODE_MSG_INFO = PREFIX + "/DshApp/GetMyMsgInfo";

	/**
	 * These endpoints skip PREFIX and join NanJingyuming directly with the sspwcf service path.
	 */
	public static final String FWJD_ITEM_INFO = NanJingyuming + "/sspwcf/SspService/getBaseModel";
	public static final String FWJD_ITEM_ZHUANDAN = NanJingyuming + "/sspwcf/SspService/getRights";
	public static final String FWJD_ITEM_PICS = NanJingyuming + "/sspwcf/SspService/getPhotoList";
	public static final String FWJD_ITEM_SL = NanJingyuming + "/sspwcf/SspService/sl";
	public static final String FWJD_SSP_ARGS = NanJingyuming + "/sspwcf/SspService/getSetSys";
	public static final String FWJD_MAIN_LIST = NanJingyuming + "/sspwcf/SspService/GetSSPList";
	public static final String FWJD_TERRIBLE_WORDS = NanJingyuming + "/sspwcf/SspService/getSSPKeyword";
	public static final String FWJD_REPLY = NanJingyuming + "/sspwcf/SspService/savebaseinfpost";
	public static final String FWJD_REPLY_LIST = NanJingyuming + "/sspwcf/SspService/getReplayList";
	public static final String FWJD_PRAISE = NanJingyuming + "/sspwcf/SspService/topriase";
	public static final String FWJD_UNPRAISE = NanJingyuming + "/sspwcf/SspService/repriase";
	public static final String FWJD_NOT_ACCEPT_NUM = NanJingyuming + "/sspwcf/SspService/getNotAcceptCount";
	public static final String FWJD_REPLY_ISOFFICIAL = NanJingyuming + "/sspwcf/SspService/isGfhf";
	public static final String FWJD_GT_EDIT = NanJingyuming + "/sspwcf/SspService/editContent";
	// ///////////////// 服务建档 ///////////////////////////////////////
	public static final String FWJD_FWLX = "";

	/**
	 * The trailing /0 segment is fixed in the constant, so callers use it as it is.
	 */
	public static final String FWJD_FWXM = NanJingyuming + "/sspwcf/SspService/projectlist/0";

	// //////////////// 报修服务 //////////////////////////
	public static final String WXFW_ARGS = NanJingyuming + "/rspwcf/RspService/getRepairSetSys";
	/**
	 * Repair-service endpoints share the rspwcf service path, written out in each constant rather
	 * than held in a prefix.
	 */
	public static final String WXFW_ITEM_SL = NanJingyuming + "/rspwcf/RspService/sl";
	public static final String WXFW_ACCEPT_BH_REASONS = NanJingyuming + "/rspwcf/RspService/getRepair_RejectList";
	public static final String WXFW_WGQX = NanJingyuming + "/rspwcf/RspService/getRepair_WgRights";
	public static final String WXFW_SL_RIGHTS = NanJingyuming + "/rspwcf/RspService/getRepair_SlRights";
	/**
	 * This constant ends with a fixed "/sl" segment. WXFW_NOT_ACCEPT_NUM1 ends with "/", so the
	 * caller must append the last segment before requesting it.
	 */
	public static final String WXFW_NOT_ACCEPT_NUM = NanJingyuming + "/rspwcf/RspService/getslcount/sl";
	public static final String WXFW_NOT_ACCEPT_NUM1 = NanJingyuming + "/rspwcf/RspService/getslcountmx/";
	public static final String WXFW_NOT_WANCHENG_NUM = NanJingyuming + "/rspwcf/RspService/wgwccount";
	public static final String WXFW_NOT_WANGONG_NUM = NanJingyuming + "/rspwcf/RspService/wxwgcount";

	// ////////////////////// 点餐相关 //////////////////////////////////
	private static final String DC_PREFIX = NanJingyuming + "/cyfw/cyfwWcf";
	/**
	 * Ordering endpoints are built from the private DC_PREFIX, so only these constants are visible
	 * outside the class.
	 */
	public static final String DC_CANTING_LIST = DC_PREFIX + "/GetCtxxList";
	/**
	 * Ends with "id=", so the caller appends an id to form the image request URL.
	 */
	public static final String DC_CANTING_PIC_PREFIX = NanJingyuming + "/cyfw/LinkImg.ashx?id=";
	public static final String DC_CANTING_CPLB_LIST = DC_PREFIX + "/GetCplbList";
	public static final String DC_CANTING_CPXX_LIST = DC_PREFIX + "/GetCpxxList";

	public static final String DC_ADDRESS_SAVE = DC_PREFIX + "/SaveAddress";
	public static final String DC_ADDRESS_DEFAULT = DC_PREFIX + "/SetAddress";
	public static final String DC_ADDRESS_LIST = DC_PREFIX + "/GetAddressList";
	public static final String DC_ADDRESS_DELETE = DC_PREFIX + "/DelAddress";

	public static final String DC_ORDER_SAVE = DC_PREFIX + "/SaveBookInfo";
	public static final String DC_SC_TIME_LIST = DC_PREFIX + "/GetCanTingTime";

	// /////////// 其他 //////////////////
	public final static String BASE_ADDRESS = "http://service.example";
	// /////////////// 图片载播常量 //////////////////

	public final static String EXTRA_IMAGE_INDEX = "image_index";
	/**
	 * These two constants are key names, not URLs. The code that stores the values and the code
	 * that reads them must use the same constant.
	 */
	public final static String EXTRA_IMAGE_URLS = "image_urls";

}
