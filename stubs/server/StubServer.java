/*
 * Each request enters handle, which picks service, php or sendFile by the path prefix and turns
 * any exception into a 500 reply carrying the exception text. The constructor must run first: it
 * loads the catalogue, writes the generated pictures, font copies and package into the data
 * folder, and reloads saved counters from counters.json. Messages are appended one per line to
 * messages.txt and rendered newest first. Counters are kept in memory, and counters.json is
 * rewritten in full on each commit. Uploads are cut out of the multipart body by byte offset.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own web service (the maker's server behind Func.m_sServicerPath,
 * m_sServicerPathOld and m_sServicerPathUpload), which can't be had here. A small HTTP server on
 * 127.0.0.1 answering the addresses of the agreed protocol:
 * /MelnoRen/ (service), /php/ (message board and uploads) and / (the files it holds).
 * The catalogue (ads, fonts, current version) is read from stubs/server/catalogue.properties;
 * messages, reports, counters and uploads are kept in the data folder.
 *
 * Start from the project root: java stubs/server/StubServer.java PORT DATADIR
 * In a test: HttpServer server = StubServer.start(0, dataDir); server.getAddress().getPort()
 */
public class StubServer {
	/** 目录文件，相对于项目根目录（启动命令与测试的工作目录） */
	public static final String CATALOGUE = "stubs/server/catalogue.properties";
	/** 本机字体目录 */
	private static final String SYSTEM_FONTS = "/usr/share/fonts";

	private final File m_fData;
	private final Properties m_pCatalogue = new Properties();
	/** 计数：键为 "UID|yyyy.MM.dd"，值为应用提交的 JSON 对象 */
	private final Map<String, String> m_mapCounters = new LinkedHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args[1]);
		HttpServer server = start(Integer.parseInt(args[0]), dataDir);
		System.out.println("StubServer: http://127.0.0.1:" + server.getAddress().getPort()
				+ "/  data " + dataDir.getAbsolutePath());
	}

	/**
	 * 启动服务
	 * @param port 端口，0 为任一空闲端口
	 * @param dataDir 数据目录
	 * @return 已启动的服务，端口见 getAddress().getPort()
	 */
	public static HttpServer start(int port, File dataDir) throws IOException {
		StubServer stub = new StubServer(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// 默认执行器只用一个线程，请求逐个处理，存储无需加锁
		server.createContext("/", stub::handle);
		server.start();
		return server;
	}

	private StubServer(File dataDir) throws IOException {
		m_fData = dataDir;
		try (Reader r = new InputStreamReader(new FileInputStream(CATALOGUE), StandardCharsets.UTF_8)) {
			m_pCatalogue.load(r);
		}
		// 广告图片、字体预览图为纯色占位图；字体为本机字体的副本
		for (String id : list("ads")) {
			makePng(get("ad." + id + ".picture"), get("ad." + id + ".colour"), 480, 800);
		}
		for (String id : list("fonts")) {
			makePng(get("font." + id + ".photo"), get("font." + id + ".colour"), 300, 60);
			File font = file(get("font." + id + ".file"));
			font.getParentFile().mkdirs();
			Files.copy(findSystemFont(get("font." + id + ".source")), font.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// 新版本安装包（占位字节）
		write(get("version.apk"), ("placeholder package of version " + get("version.code"))
				.getBytes(StandardCharsets.UTF_8));
		// 读入已存的计数，每行一项："UID|日期": {...},
		File counters = file("counters.json");
		if (counters.exists()) {
			Pattern p = Pattern.compile("^\"(.*)\": (\\{.*\\}),?$");
			for (String line : Files.readAllLines(counters.toPath(), StandardCharsets.UTF_8)) {
				Matcher m = p.matcher(line);
				if (m.matches())
					m_mapCounters.put(m.group(1), m.group(2));
			}
		}
	}

	/*
	 *
	 *	请求处理
	 *
	 */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/MelnoRen/"))
				service(ex, path.substring("/MelnoRen/".length()));
			else if (path.startsWith("/php/"))
				php(ex, path.substring("/php/".length()));
			else
				sendFile(ex, path.substring(1));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", e.toString());
		}
	}

	/** m_sServicerPath 下的地址 */
	private void service(HttpExchange ex, String name) throws IOException {
		Map<String, String> q = query(ex);
		String base = base(ex);
		switch (name) {
		case "ReportUserInfo":
			log("ReportUserInfo " + decode(ex.getRequestURI().getRawQuery()));
			reply(ex, 200, "text/plain", "OK");
			break;
		case "getAdInfo":
			// id|图片|链接;id|图片|链接...
			List<String> ads = new ArrayList<String>();
			for (String id : list("ads"))
				ads.add(id + "|" + base + get("ad." + id + ".picture") + "|" + get("ad." + id + ".link"));
			reply(ex, 200, "text/plain", String.join(";", ads));
			break;
		case "getFonts":
			List<String> fonts = new ArrayList<String>();
			for (String id : list("fonts")) {
				long size = file(get("font." + id + ".file")).length();
				fonts.add("{\"Name\":" + json(get("font." + id + ".name"))
						+ ",\"FontUrl\":" + json(base + get("font." + id + ".file"))
						+ ",\"PhotoUrl\":" + json(base + get("font." + id + ".photo"))
						+ ",\"Size\":" + json(String.format("%.2fM", size / 1048576.0)) + "}");
			}
			reply(ex, 200, "application/json", "[" + String.join(",", fonts) + "]");
			break;
		case "getAppInfo":
			reply(ex, 200, "application/json",
					"{\"AppNewVersionData\":" + json(get("version.code") + "|" + get("version.text"))
					+ ",\"AppNewVersionAddress_11\":" + json(base + get("version.apk"))
					+ ",\"IsRunLogUpload\":" + json(get("log.upload")) + "}");
			break;
		case "UpdateUserInfo":
			log("UpdateUserInfo " + decode(ex.getRequestURI().getRawQuery()));
			// 今天尚无该用户的计数时要求上传
			boolean held = m_mapCounters.containsKey(q.get("UID") + "|" + today());
			reply(ex, 200, "text/plain", held ? "OK" : "Upload");
			break;
		case "CountDataCommit":
			String data = q.getOrDefault("Data", "").trim();
			if (!data.startsWith("{") || !data.endsWith("}")) {
				reply(ex, 400, "text/plain", "Data is no JSON object");
				break;
			}
			saveCounters(q.get("UID") + "|" + today(), data);
			reply(ex, 200, "text/plain", "OK");
			break;
		case "SendPhotoMsg":
			sendPhotoMessage(ex, q.get("fileName"), q.get("Label"), "");
			break;
		default:
			reply(ex, 404, "text/plain", "Not Found");
		}
	}

	/** m_sServicerPathOld 下的地址 */
	private void php(HttpExchange ex, String name) throws IOException {
		Map<String, String> q = query(ex);
		String saved;
		switch (name) {
		case "sendMessage.php":
			addMessage(q.get("Message"), q.get("Label"), q.get("UserLocation"), "");
			reply(ex, 200, "text/plain", "OK");
			break;
		case "getMessage.php":
			reply(ex, 200, "text/html", messagePage(base(ex)));
			break;
		case "uploadLog.php":
			saved = saveUpload(ex, "uploads/logs/");
			reply(ex, saved == null ? 400 : 200, "text/plain", saved == null ? "No form_data" : "OK");
			break;
		case "uploadPhoto.php":
			saved = saveUpload(ex, "uploads/");
			reply(ex, saved == null ? 400 : 200, "text/plain", saved == null ? "No form_data" : "OK");
			break;
		case "PhotoMsg.php":
			// 回复图片的编号（文件名去掉 .jpg），随后由 sql.php 发表
			saved = saveUpload(ex, "uploads/");
			reply(ex, saved == null ? 400 : 200, "text/plain",
					saved == null ? "No form_data" : saved.replaceAll("\\.jpg$", ""));
			break;
		case "sql.php":
			if ("1".equals(q.get("sql")))
				sendPhotoMessage(ex, q.get("ID"), q.get("Label"), q.get("UserLocation"));
			else
				reply(ex, 404, "text/plain", "Not Found");
			break;
		default:
			reply(ex, 404, "text/plain", "Not Found");
		}
	}

	/** m_sServicerPathUpload 下的文件 */
	private void sendFile(HttpExchange ex, String path) throws IOException {
		File f = file(path);
		if (!f.isFile() || !f.getCanonicalPath().startsWith(m_fData.getCanonicalPath() + File.separator)) {
			reply(ex, 404, "text/plain", "Not Found");
			return;
		}
		String type = "application/octet-stream";
		if (path.endsWith(".png"))
			type = "image/png";
		else if (path.endsWith(".jpg"))
			type = "image/jpeg";
		else if (path.endsWith(".ttf"))
			type = "font/ttf";
		else if (path.endsWith(".apk"))
			type = "application/vnd.android.package-archive";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
		try (OutputStream os = ex.getResponseBody()) {
			Files.copy(f.toPath(), os);
		}
	}

	/*
	 *
	 *	留言板
	 *
	 */

	/** 图片留言：图片须已上传为 uploads/<fileName>.jpg */
	private void sendPhotoMessage(HttpExchange ex, String fileName, String label, String location)
			throws IOException {
		String picture = "uploads/" + new File(fileName == null ? "" : fileName).getName() + ".jpg";
		if (!file(picture).isFile()) {
			reply(ex, 404, "text/plain", "No such picture");
			return;
		}
		addMessage("", label, location, picture);
		reply(ex, 200, "text/plain", "OK");
	}

	/** 留言存于 messages.txt，每行：时间、标签、位置、文字、图片，以 Tab 分隔 */
	private void addMessage(String text, String label, String location, String picture)
			throws IOException {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String line = String.join("\t", time, clean(label), clean(location), clean(text), picture) + "\n";
		m_fData.mkdirs();
		Files.write(file("messages.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** 留言板网页，最新的在前 */
	private String messagePage(String base) throws IOException {
		File f = file("messages.txt");
		List<String> lines = f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)
				: new ArrayList<String>();
		Collections.reverse(lines);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>留言板</title></head><body>\n");
		if (lines.isEmpty())
			sb.append("<p>还没有留言。</p>\n");
		for (String line : lines) {
			String[] s = line.split("\t", -1);
			sb.append("<div class=\"message\">");
			if (!s[3].isEmpty())
				// 应用把换行换成了 <br>，只有它保留为标签
				sb.append("<p>").append(html(s[3]).replace("&lt;br&gt;", "<br>")).append("</p>");
			if (!s[4].isEmpty())
				sb.append("<img src=\"").append(html(base + s[4])).append("\" style=\"max-width:100%\">");
			sb.append("<p><small>").append(html(s[0] + " " + s[1] + " " + s[2])).append("</small></p>");
			sb.append("</div><hr>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	/*
	 *
	 *	上报与计数
	 *
	 */

	/** 上报记入 report.log */
	private void log(String text) throws IOException {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + clean(text) + "\n";
		m_fData.mkdirs();
		Files.write(file("report.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** 存下某用户某天的计数，重写 counters.json */
	private void saveCounters(String key, String data) throws IOException {
		m_mapCounters.put(key, data);
		List<String> items = new ArrayList<String>();
		for (Map.Entry<String, String> e : m_mapCounters.entrySet())
			items.add(json(e.getKey()) + ": " + e.getValue());
		write("counters.json", ("{\n" + String.join(",\n", items) + "\n}\n").getBytes(StandardCharsets.UTF_8));
	}

	/*
	 *
	 *	上传
	 *
	 */

	/**
	 * 存下 multipart 请求中名为 form_data 的文件
	 * @param folder 数据目录下的目录，以 / 结尾
	 * @return 文件名，没有该部分时为 null
	 */
	private String saveUpload(HttpExchange ex, String folder) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || !type.contains("boundary="))
			return null;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		// 以 ISO-8859-1 逐字节对应，位置即字节位置
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int head = text.indexOf("name=\"form_data\"");
		if (head < 0)
			return null;
		int begin = text.indexOf("\r\n\r\n", head) + 4;
		int end = text.indexOf("\r\n" + boundary, begin);
		Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(head, begin));
		if (begin < 4 || end < 0 || !m.find())
			return null;
		String name = new File(new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1),
				StandardCharsets.UTF_8)).getName();
		byte[] content = new byte[end - begin];
		System.arraycopy(body, begin, content, 0, content.length);
		write(folder + name, content);
		return name;
	}

	/*
	 *
	 *	工具
	 *
	 */

	private String get(String key) {
		return m_pCatalogue.getProperty(key, "");
	}

	private List<String> list(String key) {
		List<String> ids = new ArrayList<String>();
		for (String id : get(key).split(","))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
		return ids;
	}

	private File file(String path) {
		return new File(m_fData, path);
	}

	private void write(String path, byte[] bytes) throws IOException {
		File f = file(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
	}

	/** 生成纯色占位 PNG */
	private void makePng(String path, String colour, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(Integer.parseInt(colour, 16)));
		g.fillRect(0, 0, width, height);
		g.dispose();
		File f = file(path);
		f.getParentFile().mkdirs();
		ImageIO.write(image, "png", f);
	}

	/** 本机字体：按文件名在 /usr/share/fonts 下查找，找不到时取第一个 .ttf */
	private static Path findSystemFont(String name) throws IOException {
		List<Path> fonts;
		try (Stream<Path> s = Files.walk(Paths.get(SYSTEM_FONTS))) {
			fonts = s.filter(p -> p.toString().endsWith(".ttf")).sorted().collect(Collectors.toList());
		}
		if (fonts.isEmpty())
			throw new IOException("No .ttf under " + SYSTEM_FONTS + " (install fonts-dejavu-core)");
		for (Path p : fonts)
			if (p.getFileName().toString().equals(name))
				return p;
		return fonts.get(0);
	}

	/** 回复中的地址指回本服务：http://<Host>/ */
	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
	}

	private static String today() {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
			}
		return map;
	}

	/** URL 解码；不合规的编码原样保留 */
	private static String decode(String s) {
		if (s == null)
			return "";
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** 去掉会破坏按行存储的字符 */
	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[\t\r\n]", " ");
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
