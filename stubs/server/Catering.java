package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * Backend stand-in: restaurants, menus, delivery addresses, orders and their payment, and the
 * staff side of orders.
 */
final class Catering {

	private Catering() {
	}

	static void register() {
		// 餐厅列表：按类型（1 = 订餐）
		BackendServer.route("/cyfw/cyfwWcf/GetCtxxList", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : BackendServer.where("restaurants", "type", r.arg(0))) {
				list.add(e);
			}
			return list;
		});
	}
}
