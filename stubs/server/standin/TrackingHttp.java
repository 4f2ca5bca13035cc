/*
 * HTTP side of the tracking-server stand-in (see TrackingServer), on 127.0.0.1:
 * ChatServer (2003) /v1/validate and /v1/rpalarm; :8080 /v1/Install (service validity and
 * fence), /v1/validate/editVehicle and /v1/validate?id= (vehicle data), /images/* (login
 * banner); :9000 /v1/pushWarn; :8301 the version line and the APK it names; :80 the street-view
 * web service the app calls as apis.map.qq.com (coordinate translate, panorama lookup, viewer page).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class TrackingHttp {
	static final int INSTALL_PORT = 8080;
	static final int PUSH_PORT = 9000;
	static final int VERSION_PORT = 8301;
	static final int STREET_PORT = 80;
	private static final String JSON_TYPE = "application/json; charset=UTF-8";
	private static final String TEXT_TYPE = "text/plain; charset=UTF-8";

	private final TrackingServer server;
	private final Map<String, String> chatTokens = new HashMap<>(); // alarm-server token -> account ID
	private final Map<String, String> pushAliases = new HashMap<>(); // alias -> "userid|vehicleId"
	private final Map<String, byte[]> banners = new HashMap<>();

	TrackingHttp(TrackingServer server) throws IOException {
		this.server = server;
		Color[] colors = {new Color(0x1E88E5), new Color(0x43A047), new Color(0xFB8C00)};
		String[] names = {"ad.jpg", "ad1.jpg", "ad2.jpg"};
		for (int i = 0; i < names.length; i++) {
			BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(colors[i]);
			graphics.fillRect(0, 0, 64, 24);
			graphics.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			banners.put(names[i], out.toByteArray());
		}
		listen(TrackingServer.CHAT_PORT, this::chat);
		listen(INSTALL_PORT, this::install);
		listen(PUSH_PORT, this::push);
		listen(VERSION_PORT, this::version);
		listen(STREET_PORT, this::street);
	}

	/** One GET request; the reply closes the connection. */
	private static final class Exchange {
		String host;
		OutputStream out;
	}

	private interface Route {
		void answer(Exchange exchange, String path, Map<String, String> query) throws IOException;
	}

	/**
	 * A plain HTTP/1.1 responder: the app's JDK HttpURLConnection sends non-ASCII query text as raw
	 * UTF-8 (ChangeDataActivity's "marks=备注"), which the request head is read and decoded as.
	 */
	private void listen(int port, Route route) throws IOException {
		server.listen(port, client -> {
			try (client) {
				client.setSoTimeout(20 * 1000);
				InputStream in = new BufferedInputStream(client.getInputStream());
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				int last = 0;
				while (last != 0x0D0A0D0A) {
					int b = in.read();
					if (b < 0) {
						return;
					}
					head.write(b);
					last = (last << 8) | b;
				}
				String[] lines = head.toString(StandardCharsets.UTF_8).split("\r\n");
				String target = lines[0].split(" ")[1];
				Exchange exchange = new Exchange();
				exchange.out = client.getOutputStream();
				for (String line : lines) {
					if (line.toLowerCase(Locale.ROOT).startsWith("host:")) {
						exchange.host = line.substring(5).trim();
					}
				}
				int mark = target.indexOf('?');
				synchronized (server) {
					route.answer(exchange, mark < 0 ? target : target.substring(0, mark), query(mark < 0 ? null : target.substring(mark + 1)));
				}
			} catch (IOException e) {
				// client went away
			}
		});
	}

	/** Bare keys (e.g. "getforuser") map to "". */
	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return query;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	private static void send(Exchange exchange, int status, String type, byte[] body) throws IOException {
		String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 403 ? "Forbidden" : "Not Found";
		exchange.out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		exchange.out.write(body);
		exchange.out.flush();
	}

	private static void send(Exchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** The JSON text wrapped as a JSON string literal, as the app's filtered readers expect. */
	private static String quoted(Object json) {
		return JSON.toJSONString(JSON.toJSONString(json));
	}

	// ---------------------------------------------------------------- ChatServer

	private void chat(Exchange exchange, String path, Map<String, String> query) throws IOException {
		if ("/v1/validate".equals(path)) {
			JSONObject account = server.account(query.get("user"));
			JSONObject reply = new JSONObject(true);
			if (account == null || !account.getString("Password").equals(query.get("psw"))) {
				reply.put("Error", "用户名或密码错误");
			} else {
				String token = UUID.randomUUID().toString().replace("-", "");
				chatTokens.put(token, account.getString("ID"));
				reply.put("Uid", account.getString("ID"));
				reply.put("Token", token);
			}
			send(exchange, 200, TEXT_TYPE, quoted(reply));
		} else if ("/v1/rpalarm".equals(path)) {
			rpalarm(exchange, query);
		} else {
			send(exchange, 404, TEXT_TYPE, "");
		}
	}

	/**
	 * Alarms of a vehicle or group id in [from, to]: "getforuser" with the uid/token from
	 * /v1/validate (company), "getforapp" with a personal account's ID. Nothing found is "".
	 */
	private void rpalarm(Exchange exchange, Map<String, String> query) throws IOException {
		String accountId = query.containsKey("getforuser") ? chatTokens.get(query.get("token")) : query.get("id");
		JSONObject account = accountId == null ? null : server.accountById(accountId);
		if (account == null || (query.containsKey("getforuser") && !accountId.equals(query.get("uid")))) {
			send(exchange, 403, TEXT_TYPE, "\"\"");
			return;
		}
		List<String> asked = new ArrayList<>();
		TrackingServer.collect(TrackingServer.group(server.data.getJSONArray("groups"), query.get("id")), asked);
		if (asked.isEmpty()) {
			asked.add(query.get("id"));
		}
		asked.retainAll(server.vehicleIds(account));
		LocalDateTime from = LocalDateTime.parse(query.get("from"), TrackingServer.TIME);
		LocalDateTime to = LocalDateTime.parse(query.get("to"), TrackingServer.TIME);
		List<JSONObject> found = new ArrayList<>();
		for (Object item : server.data.getJSONArray("alarms")) {
			JSONObject alarm = (JSONObject) item;
			LocalDateTime time = TrackingServer.at(alarm.getString("at"));
			if (asked.contains(alarm.getString("VehID")) && !time.isBefore(from) && !time.isAfter(to)) {
				StringBuilder names = new StringBuilder();
				for (Object code : alarm.getJSONArray("codes")) {
					names.append(names.length() > 0 ? "," : "").append(server.data.getJSONObject("alarmNames").getString(String.valueOf(code)));
				}
				JSONObject row = new JSONObject(true);
				row.put("N", server.vehicle(alarm.getString("VehID")).getString("PlateNo"));
				row.put("F", TrackingServer.TIME.format(time));
				row.put("J", alarm.getString("speed"));
				row.put("G", names.toString());
				found.add(row);
			}
		}
		found.sort((a, b) -> a.getString("F").compareTo(b.getString("F")));
		send(exchange, 200, TEXT_TYPE, found.isEmpty() ? "\"\"" : quoted(found));
	}

	// ---------------------------------------------------------------- :8080

	private void install(Exchange exchange, String path, Map<String, String> query) throws IOException {
		if (path.startsWith("/images/") && banners.containsKey(path.substring(8))) {
			send(exchange, 200, "image/jpeg", banners.get(path.substring(8)));
			return;
		}
		if ("/v1/Install".equals(path)) {
			JSONObject vehicle = server.vehicle(query.get("vehid"));
			if (vehicle == null) {
				send(exchange, 404, TEXT_TYPE, "");
			} else if (query.containsKey("deletecircle")) {
				vehicle.remove("fence");
				send(exchange, 200, TEXT_TYPE, "OK");
			} else if (query.containsKey("radius")) {
				JSONObject fence = new JSONObject(true);
				fence.put("Radius", Integer.parseInt(query.get("radius")));
				fence.put("Longitude", Double.parseDouble(query.get("longitude")));
				fence.put("Latitude", Double.parseDouble(query.get("latitude")));
				vehicle.put("fence", fence);
				send(exchange, 200, TEXT_TYPE, "OK");
			} else if (query.containsKey("circle")) {
				// no fence: a body the app cannot read as JSON
				send(exchange, 200, TEXT_TYPE, vehicle.containsKey("fence") ? quoted(vehicle.getJSONObject("fence")) : "\"\"");
			} else if (query.containsKey("serverTime")) {
				LocalDate end = LocalDate.parse(vehicle.getString("serviceEnd"));
				JSONObject valid = new JSONObject(true);
				valid.put("Flags", end.isBefore(LocalDate.now()) ? 0 : 1);
				valid.put("STime", end.toString());
				send(exchange, 200, TEXT_TYPE, quoted(valid));
			} else {
				send(exchange, 400, TEXT_TYPE, "");
			}
		} else if ("/v1/validate/editVehicle".equals(path)) {
			JSONObject vehicle = server.vehicle(query.get("vehid"));
			JSONObject reply = new JSONObject(true);
			reply.put("flag", vehicle == null ? 0 : 1);
			if (vehicle == null) {
				reply.put("msg", "车辆不存在");
			} else {
				reply.put("data", vehicle.getJSONObject("data"));
			}
			send(exchange, 200, JSON_TYPE, reply.toJSONString());
		} else if ("/v1/validate".equals(path) && query.containsKey("id")) {
			JSONObject vehicle = server.vehicle(query.get("id"));
			JSONObject reply = new JSONObject(true);
			if (vehicle == null) {
				reply.put("flag", 0);
				reply.put("msg", "车辆不存在");
			} else if (query.getOrDefault("cph", "").isEmpty() || query.getOrDefault("webpass", "").isEmpty()) {
				reply.put("flag", 0);
				reply.put("msg", "车牌号码和服务密码不能为空");
			} else if (server.plateTaken(query.get("cph"), vehicle)) {
				reply.put("flag", 0);
				reply.put("msg", "车牌号码已被其他车辆使用");
			} else {
				JSONObject fields = vehicle.getJSONObject("data");
				fields.put("Cph", query.get("cph"));
				fields.put("WebPass", query.get("webpass"));
				fields.put("OwnerName", query.getOrDefault("ownerName", ""));
				fields.put("Contact3", query.getOrDefault("contact3", ""));
				reply.put("flag", 1);
				reply.put("msg", "修改成功");
			}
			send(exchange, 200, JSON_TYPE, reply.toJSONString());
		} else {
			send(exchange, 404, TEXT_TYPE, "");
		}
	}

	// ---------------------------------------------------------------- :9000

	/** mask=1 registers the alias for a known company user id or personal vehicle id, mask=0 removes it. */
	private void push(Exchange exchange, String path, Map<String, String> query) throws IOException {
		if (!"/v1/pushWarn".equals(path)) {
			send(exchange, 404, TEXT_TYPE, "");
			return;
		}
		String userId = query.getOrDefault("userid", "");
		String vehicleId = query.getOrDefault("vehicleId", "");
		JSONObject account = server.accountById(userId.isEmpty() ? vehicleId : userId);
		if (account == null || !account.getString("Type").equals(userId.isEmpty() ? "2" : "1")) {
			send(exchange, 200, TEXT_TYPE, "FAIL");
			return;
		}
		if ("0".equals(query.get("mask"))) {
			pushAliases.remove(query.getOrDefault("alias", ""));
		} else {
			pushAliases.put(query.getOrDefault("alias", ""), userId + "|" + vehicleId);
		}
		send(exchange, 200, TEXT_TYPE, "OK");
	}

	// ---------------------------------------------------------------- :8301

	private void version(Exchange exchange, String path, Map<String, String> query) throws IOException {
		JSONObject version = server.data.getJSONObject("version");
		String apk = version.getString("apk");
		if ("/".equals(path)) {
			String tag = version.getString("tag");
			send(exchange, 200, TEXT_TYPE, "<" + tag + ">" + version.getString("force") + "," + version.getString("version")
					+ ",http://" + exchange.host + "/" + apk + "</" + tag + ">\n");
		} else if (path.equals("/" + apk)) {
			// The download is a zip with one plain-text entry and no signature, so Android's
			// package installer cannot install it.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(("placeholder " + version.getString("version")).getBytes(StandardCharsets.UTF_8));
			}
			send(exchange, 200, "application/vnd.android.package-archive", out.toByteArray());
		} else {
			send(exchange, 404, TEXT_TYPE, "");
		}
	}

	// ---------------------------------------------------------------- :80 street view

	private void street(Exchange exchange, String path, Map<String, String> query) throws IOException {
		// Every street-view route ignores any key parameter, whereas the public web service
		// refuses a request without a valid key.
		JSONObject reply = new JSONObject(true);
		if ("/ws/coord/v1/translate".equals(path)) {
			String type = query.getOrDefault("type", "5");
			// Only source types 1, 3 and 5 are converted here; the public translate service also
			// accepts its other types, 2, 4 and 6.
			if (!type.equals("1") && !type.equals("3") && !type.equals("5")) {
				reply.put("status", 311);
				reply.put("message", "不支持的坐标类型");
			} else {
				JSONArray locations = new JSONArray();
				for (String location : query.getOrDefault("locations", "").split(";")) {
					String[] latLng = location.split(",");
					double[] gcj = toGcj(type, Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
					JSONObject point = new JSONObject(true);
					point.put("lat", Math.round(gcj[0] * 1e6) / 1e6);
					point.put("lng", Math.round(gcj[1] * 1e6) / 1e6);
					locations.add(point);
				}
				reply.put("status", 0);
				reply.put("message", "query ok");
				reply.put("locations", locations);
			}
			send(exchange, 200, JSON_TYPE, reply.toJSONString());
		} else if ("/ws/streetview/v1/getpano".equals(path)) {
			String[] latLng = query.getOrDefault("location", "0,0").split(",");
			double lat = Double.parseDouble(latLng[0]);
			double lng = Double.parseDouble(latLng[1]);
			double best = Double.parseDouble(query.getOrDefault("radius", "50"));
			JSONObject found = null;
			for (Object item : server.data.getJSONArray("panoramas")) {
				JSONObject pano = (JSONObject) item;
				double metres = distance(lat, lng, pano.getDoubleValue("lat"), pano.getDoubleValue("lng"));
				if (metres <= best) {
					best = metres;
					found = pano;
				}
			}
			if (found == null) {
				reply.put("status", 346);
				reply.put("message", "该位置附近没有街景");
			} else {
				JSONObject location = new JSONObject(true);
				location.put("lat", found.getDoubleValue("lat"));
				location.put("lng", found.getDoubleValue("lng"));
				JSONObject detail = new JSONObject(true);
				detail.put("id", found.getString("id"));
				detail.put("description", found.getString("description"));
				detail.put("location", location);
				reply.put("status", 0);
				reply.put("message", "query ok");
				reply.put("detail", detail);
			}
			send(exchange, 200, JSON_TYPE, reply.toJSONString());
		} else if ("/uri/v1/streetview".equals(path)) {
			// The public streetview page opens an interactive panorama viewer; here it is a static
			// HTML page that echoes the pano id and view parameters, with status 404 for an
			// unknown id.
			JSONObject found = null;
			for (Object item : server.data.getJSONArray("panoramas")) {
				if (((JSONObject) item).getString("id").equals(query.get("pano"))) {
					found = (JSONObject) item;
				}
			}
			String title = found == null ? "未找到街景 " + query.get("pano") : "街景 " + found.getString("description");
			send(exchange, found == null ? 404 : 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
					+ title + "</title></head><body><h3>" + title + "</h3><p>pano=" + query.get("pano") + " heading="
					+ query.get("heading") + " pitch=" + query.get("pitch") + " zoom=" + query.get("zoom") + "</p></body></html>");
		} else {
			send(exchange, 404, TEXT_TYPE, "");
		}
	}

	/** type 1 GPS (WGS-84), 3 Baidu (BD-09), 5 already GCJ-02; returns {lat, lng} in GCJ-02. */
	private static double[] toGcj(String type, double lat, double lng) {
		if (type.equals("3")) {
			double x = lng - 0.0065;
			double y = lat - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
			return new double[] {z * Math.sin(theta), z * Math.cos(theta)};
		}
		if (type.equals("5") || lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] {lat, lng};
		}
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		double x = lng - 105.0;
		double y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] {lat + dLat, lng + dLng};
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
	}
}
