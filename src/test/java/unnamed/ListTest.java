package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AppBuilder.refs;
import static unnamed.PlayerHarness.*;

import org.junit.Before;
import org.junit.Test;

import biz.garvitix.smartface.player.AppController;

/** Drop-down list, options menu, data-bound list. */
public class ListTest {

    /**
     * Plain 0xRRGGBB values, as pixel() returns them; ListRecords converts colours with bgr.
     */
    static final int GRAY = 0x808080, WHITE = 0xffffff, BLUE = 0x0000ff, GREEN = 0x00ff00;
    /**
     * names(rows) takes the first rows entries, so a table can have at most six rows.
     */
    static final String[] NAMES = {"Alpha", "Beta", "Gamma", "Delta", "Eps", "Zeta"};

    AppBuilder app = new AppBuilder();
    /**
     * One marker for each event a test checks; every marker starts as "-".
     */
    int[] markers = new int[4];
    int marks;

    /** Marker buttons on a screen that is never shown: the actions bound to events write into them. */
    @Before
    public void markers() throws Exception {
        app.resource(900, "TEXT", "-");
        for (int k = 0; k < markers.length; k++) {
            // All markers show resource 900 ("-"), 30 pixels apart, so a marker still reading "-"
            // means its event did not fire.
            markers[k] = app.button(900, 0, 30 * k, 60, 20);
        }
        marks = app.screen(WHITE, false, 0, markers);
    }

    /** An action that writes the text into marker k. */
    int mark(int k, String text) throws Exception {
        // Action 12 sets the Txt setting of marker k to the literal text.
        return action(12, refs(app.setting(4, "Txt", markers[k])), refs(app.setting(0, text, -1)));
    }

    int action(int number, int[] objects, int[] values) throws Exception {
        return app.command(number, new String[] {"0", "0"}, objects, values);
    }

    String marked(int k) {
        // The marks screen is never shown, but its buttons still hold the text the actions write.
        return ((Button) renderer().getScreen(marks).findElement(markers[k])).text;
    }

    /** A table of names with that many rows, and a data set over it that the widgets show. */
    int names(int rows, int... listeners) throws Exception {
        String[] column = {"name"};
        String[][] cells = new String[rows][];
        // With rows 0 the table has no cells and the widgets bound to it have nothing to show.
        for (int k = 0; k < rows; k++) {
            cells[k] = new String[] {NAMES[k]};
        }
        DataRecords.bundleTable(app, "names", column, cells);
        int table = DataRecords.table(app, 15, "names", new String[] {"name", "STRING"});
        // The listeners are the widgets bound to the data set; build them first so their ids can
        // be passed here.
        return DataRecords.dataSet(app, table, column, "", true, false, false, false, new String[0][], new int[0], listeners);
    }

    DataSet dataSet(int id) {
        // The registry keys data sets by their id as a string.
        return renderer().getItemRegistry().lookup(String.valueOf(id));
    }

    void home(int child, Object... events) throws Exception {
        // The home screen comes first so start shows it; marks second so its buttons exist for the
        // actions.
        app.screens = refs(app.screen(GRAY, false, 0, refs(child), events), marks);
        start(app);
    }

    /** Paints until the slides (three steps, one a paint) are over. */
    static void settle() throws Exception {
        // One paint more than the slide's three steps, so the frame read afterwards is the final
        // one.
        for (int k = 0; k < 4; k++) {
            paint();
        }
    }

    // ---- drop-down list ----

    int dropDown() throws Exception {
        // Box at 10, 100, 100 x 20, three rows when open; events 14, 15_1, 16 and 17 write their
        // own names into markers 0 to 3.
        return ListRecords.optionList(app, "name", 10, 100, 100, 20, 3, "14", refs(mark(0, "14")), "15_1", refs(mark(1, "15_1")),
                "16", refs(mark(2, "16")), "17", refs(mark(3, "17")));
    }

    @Test
    public void dropDownOpensAndChoosingMovesTheDataCursor() throws Exception {
        int list = dropDown();
        int ds = names(4, list);
        home(list);
        OptionList drop = (OptionList) renderer().activeScreen.focused;
        assertEquals(list, drop.pageId);

        key(FIRE);
        assertTrue(drop.open);
        // Event 16 fires on opening.
        assertEquals("16", marked(2));
        settle();
        // The closed box spans y 100 to 120; the first open row is expected at y 130 and, after
        // DOWN, the second at y 150.
        assertEquals("it opens below, the first row highlighted", BLUE, pixel(80, 130));
        assertEquals("the Ok | Cancel bar", WHITE, pixel(AppController.screenWidth / 2, AppController.screenHeight - 8));
        key(DOWN);
        assertEquals(BLUE, pixel(80, 150));

        key(FIRE);
        assertFalse(drop.open);
        // Cursor 1 is the second name, Beta.
        assertEquals(1, dataSet(ds).getCursor());
        assertEquals("Beta", dataSet(ds).getValue("name"));
        assertEquals("14", marked(0));
        assertEquals("15_1", marked(1));
        assertEquals("17", marked(3));
        assertEquals("Beta", drop.getProperty("RawTxt"));
        assertEquals("closed: no list, no bar", GRAY, pixel(80, 150));
        assertEquals(GRAY, pixel(AppController.screenWidth / 2, AppController.screenHeight - 8));
    }

    @Test
    public void dropDownWrapsAtBothEndsAndCancelKeepsTheChoice() throws Exception {
        int list = dropDown();
        int ds = names(4, list);
        home(list);
        OptionList drop = (OptionList) renderer().activeScreen.focused;

        key(FIRE);
        // With four rows, up from Alpha lands on Delta, the fourth name.
        key(UP);
        assertEquals("up from the first row wraps to the last", "Delta", drop.getProperty("RawTxt"));
        key(DOWN);
        assertEquals("down from the last row wraps to the first", "Alpha", drop.getProperty("RawTxt"));
        key(DOWN);
        // The highlight is on Beta when the right soft key cancels, yet the cursor stays on Alpha.
        key(RIGHT_SOFT);
        assertFalse(drop.open);
        // 17 fires on closing whether or not a row is chosen.
        assertEquals("17", marked(3));
        assertEquals("cancel chooses nothing", "-", marked(0));
        assertEquals(0, dataSet(ds).getCursor());
        assertEquals("the highlight goes back to the old choice", "Alpha", drop.getProperty("RawTxt"));
    }

    // ---- options menu ----

    ListMenu menu;
    /**
     * Both are set by menuScreen; More is item 1 because it is the second layer given to the menu.
     */
    Layer more;

    /** The menu: Open (marks "open"), More with the submenu Sub A (marks "sub a"), Sub B. Left soft opens it. */
    void menuScreen() throws Exception {
        int subA = ListRecords.layer(app, "Sub A", refs(), "1", refs(mark(1, "sub a")));
        int subB = ListRecords.layer(app, "Sub B", refs());
        int open = ListRecords.layer(app, "Open", refs(), "1", refs(mark(0, "open")));
        int moreId = ListRecords.layer(app, "More", refs(subA, subB));
        int menuId = ListRecords.listMenu(app, "Select", "Back", GREEN, refs(open, moreId));
        home(menuId, "30_107", refs(action(42, refs(), refs())));
        key(LEFT_SOFT);
        assertTrue("the menu has the keys", renderer().activeScreen.focused instanceof ListMenu);
        menu = (ListMenu) renderer().activeScreen.focused;
        more = (Layer) menu.items.elementAt(1);
    }

    @Test
    public void optionsMenuShowsRunsAnItemAndClosesOnTheRightSoftKey() throws Exception {
        menuScreen();
        settle();
        assertEquals("the menu's bar", GREEN, pixel(AppController.screenWidth / 2, AppController.screenHeight - 4));
        key(RIGHT_SOFT);
        assertFalse(renderer().activeScreen.focused instanceof ListMenu);
        assertEquals(GRAY, pixel(AppController.screenWidth / 2, AppController.screenHeight - 4));
        assertEquals("-", marked(0));

        key(LEFT_SOFT);
        key(FIRE);
        assertEquals("open", marked(0));
        assertFalse(renderer().activeScreen.focused instanceof ListMenu);
    }

    @Test
    public void submenuOpensAndClosesAndItsItemRuns() throws Exception {
        menuScreen();
        // DOWN moves to More, the second item; RIGHT opens its submenu.
        key(DOWN);
        key(RIGHT);
        assertTrue(more.loaded);
        // Inside the submenu DOWN moves to Sub B while the menu stays on More.
        key(DOWN);
        assertEquals(1, more.subLayer.getAbsoluteIndex());
        assertEquals("the menu keeps its row", 1, menu.getAbsoluteIndex());
        settle();
        // LEFT closes only the submenu; the menu keeps the keys.
        key(LEFT);
        assertFalse(more.loaded);
        assertSame("the menu stays", menu, renderer().activeScreen.focused);

        key(RIGHT);
        // Reopening starts at Sub A, so FIRE runs its event 1.
        assertEquals("reopened at its first row", 0, more.subLayer.getAbsoluteIndex());
        key(FIRE);
        assertEquals("sub a", marked(1));
        assertFalse(renderer().activeScreen.focused instanceof ListMenu);
    }

    @Test
    public void anEmptyDropDownAndAnEmptyOptionsMenu() throws Exception {
        int list = dropDown();
        // Zero rows; the drop-down is the first child, so it takes focus at start.
        names(0, list);
        int menuId = ListRecords.listMenu(app, "Select", "Back", GREEN, refs());
        app.screens = refs(app.screen(GRAY, false, 0, refs(list, menuId), "30_107", refs(action(42, refs(), refs()))), marks);
        start(app);
        OptionList drop = (OptionList) renderer().activeScreen.focused;
        // The call is accepted, but with no rows the count reads back as 0.
        assertTrue("no rows yet", drop.setProperty("DisplayCount", "2"));
        assertEquals("0", drop.getProperty("DisplayCount"));

        key(LEFT_SOFT);
        settle();
        assertEquals("a menu without items shows its bar", GREEN, pixel(AppController.screenWidth / 2, AppController.screenHeight - 4));
        // DOWN on a menu without items must not fail.
        key(DOWN);
        key(RIGHT_SOFT);
        assertSame("and closes on the right soft key", drop, renderer().activeScreen.focused);
        assertEquals(GRAY, pixel(AppController.screenWidth / 2, AppController.screenHeight - 4));
    }

    // ---- data-bound list ----

    /** A list 100 x 100 at 0, 0: rows 20 high, the current one 30 high. */
    int list(int mode) throws Exception {
        // Events 14, 15 and 15_4 write their names into markers 0, 1 and 2.
        return ListRecords.itemScreen(app, 0, 0, 100, 100, 20, WHITE, 30, BLUE, mode, refs(), "14", refs(mark(0, "14")),
                "15", refs(mark(1, "15")), "15_4", refs(mark(2, "15_4")));
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), and returns the last colour read, so a
     * failing assertion shows what was there.
     */
    static int pixelWhenSettled(int x, int y, int expected) throws Exception {
        int found = pixel(x, y);
        for (int k = 0; k < 100 && found != expected; k++) {
            Thread.sleep(20);
            found = pixel(x, y);
        }
        return found;
    }

    @Test
    public void dataBoundListHighlightsGrowsScrollsAndSelects() throws Exception {
        // Mode 2 scrolls at constant speed, so positions change over time and the checks poll.
        int list = list(2);
        int ds = names(6, list);
        home(list);
        assertEquals(list, renderer().activeScreen.focused.pageId);
        // The current row spans y 0 to 30, so y 25 is inside it and y 40 is in the next row, 30 to
        // 50.
        assertEquals("the current row is the highlight template", BLUE, pixel(50, 25));
        assertEquals("the next one a normal row", WHITE, pixel(50, 40));

        key(DOWN);
        assertEquals(1, dataSet(ds).getCursor());
        assertEquals("14", marked(0));
        // Row 0 shrinks to 0 to 20 and row 1 grows to 20 to 50: y 45 turns blue, y 15 white.
        assertEquals("the new current row grows", BLUE, pixelWhenSettled(50, 45, BLUE));
        assertEquals(WHITE, pixel(50, 15));

        key(DOWN);
        key(DOWN);
        key(DOWN);
        // The scroll is animated; wait up to about 2 s for the cursor to reach row 4.
        for (int k = 0; k < 100 && dataSet(ds).getCursor() != 4; k++) {
            Thread.sleep(20);
        }
        // Rows 0 to 3 take 80 pixels, so row 4 would end at 110, 10 below the 100 pixel box; after
        // scrolling by 10 it spans 70 to 100 and row 3 spans 50 to 70.
        assertEquals("the last step scrolls the list by 10", 4, dataSet(ds).getCursor());
        assertEquals(BLUE, pixelWhenSettled(50, 95, BLUE));
        assertEquals(WHITE, pixel(50, 65));

        key(FIRE);
        assertEquals("15", marked(1));
        assertEquals("15_4", marked(2));
    }

    @Test
    public void dataBoundListWrapsAtBothEndsMovingTheCursor() throws Exception {
        // Mode 0 moves at once, so the pixels are read without waiting.
        int list = list(0);
        int ds = names(6, list);
        home(list);

        key(UP);
        assertEquals("up from the first row goes to the last", 5, dataSet(ds).getCursor());
        assertEquals("14", marked(0));
        // Row 5 would span 100 to 130; scrolled by 30 it spans 70 to 100, so y 90 is blue.
        assertEquals(BLUE, pixel(50, 90));
        key(DOWN);
        assertEquals("down from the last row goes to the first", 0, dataSet(ds).getCursor());
        // Back at row 0, which spans y 0 to 30 again.
        assertEquals(BLUE, pixel(50, 10));
    }
}
