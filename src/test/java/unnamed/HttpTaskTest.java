package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.AppBuilder.refs;
import static unnamed.PlayerHarness.*;

import java.io.IOException;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Action 7 runs an HttpTask against a local server whose answers are computed from the request. */
public class HttpTaskTest {

    HttpServer server;
    String base;
    /**
     * The handler runs on the server's thread, and Vector is synchronized. Each entry holds the
     * method, the raw query or body, Content-Type and the user info header (null when absent).
     */
    final Vector seen = new Vector();
    AppBuilder app;
    int home, answer, status, field;
    final Vector keys = new Vector();

    @Before
    public void server() throws Exception {
        server = NetRecords.server();
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String method = ex.getRequestMethod();
                // GET carries its parameters in the raw query and other methods in the body. Raw
                // text keeps the percent-encoding exactly as sent.
                String raw = method.equals("GET") ? ex.getRequestURI().getRawQuery() : new String(NetRecords.read(ex), "UTF-8");
                seen.addElement(method + " " + raw + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                        + ex.getRequestHeaders().getFirst("SmartFaceUserInfo"));
                // The answer echoes the decoded parameters, so the label shows what the task sent.
                NetRecords.answer(ex, 200, (method + " " + NetRecords.decode(raw)).getBytes("UTF-8"));
            }
        });
        server.createContext("/png", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The query is the colour in hex. For example, "00ff00" answers a 2x2 green PNG.
                int rgb = Integer.parseInt(ex.getRequestURI().getQuery(), 16);
                NetRecords.answer(ex, 200, ImageRecords.png(2, 2, rgb, rgb, rgb, rgb));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        app = new AppBuilder();
        app.resource(500, "TEXT", "-");
        app.resource(501, "TEXT", "typed \u00e7");
        answer = TextRecords.label(app, 500, "", 10, 10, 150, 10, 0);
        status = TextRecords.label(app, 500, "", 10, 30, 150, 10, 0);
        field = TextRecords.editField(app, "", 0, false, 501, 10, 50, 150, 12);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Adds a task to run by the next digit key (1, 2...) with the target setting or none (-1). */
    int task(int target) throws Exception {
        int task = app.add(9);
        // keys alternates an event name and its command refs, two entries per task. The nth task
        // gets "30_n", so the second one is run by key '2'.
        keys.addElement("30_" + (keys.size() / 2 + 1));
        // With no target, the command refers to the task alone.
        keys.addElement(refs(app.command(7, new String[0], target < 0 ? refs(task) : refs(target, task), refs())));
        return task;
    }

    void write(int task, String url, String method, boolean userInfo, String... params) throws Exception {
        // Event "7" marks the status label "done", and event "8" marks it "failed".
        NetRecords.httpTask(app.rec(task), base + url, method, userInfo, params, "7", refs(mark("done")), "8", refs(mark("failed")));
    }

    int mark(String text) throws Exception {
        return app.command(12, new String[] {"0"}, refs(app.setting(4, "Txt", status)), refs(app.setting(0, text, -1)));
    }

    void screen(int... children) throws Exception {
        home = app.screen(0xffffff, false, 0, children, keys.toArray());
        app.screens = refs(home);
    }

    String text(int label) {
        return ((WrappedTextView) renderer().getScreen(home).findElement(label)).text;
    }

    @Test
    public void getSendsLiteralsAndFieldTextAndTheAnswerGoesIntoAProperty() throws Exception {
        int task = task(app.setting(4, "Txt", answer));
        int password = TextRecords.editField(app, "Pwd", 0, false, 501, 10, 70, 150, 12);
        screen(answer, status, field, password);
        // "$" sends the literal after it, and "f_<screen>_<element>" sends that field's text.
        write(task, "/echo", "GET", true, "q", "$a b&\u00e7=", "f", "f_" + home + "_" + field, "p", "f_" + home + "_" + password);
        start(app);

        key('1');
        assertEquals("a password field sends its text, not its mask", "GET q=[a b&\u00e7=] f=[typed \u00e7] p=[typed \u00e7]", text(answer));
        assertEquals("done", text(status));
        // ç goes as its UTF-8 bytes, percent-encoded in lower case. A GET has no Content-Type, and
        // the user info header carries the app's state string.
        assertEquals("GET q=a%20b%26%c3%a7%3d&f=typed%20%c3%a7&p=typed%20%c3%a7 null " + PlayerHarness.app().getStateString(), seen.elementAt(0));
    }

    @Test
    public void postSendsAFormBodyAndAnswersFillAColumnOrAnImage() throws Exception {
        int table = DataRecords.table(app, 15, "answers", new String[] {"Text", "STRING"}, new String[] {"Other", "STRING"});
        DataRecords.bundleTable(app, "answers", new String[] {"Text", "Other"}, new String[] {"a", "b"}, new String[] {"c", "d"});
        int ds = DataRecords.dataSet(app, table, "Text", "Other");
        int image = ImageRecords.image(app, "", 10, 80, 20, 20, -1, 0, 2);
        int post = task(app.setting(2, "Text", ds));
        int png = task(app.setting(4, "PID", image));
        write(post, "/echo", "POST", false, "q", "$a b&\u00e7=", "n", "$7");
        write(png, "/png?00ff00", "GET", false);
        screen(answer, status, image);
        start(app);

        key('1');
        // A POST sends the same encoding as a form body and, with userInfo false, no user info
        // header.
        assertEquals("POST q=a%20b%26%c3%a7%3d&n=7 application/x-www-form-urlencoded null", seen.elementAt(0));
        DataSet set = renderer().getItemRegistry().lookup(String.valueOf(ds));
        assertArrayEquals("the answer replaces the table with one row", new String[] {"POST q=[a b&\u00e7=] n=[7]"}, set.getColumnValues("Text"));
        assertArrayEquals(new String[] {""}, set.getColumnValues("Other"));

        key('2');
        // (15, 85) lies inside the 20x20 image at (10, 80), which stretches the 2x2 PNG over its
        // box.
        assertEquals(0x00ff00, pixel(15, 85));
        assertEquals("done", text(status));
    }

    @Test
    public void failuresRaiseEvent8AndAnAnswerWithoutTargetIsDone() throws Exception {
        int missing = task(app.setting(4, "Txt", answer));
        int untargeted = task(-1);
        write(missing, "/none", "GET", false);
        write(untargeted, "/echo", "GET", false, "n", "$7");
        screen(answer, status);
        start(app);

        key('1');
        // /none answers 404, which counts as a failure.
        assertEquals("404", "failed", text(status));
        key('2');
        assertEquals("done", text(status));
        // With no target the answer goes nowhere, and the label keeps its resource text "-".
        assertEquals("-", text(answer));
        // With the server stopped, the same task fails at connecting.
        server.stop(0);
        key('2');
        assertEquals("no server", "failed", text(status));
    }
}
