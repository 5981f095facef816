package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Backend stand-in: Market and lost-and-found items, their pictures, checks and uploads.
 * Items (tables "market", "lost") carry IsCheck: "0" waits for check, "1" checked, "2" blocked.
 * Pictures (table "pictures") are served at /dsh/upload/{id}.png; "owner" is "market/{ID}" or
 * "lost/{ID}" once a saved item names them, "data" holds the uploaded bytes (Base64).
 */
final class Market {

	private static final String APP = "/dshwcf/DshApp/";
	private static final String PIC = "/dsh/upload/";
	private static final int PAGE = 5;

	private Market() {
	}

	static void register() {
		for (String[] k : new String[][] { { "market", "Market", "market" }, { "lost", "Lostget", "lostget" } }) {
			String t = k[0];
			BackendServer.route(APP + "Get" + k[1] + "checkList", r -> page(t, "0", r.arg(0)));
			// 管理列表：已审核的（失物招领为 Constants.ESSC_MAIN_LIST）
			BackendServer.route(APP + "Get" + k[1] + "List", r -> page(t, "1", r.arg(0)));
			BackendServer.route(APP + "Get" + k[1] + "Info", r -> item(t, r.arg(0), true));
			BackendServer.route(APP + "Get" + k[1] + "Pic", r -> item(t, r.arg(0), false));
			BackendServer.route(APP + k[2] + "check", r -> check(t, r.arg(0), r.arg(1), r.arg(2)));
			BackendServer.route(APP + "Get" + k[1] + "Type", r -> BackendServer.table(t + "Types"));
			BackendServer.route(APP + "Save" + k[1] + "info", r -> save(t, r.json()));
		}
		// 待审核数：1 = 二手市场，0 = 失物招领
		BackendServer.route(APP + "getCheckcount",
				r -> BackendServer.where(r.arg(0).equals("1") ? "market" : "lost", "IsCheck", "0").size());
		BackendServer.route("/dsh/App/UploadPic", Market::upload);
		BackendServer.route(PIC, r -> picture(r.arg(0).replace(".png", "")));
	}

	private static long stamp(JsonObject o) {
		return Long.parseLong(BackendServer.str(o, "timestmp"));
	}

	/** Newest first; "1" asks for the first page, else the rows older than that timestmp. */
	private static JsonObject page(String t, String state, String from) {
		List<JsonObject> rows = BackendServer.where(t, "IsCheck", state);
		rows.sort((a, b) -> Long.compare(stamp(b), stamp(a)));
		JsonArray list = new JsonArray();
		for (JsonObject o : rows) {
			if (list.size() < PAGE && (from.equals("1") || stamp(o) < Long.parseLong(from))) {
				JsonObject row = o.deepCopy();
				JsonArray pics = pictures(t, o);
				row.addProperty("apppic", pics.size() > 0 ? BackendServer.str(pics.get(0).getAsJsonObject(), "PicID") : "");
				list.add(row);
			}
		}
		JsonObject a = answer("0");
		a.add("datalist", list);
		return a;
	}

	private static JsonArray pictures(String t, JsonObject item) {
		JsonArray list = new JsonArray();
		for (JsonObject p : BackendServer.where("pictures", "owner", t + "/" + BackendServer.str(item, "ID"))) {
			JsonObject o = new JsonObject();
			o.addProperty("PicID", "http://service.example" + PIC + BackendServer.str(p, "id") + ".png");
			list.add(o);
		}
		return list;
	}

	private static JsonObject answer(String errcode) {
		JsonObject a = new JsonObject();
		a.addProperty("errcode", errcode);
		return a;
	}

	/** Detail (counts a view) or the picture list of one item. */
	private static JsonObject item(String t, String id, boolean info) {
		JsonObject row = BackendServer.find(t, "ID", id);
		if (row == null) {
			return answer("1");
		}
		JsonObject a = answer("0");
		JsonArray pics = pictures(t, row);
		if (info) {
			row.addProperty("Clicks", String.valueOf(Integer.parseInt(BackendServer.str(row, "Clicks")) + 1));
			a.add("marketinfo", row);
		} else {
			a.addProperty("rows", String.valueOf(pics.size()));
		}
		a.add("piclist", pics);
		return a;
	}

	private static JsonObject user(String any) {
		for (String f : new String[] { "id", "MID", "ManageID" }) {
			JsonObject u = BackendServer.find("users", f, any);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	/** otype 0 = 审核通过, 1 = 屏蔽, del = 删除（连同图片）. */
	private static String check(String t, String id, String manageId, String otype) {
		JsonObject row = BackendServer.find(t, "ID", id);
		if (row == null || user(manageId) == null) {
			return "\"error\"";
		}
		if (otype.equals("del")) {
			BackendServer.table(t).remove(row);
			for (JsonObject p : BackendServer.where("pictures", "owner", t + "/" + id)) {
				BackendServer.table("pictures").remove(p);
			}
		} else if (otype.equals("0") || otype.equals("1")) {
			row.addProperty("IsCheck", otype.equals("0") ? "1" : "2");
		} else {
			return "\"error\"";
		}
		return "\"ok\"";
	}

	/** Stores a published item; it waits for check. imglink lists the upload paths ("a;b" or "a;b;"). */
	private static String save(String t, JsonObject j) {
		if (user(BackendServer.str(j, "MID")) == null) {
			return "\"1\"";
		}
		String id = String.valueOf(BackendServer.nextId(t, "ID"));
		j.addProperty("ID", id);
		j.add("title", j.remove("Title"));
		if (j.has("LgType")) {
			j.add("MarketType", j.remove("LgType"));
		}
		for (String path : BackendServer.str(j, "imglink").split(";")) {
			JsonObject p = path.startsWith(PIC) ? BackendServer.find("pictures", "id", path.substring(PIC.length()).replace(".png", "")) : null;
			if (p != null) {
				p.addProperty("owner", t + "/" + id);
			}
		}
		j.remove("imglink");
		j.addProperty("IsCheck", "0");
		j.addProperty("Clicks", "0");
		j.addProperty("UpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		j.addProperty("timestmp", String.valueOf(System.currentTimeMillis()));
		BackendServer.table(t).add(j);
		return "\"0\"";
	}

	/** multipart/form-data: field count, files file0..file(count-1); answers their saved paths, each followed by ";". */
	private static JsonObject upload(BackendServer.Request r) {
		String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			int head = part.indexOf("\r\n\r\n");
			if (m.find() && head > 0) {
				parts.put(m.group(1), part.substring(head + 4, part.length() - 2));
			}
		}
		StringBuilder picurl = new StringBuilder();
		int count = Integer.parseInt(parts.get("count").trim());
		for (int i = 0; i < count; i++) {
			String id = String.valueOf(BackendServer.nextId("pictures", "id"));
			JsonObject p = new JsonObject();
			p.addProperty("id", id);
			p.addProperty("data", Base64.getEncoder().encodeToString(parts.get("file" + i).getBytes(StandardCharsets.ISO_8859_1)));
			BackendServer.table("pictures").add(p);
			picurl.append(PIC).append(id).append(".png;");
		}
		JsonObject a = answer("0");
		a.addProperty("picurl", picurl.toString());
		return a;
	}

	/** The uploaded bytes, or a generated picture for a seeded one. */
	private static byte[] picture(String id) {
		JsonObject p = BackendServer.find("pictures", "id", id);
		if (p == null) {
			return null;
		}
		if (p.has("data")) {
			return Base64.getDecoder().decode(BackendServer.str(p, "data"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
