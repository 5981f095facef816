package server;

import static server.BackendServer.find;
import static server.BackendServer.nextId;
import static server.BackendServer.route;
import static server.BackendServer.str;
import static server.BackendServer.table;
import static server.BackendServer.wcfString;
import static server.BackendServer.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backend stand-in: restaurants, menus, delivery addresses, orders and their payment, and the
 * staff side of orders.
 */
public final class Catering {
	private static final String P = "/cyfw/cyfwWcf/";
	/** 订单应答中每个订单都有的字段及其未填时的值 */
	private static final String ORDER_DEFAULTS = "{'UserMemo':'','SlUserMemo':'','SlUserID':'','SignUser':'',"
			+ "'SignTel':'','SignDept':'','BookType':'1','PayType':'','return_code':'0','prepay_id':'',"
			+ "'refundtime':'','WcUserTime':null}";
	private static int orderNo;

	private Catering() {
	}

	static void register() {
		// 餐厅列表：按类型（1 = 订餐）
		route(P + "GetCtxxList", r -> list(where("restaurants", "type", r.arg(0))));
		route(P + "GetCplbList", r -> list(where("dishCategories", "CtID", r.arg(0))));
		route(P + "GetCpxxList", r -> list(where("dishes", "CtID", r.arg(0))));
		route(P + "GetAreaList", r -> table("areas"));
		route(P + "GetCanTingTime", r -> list(where("deliveryTimes", "CtID", r.arg(0))));
		route(P + "GetAreaPsfList", r -> {
			List<JsonObject> fees = where("fees", "CtID", r.arg(0));
			fees.removeIf(f -> !str(f, "AreaID").equals(r.arg(1)));
			return list(fees);
		});
		// 用户可用的支付方式：/{MID}/{ManageID}
		route(P + "CYFWZffsList", r -> list(payWays(mid(r.arg(0)))));

		// 没有地址时应答空文本（应用以此判断“无送餐地址”）
		route(P + "GetAddressList", r -> {
			List<JsonObject> mine = where("addresses", "UserID", mid(r.arg(0)));
			return mine.isEmpty() ? "" : list(mine);
		});
		// 新增（ID 为空）或修改送餐地址
		route(P + "SaveAddress", r -> {
			JsonObject a = r.json();
			JsonObject old = find("addresses", "ID", str(a, "ID"));
			if (old == null) {
				a.addProperty("ID", "" + nextId("addresses", "ID"));
				a.addProperty("UserID", mid(str(a, "UserID")));
				table("addresses").add(a);
			} else {
				for (String f : new String[] { "Address", "UserTel", "AreaID", "AreaName" }) {
					old.add(f, a.get(f));
				}
			}
			return wcfString("ok");
		});
		// 设为默认：/{ID}/{MID}
		route(P + "SetAddress", r -> {
			List<JsonObject> mine = where("addresses", "UserID", mid(r.arg(1)));
			if (find("addresses", "ID", r.arg(0)) == null) {
				return wcfString("地址不存在");
			}
			for (JsonObject a : mine) {
				a.addProperty("DefaultAddress", a.get("ID").getAsString().equals(r.arg(0)) ? "1" : "0");
			}
			return wcfString("ok");
		});
		route(P + "DelAddress", r -> wcfString(table("addresses").remove(find("addresses", "ID", r.arg(0))) ? "ok" : "地址不存在"));

		route(P + "GenOrderNo", r -> "\"" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%03d", ++orderNo % 1000) + "\"");
		route(P + "SaveBookInfo", r -> saveOrder(r.json()));
		route(P + "GetBookInfo", r -> order(find("orders", "ID", r.arg(0))));
		route(P + "GetBookInfo_Item", r -> list(where("orderItems", "BookID", r.arg(0))));
		// 用户的订单，新的在前
		route(P + "GetMyBookInfo", r -> {
			List<JsonObject> mine = where("orders", "UserID", mid(r.arg(0)));
			mine.sort(Comparator.comparing((JsonObject o) -> str(o, "dcTime")).reversed());
			return list(mine);
		});
		// 受理、确认收餐等：{BookState, SlUserMemo, SlUserID, ID}
		route(P + "ReplyDingDan", r -> {
			JsonObject b = r.json();
			JsonObject o = find("orders", "ID", str(b, "ID"));
			if (o == null) {
				return wcfString("订单不存在");
			}
			for (String f : new String[] { "BookState", "SlUserMemo", "SlUserID" }) {
				o.addProperty(f, str(b, f));
			}
			if (str(b, "BookState").equals("4")) {
				o.addProperty("WcUserTime", "/Date(" + System.currentTimeMillis() + "+0800)/");
			}
			return wcfString("ok");
		});
		// 取消或拒绝：{ID, Reason}
		route(P + "CancelBookInfo", r -> {
			JsonObject b = r.json();
			JsonObject o = find("orders", "ID", str(b, "ID"));
			if (o == null) {
				return wcfString("订单不存在");
			}
			o.addProperty("BookState", "0");
			o.addProperty("SlUserMemo", str(b, "Reason"));
			if (str(o, "return_code").equals("1")) {
				o.addProperty("refundtime", now());
			}
			return wcfString("ok");
		});
		// 支付状态：/{订单号}，未知订单号时应答为空
		route(P + "GetOrderStatus", r -> {
			JsonObject o = find("orders", "out_trade_no", r.arg(0));
			return o == null ? "" : order(o);
		});
		// 受理人的订单查询：/{状态}/{MID}/{分页标记}/{电话}/{姓名}/{开始日期}/{结束日期}，
		// 按下单时间从早到晚，每页 10 条，分页标记为上一页最后一条的下单时间（如 2024-05-01T11H30H00）
		route(P + "GetMyBookInfoFind", r -> {
			String after = r.arg(2).replaceFirst("T", " ").replace('H', ':');
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : staff(r.arg(1)) ? where("orders", "BookState", r.arg(0)) : new ArrayList<JsonObject>()) {
				String t = str(o, "dcTime");
				if (t.compareTo(after) > 0 && t.substring(0, 10).compareTo(r.arg(5)) >= 0
						&& t.substring(0, 10).compareTo(r.arg(6)) <= 0
						&& (r.arg(3).equals("all") || str(o, "UserTel").contains(r.arg(3)))
						&& (r.arg(4).equals("all") || str(o, "UserName").contains(r.arg(4)))) {
					found.add(o);
				}
			}
			found.sort(Comparator.comparing((JsonObject o) -> str(o, "dcTime")));
			return list(found.subList(0, Math.min(10, found.size())));
		});
		// 各状态的订单数：[{TimeID: 状态, TimeName: 数量}]
		route(P + "GetMyReplyCount", r -> {
			Map<String, Integer> counts = new TreeMap<String, Integer>();
			for (JsonElement e : staff(r.arg(0)) ? table("orders") : new JsonArray()) {
				counts.merge(str(e.getAsJsonObject(), "BookState"), 1, Integer::sum);
			}
			JsonArray a = new JsonArray();
			for (Map.Entry<String, Integer> c : counts.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("TimeID", c.getKey());
				o.addProperty("TimeName", "" + c.getValue());
				a.add(o);
			}
			return a;
		});
		// 可受理的新订单数（在线支付的须已支付）
		route(P + "GetAccpetOrderCount", r -> {
			int n = 0;
			for (JsonObject o : staff(r.arg(0)) ? where("orders", "BookState", "1") : new ArrayList<JsonObject>()) {
				n += !str(o, "UserType").equals("2") || str(o, "return_code").equals("1") ? 1 : 0;
			}
			return "" + n;
		});
		route(P + "IsCyfwUser", r -> wcfString(staff(r.arg(0)) ? "ok" : "no"));
		route(P + "QueryPayStatus", r -> "\"" + (str(find("orders", "out_trade_no", r.arg(0)), "return_code").equals("1") ? 1 : 0) + "\"");
	}

	/** 测试用：把订单 id 复制 n 份，下单时间依次晚一分钟 */
	public static void copyOrders(String id, int n) throws ParseException {
		synchronized (BackendServer.class) {
			JsonObject o = find("orders", "ID", id);
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long t = f.parse(str(o, "dcTime")).getTime();
			for (int i = 1; i <= n; i++) {
				JsonObject c = o.deepCopy();
				c.addProperty("ID", "" + nextId("orders", "ID"));
				c.addProperty("dcTime", f.format(new Date(t + i * 60000L)));
				table("orders").add(c);
			}
		}
	}

	/** 测试用：支付方通知订单号 no 已支付 */
	public static int markPaid(String no) {
		BackendServer.set("orders", "out_trade_no", no, "PayType", "微信支付");
		return BackendServer.set("orders", "out_trade_no", no, "return_code", "1");
	}

	/** 保存订单：金额为各菜品金额之和，配送费另计 */
	private static String saveOrder(JsonObject b) {
		String mid = mid(str(b, "UserID"));
		JsonObject ct = find("restaurants", "_id", str(b, "CtID"));
		JsonArray items = b.getAsJsonArray("BookInfo_Item");
		if (ct == null || items.size() == 0) {
			return wcfString("请选择餐厅和菜品");
		}
		if (payWays(mid).stream().noneMatch(w -> str(w, "ID").equals(str(b, "UserType")))) {
			return wcfString("不支持该支付方式");
		}
		String id = "" + nextId("orders", "ID");
		double amount = 0;
		int num = 0;
		for (JsonElement e : items) {
			JsonObject it = e.getAsJsonObject();
			it.addProperty("BookID", id);
			it.addProperty("CpName", str(find("dishes", "ID", str(it, "CpID")), "Name"));
			amount += it.get("PartPrice").getAsDouble();
			num += it.get("PartNum").getAsInt();
			table("orderItems").add(it);
		}
		JsonObject o = new JsonObject();
		for (String f : new String[] { "UserName", "UserTel", "UserAddress", "AreaID", "UserType", "UserTime", "psf",
				"UserMemo", "SignUser", "SignTel", "SignDept", "BookType", "out_trade_no" }) {
			o.addProperty(f, str(b, f));
		}
		o.addProperty("ID", id);
		o.addProperty("OrderBm", str(b, "out_trade_no"));
		o.addProperty("UserID", mid);
		o.addProperty("CtID", str(ct, "_id"));
		o.addProperty("CtName", str(ct, "_ctname"));
		o.addProperty("CtPhone", str(ct, "_ctphone"));
		o.addProperty("BookState", "1");
		o.addProperty("Amount", "" + amount);
		o.addProperty("dcNum", "" + num);
		o.addProperty("dcTime", now());
		table("orders").add(o);
		return wcfString("ok");
	}

	/** 订单补全未填字段后的应答 */
	private static JsonObject order(JsonObject o) {
		if (o == null) {
			return null;
		}
		JsonObject full = JsonParser.parseString(ORDER_DEFAULTS).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			full.add(e.getKey(), e.getValue());
		}
		return full;
	}

	/** 用户可用的支付方式 */
	private static List<JsonObject> payWays(String mid) {
		List<JsonObject> ways = new ArrayList<JsonObject>();
		for (JsonElement e : table("payWays")) {
			if (Arrays.asList(str(e.getAsJsonObject(), "MIDs").split(",")).contains(mid)) {
				ways.add(e.getAsJsonObject());
			}
		}
		return ways;
	}

	/** 按 id、MID 或 ManageID 找到的用户的 MID；找不到时原样返回 */
	private static String mid(String key) {
		for (String f : new String[] { "MID", "id", "ManageID" }) {
			JsonObject u = find("users", f, key);
			if (u != null) {
				return str(u, "MID");
			}
		}
		return key;
	}

	/** 订餐管理人员（按 id、MID 或 ManageID） */
	private static boolean staff(String key) {
		return str(find("users", "MID", mid(key)), "cyfwUser").equals("1");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonArray list(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o.has("BookState") ? order(o) : o);
		}
		return a;
	}
}
