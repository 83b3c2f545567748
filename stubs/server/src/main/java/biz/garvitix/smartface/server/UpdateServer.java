package biz.garvitix.smartface.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the maker's server, which cannot be had: a plain JDK HTTP server that the player's
 * update check (UpdateChecker), its bundle download, its file downloads and its XML-feed web
 * service call talk to. It serves one folder (the root):
 * <pre>
 * updates/&lt;version&gt;-&lt;InterfaceUpdate|DataUpdate&gt;.bin   update bundles (ResourceUpdater.applyUpdate format)
 * feeds/&lt;name&gt;.xml                                     feed contents: the rows inside the answer's TABLE
 * anything else                                           plain files, GET /&lt;path&gt;
 * </pre>
 * POST /api/... answers two SOAP calls, told apart by the body:
 * GetUpdate offers the newest bundle whose version is newer than the client's
 * ClientApplicationVersion, with its URL on this server and its size, or no file when there is none;
 * GetXmlFeedDataAllParams answers the feed named by the first parameter value that names a feed file,
 * in a TABLE element dated with the file's modification time (yyMMddHHmmss).
 *
 * Start: java stubs/server/src/main/java/biz/garvitix/smartface/server/UpdateServer.java [port] [root]
 * (port 8080 and root "server-root" by default). The app's server address (its record, or the JAD
 * property Smartface-Server) is then host:port, e.g. localhost:8080.
 */
public final class UpdateServer implements HttpHandler {

	private static final Pattern BUNDLE = Pattern.compile("(.+)-(InterfaceUpdate|DataUpdate)\\.bin");
	private static final Pattern PARAMETER = Pattern.compile("<([\\w:]+)[^>]*>([^<]*)</\\1>");
	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
			+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";

	private final File root;

	private UpdateServer(File root) {
		this.root = root;
	}

	/** Starts the server on the port (0 picks a free one); it answers until stopped. */
	public static HttpServer start(int port, File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new UpdateServer(root));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File root = new File(args.length > 1 ? args[1] : "server-root");
		HttpServer server = start(port, root);
		System.out.println("Serving " + root.getAbsolutePath() + " on port " + server.getAddress().getPort());
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/")) {
				String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
				if (body.indexOf("GetXmlFeedDataAllParams") >= 0) {
					getFeed(exchange, body);
				} else if (body.indexOf("GetUpdate") >= 0) {
					send(exchange, 200, "text/xml; charset=utf-8", getUpdate(exchange, body).getBytes("UTF-8"));
				} else {
					send(exchange, 500, "text/xml; charset=utf-8", fault("Unknown call").getBytes("UTF-8"));
				}
				return;
			}
			File file = new File(root, path).getCanonicalFile();
			if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
				send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
				return;
			}
			send(exchange, 200, "application/octet-stream", readAll(new FileInputStream(file)));
		} finally {
			exchange.close();
		}
	}

	/** The GetUpdate answer: the newest bundle newer than the client's application version, or none. */
	private String getUpdate(HttpExchange exchange, String body) {
		Matcher client = Pattern.compile("key=\"ClientApplicationVersion\" value=\"([^\"]*)\"").matcher(body);
		StringBuffer answer = new StringBuffer(ENVELOPE).append("<GetUpdateResponse xmlns=\"http://api.player.example\"><GetUpdateResult>");
		if (!client.find()) {
			answer.append("<error code=\"1\" message=\"ClientApplicationVersion missing\" />");
		} else {
			File best = null;
			String bestVersion = client.group(1);
			File[] bundles = new File(root, "updates").listFiles();
			for (int i = 0; bundles != null && i < bundles.length; i++) {
				Matcher name = BUNDLE.matcher(bundles[i].getName());
				if (name.matches() && compareVersions(name.group(1), bestVersion) > 0) {
					best = bundles[i];
					bestVersion = name.group(1);
				}
			}
			if (best == null) {
				answer.append("<updateResponse updateType=\"None\" />");
			} else {
				Matcher name = BUNDLE.matcher(best.getName());
				name.matches();
				answer.append("<updateResponse updateType=\"").append(name.group(2)).append("\" version=\"")
						.append(bestVersion).append("\"><file url=\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
						.append("/updates/").append(best.getName()).append("\" fileSize=\"").append(best.length())
						.append("\" /></updateResponse>");
			}
		}
		return answer.append("</GetUpdateResult></GetUpdateResponse></soap:Body></soap:Envelope>").toString();
	}

	/** The GetXmlFeedDataAllParams answer from the feed file that a parameter of the call names. */
	private void getFeed(HttpExchange exchange, String body) throws IOException {
		Matcher parameter = PARAMETER.matcher(body.substring(body.indexOf("GetXmlFeedDataAllParams")));
		while (parameter.find()) {
			File feed = new File(new File(root, "feeds"), parameter.group(2).trim() + ".xml");
			if (parameter.group(2).trim().length() > 0 && feed.isFile() && feed.getParentFile().equals(new File(root, "feeds"))) {
				String rows = new String(readAll(new FileInputStream(feed)), "UTF-8");
				if (rows.startsWith("<?xml")) {
					rows = rows.substring(rows.indexOf("?>") + 2);
				}
				String date = new SimpleDateFormat("yyMMddHHmmss").format(new Date(feed.lastModified()));
				String answer = ENVELOPE + "<GetXmlFeedDataAllParamsResponse xmlns=\"http://api.player.example\">"
						+ "<GetXmlFeedDataAllParamsResult><TABLE dateModified=\"" + date + "\">" + rows
						+ "</TABLE></GetXmlFeedDataAllParamsResult></GetXmlFeedDataAllParamsResponse></soap:Body></soap:Envelope>";
				send(exchange, 200, "text/xml; charset=utf-8", answer.getBytes("UTF-8"));
				return;
			}
		}
		send(exchange, 500, "text/xml; charset=utf-8", fault("No such feed").getBytes("UTF-8"));
	}

	private static String fault(String message) {
		return ENVELOPE + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + message
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	/** Compares dotted versions part by part, numerically where both parts are numbers. */
	static int compareVersions(String a, String b) {
		String[] left = a.split("\\.");
		String[] right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			String l = i < left.length ? left[i] : "0";
			String r = i < right.length ? right[i] : "0";
			int result = l.matches("\\d+") && r.matches("\\d+") ? Long.compare(Long.parseLong(l), Long.parseLong(r)) : l.compareTo(r);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
