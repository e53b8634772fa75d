// Stand-in for the news server, which cannot be had here. Written from the client's callers in src/main/java
// (the URLs they build and the parsers that read the replies). Every reply is computed from stubs/newsserver/data.xml
// (read from the working directory) and the request; users and comments are kept in memory as they are posted.
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsServer {
	/** Hooks for tests: when not null platformVersion replaces the data file's; pushNewsId 0 = first news. */
	public static String platformVersion;
	public static int pushNewsId;

	static final int PAGE = 20;
	static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	static class Item {
		int id, kind, views, special, score;
		String title, abs, body, time, source, editor, length, related;
		List<String> pics = new ArrayList<>();
	}

	static class User {
		int id;
		String name, password, nickname;
	}

	static class Comment {
		int id, user;
		String on, content, time;
	}

	private final HttpServer http;
	private final Element root;
	/** Channel items by kind + "/" + LMID (kind 1 news, 2 picture sets, 3 videos). */
	private final Map<String, List<Item>> channels = new LinkedHashMap<>();
	private final Map<Integer, Item> items = new HashMap<>();
	private final List<User> users = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, Long> lastPost = new HashMap<>();
	private final Map<String, Integer> loginTimes = new HashMap<>();

	private NewsServer(HttpServer http) throws Exception {
		this.http = http;
		root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
				.parse(new File("stubs/newsserver/data.xml")).getDocumentElement();
		for (Element c : children(root, "channel")) {
			int cid = num(c, "id");
			List<Item> list = new ArrayList<>();
			for (Node n = c.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					list.add(item((Element) n, num(c, "kind")));
				}
			}
			int written = list.size();
			int count = c.hasAttribute("count") ? num(c, "count") : written;
			for (int n = written + 1; n <= count; n++) {
				Item it = item(childElements(c).get((n - 1) % written), num(c, "kind"));
				it.id = list.get(written - 1).id + n - written;
				it.title = c.getAttribute("name") + "第" + n + "条";
				list.add(it);
			}
			for (Item it : list) {
				items.put(it.id, it);
			}
			channels.put(num(c, "kind") + "/" + cid, list);
		}
		for (Element u : children(root, "user")) {
			addUser(num(u, "id"), u.getAttribute("name"), u.getAttribute("password"), u.getAttribute("nickname"));
		}
		for (Element e : children(root, "comment")) {
			addComment(e.getAttribute("on"), num(e, "user"), e.getTextContent(), e.getAttribute("time"));
		}
	}

	public static NewsServer start(int port) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		NewsServer s;
		try {
			s = new NewsServer(h);
		} catch (Exception e) {
			throw new IOException("cannot read stubs/newsserver/data.xml", e);
		}
		h.createContext("/", s::handle);
		h.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null ? url() : "http://" + host;
			String[] raw = ex.getRequestURI().getRawPath().split("/", -1);
			List<String> s = new ArrayList<>();
			for (String r : raw) {
				s.add(URLDecoder.decode(r.replace("+", "%2B"), "UTF-8"));
			}
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String name = s.size() > 1 ? s.get(1) : "";
			if (name.equals("img") && s.size() == 3) {
				send(ex, 200, "image/png", png(s.get(2).hashCode()));
			} else if (name.equals("apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (name.equals("ad")) {
				send(ex, 200, "text/html; charset=utf-8", "<html><body>鸡西新闻</body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				String body = reply(name, s, base, form);
				if (body == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The XML reply for one request path (segments s, s[1] = name), or null for an unknown path or id. */
	private String reply(String name, List<String> s, String base, String form) {
		switch (name) {
		case "loginTimes": {
			loginTimes.merge(s.get(3), 1, Integer::sum);
			return XML + "<result>" + loginTimes.get(s.get(3)) + "</result>";
		}
		case "getLanMuVersion":
			return XML + "<result>" + root.getAttribute("lanMuVersion") + "</result>";
		case "getLanMuList": {
			String ids = "", names = "";
			for (Element c : children(root, "channel")) {
				if (c.getAttribute("kind").equals(s.get(2))) {
					ids += (ids.isEmpty() ? "" : ";") + c.getAttribute("id");
					names += (names.isEmpty() ? "" : ";") + c.getAttribute("name");
				}
			}
			return XML + "<result LMID=\"" + ids + "\" LMName=\"" + esc(names) + "\"/>";
		}
		case "getFengMian":
			return XML + "<FM picUrl=\"" + base + "/img/" + root.getAttribute("cover") + "\" targetUrl=\"" + base
					+ root.getAttribute("coverTarget") + "\"/>";
		case "getPlateformVersion":
			return XML + "<PlateformVersion version=\"" + (platformVersion != null ? platformVersion : root.getAttribute("platformVersion"))
					+ "\" url=\"" + base + "/apk/dbw.apk\"/>";
		case "register": {
			// s: device id, user name, nickname; the password comes in the form body.
			String user = s.get(3), nick = s.get(4);
			int suc = find(user, null) != null ? -1 : nickCheck(nick, null);
			if (suc == 0) {
				suc = users.stream().mapToInt(u -> u.id).max().orElse(0) + 1;
				addUser(suc, user, param(form, "password"), nick);
			}
			return XML + "<Register suc=\"" + suc + "\" Picurl=\"\"/>";
		}
		case "login": {
			User u = find(s.get(2), null);
			int id = u == null ? -1 : u.password.equals(s.get(3)) ? u.id : -2;
			return XML + "<userlogin id=\"" + id + "\" nickname=\"" + (id > 0 ? esc(u.nickname) : "") + "\" headportrait=\"\"/>";
		}
		case "modifyPassword": {
			User u = find(s.get(2), null);
			if (u == null || !u.password.equals(s.get(3))) {
				return XML + "<result>-1</result>";
			}
			u.password = s.get(4);
			return XML + "<result>1</result>";
		}
		case "modifyNickname": {
			User u = find(s.get(2), null);
			int r = u == null ? -1 : nickCheck(s.get(3), u);
			if (r == 0) {
				u.nickname = s.get(3);
				r = 1;
			}
			return XML + "<result>" + r + "</result>";
		}
		case "getPushNews": {
			Item it = items.get(pushNewsId != 0 ? pushNewsId : channels.values().iterator().next().get(0).id);
			return XML + "<result><news newsID=\"" + it.id + "\" title=\"" + esc(it.title) + "\"/></result>";
		}
		case "getNewsList":
		case "getPicNewsList":
		case "getVideoNewsList": {
			String kind = name.equals("getNewsList") ? "1" : name.equals("getPicNewsList") ? "2" : "3";
			List<Item> list = channels.get(kind + "/" + Integer.valueOf(s.get(2)));
			if (list == null) {
				return null;
			}
			int page = Integer.parseInt(s.get(3));
			StringBuilder b = new StringBuilder(XML + "<result>");
			for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(list.size(), page * PAGE); i++) {
				b.append(listEntry(list.get(i), i == 0, base));
			}
			return b.append("</result>").toString();
		}
		case "getNewsDetail": {
			Item it = items.get(Integer.valueOf(s.get(2)));
			if (it == null || it.kind != 1) {
				return null;
			}
			String urls = "";
			for (int k = 1; k <= it.pics.size(); k++) {
				urls += (k > 1 ? ";" : "") + base + "/img/n" + it.id + "_" + k + ".png";
			}
			StringBuilder b = new StringBuilder(XML + "<result><newsDetail title=\"" + esc(it.title) + "\" time=\"" + it.time
					+ "\" laiYuan=\"" + esc(it.source) + "\" userName=\"" + esc(it.editor) + "\" picUrl=\"" + urls
					+ "\" picSummary=\"" + esc(String.join(";", it.pics)) + "\" discussCount=\"" + commentsOn(it.id + "").size()
					+ "\">" + esc(it.body) + "</newsDetail>");
			for (String r : it.related.split(";")) {
				if (items.containsKey(num(r))) {
					b.append("<relationNews newsId=\"" + r + "\" title=\"" + esc(items.get(num(r)).title) + "\"/>");
				}
			}
			List<Comment> cs = commentsOn(it.id + "");
			for (Comment c : cs.subList(0, Math.min(3, cs.size()))) {
				b.append(discuss(c));
			}
			return b.append("</result>").toString();
		}
		case "commentOfCount":
			return XML + "<result>" + commentsOn(s.get(2)).size() + "</result>";
		case "getDiscussList": {
			List<Comment> cs = commentsOn(s.get(2));
			int page = Integer.parseInt(s.get(3));
			StringBuilder b = new StringBuilder(XML + "<result>");
			for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(cs.size(), page * PAGE); i++) {
				b.append(discuss(cs.get(i)));
			}
			return b.append("</result>").toString();
		}
		case "insertOneDiscuss": {
			// s: id, device id, user id ("0" = not logged in). Same device on the same id within 10 s: -1; unknown user: 0.
			int user = num(s.get(4));
			String key = s.get(3) + "/" + s.get(2);
			String r;
			if (user != 0 && users.stream().noneMatch(u -> u.id == user)) {
				r = "0";
			} else if (lastPost.containsKey(key) && System.currentTimeMillis() - lastPost.get(key) < 10000) {
				r = "-1";
			} else {
				lastPost.put(key, System.currentTimeMillis());
				String content = "";
				for (String p : form.split("&")) {
					if (p.startsWith("content=")) {
						content = URLDecoder.decode(p.substring(8), StandardCharsets.UTF_8);
					}
				}
				addComment(s.get(2), user, content, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				r = "1";
			}
			return XML + "\n<result>\n" + r + "\n</result>";
		}
		case "getPicNewsDetail": {
			Item it = items.get(Integer.valueOf(s.get(2)));
			int i = Integer.parseInt(s.get(3));
			if (it == null || it.kind != 2 || i < 1 || i > it.pics.size()) {
				return null;
			}
			return XML + "<result><picNewsDetail title=\"" + esc(it.title) + "\" index=\"" + i + "\" discussCount=\""
					+ commentsOn(it.id + "").size() + "\" picUrl=\"" + base + "/img/p" + it.id + "_" + i + ".png\" laiYuan=\""
					+ esc(it.source) + "\" userName=\"" + esc(it.editor) + "\">" + esc(it.pics.get(i - 1)) + "</picNewsDetail></result>";
		}
		case "getPicNewsRelationNews": {
			Item it = items.get(Integer.valueOf(s.get(2)));
			if (it == null || it.kind != 2) {
				return null;
			}
			StringBuilder b = new StringBuilder(XML + "<result>");
			for (String r : it.related.split(";")) {
				if (items.containsKey(num(r))) {
					b.append(listEntry(items.get(num(r)), false, base));
				}
			}
			return b.append("</result>").toString();
		}
		case "getVideoNewsDetail": {
			Item it = items.get(Integer.valueOf(s.get(2)));
			if (it == null || it.kind != 3) {
				return null;
			}
			return XML + "<result><videoNewsDetail title=\"" + esc(it.title) + "\" discussCount=\"" + commentsOn(it.id + "").size()
					+ "\" userName=\"" + esc(it.editor) + "\" laiYuan=\"" + esc(it.source) + "\" time=\"" + it.time + "\" picUrl=\""
					+ base + "/img/v" + it.id + ".png\" videoUrl=\"" + base + "/video/" + it.id + ".mp4\">" + esc(it.body)
					+ "</videoNewsDetail></result>";
		}
		default:
			return null;
		}
	}

	/** One list row: news (the first row of page 1 with a picture as FirstPicture), picNews or videoNews. */
	private String listEntry(Item it, boolean first, String base) {
		int discuss = commentsOn(it.id + "").size();
		if (it.kind == 2) {
			return "<picNews newsID=\"" + it.id + "\" title=\"" + esc(it.title) + "\" picUrl=\"" + base + "/img/p" + it.id
					+ ".png\" picCount=\"" + it.pics.size() + "\" discussCount=\"" + discuss + "\" viewCount=\"" + it.views + "\"/>";
		}
		if (it.kind == 3) {
			return "<videoNews newsID=\"" + it.id + "\" title=\"" + esc(it.title) + "\" picUrl=\"" + base + "/img/v" + it.id
					+ ".png\" time=\"" + it.time + "\" pingFenCount=\"" + it.score + "\" viewCount=\"" + it.views
					+ "\" discussCount=\"" + discuss + "\" movieTime=\"" + it.length + "\"/>";
		}
		String pic = it.pics.isEmpty() ? "" : base + "/img/n" + it.id + ".png";
		if (first && !pic.isEmpty()) {
			return "<FirstPicture newsID=\"" + it.id + "\" title=\"" + esc(it.title) + "\" picUrl=\"" + pic + "\" viewCount=\""
					+ it.views + "\">" + esc(it.abs) + "</FirstPicture>";
		}
		return "<news newsID=\"" + it.id + "\" title=\"" + esc(it.title) + "\" summaryPic=\"" + pic + "\" ifSpecial=\""
				+ it.special + "\" viewCount=\"" + it.views + "\">" + esc(it.abs) + "</news>";
	}

	private String discuss(Comment c) {
		User u = users.stream().filter(x -> x.id == c.user).findFirst().orElse(null);
		return "<Discuss CommentID=\"" + c.id + "\" content=\"" + esc(c.content) + "\" username=\""
				+ (u == null ? "网友" : esc(u.nickname)) + "\" publishDate=\"" + c.time + "\" headImage=\"0\"/>";
	}

	/** Comments on one id, newest first. */
	private List<Comment> commentsOn(String id) {
		List<Comment> r = new ArrayList<>();
		for (Comment c : comments) {
			if (c.on.equals(id)) {
				r.add(0, c);
			}
		}
		return r;
	}

	/** One field of the url-encoded form body, or "" when it is absent. */
	private static String param(String form, String key) {
		for (String p : form.split("&")) {
			if (p.startsWith(key + "=")) {
				return URLDecoder.decode(p.substring(key.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/** 0 if the nickname may be used (by 'self'); else -22 (2 characters or fewer), -23 (10 or more) or -21 (taken). */
	private int nickCheck(String nick, User self) {
		if (nick.length() <= 2) {
			return -22;
		}
		if (nick.length() >= 10) {
			return -23;
		}
		User other = find(null, nick);
		return other != null && other != self ? -21 : 0;
	}

	private User find(String name, String nickname) {
		for (User u : users) {
			if (u.name.equals(name) || u.nickname.equals(nickname)) {
				return u;
			}
		}
		return null;
	}

	private void addUser(int id, String name, String password, String nickname) {
		User u = new User();
		u.id = id;
		u.name = name;
		u.password = password;
		u.nickname = nickname;
		users.add(u);
	}

	private void addComment(String on, int user, String content, String time) {
		Comment c = new Comment();
		c.id = comments.size() + 1;
		c.on = on;
		c.user = user;
		c.content = content;
		c.time = time;
		comments.add(c);
	}

	private static Item item(Element e, int kind) {
		Item it = new Item();
		it.id = num(e, "id");
		it.kind = kind;
		it.title = e.getAttribute("title");
		it.views = num(e, "views");
		it.special = e.hasAttribute("special") ? num(e, "special") : 0;
		it.score = e.hasAttribute("score") ? num(e, "score") : 0;
		it.time = e.getAttribute("time");
		it.source = e.getAttribute("source");
		it.editor = e.getAttribute("editor");
		it.length = e.getAttribute("length");
		it.related = e.getAttribute("related");
		for (Element p : children(e, "pic")) {
			it.pics.add(p.getTextContent());
		}
		List<Element> a = children(e, "abstract"), b = children(e, "body");
		it.abs = a.isEmpty() ? "" : a.get(0).getTextContent();
		it.body = b.isEmpty() ? e.getTextContent().trim() : b.get(0).getTextContent();
		return it;
	}

	private static List<Element> childElements(Element e) {
		return children(e, null);
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> r = new ArrayList<>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i) instanceof Element && (tag == null || tag.equals(nl.item(i).getNodeName()))) {
				r.add((Element) nl.item(i));
			}
		}
		return r;
	}

	private static int num(Element e, String attr) {
		return num(e.getAttribute(attr));
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** A 16x16 PNG of one colour taken from the seed. */
	static byte[] png(int seed) throws IOException {
		int w = 16, h = 16;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + w * 3);
			raw[i] = x == 0 ? 0 : (byte) (seed >> (8 * ((x - 1) % 3)) | 0x40);
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		o.write(ByteBuffer.allocate(4).putInt(data.length).array());
		o.write(type.getBytes(StandardCharsets.US_ASCII));
		o.write(data);
		o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** The "apk" of the platform version served: a small unsigned zip naming that version. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(o)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write((platformVersion != null ? platformVersion : root.getAttribute("platformVersion")).getBytes(StandardCharsets.UTF_8));
		}
		return o.toByteArray();
	}
}
