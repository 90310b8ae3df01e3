/*
 * Small working replacement of the app's REST server for this project: the /api/v1/ endpoints.
 * Paths, parameters, fields and status codes follow the app's calls (see /work/shared/api.md).
 */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import static server.Store.obj;
import static server.Store.put;

final class Api {

	private static final String[] PROFILE = { "name", "name_en", "country", "position", "position_en", "institution",
			"institution_en", "greeting", "greeting_en", "introduction", "introduction_en", "sub_municipal", "interest",
			"phone", "transport", "facebook_id", "twitter_id", "fb_id" };
	private static final String[] PROFILE_INT = { "grade_2", "grade_3", "group_number", "category_id" };
	private static final String[] PIVOT_EXTRA = { "accommodation", "transport", "go", "attend_classification",
			"allow_call_day_1", "allow_call_day_2", "allow_call_time_1", "allow_call_time_2", "client_id" };
	private static final int PAGE = 30;

	private final Store db;
	private final AtomicInteger uploads = new AtomicInteger();

	private Req r;
	private JSONObject me;	// session user or null
	private int meId;

	Api(Store db) {
		this.db = db;
	}

	/** called one request at a time (StubServer holds the lock): the store is plain collections */
	Res handle(Req req) {
		r = req;
		Integer uid = r.session == null ? null : db.sessions.get(r.session);
		me = uid == null ? null : db.find("users", uid);
		meId = me == null ? 0 : me.optInt("id");
		String[] s = r.path.substring("/api/v1/".length()).split("/");
		String m = r.method;
		boolean open = s[0].equals("app") || s[0].equals("auth") && at(s, 1).equals("login")
				|| s[0].equals("user") && (s.length == 1 && m.equals("POST")
						|| at(s, 1).equals("user_inspect") || at(s, 1).equals("is_event_registered"));
		if (!open && me == null)
			return Res.error(401, "login required");
		switch (s[0]) {
		case "app":
			return app();
		case "auth":
			return at(s, 1).equals("login") ? login() : logout();
		case "user":
			return user(s, m);
		case "event":
			return event(s, m);
		case "module":
			return module(num(s, 1));
		case "basic":
			return basic(num(s, 1));
		case "question":
			return speakerOfQuestion(num(s, 1));
		case "link":
			return list("links", r.getInt("module_id", 0), "id", false);
		case "notice":
			return notice(s, m);
		case "noticevideo":
		case "video":
			return list("noticevideos", r.getInt("module_id", 0), "created_at", true);
		case "main_page_item":
			return s.length > 1 ? setOrder() : mainPage();
		case "document":
			return document(s, m);
		case "comment":
			return comment(s, m);
		case "speaker":
			return speaker(s);
		case "schedule":
			return schedule(s);
		case "exhibitor":
			return list("exhibitors", r.getInt("module_id", 0), "id", false);
		case "map":
			return list("maps", r.getInt("module_id", 0), "id", false);
		case "sponsor":
			return list("sponsors", r.getInt("module_id", 0), "id", false);
		case "poll":
			return poll();
		case "message":
			return message(s, m);
		case "pdf":
			JSONObject pdf = db.find("pdfs", num(s, 1));
			return pdf == null ? Res.error(404, "no pdf") : Res.json(pdf);
		default:
			return Res.error(404, "unknown path");
		}
	}

	// ---- app, auth ----

	private Res app() {
		JSONObject a = Store.copy(db.app);
		JSONArray events = new JSONArray();
		for (JSONObject e : db.table("events"))
			if (e.optInt("app_id", 1) == a.optInt("id"))
				events.put(e);
		put(a, "events", events);
		return Res.json(a);
	}

	private Res login() {
		String email = r.get("email"), password = r.get("password");
		if (email.isEmpty() || password.isEmpty())
			return Res.error(400, "email and password required");
		JSONObject u = db.userByEmail(email);
		if (u == null || !password.equals(u.optString("password")))
			return Res.error(401, "wrong email or password");
		String key = r.get("phone_key"), bound = u.optString("phone_key");
		if (!key.isEmpty() && !bound.isEmpty() && !bound.equals(key))
			return Res.error(411, "logged in on another device");
		if (db.where("event_users", "user_id", u.optInt("id")).isEmpty())
			return Res.error(414, "user has no event");
		if (bound.isEmpty() && !key.isEmpty())
			put(u, "phone_key", key);
		for (String k : new String[] { "device_key", "device_type" })
			if (r.has(k))
				put(u, k, r.get(k));
		return withSession(Res.json(db.userView(u)), u.optInt("id"));
	}

	private Res withSession(Res res, int userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		db.sessions.put(token, userId);
		res.cookie = Req.COOKIE + "=" + token + "; Path=/";
		return res;
	}

	private Res logout() {
		db.sessions.remove(r.session);
		return Res.text("ok");
	}

	// ---- users ----

	private Res user(String[] s, String m) {
		String sub = at(s, 1);
		if (s.length == 1)
			return m.equals("POST") ? createUser() : Res.error(405, "method");
		if (sub.equals("user_inspect")) {
			String email = r.get("email");
			if (email.isEmpty())
				return Res.error(411, "email required");
			JSONObject u = db.userByEmail(email);
			if (u == null)
				return Res.error(412, "no member");
			if (u.optInt("admin_level") != 40)
				return Res.error(413, "not a participant");
			return Res.json(db.userView(u));
		}
		if (sub.equals("is_event_registered")) {
			JSONObject u = db.userByEmail(r.get("email"));
			if (u != null && db.pivot(r.getInt("event_id", 0), u.optInt("id")) != null)
				return Res.error(411, "already registered");
			return Res.text("ok");
		}
		if (sub.equals("get_subscribers"))
			return subscribers();
		int id = num(s, 1);
		JSONObject u = db.find("users", id);
		String action = at(s, 2);
		if (action.equals("markSpeaker") || action.equals("unmarkSpeaker")) {
			toggle(db.bookmarks, meId + ":" + id, action.equals("markSpeaker"));
			return Res.json(obj("id", id, "bookmark", action.equals("markSpeaker")));
		}
		if (u == null)
			return Res.error(412, "no member");
		switch (action) {
		case "starred":
		case "unstarred":
			toggle(db.favourites, meId + ":" + id, action.equals("starred"));
			return Res.json(obj("id", id, "starred", action.equals("starred")));
		case "check_toggle":
			JSONObject p = db.pivot(r.getInt("event_id", 0), id);
			if (p == null)
				return Res.error(400, "not attached");
			put(p, "check_for_send", p.optInt("check_for_send") == 1 ? 0 : 1);
			return Res.text("ok");
		case "":
			break;
		default:
			return Res.error(404, "unknown path");
		}
		if (m.equals("PUT"))
			return updateUser(u);
		if (m.equals("DELETE")) {
			if (id != meId && me.optInt("admin_level") > 20)
				return Res.error(401, "not allowed");
			db.table("users").remove(u);
			db.table("event_users").removeIf(p -> p.optInt("user_id") == id);
			db.sessions.values().removeIf(v -> v == id);
			return Res.text("ok");
		}
		if (r.get("email").isEmpty())
			return Res.error(411, "email required");
		JSONObject v = userRow(u, r.getInt("event_id", 0));
		JSONObject p = db.pivot(r.getInt("event_id", 0), id);
		if (p != null)
			for (String k : PIVOT_EXTRA)
				if (p.has(k) && v.optString(k).isEmpty())
					put(v, k, p.opt(k));
		return Res.json(v);
	}

	private Res createUser() {
		String email = r.get("email");
		int eventId = r.getInt("event_id", 0);
		if (eventId > 0) {
			// a participant registered for an event by the session user
			if (me == null)
				return Res.error(412, "session ended");
			if (db.find("events", eventId) == null)
				return Res.error(408, "no event");
			if (email.isEmpty() || r.get("name").isEmpty())
				return Res.error(400, "email and name required");
			JSONObject u = db.userByEmail(email);
			if (u != null && db.pivot(eventId, u.optInt("id")) != null)
				return Res.error(409, "already attached");
			if (u == null) {
				u = obj("email", email, "password", "", "admin_level", r.getInt("admin_level", 40), "group_number", 0);
				db.insert("users", u);
			}
			fill(u);
			JSONObject p = db.attach(eventId, u.optInt("id"), meId);
			for (String k : PIVOT_EXTRA)
				if (r.has(k))
					put(p, k, r.get(k));
			if (r.files.containsKey("photo_sign"))
				put(u, "photo_sign", save(r.files.get("photo_sign"), "sign"));
			return Res.json(db.userView(u));
		}
		// sign-up
		String password = r.get("password");
		if (email.isEmpty() || password.isEmpty())
			return Res.error(400, "email and password required");
		if (db.userByEmail(email) != null)
			return Res.error(401, "duplicate email");
		JSONObject u = obj("email", email, "password", password, "admin_level", r.getInt("admin_level", 51), "group_number", 0);
		fill(u);
		if (r.files.containsKey("photo_1")) {
			String path = save(r.files.get("photo_1"), "user");
			put(u, "photo_1", path);
			put(u, "photo_1_thumb", path);
		}
		db.insert("users", u);
		return withSession(Res.json(db.userView(u)), u.optInt("id"));
	}

	private Res updateUser(JSONObject u) {
		boolean profile = r.has("name");
		int eventId = r.getInt("event_id", 0);
		if (profile && !r.has("event_id"))
			return Res.error(413, "event_id required");
		JSONObject ev = db.find("events", eventId);
		if (profile && ev != null && me.optInt("admin_level") > 20) {
			long days = daysUntil(ev.optString("begin_at"));
			if (days >= 0 && days < 10)
				return Res.error(414, "less than 10 days before the event");
		}
		String email = r.get("email");
		if (!email.isEmpty()) {
			JSONObject other = db.userByEmail(email);
			if (other != null && other != u)
				return Res.error(412, "email exists");
			put(u, "email", email);
		}
		if (r.has("password")) {
			// password change: old_password, when sent, must match
			if (r.has("old_password") && !r.get("old_password").equals(u.optString("password")))
				return Res.error(400, "wrong old password");
			if (r.get("password").length() < 4)
				return Res.error(400, "password too short");
			put(u, "password", r.get("password"));
		}
		if (r.has("phone_key"))
			put(u, "phone_key", r.get("phone_key"));
		fill(u);
		if (profile) {
			// the app sends every photo it shows, renumbered from 1
			for (int i = 1; i <= 5; i++)
				u.remove("photo_" + i);
			u.remove("photo_1_thumb");
			for (int i = 1; i <= 5; i++)
				if (r.files.containsKey("photo_" + i))
					put(u, "photo_" + i, save(r.files.get("photo_" + i), "user"));
			if (u.has("photo_1"))
				put(u, "photo_1_thumb", u.optString("photo_1"));
		}
		return Res.json(db.userView(u));
	}

	/** copies the profile fields that were sent */
	private void fill(JSONObject u) {
		for (String k : PROFILE)
			if (r.has(k))
				put(u, k, r.get(k));
		for (String k : PROFILE_INT)
			if (r.has(k))
				put(u, k, r.getInt(k, 0));
	}

	/** a user as the lists and the profile show it, relative to the session user and an event */
	private JSONObject userRow(JSONObject u, int eventId) {
		int id = u.optInt("id");
		JSONObject v = db.userView(u);
		put(v, "starred", db.favourites.contains(meId + ":" + id));
		JSONArray events = new JSONArray();
		for (JSONObject p : db.where("event_users", "user_id", id)) {
			JSONObject e = db.find("events", p.optInt("event_id"));
			if (e == null)
				continue;
			events.put(obj("id", e.optInt("id"), "name", e.optString("name"), "pivot", obj(
					"accommodation", p.optString("accommodation"), "register_admin_id", p.optInt("register_admin_id"),
					"check_for_send", p.optInt("check_for_send"))));
		}
		put(v, "events", events);
		JSONObject p = db.pivot(eventId, id);
		put(v, "check_for_send", p == null ? -1 : p.optInt("check_for_send"));
		put(v, "attendance_yn", p == null ? "N" : p.optString("attendance_yn", "N"));
		return v;
	}

	/** the finding list (module entities) and the "event_my" list: search, sorting 1 = mine, pages of 30 */
	private JSONObject userList(List<JSONObject> pivots, int eventId, String lms) {
		String search = Req.decode(r.get("search")).trim();
		boolean mine = r.getInt("sorting", 0) == 1 || eventId == 0 && me.optInt("admin_level") > 20;
		List<JSONObject> users = new ArrayList<>();
		int attended = 0;
		for (JSONObject p : pivots) {
			if (mine && (p.optInt("register_admin_id") != meId || p.optInt("user_id") == meId))
				continue;
			JSONObject u = db.find("users", p.optInt("user_id"));
			if (u == null || users.contains(u))
				continue;
			if (!search.isEmpty() && !(u.optString("name").contains(search) || u.optString("phone").contains(search)
					|| u.optString("greeting").contains(search)))
				continue;
			users.add(u);
			if (p.optInt("check_for_send") == 1 || "Y".equals(p.optString("attendance_yn")))
				attended++;
		}
		users.sort(Comparator.comparing(u -> u.optString("name")));
		int page = Math.max(1, r.getInt("paging", 1));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(users.size(), page * PAGE); i++)
			rows.put(userRow(users.get(i), eventId));
		return obj("lms_content", lms, "user", rows, "user_count", users.size(), "user_attendance_count", attended);
	}

	private Res subscribers() {
		int level = me.optInt("admin_level");
		if (level != 20 && level != 25)
			return Res.error(411, "not allowed");
		List<JSONObject> pivots = new ArrayList<>();
		for (JSONObject p : db.table("event_users"))
			if (p.optInt("user_id") != meId)
				pivots.add(p);
		return Res.json(obj("entities", userList(pivots, 0, "")));
	}

	// ---- events ----

	private Res event(String[] s, String m) {
		String sub = at(s, 1);
		if (s.length == 1)
			return Res.json(myEvents());
		switch (sub) {
		case "all": {
			List<JSONObject> all = new ArrayList<>(db.table("events"));
			all.sort(Comparator.comparing((JSONObject e) -> e.optString("begin_at")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject e : all)
				out.put(db.eventView(e, meId));
			return Res.json(out);
		}
		case "get_events_for_banner": {
			JSONArray out = new JSONArray();
			String today = Store.today(0);
			JSONArray mine = myEvents();
			for (int i = 0; i < mine.length(); i++) {
				JSONObject e = mine.optJSONObject(i);
				if (e.optString("end_at").compareTo(today) < 0)
					continue;
				JSONArray users = new JSONArray();
				for (JSONObject p : db.where("event_users", "event_id", e.optInt("id"))) {
					JSONObject u = db.find("users", p.optInt("user_id"));
					if (u != null && p.optInt("register_admin_id") == meId && p.optInt("user_id") != meId)
						users.put(obj("id", u.optInt("id"), "name", u.optString("name"), "greeting", u.optString("greeting")));
				}
				if (users.length() > 0)
					out.put(obj("id", e.optInt("id"), "name", e.optString("name"), "begin_at", e.optString("begin_at"),
							"end_at", e.optString("end_at"), "users", users));
			}
			return Res.json(out);
		}
		case "get_main_modules": {
			List<Integer> ids = new ArrayList<>();
			for (JSONObject e : db.table("events"))
				if (e.optInt("is_main_event") == 1)
					ids.add(e.optInt("id"));
			JSONArray mine = myEvents();
			if (ids.isEmpty() && mine.length() > 0)
				ids.add(mine.optJSONObject(0).optInt("id"));
			JSONArray out = new JSONArray();
			for (int id : ids)
				for (JSONObject mod : db.modulesOf(id))
					out.put(db.moduleView(mod));
			return out.length() == 0 ? Res.error(407, "no modules") : Res.json(out);
		}
		case "moduleCount": {
			JSONArray out = new JSONArray();
			JSONArray mine = myEvents();
			for (int i = 0; i < mine.length(); i++)
				for (JSONObject mod : db.modulesOf(mine.optJSONObject(i).optInt("id"))) {
					int max = 0;
					for (String t : new String[] { "documents", "notices" })
						for (JSONObject o : db.where(t, "module_id", mod.optInt("id")))
							max = Math.max(max, o.optInt("id"));
					if (max > 0)
						out.put(obj("module_id", mod.optInt("id"), "id", max));
				}
			return Res.json(out);
		}
		default:
			break;
		}
		int id = num(s, 1);
		JSONObject e = db.find("events", id);
		if (e == null)
			return Res.error(408, "no event");
		JSONObject mine = db.pivot(id, meId);
		switch (at(s, 2)) {
		case "":
			return Res.json(db.eventView(e, meId));
		case "module": {
			JSONArray out = new JSONArray();
			for (JSONObject mod : db.modulesOf(id))
				out.put(db.moduleView(mod));
			return Res.json(out);
		}
		case "banner": {
			JSONArray out = new JSONArray();
			for (JSONObject b : db.where("banners", "event_id", id)) {
				JSONObject v = Store.copy(b);
				put(v, "module", obj("properties", obj("delay", b.optInt("delay", 10))));
				out.put(v);
			}
			return Res.json(out);
		}
		case "attendance":
			if (mine == null)
				return Res.error(400, "not attached");
			put(mine, "attendance_yn", "Y");
			return Res.json(mine);
		case "register":
			if (mine == null)
				mine = db.attach(id, meId, meId);
			put(mine, "in_history", false);
			return Res.json(mine);
		case "unregister":
			db.table("event_users").remove(mine);
			return Res.json(new JSONObject());
		case "put_event_to_history":
		case "pull_event_from_history":
			if (mine == null)
				mine = db.attach(id, meId, meId);
			put(mine, "in_history", at(s, 2).startsWith("put"));
			return Res.text("ok");
		case "detach_event_from_user": {
			if (r.get("user_id").isEmpty())
				return Res.error(410, "user_id required");
			JSONObject p = db.pivot(id, r.getInt("user_id", 0));
			if (p == null)
				return Res.error(411, "user not found");
			if (p.optInt("register_admin_id") != meId && me.optInt("admin_level") > 20)
				return Res.error(401, "not allowed");
			db.table("event_users").remove(p);
			return Res.text("ok");
		}
		case "change_check_for_send_status":
			for (JSONObject p : db.where("event_users", "event_id", id))
				put(p, "check_for_send", r.getInt("status", 0));
			return Res.text("ok");
		case "send_feedback_message": {
			if (me.optInt("admin_level") > 20)
				return Res.error(411, "not allowed");
			String text = e.optString("name") + " 참석 감사합니다.";
			for (JSONObject mod : db.modulesOf(id))
				if (mod.optString("type").equals("finding") && mod.optJSONObject("properties") != null)
					text = mod.optJSONObject("properties").optString("lms_content", text);
			for (JSONObject p : db.where("event_users", "event_id", id)) {
				JSONObject u = db.find("users", p.optInt("user_id"));
				if (u != null && p.optInt("check_for_send") == 1)
					db.insert("messages", obj("event_id", id, "sender_id", meId, "receiver_id", u.optInt("id"),
							"contents", text, "is_read", 0));
			}
			db.insert("feedback_sends", obj("event_id", id, "sender_id", meId));
			return Res.text("ok");
		}
		default:
			return Res.error(404, "unknown path");
		}
	}

	/** the session user's events not in history, newest begin_at first */
	private JSONArray myEvents() {
		List<JSONObject> events = new ArrayList<>();
		for (JSONObject p : db.where("event_users", "user_id", meId)) {
			JSONObject e = db.find("events", p.optInt("event_id"));
			if (e != null && !p.optBoolean("in_history", false))
				events.add(e);
		}
		events.sort(Comparator.comparing((JSONObject e) -> e.optString("begin_at")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject e : events)
			out.put(db.eventView(e, meId));
		return out;
	}

	// ---- modules ----

	private Res module(int id) {
		JSONObject mod = db.find("modules", id);
		if (mod == null)
			return Res.error(404, "no module");
		JSONObject v = db.moduleView(mod);
		JSONObject e = db.find("events", mod.optInt("event_id"));
		put(v, "event", e == null ? new JSONObject() : db.eventView(e, meId));
		JSONObject entities = new JSONObject();
		if (mod.optString("type").equals("finding")) {
			int eventId = mod.optInt("event_id");
			entities = userList(db.where("event_users", "event_id", eventId), eventId,
					v.optJSONObject("properties").optString("lms_content"));
		}
		return Res.json(obj("module", v, "entities", entities));
	}

	private Res basic(int id) {
		JSONObject mod = db.find("modules", id);
		if (mod == null)
			return Res.error(400, "no module");
		JSONObject prop = db.moduleView(mod).optJSONObject("properties");
		return Res.json(obj("id", id, "name", mod.optString("name"), "basic_code", prop.optString("basic_code")));
	}

	private Res speakerOfQuestion(int id) {
		JSONObject mod = db.find("modules", id);
		JSONObject prop = mod == null ? null : mod.optJSONObject("properties");
		JSONObject u = prop == null ? null : db.find("users", prop.optInt("speaker_id"));
		if (u == null)
			return Res.error(401, "no speaker");
		return Res.json(new JSONArray().put(db.userView(u)));
	}

	/** rows of a table for one module, sorted by a field */
	private Res list(String table, int moduleId, String sortKey, boolean newestFirst) {
		List<JSONObject> rows = db.where(table, "module_id", moduleId);
		Comparator<JSONObject> c = Comparator.comparing(o -> o.optString(sortKey));
		if (sortKey.equals("id"))
			c = Comparator.comparingInt(o -> o.optInt("id"));
		rows.sort(newestFirst ? c.reversed() : c);
		return Res.json(new JSONArray(rows));
	}

	// ---- notices, main page ----

	private Res notice(String[] s, String m) {
		if (s.length == 1) {
			if (m.equals("POST"))
				return me.optInt("admin_level") > 20 ? Res.error(401, "not allowed")
						: Res.json(editNotice(db.insert("notices", obj("module_id", r.getInt("module_id", 0),
								"parent_notice", r.getInt("parent_notice", 0), "view", 0))));
			List<JSONObject> rows = db.where("notices", "module_id", r.getInt("module_id", 0));
			rows.sort(Comparator.comparing((JSONObject o) -> o.optString("created_at"))
					.thenComparingInt(o -> o.optInt("id")).reversed());
			return Res.json(new JSONArray(rows));
		}
		JSONObject n = db.find("notices", num(s, 1));
		if (n == null)
			return Res.error(404, "no notice");
		if (m.equals("GET")) {
			put(n, "view", n.optInt("view") + 1);
			return Res.json(n);
		}
		if (me.optInt("admin_level") > 20)
			return Res.error(401, "not allowed");
		if (m.equals("DELETE")) {
			db.table("notices").remove(n);
			return Res.json(new JSONObject());
		}
		return Res.json(editNotice(n));
	}

	private JSONObject editNotice(JSONObject n) {
		for (String k : new String[] { "title", "summary", "contents", "file_1" })
			if (r.has(k))
				put(n, k, r.get(k));
		photos(n, 2, "notice");
		return n;
	}

	private Res mainPage() {
		JSONArray items = new JSONArray();
		List<JSONObject> rows = new ArrayList<>();
		Map<Integer, Integer> order = db.orders.get(meId);
		int i = 0;
		for (JSONObject item : db.table("main_page_items")) {
			JSONObject v = Store.copy(item);
			Integer o = order == null ? null : order.get(item.optInt("id"));
			put(v, "order", o != null ? o : 100 + i++);
			rows.add(v);
		}
		rows.sort(Comparator.comparingInt(o -> o.optInt("order")));
		for (JSONObject v : rows)
			items.put(v);
		JSONObject video = newest(db.where("noticevideos", "module_id", 0));
		JSONObject notice = null;
		for (JSONObject n : db.where("notices", "module_id", 0))
			if (notice == null || n.optInt("id") > notice.optInt("id"))
				notice = n;
		return Res.json(obj("main_page_items", items, "notice_video", video == null ? new JSONObject() : video,
				"last_notice", notice == null ? new JSONObject() : notice));
	}

	private Res setOrder() {
		JSONObject data;
		try {
			data = new JSONObject(r.get("order_data"));
		} catch (org.json.JSONException e) {
			return Res.error(400, "order_data must be JSON");
		}
		Map<Integer, Integer> order = new HashMap<>();
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String pos = it.next();
			try {
				order.put(Integer.parseInt(data.optString(pos)), Integer.parseInt(pos));
			} catch (NumberFormatException e) {
				return Res.error(400, "order_data must map positions to ids");
			}
		}
		db.orders.put(meId, order);
		return Res.json(new JSONObject());
	}

	// ---- documents, comments ----

	private Res document(String[] s, String m) {
		if (s.length == 1) {
			if (m.equals("POST")) {
				if (r.getInt("module_id", 0) == 0)
					return Res.error(400, "module_id required");
				JSONObject d = obj("module_id", r.getInt("module_id", 0), "user_id", meId,
						"component_id", r.getInt("component_id", 0), "component_type", r.get("component_type"),
						"contents", r.get("contents"), "view", 0);
				photos(d, 5, "document");
				return Res.json(documentView(db.insert("documents", d)));
			}
			List<JSONObject> rows = db.where("documents", "module_id", r.getInt("module_id", 0));
			rows.sort(Comparator.comparing((JSONObject o) -> o.optString("created_at"))
					.thenComparingInt(o -> o.optInt("id")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject d : rows)
				out.put(documentView(d));
			return Res.json(out);
		}
		JSONObject d = db.find("documents", num(s, 1));
		if (d == null)
			return Res.error(404, "no document");
		if (m.equals("GET")) {
			put(d, "view", d.optInt("view") + 1);
			return Res.json(documentView(d));
		}
		if (d.optInt("user_id") != meId && me.optInt("admin_level") > 25)
			return Res.error(401, "not allowed");
		if (m.equals("DELETE")) {
			db.table("documents").remove(d);
			removeComments("document", d.optInt("id"));
			return Res.json(new JSONObject());
		}
		if (r.has("contents"))
			put(d, "contents", r.get("contents"));
		photos(d, 5, "document");
		return Res.json(documentView(d));
	}

	private JSONObject documentView(JSONObject d) {
		JSONObject v = Store.copy(d);
		put(v, "user", db.userShort(d.optInt("user_id")));
		put(v, "comments", comments("document", d.optInt("id"), 2));
		return v;
	}

	private JSONArray comments(String type, int parent, int depth) {
		JSONArray out = new JSONArray();
		if (depth == 0)
			return out;
		for (JSONObject c : db.table("comments"))
			if (c.optString("component_type").equals(type) && c.optInt("component_id") == parent) {
				JSONObject v = Store.copy(c);
				put(v, "user", db.userShort(c.optInt("user_id")));
				put(v, "comments", comments("comment", c.optInt("id"), depth - 1));
				out.put(v);
			}
		return out;
	}

	private void removeComments(String type, int parent) {
		for (JSONObject c : new ArrayList<>(db.table("comments")))
			if (c.optString("component_type").equals(type) && c.optInt("component_id") == parent) {
				db.table("comments").remove(c);
				removeComments("comment", c.optInt("id"));
			}
	}

	private Res comment(String[] s, String m) {
		if (s.length == 1) {
			if (r.get("contents").isEmpty())
				return Res.error(400, "contents required");
			JSONObject c = db.insert("comments", obj("module_id", r.getInt("module_id", 0), "user_id", meId,
					"component_type", r.get("component_type"), "component_id", r.getInt("component_id", 0),
					"contents", r.get("contents")));
			JSONObject v = Store.copy(c);
			put(v, "user", db.userShort(meId));
			return Res.json(v);
		}
		JSONObject c = db.find("comments", num(s, 1));
		if (c == null)
			return Res.error(404, "no comment");
		if (c.optInt("user_id") != meId && me.optInt("admin_level") > 20)
			return Res.error(401, "not allowed");
		db.table("comments").remove(c);
		removeComments("comment", c.optInt("id"));
		return Res.json(new JSONObject());
	}

	// ---- speakers, schedule ----

	private Res speaker(String[] s) {
		String sub = at(s, 1);
		List<JSONObject> rows = sub.equals("get_speaker_list") ? new ArrayList<>(db.table("speakers"))
				: sub.isEmpty() ? db.where("speakers", "module_id", r.getInt("module_id", 0)) : new ArrayList<>();
		if (!sub.isEmpty() && !sub.equals("get_speaker_list")) {
			JSONObject sp = db.find("speakers", num(s, 1));
			return sp == null ? Res.error(404, "no speaker") : Res.json(speakerView(sp));
		}
		rows.sort(Comparator.comparingInt(o -> o.optInt("id")));
		JSONArray out = new JSONArray();
		for (JSONObject sp : rows)
			out.put(speakerView(sp));
		return Res.json(out);
	}

	private JSONObject speakerView(JSONObject sp) {
		JSONObject v = Store.copy(sp);
		put(v, "bookmark", db.bookmarks.contains(meId + ":" + sp.optInt("id")));
		return v;
	}

	private Res schedule(String[] s) {
		String sub = at(s, 1);
		if (s.length == 1 || sub.equals("my")) {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject o : db.table("schedules"))
				if ((sub.equals("my") ? db.mySchedules.contains(meId + ":" + o.optInt("id")) : true)
						&& (!r.has("module_id") || o.optInt("module_id") == r.getInt("module_id", 0)))
					rows.add(o);
			rows.sort(Comparator.comparing((JSONObject o) -> o.optString("date"))
					.thenComparing(o -> String.format("%5s", o.optString("begin_at"))));
			JSONArray out = new JSONArray();
			for (JSONObject o : rows)
				out.put(scheduleView(o));
			return Res.json(out);
		}
		JSONObject o = db.find("schedules", num(s, 1));
		if (o == null)
			return Res.error(404, "no schedule");
		if (at(s, 2).equals("mark") || at(s, 2).equals("unmark"))
			toggle(db.mySchedules, meId + ":" + o.optInt("id"), at(s, 2).equals("mark"));
		return Res.json(scheduleView(o));
	}

	private JSONObject scheduleView(JSONObject o) {
		JSONObject v = Store.copy(o);
		JSONArray speakers = new JSONArray();
		JSONArray ids = o.optJSONArray("speaker_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject sp = db.find("speakers", ids.optInt(i));
			if (sp != null)
				speakers.put(speakerView(sp));
		}
		put(v, "speakers", speakers);
		put(v, "is_my", db.mySchedules.contains(meId + ":" + o.optInt("id")));
		return v;
	}

	// ---- poll, messages ----

	private Res poll() {
		int moduleId = r.getInt("module_id", 0);
		if (db.find("modules", moduleId) == null)
			return Res.error(401, "no module");
		for (JSONObject a : db.where("poll_answers", "module_id", moduleId))
			if (a.optInt("user_id") == meId)
				return Res.error(400, "already answered");
		db.insert("poll_answers", obj("module_id", moduleId, "user_id", meId, "answers", new JSONArray(r.all("answers[]"))));
		return Res.text("ok");
	}

	private Res message(String[] s, String m) {
		String sub = at(s, 1);
		if (sub.equals("on") || sub.equals("off")) {
			put(me, "push_on", sub.equals("on") ? 1 : 0);
			return Res.json(db.userView(me));
		}
		if (m.equals("POST")) {
			JSONObject to = db.find("users", r.getInt("receiver_id", 0));
			if (to == null || r.get("contents").isEmpty())
				return Res.error(400, "receiver_id and contents required");
			JSONObject msg = db.insert("messages", obj("event_id", r.getInt("event_id", 0), "sender_id", meId,
					"receiver_id", to.optInt("id"), "contents", r.get("contents"), "is_read", 0));
			return Res.json(messageView(msg));
		}
		// mine; with user_id the conversation with that user, oldest first, marked read
		int with = r.getInt("user_id", 0);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject msg : db.table("messages")) {
			int from = msg.optInt("sender_id"), to = msg.optInt("receiver_id");
			if ((from == meId || to == meId) && (with == 0 || from == with || to == with))
				rows.add(msg);
		}
		rows.sort(Comparator.comparingInt(o -> o.optInt("id")));
		if (with == 0)
			rows.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("id")).reversed());
		JSONArray out = new JSONArray();
		for (JSONObject msg : rows) {
			out.put(messageView(msg));
			if (with != 0 && msg.optInt("receiver_id") == meId)
				put(msg, "is_read", 1);
		}
		return Res.json(out);
	}

	private JSONObject messageView(JSONObject msg) {
		JSONObject v = Store.copy(msg);
		JSONObject from = db.userShort(msg.optInt("sender_id")), to = db.userShort(msg.optInt("receiver_id"));
		put(v, "message_id", msg.optInt("id"));
		put(v, "sender_name", from.optString("name"));
		put(v, "sender_photo", from.optString("photo_1"));
		put(v, "receiver_name", to.optString("name"));
		return v;
	}

	// ---- helpers ----

	/** photo_1..photo_n: an uploaded file replaces the photo, a text value (a path or "") sets it */
	private void photos(JSONObject o, int n, String dir) {
		for (int i = 1; i <= n; i++) {
			String k = "photo_" + i;
			if (r.files.containsKey(k))
				put(o, k, save(r.files.get(k), dir));
			else if (r.has(k))
				put(o, k, r.get(k));
		}
		if (o.has("photo_1"))
			put(o, "photo_1_thumb", o.optString("photo_1"));
	}

	/** keeps an uploaded file and returns the path it is served under */
	private String save(Req.Upload f, String dir) {
		String name = f.name.replaceAll("[^A-Za-z0-9._@-]", "_");
		if (name.isEmpty() || name.startsWith("."))
			name = "file" + name;
		String path = "/data/uploaded/" + dir + "/" + System.currentTimeMillis() + "_" + uploads.incrementAndGet() + "_" + name;
		db.files.put(path, f);
		return path;
	}

	private static void toggle(Set<String> set, String key, boolean on) {
		if (on)
			set.add(key);
		else
			set.remove(key);
	}

	private JSONObject newest(List<JSONObject> rows) {
		JSONObject best = null;
		for (JSONObject o : rows)
			if (best == null || o.optString("created_at").compareTo(best.optString("created_at")) > 0)
				best = o;
		return best;
	}

	private static long daysUntil(String date) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			return (f.parse(date).getTime() - f.parse(Store.today(0)).getTime()) / 86_400_000L;
		} catch (ParseException e) {
			return -1;
		}
	}

	private static String at(String[] s, int i) {
		return i < s.length ? s[i] : "";
	}

	private static int num(String[] s, int i) {
		try {
			return Integer.parseInt(at(s, i));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
