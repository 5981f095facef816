package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in: Log-in, rights and the repair counts of the 平台 tab. */
final class Accounts {

	private Accounts() {
	}

	static void register() {
		// 登录：表单 username、password；答 errcode 0 与用户信息，或 errcode 与 errmsg
		BackendServer.route("/pc/loginwcf/login", r -> {
			JsonObject u = BackendServer.find("users", "username", r.param("username"));
			JsonObject answer = new JsonObject();
			if (u == null || !BackendServer.str(u, "password").equals(r.param("password"))) {
				answer.addProperty("errcode", u == null ? 1 : 2);
				answer.addProperty("errmsg", u == null ? "账号不存在" : "密码错误");
				return answer;
			}
			answer = u.deepCopy();
			answer.remove("password");
			answer.addProperty("errcode", 0);
			return answer;
		});
		// 超级管理员：按账号
		BackendServer.route("/wcf/Ordering/GetChaoguanRights", r -> BackendServer.wcfString(
				"1".equals(BackendServer.str(BackendServer.find("users", "username", r.arg(0)), "superAdmin")) ? "ok" : "no"));
		// 报修数量：sl 待受理，wwc 未完成，wwg 未完工
		BackendServer.route("/rspwcf/RspService/getslcount/sl", r -> repairs(r.arg(0), "sl"));
		BackendServer.route("/rspwcf/RspService/wgwccount", r -> repairs(r.arg(0), "wwc"));
		BackendServer.route("/rspwcf/RspService/wxwgcount", r -> repairs(r.arg(0), "wwg"));
	}

	/** The user known by any of id, MID or ManageID, or null. */
	private static JsonObject user(String key) {
		for (String field : new String[] { "id", "MID", "ManageID" }) {
			JsonObject u = BackendServer.find("users", field, key);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	private static String repairs(String key, String state) {
		String id = BackendServer.str(user(key), "id");
		int n = 0;
		for (JsonElement e : BackendServer.where("repairs", "state", state)) {
			if (BackendServer.str(e.getAsJsonObject(), "userId").equals(id)) {
				n++;
			}
		}
		return String.valueOf(n);
	}
}
