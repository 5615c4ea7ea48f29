/*
 * Stand-in for the company's server, for runs on this machine. It answers the app's protocol
 * (sync actions, async content and message updates, media files, version check, company weibo
 * page) from an embedded H2 database that it builds at start from schema.sql, the company's
 * published first-run data (the app's assets database/sql.xml) and its own seed.sql.
 * Start: CompanyServer.main [port] (default 18765), from the project's root folder.
 */
package companyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CompanyServer {
	public static final int DEFAULT_PORT = 18765;
	private static final AtomicInteger DATABASES = new AtomicInteger();
	/** The id column of each table the app asks about, in the app's model names. */
	private static final Map<String, String> ID_COLUMNS = new LinkedHashMap<String, String>();
	static {
		ID_COLUMNS.put("arctype", "typeid");
		ID_COLUMNS.put("articlecategory", "articlecategoryid");
		ID_COLUMNS.put("company", "companyid");
		ID_COLUMNS.put("archives", "archiveid");
		ID_COLUMNS.put("addonimages", "archiveid");
		ID_COLUMNS.put("addoncontents", "archiveid");
		ID_COLUMNS.put("addonarticles", "archiveid");
		ID_COLUMNS.put("addshops", "archiveid");
		ID_COLUMNS.put("attachment", "attachmentid");
		ID_COLUMNS.put("config", "configid");
	}

	private final HttpServer http;
	private final Connection db;
	private final File dataDir;

	private CompanyServer(int port, File dataDir, File firstRunData) throws Exception {
		this.dataDir = dataDir;
		JdbcDataSource source = new JdbcDataSource();
		source.setURL("jdbc:h2:mem:company" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
		db = source.getConnection();
		runScript(new File(dataDir, "schema.sql"));
		for (String sql : firstRunStatements(firstRunData)) {
			update(sql);
		}
		runScript(new File(dataDir, "seed.sql"));
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/sync", ex -> reply(ex, sync(body(ex))));
		http.createContext("/async", ex -> reply(ex, async(body(ex))));
		http.createContext("/version", ex -> reply(ex, version(ex)));
		http.createContext("/weibo", ex -> reply(ex, weibo(query(ex).get("companyid"))));
		http.createContext("/media/", this::media);
		http.start();
	}

	public static CompanyServer start(int port) throws Exception {
		return new CompanyServer(port, new File("stubs/companyserver"),
				new File("src/main/assets/database/sql.xml"));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("Company server stand-in listening on http://localhost:" + port + "/");
	}

	public void stop() {
		http.stop(0);
		try {
			db.close();
		} catch (SQLException e) {
			System.out.println("CompanyServer:stop---->" + e.getMessage());
		}
	}

	/** Runs one statement on the server's database, as its administrator would. */
	public synchronized int update(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		}
	}

	/** Rows of a query, each a map of lower-case column name to value. */
	public synchronized List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int c = 1; c <= md.getColumnCount(); c++) {
						row.put(md.getColumnLabel(c).toLowerCase(), rs.getObject(c));
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}

	private void runScript(File script) throws SQLException {
		try (Statement st = db.createStatement()) {
			st.execute("RUNSCRIPT FROM '" + script.getAbsolutePath().replace("'", "''") + "' CHARSET 'UTF-8'");
		}
	}

	private static List<String> firstRunStatements(File file) throws Exception {
		List<String> sqls = new ArrayList<String>();
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			sqls.add(URLDecoder.decode(items.item(i).getTextContent(), "UTF-8"));
		}
		return sqls;
	}

	// ---- sync: classname/method actions, one URL-encoded item in reply ----

	/** The request is read as XML: a message that does not parse is refused with 9. */
	private String sync(String xml) {
		String result;
		try {
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			Map<String, String> p = new HashMap<String, String>();
			NodeList parms = request.getElementsByTagName("Parms");
			for (int i = 0; i < parms.getLength(); i++) {
				Element parm = (Element) parms.item(i);
				p.put(text(parm, "key"), text(parm, "value"));
			}
			result = syncAction(text(request, "classname") + "/" + text(request, "method"), p);
		} catch (Exception e) {
			System.out.println("CompanyServer:sync---->" + e.getMessage());
			result = "9";
		}
		return items(enc(result));
	}

	private synchronized String syncAction(String action, Map<String, String> p) throws SQLException {
		String companyid = p.get("companyid");
		switch (action) {
		case "member/register": {
			if (!query("SELECT memberid FROM member WHERE companyid=? AND mobile=?", companyid, p.get("mobile")).isEmpty()) {
				return "2";
			}
			int id = nextId("member", "memberid");
			update("INSERT INTO member(memberid,companyid,mobile,pwd) VALUES(?,?,?,?)", id, companyid, p.get("mobile"), p.get("pwd"));
			return id + "#" + p.get("mobile");
		}
		case "member/login": {
			List<Map<String, Object>> rows = query("SELECT memberid,pwd FROM member WHERE companyid=? AND mobile=?", companyid, p.get("mobile"));
			if (rows.isEmpty()) {
				return "2";
			}
			if (!rows.get(0).get("pwd").equals(p.get("pwd"))) {
				return "9";
			}
			return rows.get(0).get("memberid") + "#" + p.get("mobile");
		}
		case "member/updatepwd":
			return update("UPDATE member SET pwd=? WHERE companyid=? AND mobile=?", p.get("pwd"), companyid, p.get("mobile")) == 1 ? "1" : "0";
		case "message/savemessageinfo": {
			if (query("SELECT memberid FROM member WHERE companyid=? AND memberid=?", companyid, p.get("memberid")).isEmpty()) {
				return "0";
			}
			int id = nextId("message", "messageid");
			update("INSERT INTO message(messageid,pre_messageid,companyid,memberid,iscompanysms,body,isback,sendtime,isread,readtime,delivered) VALUES(?,0,?,?,0,?,1,?,1,0,1)",
					id, companyid, p.get("memberid"), p.get("body"), seconds(p.get("sendtime")));
			return String.valueOf(id);
		}
		case "companyorder/save": {
			if (query("SELECT archiveid FROM archives WHERE companyid=? AND archiveid=?", companyid, p.get("productid")).isEmpty()) {
				return "0";
			}
			int id = nextId("companyorder", "orderid");
			update("INSERT INTO companyorder(orderid,companyid,productid,memberid,linkman,telphone,number,remark) VALUES(?,?,?,?,?,?,?,?)",
					id, companyid, p.get("productid"), p.get("memberid"), p.get("linkman"), p.get("telphone"), p.get("number"), p.get("remark"));
			return String.valueOf(id);
		}
		default:
			return "9";
		}
	}

	private int nextId(String table, String column) throws SQLException {
		return ((Number) query("SELECT COALESCE(MAX(" + column + "),0)+1 AS id FROM " + table).get(0).get("id")).intValue();
	}

	/** The app's datetime text as seconds since 2000-01-01, as the app stores times. */
	private static long seconds(String datetime) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return (f.parse(datetime).getTime() - f.parse("2000-01-01 00:00:00").getTime()) / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- async: newer content rows or undelivered company messages, as SQL ----

	private String async(String xml) {
		List<String> sqls = new ArrayList<String>();
		Matcher m = Pattern.compile("<item>\\s*<modelName>(.*?)</modelName>\\s*<value>(.*?)</value>\\s*</item>", Pattern.DOTALL).matcher(xml);
		String companyid = tag(xml, "companyId");
		try {
			synchronized (this) {
				while (m.find()) {
					if (m.group(1).equals("message")) {
						sqls.addAll(messagesFor(companyid, m.group(2)));
					} else if (ID_COLUMNS.containsKey(m.group(1))) {
						sqls.addAll(newerRows(m.group(1), m.group(2)));
					}
				}
			}
		} catch (SQLException e) {
			System.out.println("CompanyServer:async---->" + e.getMessage());
			return "-1";
		}
		if (sqls.isEmpty()) {
			return "0";
		}
		StringBuilder sb = new StringBuilder();
		for (String sql : sqls) {
			// the app decodes each item twice: once reading the reply, once running it
			sb.append(enc(enc(sql))).append('\n');
		}
		return items(sb.toString().trim().split("\n"));
	}

	private List<String> messagesFor(String companyid, String memberid) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		for (Map<String, Object> row : query("SELECT messageid,pre_messageid,companyid,memberid,iscompanysms,body,isback,sendtime,isread,readtime FROM message WHERE companyid=? AND memberid=? AND iscompanysms=1 AND delivered=0 ORDER BY messageid", companyid, memberid)) {
			sqls.add(insert("message", row));
			update("UPDATE message SET delivered=1 WHERE messageid=?", row.get("messageid"));
		}
		return sqls;
	}

	private List<String> newerRows(String table, String pairs) throws SQLException {
		Map<String, Long> held = new HashMap<String, Long>();
		for (String pair : pairs.split("#")) {
			int dash = pair.lastIndexOf('-');
			if (dash > 0) {
				held.put(pair.substring(0, dash), Long.parseLong(pair.substring(dash + 1)));
			}
		}
		String idColumn = ID_COLUMNS.get(table);
		List<String> sqls = new ArrayList<String>();
		for (Map<String, Object> row : query("SELECT * FROM " + table)) {
			String id = String.valueOf(row.get(idColumn));
			Object uptime = row.get("uptime");
			Long appUptime = held.get(id);
			if (appUptime == null || (uptime != null && ((Number) uptime).longValue() > appUptime)) {
				sqls.add("DELETE FROM " + table + " WHERE " + idColumn + "=" + id);
				sqls.add(insert(table, row));
			}
		}
		return sqls;
	}

	private static String insert(String table, Map<String, Object> row) {
		StringBuilder values = new StringBuilder();
		for (Object v : row.values()) {
			values.append(values.length() == 0 ? "" : ",");
			values.append(v == null ? "NULL" : v instanceof Number ? v.toString() : "'" + v.toString().replace("'", "''") + "'");
		}
		return "INSERT INTO " + table + "(" + String.join(",", row.keySet()) + ") VALUES(" + values + ")";
	}

	// ---- version, weibo page, media ----

	private String version(HttpExchange ex) throws IOException {
		try {
			List<Map<String, Object>> rows = query("SELECT appid,appver,isneed,intro,apkfile FROM appversion WHERE appid=? ORDER BY versionid DESC LIMIT 1", query(ex).get("appid"));
			if (rows.isEmpty()) {
				return "<AppInfo><AppID>-1</AppID></AppInfo>";
			}
			Map<String, Object> r = rows.get(0);
			String down = "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/apk/" + r.get("apkfile");
			return "<AppInfo><AppID>" + r.get("appid") + "</AppID><AppVer>" + enc(String.valueOf(r.get("appver")))
					+ "</AppVer><AppIsNeed>" + r.get("isneed") + "</AppIsNeed><AppUpdateintro>" + enc(String.valueOf(r.get("intro")))
					+ "</AppUpdateintro><AppDown>" + enc(down) + "</AppDown></AppInfo>";
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	private String weibo(String companyid) throws IOException {
		try {
			List<Map<String, Object>> company = query("SELECT companyname,address,tel,email FROM company WHERE companyid=?", companyid);
			if (company.isEmpty()) {
				return "<html><body><p>no such company</p></body></html>";
			}
			Map<String, Object> c = company.get(0);
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>" + html(c.get("companyname"))
					+ "</title></head><body><h1>" + html(c.get("companyname")) + "</h1><p>" + html(c.get("address")) + "</p><p>"
					+ html(c.get("tel")) + " " + html(c.get("email")) + "</p><ul>");
			for (Map<String, Object> a : query("SELECT a.title FROM archives a JOIN arctype t ON a.typeid=t.typeid WHERE a.companyid=? AND t.cnid='article' ORDER BY a.uptime DESC LIMIT 5", companyid)) {
				html.append("<li>").append(html(a.get("title"))).append("</li>");
			}
			return html.append("</ul></body></html>").toString();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	private void media(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/media/".length());
		File file = new File(new File(dataDir, "media"), path);
		if (path.contains("..") || !file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, Files.readAllBytes(file.toPath()));
	}

	// ---- helpers ----

	private static String html(Object text) {
		return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String items(String... values) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BasfMessage>");
		for (String v : values) {
			sb.append("<item>").append(v).append("</item>");
		}
		return sb.append("</BasfMessage>").toString();
	}

	private static String text(Element parent, String name) {
		return parent.getElementsByTagName(name).item(0).getTextContent();
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static String body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void reply(HttpExchange ex, String text) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		send(ex, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
