/*
 * Small working replacement of the app's REST server for this project: the web pages the app opens
 * (/web/..., /chart/..., /pdfViewer) in their plainest form, uploaded files, and a small generated
 * placeholder PNG or PDF for the stored image and document paths of the starting data (and an APK for the
 * update download); a PNG kept under stubs/server/uploaded/ is served as it is.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

final class Web {

	private final Store db;

	Web(Store db) {
		this.db = db;
	}

	Res handle(Req r) throws IOException {
		Req.Upload f = db.files.get(r.path);
		if (f != null) {
			String t = type(r.path);
			return new Res(200, t.endsWith("octet-stream") && f.type != null ? f.type : t, f.data);
		}
		if (r.path.startsWith("/data/")) {
			String p = r.path.toLowerCase();
			File kept = new File("stubs/server", r.path.substring("/data/".length()));
			if (p.endsWith(".png") && kept.isFile())
				return new Res(200, "image/png", Files.readAllBytes(kept.toPath()));
			if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif"))
				return new Res(200, "image/png", png(r.path.hashCode()));
			if (p.endsWith(".pdf"))
				return new Res(200, "application/pdf", pdf(r.path.substring(r.path.lastIndexOf('/') + 1)));
			if (p.endsWith(".apk"))
				return new Res(200, "application/vnd.android.package-archive", new byte[32 * 1024]);
			return Res.error(404, "no file");
		}
		return page(r);
	}

	private Res page(Req r) {
		JSONObject viewer = viewer(r);
		int me = viewer == null ? 0 : viewer.optInt("id");
		String p = r.path;
		StringBuilder b = new StringBuilder();
		if (p.equals("/chart/recommend_web")) {
			JSONObject e = db.find("events", r.getInt("event_id", 0));
			b.append("<p>").append(e == null ? "" : esc(e.optString("name"))).append(" 사전 등록</p>");
			b.append("<p><a href=\"new:\">새 선생님 등록</a></p><ul>");
			List<JSONObject> shown = new ArrayList<>();
			for (JSONObject pv : db.table("event_users")) {
				JSONObject u = db.find("users", pv.optInt("user_id"));
				if (u == null || me == 0 || pv.optInt("register_admin_id") != me || u.optInt("id") == me || shown.contains(u))
					continue;
				shown.add(u);
				JSONObject share = Store.obj("hospital_name", u.optString("greeting"), "grade_2", u.optInt("grade_2"),
						"grade_3", u.optInt("grade_3"), "go_type", "GO".equals(pv.optString("go")) ? 1 : 0,
						"client_id", pv.optInt("client_id", u.optInt("id")));
				b.append("<li><a href=\"share:").append(URLEncoder.encode(share.toString(), StandardCharsets.UTF_8))
						.append("\">").append(esc(u.optString("name") + " (" + u.optString("greeting") + ")")).append("</a></li>");
			}
			b.append("</ul>");
			return html("사전 등록", b);
		}
		if (p.equals("/web/eventnotice/show_event_calendar") || p.equals("/web/firsthalf_schedule/firsthalf_schedule_list")) {
			b.append("<ul>");
			List<JSONObject> events = new ArrayList<>(db.table("events"));
			events.sort((x, y) -> x.optString("begin_at").compareTo(y.optString("begin_at")));
			for (JSONObject e : events)
				b.append("<li>").append(e.optString("begin_at")).append(" ~ ").append(e.optString("end_at"))
						.append(" <a href=\"http://event_id:").append(e.optInt("id")).append("\">")
						.append(esc(e.optString("name"))).append("</a> ").append(esc(e.optString("location"))).append("</li>");
			b.append("</ul>");
			return html("행사 일정", b);
		}
		if (p.equals("/web/eventnotice/eventnotice_list") || p.equals("/web/eventnotice/show_eventnotice_calendar")) {
			b.append("<ul>");
			for (JSONObject n : db.where("notices", "module_id", 0))
				b.append("<li><b>").append(esc(n.optString("title"))).append("</b> ").append(n.optString("created_at"))
						.append("<br>").append(esc(n.optString("contents"))).append("</li>");
			b.append("</ul>");
			return html("학회 소식", b);
		}
		if (p.equals("/web/product/all_pdf_list") || p.equals("/web/product/product_list")) {
			b.append("<ul>");
			for (JSONObject f : db.table("pdfs"))
				b.append("<li><a href=\"http://app.example/web/pdf/").append(f.optInt("id")).append("/show_pdf_slider\">")
						.append(esc(f.optString("description"))).append("</a> ").append(esc(f.optString("sub_description"))).append("</li>");
			b.append("</ul>");
			return html("제품 자료", b);
		}
		if (p.startsWith("/web/pdf/") && p.endsWith("/show_pdf_slider")) {
			JSONObject f = db.find("pdfs", num(p.split("/")[3]));
			if (f == null)
				return Res.error(404, "no pdf");
			for (int i = 1; !f.optString("photo_" + i).isEmpty(); i++)
				b.append("<p><img width=\"100%\" src=\"").append(f.optString("photo_" + i)).append("\"></p>");
			b.append("<p><a href=\"").append(f.optString("file_1")).append("\">").append(esc(f.optString("title"))).append("</a></p>");
			return html(f.optString("description"), b);
		}
		if (p.startsWith("/web/history/") || p.equals("/web/checklist/checklist_list") || p.equals("/chart/show_finding_chart")
				|| p.equals("/chart/customer_search") || p.equals("/chart/personal_setting")) {
			int user = p.startsWith("/web/history/") ? num(p.substring("/web/history/".length())) : me;
			int only = r.getInt("event_id", 0);
			b.append("<table border=\"1\"><tr><th>행사</th><th>일자</th><th>등록</th><th>확인</th><th>목표</th></tr>");
			for (JSONObject pv : db.where("event_users", "user_id", user)) {
				JSONObject e = db.find("events", pv.optInt("event_id"));
				if (e == null || only > 0 && only != e.optInt("id"))
					continue;
				int mine = 0, checked = 0;
				for (JSONObject o : db.where("event_users", "event_id", e.optInt("id")))
					if (o.optInt("register_admin_id") == user && o.optInt("user_id") != user) {
						mine++;
						if (o.optInt("check_for_send") == 1)
							checked++;
					}
				b.append("<tr><td>").append(esc(e.optString("name"))).append("</td><td>").append(e.optString("begin_at"))
						.append("</td><td>").append(mine).append("</td><td>").append(checked)
						.append("</td><td>").append(e.optInt("accommodation_goal")).append("</td></tr>");
			}
			b.append("</table>");
			JSONObject u = db.find("users", user);
			return html((u == null ? "" : u.optString("name") + " ") + "등록 현황", b);
		}
		if (p.equals("/pdfViewer") || p.equals("/gview")) {
			String file = r.get(p.equals("/gview") ? "url" : "file");
			b.append("<p><a href=\"").append(esc(file)).append("\">").append(esc(file)).append("</a></p>")
					.append("<iframe width=\"100%\" height=\"90%\" src=\"").append(esc(file)).append("\"></iframe>");
			return html("문서 보기", b);
		}
		if (p.equals("/maps")) {
			b.append("<p>").append(esc(r.get("q"))).append("</p>");
			return html("지도", b);
		}
		if (p.startsWith("/web/") || p.startsWith("/store/") || p.startsWith("/chart/") || p.equals("/")) {
			b.append("<p>").append(esc(db.app.optString("name"))).append("</p><p>")
					.append(esc(db.app.optString("contact_phone"))).append(" / ").append(esc(db.app.optString("contact_email"))).append("</p>");
			return html(p.substring(p.lastIndexOf('/') + 1), b);
		}
		return Res.error(404, "no page");
	}

	/** the user of the page: ?id= or the session cookie */
	private JSONObject viewer(Req r) {
		int id = r.getInt("id", 0);
		if (id == 0 && r.session != null && db.sessions.containsKey(r.session))
			id = db.sessions.get(r.session);
		return id == 0 ? null : db.find("users", id);
	}

	private static Res html(String title, StringBuilder body) {
		return Res.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String type(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".gif"))
			return "image/gif";
		if (p.endsWith(".pdf"))
			return "application/pdf";
		if (p.endsWith(".mp4"))
			return "video/mp4";
		return "application/octet-stream";
	}

	/** a 64x64 PNG of one colour taken from the seed */
	static byte[] png(int seed) {
		int w = 64, h = 64;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (0x60 + (seed & 0x7f));
				raw[i + 1] = (byte) (0x60 + (seed >> 8 & 0x7f));
				raw[i + 2] = (byte) (0x60 + (seed >> 16 & 0x7f));
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** a one-page PDF showing the file name */
	static byte[] pdf(String name) {
		String text = "BT /F1 20 Tf 72 760 Td (" + name.replaceAll("[^A-Za-z0-9 ._-]", "_") + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder s = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = s.length();
			s.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = s.length();
		s.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets)
			s.append(String.format("%010d 00000 n \n", o));
		s.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return s.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
