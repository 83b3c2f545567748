package unnamed;

import static unnamed.AppBuilder.refs;

import java.io.File;
import java.io.IOException;

/**
 * The sample app the README plays (src/main/resources/smfres/): a home screen with one button
 * for each part of the player; each screen goes back home with the right soft key.
 * Run: java -cp target/test-classes:target/classes:... unnamed.SampleApp src/main/resources/smfres stubs/server/root
 */
public final class SampleApp {

    /**
     * This is the SOAP request body; "string" is the placeholder value of the query element.
     */
    static final String SOAP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n  <soap:Body>\n"
            + "    <Find xmlns=\"http://shop.example/\">\n      <query>string</query>\n    </Find>\n  </soap:Body>\n</soap:Envelope>";

    /** Writes the app into args[0] and what the server replacement serves it into args[1]. */
    public static void main(String[] args) throws IOException {
        build().writeTo(new File(args[0]));
        File root = new File(args[1]);
        AppBuilder.write(new File(root, "hello.txt"), "Hello from the server".getBytes("UTF-8"));
        AppBuilder.write(new File(root, "soap/find.xml"), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><FindResponse xmlns=\"http://shop.example/\">"
            + "<FindResult><Item>Apples</Item><Item>Pears</Item></FindResult></FindResponse></soap:Body></soap:Envelope>")
            .getBytes("UTF-8"));
        // Version "1.1" replaces the bundled "notes" table (see data()) with one row, "by the
        // server".
        new UpdateBundle().store("/datatables/notes/notes.xml", DataRecords.tableFile("notes", new String[] {"text"},
            new String[] {"updated"}, new String[] {"by the server"})).writeTo(root, "1.1", "DataUpdate");
    }

    AppBuilder app = new AppBuilder();
    /**
     * Text resource ids count up from 600, above the image and sound ids 20, 21 and 30 used below.
     */
    int text = 600;

    int text(String s) {
        app.resource(text, "TEXT", s);
        return text++;
    }

    int literal(String s) throws IOException {
        return app.setting(0, s, -1);
    }

    int action(int number, String[] strings, int[] objects, int[] values) throws IOException {
        return app.command(number, strings, objects, values);
    }

    int setText(int widget, String s) throws IOException {
        // Action 12 writes the literal into the widget's "Txt" setting.
        return action(12, new String[] {"0"}, refs(app.setting(4, "Txt", widget)), refs(literal(s)));
    }

    int label(String s, int y) throws IOException {
        return TextRecords.label(app, text(s), "", 4, y, 168, 12, 0x000000);
    }

    /** A screen of the family: a title, its widgets, its key events; the right soft key goes home. */
    int screen(String title, int[] children, Object... keys) throws IOException {
        // The title label becomes the first child, ahead of the given widgets.
        int[] all = new int[children.length + 1];
        all[0] = TextRecords.label(app, text("{&c0000ff " + title + "}"), "", 4, 2, 168, 12, 0x0000ff);
        System.arraycopy(children, 0, all, 1, children.length);
        // The caller's key events come first, then "30_106", the right soft key, which runs action
        // 22 to go home.
        Object[] events = new Object[keys.length + 2];
        System.arraycopy(keys, 0, events, 0, keys.length);
        events[keys.length] = "30_106";
        events[keys.length + 1] = refs(action(22, new String[] {"0", "0"}, refs(), refs()));
        return app.screen(0xffffff, false, 3, all, events);
    }

    static AppBuilder build() throws IOException {
        return new SampleApp().make();
    }

    /** A readable font of these characters, plain, bold and italic. */
    void font(String name, String chars) throws IOException {
        // The font file holds the plain, bold and italic faces in that order, each drawn at 10.
        app.file(name + ".msf", FontFiles.font(FontFiles.drawn('N', 1, chars, 10), FontFiles.drawn('B', 1, chars, 10),
            FontFiles.drawn('I', 1, chars, 10)));
    }

    AppBuilder make() throws IOException {
        app.title = "Smartface sample";
        app.appLabel = "1.0";
        app.server = "http://localhost:8080";
        String latin = " ?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,'!#-()@/:_;+&%*=<>";
        font(AppBuilder.FONT, latin);
        // The font has only precomposed ệ, ê and ế; fonts() writes these letters as ê plus a
        // combining mark, so they must be composed to find a glyph.
        font("Vietnam_8", latin + "\u1ec7\u00ea\u1ebf");
        String arabic = " ";
        // The Arabic font holds only space and U+FE70..U+FEFC (Arabic Presentation Forms-B); the
        // base letters in fonts() have no glyph of their own in it.
        for (char c = '\ufe70'; c <= '\ufefc'; c++) {
            arabic += c;
        }
        font("Arabic_8", arabic);
        // The order must match names: button k shows screens[k]. keys() also sets dialog, which is
        // used below.
        int[] screens = {keys(), texts(), lists(), images(), data(), web(), phone(), update(), fonts()};
        String[] names = {"Keys and screens", "Labels and text", "Lists and menu", "Images", "Data sets", "Web", "Phone and media",
            "Update", "Fonts"};
        int[] buttons = new int[names.length + 1];
        buttons[0] = label("{&c0000ff Smartface sample}", 2);
        for (int k = 0; k < names.length; k++) {
            // Buttons are 21 apart starting at y 20, so the ninth sits at 20 + 8 * 21 = 188.
            buttons[k + 1] = app.button(text(names[k]), 20, 20 + k * 21, 136, 18, "0", refs(PhoneRecords.show(app, screens[k])));
        }
        int home = app.screen(0xe0e0ff, false, 0, buttons);
        // The list is home, the nine screens, then the dialog: 11 entries.
        app.screens = new int[screens.length + 2];
        app.screens[0] = home;
        System.arraycopy(screens, 0, app.screens, 1, screens.length);
        app.screens[screens.length + 1] = dialog;
        return app;
    }

    int dialog;

    /** Focus, clicks, key events, a dialog, settings stepped within limits, reset, rotation, exit. */
    int keys() throws IOException {
        int status = label("keys: 1 dialog 6/7 move 8 reset 9 rotate", 20);
        int moving = app.button(text("Move me"), 10, 40, 70, 18);
        int x = app.setting(4, "X", moving);
        // Actions 13 and 14 take X with the values 20 and 100 (right) or 20 and 0 (left). Event 35
        // sets the status text when a limit is reached.
        int right = app.command(13, new String[] {"0"}, refs(x), refs(literal("20"), literal("100")), "35", refs(setText(status, "right limit")));
        int left = app.command(14, new String[] {"0"}, refs(x), refs(literal("20"), literal("0")), "35", refs(setText(status, "left limit")));
        int click = app.button(text("Click"), 10, 70, 70, 18, "0", refs(setText(status, "clicked")));
        int exit = app.button(text("Exit"), 90, 70, 70, 18, "0", refs(action(24, new String[0], refs(), refs())));
        int back = app.button(text("Close"), 60, 100, 60, 18, "0", refs(action(22, new String[] {"0", "0"}, refs(), refs())));
        dialog = app.screen(0x8080ff, true, 2, refs(back));
        return screen("Keys and screens", refs(status, moving, click, exit),
            "30_1", refs(PhoneRecords.show(app, dialog)), "30_6", refs(right), "30_7", refs(left),
            "30_8", refs(action(15, new String[0], refs(moving), refs())),
            "30_9", refs(action(30, new String[0], refs(), refs(literal("1")))),
            "30_0", refs(action(30, new String[0], refs(), refs(literal("0")))));
    }

    /** A styled label, a marquee, edit fields (plain, password, numeric, multi-line). */
    int texts() throws IOException {
        // In a brace group, &c sets the colour and &s the style before the text.
        int styled = TextRecords.label(app, text("{&cff0000 Red, }{&c000000&sB bold, }{&c000000&sN and a text long enough to wrap}"), "", 4, 18, 168, 24, 0);
        int marquee = TextRecords.marquee(app, text("A marquee that scrolls sideways and wraps round"), 80, 4, 46, 168, 12);
        int plain = TextRecords.editField(app, "", 20, false, -1, 4, 64, 168, 14);
        int password = TextRecords.editField(app, "Pwd", 8, false, -1, 4, 82, 168, 14);
        int number = TextRecords.editField(app, "Nmb", 6, false, -1, 4, 100, 168, 14);
        int lines = TextRecords.editField(app, "", 0, true, -1, 4, 118, 168, 40);
        return screen("Labels and text", refs(styled, marquee, plain, password, number, lines));
    }

    /** A drop-down and a list over a table, and the options menu with a submenu. */
    int lists() throws IOException {
        String[] column = {"name", "STRING"};
        DataRecords.bundleTable(app, "colors", new String[] {"name"}, new String[] {"Red"}, new String[] {"Green"},
            new String[] {"Blue"}, new String[] {"Yellow"});
        int drop = ListRecords.optionList(app, "name", 4, 20, 100, 16, 3);
        int list = ListRecords.itemScreen(app, 4, 50, 100, 100, 16, 0xffffff, 22, 0x8080ff, 2,
            refs(DataRecords.boundButton(app, "name", 0, 0), DataRecords.boundButton(app, "name", 0, 17)));
        int table = DataRecords.table(app, 15, "colors", column);
        // Each of the two widgets gets its own data set over the one "colors" table.
        DataRecords.dataSet(app, table, new String[] {"name"}, "", true, false, false, false, new String[0][], new int[0], refs(drop));
        DataRecords.dataSet(app, table, new String[] {"name"}, "", true, false, false, false, new String[0][], new int[0], refs(list));
        int status = label("menu: left soft key", 160);
        int sub = ListRecords.layer(app, "Sub item", refs(), "1", refs(setText(status, "sub item chosen")));
        int menu = ListRecords.listMenu(app, "Select", "Back", 0xc0c0c0, refs(
            ListRecords.layer(app, "Item", refs(), "1", refs(setText(status, "item chosen"))), ListRecords.layer(app, "More", refs(sub))));
        return screen("Lists and menu", refs(drop, list, status, menu),
            "30_107", refs(action(42, new String[0], refs(), refs())));
    }

    /** A stretched image, a tiled one, an animated GIF and a rotated line. */
    int images() throws IOException {
        // Resource 20 names the bytes in file "20"; the image calls below refer to it by that id,
        // as the animation does to 21.
        app.resource(20, "IMAGE", null);
        app.file("20", ImageRecords.png(2, 2, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00));
        app.resource(21, "ANIMATION", null);
        app.file("21", ImageRecords.gif());
        return screen("Images", refs(ImageRecords.image(app, "", 4, 20, 60, 40, 20, 0, 2),
            ImageRecords.image(app, "", 70, 20, 60, 40, 20, 0, 32), ImageRecords.animation(app, 4, 70, 40, 40, 21, true, 15),
            ImageRecords.line(app, 0xff0000, 3, 60, 70, 80, 60, 30)));
    }

    /** A data set over a stored table, moved, added to, saved and deleted; contacts; photos. */
    int data() throws IOException {
        DataRecords.bundleTable(app, "notes", new String[] {"text"}, new String[] {"first"}, new String[] {"second"});
        int table = DataRecords.table(app, 15, "notes", new String[] {"text", "STRING"});
        int shown = DataRecords.boundButton(app, "text", 4, 40);
        int notes = DataRecords.dataSet(app, table, new String[] {"text"}, "", true, false, false, false, new String[0][], new int[0],
            refs(shown));
        int contact = DataRecords.boundButton(app, "GivenName", 4, 70);
        DataRecords.dataSet(app, DataRecords.table(app, 26, "contacts", new String[] {"GivenName", "STRING"}), new String[] {"GivenName"},
            "", true, false, false, false, new String[0][], new int[0], refs(contact));
        int photo = DataRecords.boundButton(app, "FileName", 4, 100);
        int picture = ImageRecords.image(app, "File", 108, 96, 40, 30, -1, 0, 2);
        DataRecords.dataSet(app, DataRecords.table(app, 24, "photos", new String[] {"FileName", "STRING"}, new String[] {"File", "STRING"}),
            new String[] {"FileName", "File"}, "", true, false, false, false, new String[0][], new int[0], refs(photo, picture));
        // Only the first 8 slots are filled, in the order of the labels: first, last, next, prev,
        // add, save, delete, filter on keys 1 to 8.
        int[] step = new int[10];
        int[] actions = {36, 37, 38, 39, 32, 33, 34, 40};
        for (int k = 0; k < actions.length; k++) {
            step[k] = action(actions[k], new String[0], refs(notes), refs());
        }
        return screen("Data sets", refs(label("1 first 2 last 3 next 4 prev", 18), label("5 add 6 save 7 delete 8 filter", 28),
            shown, contact, photo, picture), "30_1", refs(step[0]), "30_2", refs(step[1]), "30_3", refs(step[2]), "30_4", refs(step[3]),
            "30_5", refs(step[4]), "30_6", refs(step[5]), "30_7", refs(step[6]), "30_8", refs(step[7]));
    }

    /** A GET into a label, and a SOAP call whose answer fills a list, with a loading screen. */
    int web() throws IOException {
        int answer = label("1: GET hello.txt, 2: SOAP call", 20);
        int task = app.add(9);
        NetRecords.httpTask(app.rec(task), app.server + "/hello.txt", "GET", false, new String[0]);
        int target = app.setting(4, "Txt", answer);
        // The GET task's answer goes into the label's "Txt" setting.
        int get = action(7, new String[0], refs(target, task), refs());
        int table = DataRecords.table(app, 15, "found", new String[] {"Name", "STRING"});
        int found = DataRecords.boundButton(app, "Name", 4, 40);
        int set = DataRecords.dataSet(app, table, new String[] {"Name"}, "", true, false, false, false, new String[0][], new int[0],
            refs(found));
        // Each Item under FindResult fills the Name column of the "found" data set. The query is
        // sent as "all", and event 25 sets the status.
        int call = NetRecords.webService(app, app.server + "/soap/find.xml", "http://shop.example/Find", SOAP,
            "soap:Envelope/soap:Body/FindResponse/FindResult/Item", new String[] {"Item/"}, refs(app.setting(2, "Name", set)),
            new String[] {"query"}, refs(literal("all")), false, "25", refs(setText(answer, "SOAP answer loaded")));
        int loading = NetRecords.loadingScreen(app, 4, 150, 168, 30, 0xffff80, 0x0000ff, "checking", "downloading",
            "receiving", "sending");
        return screen("Web", refs(answer, found, loading), "30_1", refs(get),
            "30_2", refs(action(6, new String[0], refs(call), refs())));
    }

    /** Send an SMS, dial, open a link, play, pause and stop a sound, set the volume. */
    int phone() throws IOException {
        int status = label("1 sms 2 dial 3 link 4 play 5 pause 6 stop", 20);
        app.resource(30, "SOUND", null);
        // Sound resource 30 is played by action 17 with the literal "30".
        app.file("30", PhoneRecords.wav());
        int sms = app.command(8, new String[0], refs(), refs(literal("5551234"), literal("Hello from the sample")),
            "3", refs(setText(status, "sms sent")), "4", refs(setText(status, "sms failed")));
        // The link has no scheme and is opened as http.
        return screen("Phone and media", refs(status), "30_1", refs(sms),
            "30_2", refs(action(0, new String[0], refs(), refs(literal("5551234")))),
            "30_3", refs(action(4, new String[0], refs(), refs(literal("localhost:8080/hello.txt")))),
            "30_4", refs(action(17, new String[] {"1"}, refs(), refs(literal("30")))),
            "30_5", refs(action(20, new String[0], refs(), refs())),
            "30_6", refs(action(16, new String[0], refs(), refs())),
            "30_7", refs(action(19, new String[0], refs(), refs(literal("5")))));
    }

    /** Check for an update with and without the progress screen. */
    int update() throws IOException {
        int status = label("1 check silently, 2 check and update", 20);
        int loading = NetRecords.loadingScreen(app, 4, 120, 168, 40, 0xffff80, 0x0000ff, "checking", "downloading",
            "receiving", "sending", "update applied", "error", "no update", "", "", "server error");
        // Both commands share these events: 26 an update is there, 4 no update, 3 updated, 8 check
        // failed.
        Object[] events = {"26", refs(setText(status, "an update is there")), "4", refs(setText(status, "no update")),
            "3", refs(setText(status, "updated")), "8", refs(setText(status, "check failed"))};
        return screen("Update", refs(status, loading), "30_1", refs(app.command(3, new String[0], refs(), refs(), events)),
            "30_2", refs(app.command(11, new String[0], refs(), refs(), events)));
    }

    /** Styled runs, Arabic right to left, Vietnamese tone marks, in bitmap fonts. */
    int fonts() throws IOException {
        return screen("Fonts", refs(label("{&sB Bold }{&sI italic }{&cff0000 red}", 20),
            label("{&fArabic_8&aR \u0633\u0644\u0627\u0645 \u0639\u0644\u064a\u0643\u0645}", 40),
            label("{&fVietnam_8 Vi\u00ea\u0323t Nam, ti\u00ea\u0301ng Vi\u00ea\u0323t}", 60)));
    }
}
