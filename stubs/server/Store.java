/*
 * Small working replacement of the app's REST server for this project: the data it holds in memory,
 * loaded from stubs/server/data.json, and the JSON views of users, events and modules the app reads.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

	private static final Pattern TODAY = Pattern.compile("^today(?:([+-])(\\d+))?( .*)?$");

	JSONObject app;
	final Map<String, List<JSONObject>> tables = new HashMap<>();

	// state that only lives in memory
	final Map<String, Integer> sessions = new HashMap<>();			// cookie value -> user id
	final Set<String> favourites = new HashSet<>();					// "user:target"
	final Set<String> bookmarks = new HashSet<>();					// "user:speaker"
	final Set<String> mySchedules = new HashSet<>();				// "user:schedule"
	final Map<Integer, Map<Integer, Integer>> orders = new HashMap<>();	// user -> item id -> order
	final Map<String, Req.Upload> files = new HashMap<>();			// served path -> file

	Store(Path dataFile) throws IOException {
		JSONObject root = parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		resolveDates(root);
		app = root.optJSONObject("app");
		for (Iterator<String> it = root.keys(); it.hasNext();) {
			String key = it.next();
			JSONArray a = root.optJSONArray(key);
			if (a == null)
				continue;
			List<JSONObject> rows = new ArrayList<>();
			for (int i = 0; i < a.length(); i++)
				rows.add(a.optJSONObject(i));
			tables.put(key, rows);
		}
	}

	List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	JSONObject find(String table, int id) {
		for (JSONObject o : table(table))
			if (o.optInt("id", -1) == id)
				return o;
		return null;
	}

	List<JSONObject> where(String table, String key, int value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : table(table))
			if (o.optInt(key, Integer.MIN_VALUE) == value)
				out.add(o);
		return out;
	}

	/** adds the row with a new id and created_at */
	JSONObject insert(String table, JSONObject row) {
		int id = 0;
		for (JSONObject o : table(table))
			id = Math.max(id, o.optInt("id"));
		put(row, "id", id + 1);
		if (!row.has("created_at"))
			put(row, "created_at", now());
		table(table).add(row);
		return row;
	}

	JSONObject userByEmail(String email) {
		for (JSONObject u : table("users"))
			if (u.optString("email").equalsIgnoreCase(email))
				return u;
		return null;
	}

	JSONObject pivot(int eventId, int userId) {
		for (JSONObject p : table("event_users"))
			if (p.optInt("event_id") == eventId && p.optInt("user_id") == userId)
				return p;
		return null;
	}

	JSONObject attach(int eventId, int userId, int registerAdminId) {
		JSONObject p = new JSONObject();
		put(p, "event_id", eventId);
		put(p, "user_id", userId);
		put(p, "register_admin_id", registerAdminId);
		put(p, "check_for_send", 0);
		put(p, "in_history", false);
		put(p, "attendance_yn", "N");
		put(p, "created_at", now());
		table("event_users").add(p);
		return p;
	}

	// ---- views ----

	JSONObject userView(JSONObject u) {
		JSONObject v = copy(u);
		v.remove("password");
		if (!v.has("push_on"))
			put(v, "push_on", 1);
		put(v, "squelched", u.optBoolean("squelched", false));
		return v;
	}

	/** short user object embedded in documents and comments */
	JSONObject userShort(int id) {
		JSONObject u = find("users", id);
		JSONObject v = new JSONObject();
		put(v, "id", id);
		put(v, "name", u == null ? "" : u.optString("name"));
		put(v, "admin_level", u == null ? 0 : u.optInt("admin_level"));
		put(v, "photo_1", u == null ? "" : u.optString("photo_1"));
		put(v, "photo_1_thumb", u == null ? "" : u.optString("photo_1_thumb", u.optString("photo_1")));
		return v;
	}

	JSONObject moduleView(JSONObject m) {
		JSONObject v = copy(m);
		if (v.optJSONObject("properties") == null)
			put(v, "properties", new JSONObject());
		if (!v.has("is_password"))
			put(v, "is_password", 0);
		return v;
	}

	List<JSONObject> modulesOf(int eventId) {
		List<JSONObject> ms = where("modules", "event_id", eventId);
		ms.sort(Comparator.comparingInt(m -> m.optInt("order")));
		return ms;
	}

	/** the event with its modules and the counts for the viewer (0 = nobody) */
	JSONObject eventView(JSONObject e, int viewer) {
		JSONObject v = copy(e);
		int id = e.optInt("id");
		int num = 0, byMe = 0;
		for (JSONObject p : where("event_users", "event_id", id)) {
			num++;
			if (viewer > 0 && p.optInt("register_admin_id") == viewer && p.optInt("user_id") != viewer)
				byMe++;
		}
		put(v, "num_user", num);
		put(v, "user_count_registerd_by_me", byMe);
		put(v, "isMy", viewer > 0 && pivot(id, viewer) != null ? 1 : 0);
		JSONArray ms = new JSONArray();
		for (JSONObject m : modulesOf(id))
			ms.put(moduleView(m));
		put(v, "modules", ms);
		return v;
	}

	// ---- helpers ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today(int plusDays) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, plusDays);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject parse(String s) {
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject copy(JSONObject o) {
		return parse(o.toString());
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	/** "today", "today+3", "today-2 10:00:00" in the data file become real dates */
	private static void resolveDates(Object node) {
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			Map<String, Object> changes = new LinkedHashMap<>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				Object v = o.opt(k);
				if (v instanceof String) {
					Matcher m = TODAY.matcher((String) v);
					if (m.matches()) {
						int days = m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) * ("-".equals(m.group(1)) ? -1 : 1);
						changes.put(k, today(days) + (m.group(3) == null ? "" : m.group(3)));
					}
				} else {
					resolveDates(v);
				}
			}
			for (Map.Entry<String, Object> c : changes.entrySet())
				put(o, c.getKey(), c.getValue());
		} else if (node instanceof JSONArray) {
			JSONArray a = (JSONArray) node;
			for (int i = 0; i < a.length(); i++)
				resolveDates(a.opt(i));
		}
	}
}
