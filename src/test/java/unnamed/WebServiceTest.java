package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.AppBuilder.refs;
import static unnamed.PlayerHarness.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Action 6 calls a SOAP web service (MediaItem) of a local server that reads the request and
 * answers records computed from it; the records fill a table and their media are downloaded.
 */
public class WebServiceTest {

    static final String NS = "http://shop.example/";
    static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
            + "  <soap:Body>\n    <Find xmlns=\"" + NS + "\">\n      <query>string</query>\n"
            + "      <owner>string</owner>\n      <photo>base64Binary</photo>\n    </Find>\n  </soap:Body>\n</soap:Envelope>";
    static final String RECORD = "soap:Envelope/soap:Body/FindResponse/FindResult/Item";
    static final byte[] UPLOAD = new byte[100];

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    HttpServer server;
    String base;
    String headers;
    int home, status, parsed, items;

    @Before
    public void server() throws Exception {
        // The array is refilled before every test, so each run sends the same 100 bytes. The /shop
        // handler echoes the decoded length of that upload as the first item's price.
        for (int k = 0; k < UPLOAD.length; k++) {
            UPLOAD[k] = (byte) (k * 13);
        }
        server = NetRecords.server();
        server.createContext("/shop", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // This records the request headers and the loading screen's stage and progress at
                // the moment the request arrives. The first test expects "stage 3 at 100" here.
                headers = ex.getRequestHeaders().getFirst("SOAPAction") + " " + ex.getRequestHeaders().getFirst("Content-Type")
                        + " " + ex.getRequestHeaders().getFirst("SmartFaceUserInfo") + " stage " + LoadingScreen.getStage(LoadingScreen.getCurrent())
                        + " at " + LoadingScreen.getProgress(LoadingScreen.getCurrent());
                try {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    // getElementsByTagNameNS finds elements only when the parser is
                    // namespace-aware; without this, item(0) is null and every call answers 500.
                    f.setNamespaceAware(true);
                    Document request = f.newDocumentBuilder().parse(new ByteArrayInputStream(NetRecords.read(ex)));
                    String query = request.getElementsByTagNameNS(NS, "query").item(0).getTextContent();
                    String owner = request.getElementsByTagNameNS(NS, "owner").item(0).getTextContent();
                    // The MIME decoder accepts line breaks inside the base64 text, which the basic
                    // decoder rejects.
                    byte[] photo = Base64.getMimeDecoder().decode(request.getElementsByTagNameNS(NS, "photo").item(0).getTextContent());
                    // The query goes back as element text, so only & and < need escaping. The test
                    // expects "a<b & \"c\"" to survive both directions.
                    String q = query.replace("&", "&amp;").replace("<", "&lt;");
                    NetRecords.answer(ex, 200, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                            + "<soap:Body><FindResponse xmlns=\"" + NS + "\"><FindResult>\n"
                            + "<Item price=\"" + photo.length + "\" photo=\"/img?ff0000\">" + q + " 1</Item>\n"
                            + "<Item photo=\"" + base + "/img?0000ff\">" + owner + "</Item>\n"
                            + "</FindResult></FindResponse></soap:Body></soap:Envelope>").getBytes("UTF-8"));
                } catch (Exception e) {
                    // Any parse or lookup failure answers 500 with the exception text.
                    NetRecords.answer(ex, 500, e.toString().getBytes());
                }
            }
        });
        server.createContext("/img", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The query is a hex colour, e.g. "ff0000" gives 0xff0000, answered as a 2x2 PNG
                // of that colour.
                int rgb = Integer.parseInt(ex.getRequestURI().getQuery(), 16);
                NetRecords.answer(ex, 200, ImageRecords.png(2, 2, rgb, rgb, rgb, rgb));
            }
        });
        server.createContext("/latin", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                NetRecords.read(ex);
                // This body is Latin-1 encoded with a single-quoted declaration. Its é is the
                // single byte 0xE9, so it reads as "café" only if the declared encoding is
                // honoured.
                NetRecords.answer(ex, 200, ("<?xml version='1.0' encoding='ISO-8859-1'?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soap:Body><FindResponse><FindResult><Item>caf\u00e9</Item></FindResult></FindResponse></soap:Body></soap:Envelope>").getBytes("ISO-8859-1"));
            }
        });
        server.createContext("/broken", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                NetRecords.read(ex);
                // This answer is not well-formed but has status 200. The second test expects event
                // 34 and then 21 from it.
                NetRecords.answer(ex, 200, "<a><b></a>".getBytes());
            }
        });
        server.start();
        // The handlers read base when a request arrives, so it only needs to be set before the
        // first call.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** An app whose screen runs the call on key 1: events 34, 25 and 21 write into two marks. */
    AppBuilder app(String path, int type, String[][] table, String[] fieldPaths, String... columns) throws Exception {
        AppBuilder app = new AppBuilder();
        app.server = base;
        // "-" is the starting text of both marks, so "-" afterwards means the event never fired.
        app.resource(500, "TEXT", "-");
        // This non-ASCII text is sent as the owner parameter. The third test uses it as a file
        // name.
        app.resource(501, "TEXT", "Ay\u015fe");
        status = TextRecords.label(app, 500, "", 10, 10, 100, 10, 0);
        parsed = TextRecords.label(app, 500, "", 10, 30, 100, 10, 0);
        int owner = TextRecords.label(app, 501, "", 10, 50, 100, 10, 0);
        int uploads = DataRecords.table(app, 15, "uploads", new String[] {"Photo", "PICTURE"});
        // The bundled up.bin gives the Photo parameter its 100 bytes.
        DataRecords.bundleTable(app, "uploads", new String[] {"Photo"}, new String[] {"up.bin"});
        app.file("up.bin", UPLOAD);
        // These parameters are in the same order as the names "query", "owner" and "photo" passed
        // to webService.
        int[] params = refs(app.setting(0, "a<b & \"c\"", -1), app.setting(4, "Txt", owner),
                app.setting(2, "Photo", DataRecords.dataSet(app, uploads, "Photo")));
        items = DataRecords.dataSet(app, DataRecords.table(app, type, "items", table), columns);
        int[] fields = new int[columns.length];
        // There is one field setting per column, matched in order to fieldPaths. "Item/" takes the
        // element's text and "Item/price" takes an attribute.
        for (int k = 0; k < fields.length; k++) {
            fields[k] = app.setting(2, columns[k], items);
        }
        int call = NetRecords.webService(app, base + path, NS + "Find", TEMPLATE, RECORD, fieldPaths, fields,
                new String[] {"query", "owner", "photo"}, params, true,
                "34", refs(write(app, parsed, "parsed")), "25", refs(write(app, status, "done")), "21", refs(write(app, status, "failed")));
        // pixel(5, 160) lies inside this screen's area, at y 150 to 180. It reads 0xffffff (the
        // home background) once the screen is hidden, and 0xffff00 while it shows.
        int loading = NetRecords.loadingScreen(app, 0, 150, 176, 30, 0xffff00, 0x0000ff, "checking", "", "receiving", "sending");
        home = app.screen(0xffffff, false, 0, refs(status, parsed, owner, loading),
                "30_1", refs(app.command(6, new String[0], refs(call), refs())));
        app.screens = refs(home);
        return app;
    }

    int write(AppBuilder app, int mark, String text) throws Exception {
        return app.command(12, new String[] {"0"}, refs(app.setting(4, "Txt", mark)), refs(app.setting(0, text, -1)));
    }

    String text(int label) {
        // This throws ClassCastException if the label is not rendered as a WrappedTextView.
        return ((WrappedTextView) renderer().getScreen(home).findElement(label)).text;
    }

    @Test
    public void callFillsTheTableDownloadsItsPicturesAndEndsTheLoadingRun() throws Exception {
        start(app("/shop", 15, new String[][] {{"Name", "STRING"}, {"Price", "STRING"}, {"Photo", "PICTURE"}},
                new String[] {"Item/", "Item/price", "Item/photo"}, "Name", "Price", "Photo"));
        // These entries match no row name, so refilling the table must delete them.
        StorageUtil.save(new byte[1], "/datatables/items/old1");
        StorageUtil.save(new byte[1], "/datatables/items/old2");

        key('1');
        assertFalse("files no row names are removed", RmsStorage.hasEntry("/datatables/items/old1") || RmsStorage.hasEntry("/datatables/items/old2"));
        assertEquals("sent with the upload's progress done", NS + "Find text/xml;charset=UTF-8 " + PlayerHarness.app().getStateString()
                + " stage 3 at 100", headers);
        assertEquals("parsed", text(parsed));
        assertEquals("done", text(status));
        DataSet set = renderer().getItemRegistry().lookup(String.valueOf(items));
        assertArrayEquals("text and escapes go both ways", new String[] {"a<b & \"c\" 1", "Ay\u015fe"}, set.getColumnValues("Name"));
        assertArrayEquals("the uploaded cell arrived whole; a missing attribute is empty",
                new String[] {"100", ""}, set.getColumnValues("Price"));
        // A downloaded picture is stored under the table's folder, followed by its full resolved
        // URL.
        String red = "/datatables/items/" + base + "/img?ff0000";
        assertArrayEquals(new String[] {red, "/datatables/items/" + base + "/img?0000ff"}, set.getColumnValues("Photo"));
        assertArrayEquals(ImageRecords.png(2, 2, 0xff0000, 0xff0000, 0xff0000, 0xff0000), StorageUtil.readBytes(red));

        LoadingScreen loading = LoadingScreen.getCurrent();
        assertEquals(100, LoadingScreen.getProgress(loading));
        assertFalse("hidden once the downloads are done", loading.active);
        assertEquals(0xffffff, pixel(5, 160));

        // Calling start again builds a fresh app, so items refers to the new table.
        start(app("/latin", 15, new String[][] {{"Name", "STRING"}}, new String[] {"Item/"}, "Name"));
        key('1');
        assertArrayEquals("the encoding of a declaration in single quotes", new String[] {"caf\u00e9"},
                renderer().getItemRegistry().lookup(String.valueOf(items)).getColumnValues("Name"));
    }

    @Test
    public void failuresRaise21AndHideTheLoadingScreen() throws Exception {
        String[][] name = {{"Name", "STRING"}};
        start(app("/none", 15, name, new String[] {"Item/"}, "Name"));
        key('1');
        assertEquals("failed", text(status));
        assertEquals("no answer, no 34", "-", text(parsed));
        assertEquals(9, LoadingScreen.getStage(LoadingScreen.getCurrent()));
        assertEquals("the loading screen shows the error", 0xffff00, pixel(5, 160));

        start(app("/broken", 15, name, new String[] {"Item/"}, "Name"));
        key('1');
        assertEquals("parsed", text(parsed));
        assertEquals("a broken answer is a failure only", "failed", text(status));
    }

    @Test
    public void mediaOfAFileTableAreDownloadedIntoItsFolder() throws Exception {
        String userHome = System.getProperty("user.home");
        // This redirects MicroEmulator's file system into the temporary folder. The finally block
        // restores it so later tests see the real home.
        System.setProperty("user.home", folder.getRoot().getPath());
        System.setProperty("fileconn.dir.photos", "file:///c/photos/");
        try {
            File photos = new File(folder.getRoot(), ".microemulator/filesystem/c/photos");
            photos.mkdirs();
            String[][] columns = {{"ID", "STRING"}, {"Type", "STRING"}, {"FileName", "STRING"}, {"File", "PICTURE"},
                {"DateTime", "STRING"}, {"Size", "STRING"}};
            start(app("/shop", 24, columns, new String[] {"Item/", "Item/photo"}, "FileName", "File"),
                    "--impl", "org.microemu.cldc.file.FileSystem");
            key('1');
            assertEquals("done", text(status));
            // The second record's FileName is its text, the owner "Ayşe", so its blue picture is
            // saved under that name.
            assertArrayEquals(ImageRecords.png(2, 2, 0x0000ff, 0x0000ff, 0x0000ff, 0x0000ff),
                    Files.readAllBytes(new File(photos, "Ay\u015fe").toPath()));
        } finally {
            System.setProperty("user.home", userHome);
            System.clearProperty("fileconn.dir.photos");
        }
    }
}
