/*
 * Serves a user's messages newest first, ten per page, from before a timestamp built from
 * UpdateTime's digits, and returns one message's text while marking it read.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Backend stand-in: The user's messages. */
final class Messages {

	private static final int PAGE = 10;

	private Messages() {
	}

	static void register() {
		// /MID/timestmp：新的在前，timestmp 为 "1" 取第一页，否则取比它早的一页
		BackendServer.route("/dshwcf/DshApp/GetMyMsgList", r -> {
			long before = "1".equals(r.arg(1)) ? Long.MAX_VALUE : Long.parseLong(r.arg(1));
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonElement e : BackendServer.table("messages")) {
				JsonObject m = e.getAsJsonObject().deepCopy();
				m.remove("msg");
				m.addProperty("timestmp", BackendServer.str(m, "UpdateTime").replaceAll("\\D", ""));
				if (Supervision.same(BackendServer.str(m, "UID"), r.arg(0)) && stamp(m) < before) {
					mine.add(m);
				}
			}
			mine.sort((a, b) -> Long.compare(stamp(b), stamp(a)));
			JsonArray page = new JsonArray();
			for (JsonObject m : mine.subList(0, Math.min(PAGE, mine.size()))) {
				page.add(m);
			}
			JsonObject o = new JsonObject();
			o.addProperty("errcode", "0");
			o.add("datalist", page);
			return o;
		});
		// /ID/state：读过即标为已读
		BackendServer.route("/dshwcf/DshApp/GetMyMsgInfo", r -> {
			JsonObject m = BackendServer.find("messages", "ID", r.arg(0));
			if (m == null) {
				return null;
			}
			m.addProperty("state", "1");
			JsonObject o = new JsonObject();
			o.addProperty("msg", BackendServer.str(m, "msg"));
			return o;
		});
	}

	private static long stamp(JsonObject m) {
		return Long.parseLong(BackendServer.str(m, "timestmp"));
	}
}
