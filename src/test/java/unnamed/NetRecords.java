package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Records of the network objects, each written in the order its load reads it. */
final class NetRecords {

    /**
     * The record of an HttpTask (type 9, added first so that a field reference can name the screen made later): url, method, the parameters as name and reference pairs ("$text" a
     * literal, "f_screen_widget" the text of an EditField), flags (send SmartFaceUserInfo), events.
     */
    static void httpTask(AppBuilder.Rec r, String url, String method, boolean userInfo, String[] params, Object... events) throws IOException {
        // params holds name and reference pairs in a flat array, so its length is even; the count
        // byte is half of it.
        r.utf(url).utf(method).b(params.length / 2);
        for (String p : params) {
            r.utf(p);
        }
        // Ends with an empty list of references.
        r.flags(userInfo).events(events).refs();
    }

    /**
     * A MediaItem (type 20): endpoint, SOAPAction, source path, the text holding the sample request
     * in CDATA, the record path, the field paths, the parameter paths, flags (send SmartFaceUserInfo),
     * events, the parameters' SettingEntries, the fields' SettingEntries (data set and column).
     */
    static int webService(AppBuilder app, String url, String action, String template, String recordPath,
            String[] fieldPaths, int[] fields, String[] paramPaths, int[] params, boolean userInfo, Object... events) throws IOException {
        int id = app.add(20);
        // The source path is always empty; the template is wrapped in CDATA inside the text.
        app.rec(id).utf(url).utf(action).utf("").utf("Sample request <![CDATA[" + template + "]]>").utf(recordPath)
            .strings(fieldPaths).strings(paramPaths).i(0).flags(userInfo).events(events).refs(params).refs(fields);
        return id;
    }

    /** A LoadingScreen (type 18): bounds, background, border, bar and text colours, border width 1, stage messages, hidden, raised, events. */
    static int loadingScreen(AppBuilder app, int x, int y, int w, int h, int bg, int bar, String... messages) throws IOException {
        int id = app.add(18);
        app.rec(id).bounds(x, y, w, h).i(AppBuilder.bgr(bg)).i(0).i(AppBuilder.bgr(bar)).i(0).b(1)
            .strings(messages).flags(false).b(1).events();
        return id;
    }

    /** A server on this machine, on a free port; the tests add their contexts and start it. */
    static HttpServer server() throws IOException {
        // Port 0 lets the system pick a free port and backlog 0 uses the system default; the tests
        // read the port from the server.
        return HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    static byte[] read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until the end of the stream.
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        return out.toByteArray();
    }

    static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        // With an empty body the length is 0, which HttpExchange treats as a body of unknown
        // length sent in chunks, not as no body.
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** "a=x%20y&b=z" as "a=[x y] b=[z]". */
    static String decode(String form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String pair : form.split("&")) {
            // Limit 2 keeps any '=' inside the value; each pair must contain '='.
            String[] nv = pair.split("=", 2);
            // Pairs are separated by a single space, with none before the first.
            sb.append(sb.length() > 0 ? " " : "").append(nv[0]).append("=[").append(URLDecoder.decode(nv[1], "UTF-8")).append("]");
        }
        return sb.toString();
    }
}
