/*
 * Registers supervision-post routes over in-memory BackendServer tables: post details bump
 * ReadCount and count replies and praise live, replies page ten at a time with the highest CID
 * first, and a reply is official when its author holds any sspRights row for the post's PID. Users
 * match across their id, MID or ManageID through same(), which praise and collect marks use to
 * skip duplicates. The sl route collects, deletes only for the poster, or accepts by setting
 * IsCheck to 2. Any photo URL listed in sspPhotos yields the same blank 8x8 PNG.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** Backend stand-in: Service-supervision posts, photos, replies, praise and the staff actions on them. */
final class Supervision {

	private static final String SSP = "/sspwcf/SspService/";
	private static final int PAGE = 10;

	private Supervision() {
	}

	static void register() {
		// 帖子详情：打开一次阅读数加一；回复数、赞数现数
		BackendServer.route(SSP + "getBaseModel", r -> {
			JsonObject p = BackendServer.find("sspPosts", "ID", r.arg(0));
			if (p == null) {
				return null;
			}
			p.addProperty("ReadCount", String.valueOf(Integer.parseInt(BackendServer.str(p, "ReadCount")) + 1));
			JsonObject o = p.deepCopy();
			o.addProperty("GCount", BackendServer.where("sspReplies", "InfoID", r.arg(0)).size());
			o.addProperty("Priase", BackendServer.where("sspPraises", "InfoID", r.arg(0)).size());
			return o;
		});
		BackendServer.route(SSP + "getPhotoList", r -> array(BackendServer.where("sspPhotos", "InfoID", r.arg(0))));
		// 回复列表：/InfoID/MID/page，新的在前
		BackendServer.route(SSP + "getReplayList", r -> {
			List<JsonObject> rows = BackendServer.where("sspReplies", "InfoID", r.arg(0));
			rows.sort((a, b) -> Integer.parseInt(BackendServer.str(b, "CID")) - Integer.parseInt(BackendServer.str(a, "CID")));
			int from = (Integer.parseInt(r.arg(2)) - 1) * PAGE;
			return array(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
		});
		// 回帖：有该项目权限的人的回复为官方回复（"0"）
		BackendServer.route(SSP + "savebaseinfpost", r -> {
			JsonObject b = r.json();
			JsonObject p = BackendServer.find("sspPosts", "ID", BackendServer.str(b, "InfoID"));
			if (p == null) {
				return null;
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("InfoID", BackendServer.str(b, "InfoID"));
			reply.addProperty("CID", String.valueOf(BackendServer.nextId("sspReplies", "CID")));
			reply.addProperty("CommentDes", BackendServer.str(b, "Bcontent"));
			reply.addProperty("CommentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			reply.addProperty("UserID", BackendServer.str(b, "BuserID"));
			reply.addProperty("UserName", BackendServer.str(b, "BuserName"));
			reply.addProperty("Officialreply", rights(BackendServer.str(b, "BuserID"), p) > 0 ? "0" : "-1");
			BackendServer.table("sspReplies").add(reply);
			return "\"ok\"";
		});
		// /InfoID/UserName/MID
		BackendServer.route(SSP + "isGfhf", r -> rights(r.arg(2), BackendServer.find("sspPosts", "ID", r.arg(0))) > 0 ? "\"yes\"" : "\"no\"");
		// /InfoID/lz/MID
		BackendServer.route(SSP + "topriase", r -> {
			JsonObject p = BackendServer.find("sspPosts", "ID", r.arg(0));
			if (p == null) {
				return null;
			}
			if (same(BackendServer.str(p, "BuserID"), r.arg(2))) {
				return "\"my\"";
			}
			return mark("sspPraises", r.arg(0), r.arg(2)) ? "\"ok\"" : "\"over\"";
		});
		// 收藏、删除、审核（受理）
		BackendServer.route(SSP + "sl", r -> {
			JsonObject b = r.json();
			String id = BackendServer.str(b, "id");
			JsonObject p = BackendServer.find("sspPosts", "ID", id);
			if (p == null) {
				return null;
			}
			switch (BackendServer.str(b, "typetitle")) {
			case "收藏":
				return mark("sspCollects", id, BackendServer.str(b, "UID")) ? "\"ok\"" : "\"over\"";
			case "删除":
				// 只有发帖人本人可删
				if (!same(BackendServer.str(p, "BuserID"), BackendServer.str(b, "UID"))) {
					return "\"no\"";
				}
				BackendServer.table("sspPosts").remove(p);
				return "\"ok\"";
			case "审核":
				p.addProperty("IsCheck", "2");
				p.addProperty("AcceptName", BackendServer.str(b, "UserName"));
				return "\"ok\"";
			default:
				return null;
			}
		});
		// 可否转单：本人在该帖项目上的权限数
		BackendServer.route(SSP + "getRights", r -> rights(r.arg(1), BackendServer.find("sspPosts", "ID", r.arg(0))));
		BackendServer.route(SSP + "getSetSys", r -> BackendServer.table("sspSettings").get(0));
		BackendServer.route(SSP + "GetSSPList/sl", r -> array(notAccepted(r.arg(0))));
		BackendServer.route(SSP + "getNotAcceptCount", r -> notAccepted(r.arg(0)).size());
		// 待审核：所有项目中未审核的帖子
		BackendServer.route(SSP + "getNotCheckCount", r -> BackendServer.where("sspPosts", "IsCheck", "0").size());
		BackendServer.route("/ssp/", r -> BackendServer.find("sspPhotos", "PhotoURL", r.path.substring(5)) == null ? null : png());
	}

	/** The user known by any of id, MID, ManageID, or null. */
	static JsonObject user(String any) {
		for (String k : new String[] { "id", "MID", "ManageID" }) {
			JsonObject u = BackendServer.find("users", k, any);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	/** Whether two ids name the same user. */
	static boolean same(String a, String b) {
		JsonObject u = user(a);
		return u != null && u == user(b);
	}

	private static int rights(String uid, JsonObject post) {
		int n = 0;
		for (JsonObject g : BackendServer.where("sspRights", "PID", BackendServer.str(post, "PID"))) {
			if (same(BackendServer.str(g, "UID"), uid)) {
				n++;
			}
		}
		return n;
	}

	private static List<JsonObject> notAccepted(String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : BackendServer.table("sspPosts")) {
			JsonObject p = e.getAsJsonObject();
			if (!"2".equals(BackendServer.str(p, "IsCheck")) && rights(uid, p) > 0) {
				list.add(p);
			}
		}
		return list;
	}

	/** Adds (InfoID, UID) to a table unless the user has it already; true when added. */
	private static boolean mark(String table, String infoId, String uid) {
		for (JsonObject m : BackendServer.where(table, "InfoID", infoId)) {
			if (same(BackendServer.str(m, "UID"), uid)) {
				return false;
			}
		}
		JsonObject m = new JsonObject();
		m.addProperty("InfoID", infoId);
		m.addProperty("UID", uid);
		BackendServer.table(table).add(m);
		return true;
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
