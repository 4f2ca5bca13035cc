/*
 * Stand-in for the vehicle-tracking server the app talks to, which can't be had. It speaks the
 * app's binary TCP frames on the login/query port ("server", 2001: login 0x02, groups 0x03,
 * driving records 0x04, history 0x05) and on the CenterTCP port (2002: center login 0x01,
 * detail 0x80, positions 0x81, online states 0x84, alarms 0x09, command 0x0F), and starts the
 * HTTP side (TrackingHttp). Everything listens on 127.0.0.1 and answers from the data file read
 * at start (stubs/server/data.json); changes made by requests live in memory only.
 * Frame: 28 2A | length of the whole frame (2 bytes) | header bytes 4..15 | GBK body | XOR of
 * bytes 0..length-4 | 2A 29. Replies echo the request header.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class TrackingServer {
	static final String HOST = "127.0.0.1";
	static final int SERVER_PORT = 2001;
	static final int CENTER_PORT = 2002;
	static final int CHAT_PORT = 2003;
	static final Charset GBK = Charset.forName("GBK");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int IDLE_MS = 120 * 1000;

	final JSONObject data;
	private final List<ServerSocket> listeners = new ArrayList<>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final Map<String, String> tokens = new HashMap<>(); // login token -> account ID
	private final Set<String> sentAlarms = new HashSet<>(); // account ID + "/" + alarm index
	private final long started = System.currentTimeMillis();

	private TrackingServer(JSONObject data) {
		this.data = data;
	}

	public static TrackingServer start(Path dataFile) throws IOException {
		TrackingServer server = new TrackingServer(JSON.parseObject(Files.readString(dataFile), Feature.OrderedField));
		server.listen(SERVER_PORT, client -> server.serve(client, false));
		server.listen(CENTER_PORT, client -> server.serve(client, true));
		new TrackingHttp(server);
		return server;
	}

	public void stop() {
		for (ServerSocket listener : listeners) {
			try {
				listener.close();
			} catch (IOException e) {
			}
		}
		for (Socket client : clients) {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start(Paths.get("stubs/server/data.json"));
		System.out.println("server " + HOST + ":" + SERVER_PORT + ", CenterTCP " + HOST + ":" + CENTER_PORT
				+ ", ChatServer http " + HOST + ":" + CHAT_PORT + ", http " + HOST + ":" + TrackingHttp.INSTALL_PORT
				+ ", :" + TrackingHttp.PUSH_PORT + ", :" + TrackingHttp.VERSION_PORT + ", :" + TrackingHttp.STREET_PORT);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- TCP

	/** Accepts on 127.0.0.1:port, each connection on its own thread; stop() closes them all. */
	void listen(int port, Consumer<Socket> handler) throws IOException {
		ServerSocket listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getByName(HOST), port), 50);
		listeners.add(listener);
		Thread accept = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Socket client = listener.accept();
					clients.add(client);
					new Thread(() -> {
						try {
							handler.accept(client);
						} finally {
							clients.remove(client);
						}
					}).start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Reads frames until the client closes, the idle timeout passes or stop() closes the socket. */
	private void serve(Socket client, boolean center) {
		String[] session = new String[1]; // account ID after a center login
		try (client) {
			client.setSoTimeout(IDLE_MS);
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				byte[] head = new byte[4];
				in.readFully(head);
				int length = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
				if (length < 19) {
					return;
				}
				byte[] frame = Arrays.copyOf(head, length);
				in.readFully(frame, 4, length - 4);
				byte[] header = Arrays.copyOfRange(frame, 4, 16);
				String body = new String(frame, 16, length - 19, GBK);
				byte[] reply = center ? onCenter(header, body, session) : onServer(header, body, client);
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException e) {
			// EOF, idle timeout or stop()
		}
	}

	static byte[] frame(byte[] header, byte[] body) {
		byte[] frame = new byte[body.length + 19];
		frame[0] = 0x28;
		frame[1] = 0x2A;
		frame[2] = (byte) (frame.length >> 8);
		frame[3] = (byte) frame.length;
		System.arraycopy(header, 0, frame, 4, 12);
		System.arraycopy(body, 0, frame, 16, body.length);
		byte xor = 0;
		for (int i = 0; i < frame.length - 3; i++) {
			xor ^= frame[i];
		}
		frame[frame.length - 3] = xor;
		frame[frame.length - 2] = 0x2A;
		frame[frame.length - 1] = 0x29;
		return frame;
	}

	/** The client only takes a read shorter than 8192 bytes as complete, so a JSON reply is never a multiple of that length. */
	private static byte[] jsonFrame(byte[] header, Object json) {
		String text = JSON.toJSONString(json);
		if ((text.getBytes(GBK).length + 19) % 8192 == 0) {
			text += " ";
		}
		return frame(header, text.getBytes(GBK));
	}

	// ---------------------------------------------------------------- port "server"

	private synchronized byte[] onServer(byte[] header, String body, Socket client) {
		JSONObject request = JSON.parseObject(body);
		switch (header[2]) {
			case 0x02:
				return jsonFrame(header, login(request, client.getLocalAddress().getHostAddress()));
			case 0x03:
				return jsonFrame(header, groups(request));
			case 0x04:
				return jsonFrame(header, records(request));
			case 0x05:
				return jsonFrame(header, history(request));
			default:
				return null;
		}
	}

	private JSONObject login(JSONObject request, String host) {
		JSONObject reply = new JSONObject(true);
		JSONObject account = account(request.getString("Account"));
		String error = null;
		if (account == null || !account.getString("Password").equals(request.getString("Password"))) {
			error = "用户名或密码错误";
		} else if (!account.getString("Type").equals(request.getString("Type"))) {
			error = "登录类型与账号不符";
		}
		if (error != null) {
			reply.put("Result", "0");
			reply.put("Error", error);
			reply.put("ID", "");
			reply.put("Vedios", "");
			return reply;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account.getString("ID"));
		int cameras = 0;
		for (String id : vehicleIds(account)) {
			cameras += vehicle(id).getIntValue("Vedios");
		}
		reply.put("Result", "1");
		reply.put("ID", account.getString("ID"));
		reply.put("Type", account.getString("Type"));
		reply.put("Token", token);
		reply.put("CenterTCP", host + ":" + CENTER_PORT);
		reply.put("CenterUDP", host + ":" + CENTER_PORT);
		reply.put("ChatServer", host + ":" + CHAT_PORT);
		reply.put("Vedios", String.valueOf(cameras));
		return reply;
	}

	private JSONObject groups(JSONObject request) {
		JSONObject reply = new JSONObject(true);
		String id = request.getString("ID");
		if (id == null || !id.equals(tokens.get(request.getString("Token")))) {
			reply.put("Result", "0");
			reply.put("Error", "登录已失效,请重新登录");
			return reply;
		}
		JSONArray list = new JSONArray();
		JSONArray groupIds = accountById(id).getJSONArray("groups");
		if (groupIds != null) {
			for (Object groupId : groupIds) {
				list.add(tree(group(data.getJSONArray("groups"), (String) groupId)));
			}
		}
		reply.put("Result", "1");
		reply.put("vehGroupList", list);
		return reply;
	}

	private JSONObject tree(JSONObject group) {
		JSONObject node = new JSONObject(true);
		node.put("VehGroupName", group.getString("VehGroupName"));
		node.put("VehGroupID", group.getString("VehGroupID"));
		JSONArray vehList = new JSONArray();
		for (Object id : group.getJSONArray("vehicles")) {
			JSONObject vehicle = vehicle((String) id);
			JSONObject item = new JSONObject(true);
			item.put("VehID", vehicle.getString("VehID"));
			item.put("PlateNo", vehicle.getString("PlateNo"));
			item.put("Vedios", vehicle.getString("Vedios"));
			vehList.add(item);
		}
		node.put("vehList", vehList);
		JSONArray children = new JSONArray();
		for (Object child : group.getJSONArray("children")) {
			children.add(tree((JSONObject) child));
		}
		node.put("children", children);
		return node;
	}

	/** The vehicle a history/record request may read, or null: the token must belong to UserID. */
	private String queriedVehicle(JSONObject request) {
		String userId = request.getString("UserID");
		if (userId == null || !userId.equals(tokens.get(request.getString("Token")))) {
			return null;
		}
		JSONObject account = accountById(userId);
		String vehId = request.getString("VehID");
		if (vehId == null && "2".equals(account.getString("Type"))) {
			vehId = userId; // a personal account's one vehicle
		}
		return vehicleIds(account).contains(vehId) ? vehId : null;
	}

	private JSONObject history(JSONObject request) {
		JSONObject reply = new JSONObject(true);
		String vehId = queriedVehicle(request);
		JSONArray points = new JSONArray();
		if (vehId != null) {
			LocalDateTime from = LocalDateTime.parse(request.getString("StartDate"), TIME);
			LocalDateTime to = LocalDateTime.parse(request.getString("EndDate"), TIME);
			JSONArray track = data.getJSONObject("tracks").getJSONArray(vehId);
			for (int i = 0; track != null && i < track.size(); i++) {
				JSONObject stored = track.getJSONObject(i);
				LocalDateTime time = at(stored.getString("at"));
				if (!time.isBefore(from) && !time.isAfter(to)) {
					JSONObject point = new JSONObject(true);
					point.put("Latitude", stored.getDoubleValue("lat"));
					point.put("Longitude", stored.getDoubleValue("lon"));
					point.put("Time", TIME.format(time));
					point.put("Velocity", stored.get("speed"));
					point.put("RunMile", stored.get("mileage"));
					point.put("Angle", stored.get("angle"));
					points.add(point);
				}
			}
			points.sort((a, b) -> ((JSONObject) a).getString("Time").compareTo(((JSONObject) b).getString("Time")));
		}
		if (points.isEmpty()) {
			reply.put("Result", "0");
			reply.put("Error", vehId == null ? "无权查询该车辆" : "该时间段内没有轨迹");
		} else {
			reply.put("Result", "1");
			reply.put("VehHistorical", points);
		}
		return reply;
	}

	private JSONObject records(JSONObject request) {
		JSONObject reply = new JSONObject(true);
		String vehId = queriedVehicle(request);
		JSONArray list = new JSONArray();
		if (vehId != null) {
			LocalDateTime from = LocalDateTime.parse(request.getString("StartDate"), TIME);
			LocalDateTime to = LocalDateTime.parse(request.getString("EndDate"), TIME);
			JSONArray trips = data.getJSONObject("trips").getJSONArray(vehId);
			for (int i = 0; trips != null && i < trips.size(); i++) {
				LocalDateTime start = at(trips.getJSONObject(i).getString("start"));
				LocalDateTime end = at(trips.getJSONObject(i).getString("end"));
				// a trip is listed when it overlaps the range
				if (!end.isBefore(from) && !start.isAfter(to)) {
					JSONObject trip = new JSONObject(true);
					trip.put("StartTime", TIME.format(start));
					trip.put("EndTime", TIME.format(end));
					list.add(trip);
				}
			}
			list.sort((a, b) -> ((JSONObject) a).getString("StartTime").compareTo(((JSONObject) b).getString("StartTime")));
		}
		String result = list.isEmpty() ? "0" : "1";
		reply.put("Reslut", result);
		reply.put("Result", result);
		if (list.isEmpty()) {
			reply.put("Error", vehId == null ? "无权查询该车辆" : "该时间段内没有行车记录");
		} else {
			reply.put("DriveRecordList", list);
		}
		return reply;
	}

	// ---------------------------------------------------------------- CenterTCP

	private synchronized byte[] onCenter(byte[] header, String body, String[] session) {
		int command = header[2] & 0xff;
		if (header[0] == (byte) 0x90 && command == 0x01) {
			// "<user ID>,1,2" for a company account, "<vehicle ID>,100,2" for a personal one
			String[] fields = body.split(",");
			JSONObject account = fields.length > 1 ? accountById(fields[0]) : null;
			String type = fields.length > 1 && "100".equals(fields[1]) ? "2" : "1";
			session[0] = account != null && type.equals(account.getString("Type")) ? fields[0] : null;
			return frame(header, (session[0] != null ? "1" : "0").getBytes(GBK));
		}
		if (header[0] == (byte) 0xAA && command == 0x0F) {
			// "2*2*<VehID>*14" cuts the fuel circuit, "*15" restores it; no reply
			String[] fields = body.split("\\*");
			JSONObject vehicle = fields.length > 3 ? reachable(session[0], fields[2]) : null;
			if (vehicle != null && ("14".equals(fields[3]) || "15".equals(fields[3]))) {
				vehicle.put("fuelCut", "14".equals(fields[3]));
			}
			return null;
		}
		// data requests carry the logged-in ID in header bytes 7..10, two decimal digits per byte
		String user = session[0];
		long headerId = (header[3] & 0xff) * 1000000L + (header[4] & 0xff) * 10000L + (header[5] & 0xff) * 100L + (header[6] & 0xff);
		if (user != null && Long.parseLong(user) != headerId) {
			user = null;
		}
		switch (command) {
			case 0x80:
				JSONObject vehicle = reachable(user, body.trim());
				return vehicle == null ? frame(header, new byte[0]) : jsonFrame(header, detail(vehicle));
			case 0x81:
				if (user == null) {
					return frame(header, new byte[0]);
				}
				JSONArray positions = new JSONArray();
				for (String id : body.split(",")) {
					positions.add(position(id, reachable(user, id)));
				}
				return jsonFrame(header, positions);
			case 0x84:
				return frame(header, online(user).getBytes(GBK));
			case 0x09:
				return alarmFrames(header, user);
			default:
				return null;
		}
	}

	private static String degrees(double value) {
		return String.format(Locale.ROOT, "%.6f", value);
	}

	private static String status(JSONObject vehicle) {
		switch (vehicle.getString("state")) {
			case "moving":
				return "行驶";
			case "parked":
				return "停车";
			case "alarm":
				return "故障或报警";
			default:
				return "离线";
		}
	}

	private JSONObject position(String id, JSONObject vehicle) {
		JSONObject position = new JSONObject(true);
		position.put("0", "车辆ID=" + id);
		double[] at = vehicle == null ? new double[2] : lonLat(vehicle);
		position.put("1", "经度=" + degrees(at[0]) + "度");
		position.put("2", "纬度=" + degrees(at[1]) + "度");
		position.put("3", "方向=" + (vehicle == null ? 0 : vehicle.getIntValue("direction")) + "度");
		position.put("4", "车辆状态=" + (vehicle == null ? "无此车辆" : status(vehicle)));
		return position;
	}

	/** A "driving" vehicle has gone on from its stored place along its direction at its speed since the server started. */
	private double[] lonLat(JSONObject vehicle) {
		double lon = vehicle.getDoubleValue("lon");
		double lat = vehicle.getDoubleValue("lat");
		if (vehicle.getBooleanValue("driving")) {
			double metres = vehicle.getDoubleValue("speed") / 3.6 * (System.currentTimeMillis() - started) / 1000;
			double direction = Math.toRadians(vehicle.getDoubleValue("direction"));
			lat += metres * Math.cos(direction) / 111195;
			lon += metres * Math.sin(direction) / (111195 * Math.cos(Math.toRadians(lat)));
		}
		return new double[]{lon, lat};
	}

	private JSONObject detail(JSONObject vehicle) {
		String state = vehicle.getString("state");
		JSONObject basic = new JSONObject(true);
		double[] at = lonLat(vehicle);
		basic.put("1", "经度=" + degrees(at[0]) + "度");
		basic.put("2", "纬度=" + degrees(at[1]) + "度");
		basic.put("3", "速度=" + vehicle.get("speed") + "公里/小时");
		basic.put("4", "方向=" + vehicle.getIntValue("direction") + "度");
		basic.put("5", "里程=" + vehicle.get("mileage") + "公里");
		basic.put("7", "GPS时间=" + TIME.format(at(vehicle.getString("gpsTime"))));
		basic.put("9", "车辆状态=" + status(vehicle));
		JSONObject states = new JSONObject(true);
		states.put("1", "ACC状态=" + ("moving".equals(state) || "alarm".equals(state) ? "ACC开" : "ACC关"));
		states.put("2", "定位状态=" + ("offline".equals(state) ? "未定位" : "定位"));
		states.put("23", "车辆油路状态=" + (vehicle.getBooleanValue("fuelCut") ? "油路断开" : "油路正常"));
		JSONObject alarms = new JSONObject(true);
		JSONArray codes = vehicle.getJSONArray("alarmCodes");
		for (int i = 0; codes != null && i < codes.size(); i++) {
			alarms.put(codes.getString(i), data.getJSONObject("alarmNames").getString(codes.getString(i)));
		}
		JSONObject detail = new JSONObject(true);
		detail.put("Basic", basic);
		detail.put("State", states);
		detail.put("Alarm", alarms);
		return detail;
	}

	/** "VehID,st|..." for the account's vehicles that are online: 1 moving, 0 parked, 2 alarm. */
	private String online(String user) {
		StringBuilder text = new StringBuilder();
		if (user != null) {
			for (String id : vehicleIds(accountById(user))) {
				String state = vehicle(id).getString("state");
				if (!"offline".equals(state)) {
					text.append(text.length() > 0 ? "|" : "").append(id).append(',')
							.append("moving".equals(state) ? "1" : "parked".equals(state) ? "0" : "2");
				}
			}
		}
		return text.toString();
	}

	/**
	 * The account's alarms not sent to it yet, one record per frame, records joined by "|"; the
	 * last frame has header bytes 5-6 = 00 0B, and an empty body when there is nothing new. The
	 * client finds those bytes by splitting the hex dump on "2a29", so the free first field of a
	 * record is varied until the frame holds "2a29" only at its end.
	 */
	private byte[] alarmFrames(byte[] header, String user) {
		List<String> records = new ArrayList<>();
		if (user != null) {
			List<String> ids = vehicleIds(accountById(user));
			JSONArray alarms = data.getJSONArray("alarms");
			for (int i = 0; i < alarms.size(); i++) {
				JSONObject alarm = alarms.getJSONObject(i);
				LocalDateTime time = at(alarm.getString("at"));
				if (ids.contains(alarm.getString("VehID")) && !time.isAfter(LocalDateTime.now())
						&& sentAlarms.add(user + "/" + i)) {
					JSONObject vehicle = vehicle(alarm.getString("VehID"));
					StringBuilder codes = new StringBuilder();
					for (Object code : alarm.getJSONArray("codes")) {
						codes.append(codes.length() > 0 ? "," : "").append(code);
					}
					records.add("*" + vehicle.getString("PlateNo") + "*" + vehicle.getString("type") + "*" + TIME.format(time)
							+ "*[" + degrees(vehicle.getDoubleValue("lon")) + "," + degrees(vehicle.getDoubleValue("lat")) + "]["
							+ codes + "]]");
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] last = header.clone();
		last[1] = 0x00;
		last[2] = 0x0B;
		if (records.isEmpty()) {
			out.writeBytes(frame(last, new byte[0]));
		}
		for (int i = 0; i < records.size(); i++) {
			boolean isLast = i == records.size() - 1;
			byte[] frame;
			int seq = i + 1;
			do {
				String text = seq++ + records.get(i) + (isLast ? "" : "|");
				frame = frame(isLast ? last : header, text.getBytes(GBK));
			} while (HexFormat.of().formatHex(frame).indexOf("2a29") != frame.length * 2 - 4);
			out.writeBytes(frame);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- data

	/** "-30m": minutes before now; "-1d 08:00:00": that time of day, days from today; else "yyyy-MM-dd HH:mm:ss". */
	static LocalDateTime at(String spec) {
		if (spec.endsWith("m")) {
			return LocalDateTime.now().withNano(0).plusMinutes(Long.parseLong(spec.substring(0, spec.length() - 1)));
		}
		if (spec.contains("d ")) {
			String[] parts = spec.split("d ");
			return LocalDate.now().plusDays(Integer.parseInt(parts[0])).atTime(LocalTime.parse(parts[1]));
		}
		return LocalDateTime.parse(spec, TIME);
	}

	JSONObject account(String name) {
		for (Object account : data.getJSONArray("accounts")) {
			if (((JSONObject) account).getString("Account").equals(name)) {
				return (JSONObject) account;
			}
		}
		return null;
	}

	JSONObject accountById(String id) {
		for (Object account : data.getJSONArray("accounts")) {
			if (((JSONObject) account).getString("ID").equals(id)) {
				return (JSONObject) account;
			}
		}
		return null;
	}

	/** Whether another vehicle than this one has the plate. */
	boolean plateTaken(String plate, JSONObject self) {
		for (Object vehicle : data.getJSONArray("vehicles")) {
			if (vehicle != self && ((JSONObject) vehicle).getJSONObject("data").getString("Cph").equals(plate)) {
				return true;
			}
		}
		return false;
	}

	JSONObject vehicle(String id) {
		for (Object vehicle : data.getJSONArray("vehicles")) {
			if (((JSONObject) vehicle).getString("VehID").equals(id)) {
				return (JSONObject) vehicle;
			}
		}
		return null;
	}

	static JSONObject group(JSONArray groups, String id) {
		for (Object item : groups) {
			JSONObject group = (JSONObject) item;
			JSONObject found = id.equals(group.getString("VehGroupID")) ? group : group(group.getJSONArray("children"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void collect(JSONObject group, List<String> ids) {
		if (group == null) {
			return;
		}
		for (Object id : group.getJSONArray("vehicles")) {
			ids.add((String) id);
		}
		for (Object child : group.getJSONArray("children")) {
			collect((JSONObject) child, ids);
		}
	}

	/** A company account's vehicles are those of its groups, a personal account's is the vehicle with its ID. */
	List<String> vehicleIds(JSONObject account) {
		List<String> ids = new ArrayList<>();
		if ("2".equals(account.getString("Type"))) {
			ids.add(account.getString("ID"));
		} else {
			for (Object groupId : account.getJSONArray("groups")) {
				collect(group(data.getJSONArray("groups"), (String) groupId), ids);
			}
		}
		return ids;
	}

	/** The vehicle if the account with this ID may see it, else null. */
	JSONObject reachable(String accountId, String vehId) {
		JSONObject account = accountId == null ? null : accountById(accountId);
		return account != null && vehicleIds(account).contains(vehId) ? vehicle(vehId) : null;
	}
}
