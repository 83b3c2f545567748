package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.AppBuilder.refs;

import org.junit.Test;

/** The rules data sets rest on: filters, sorting, de-duplication, saving and deleting. */
public class DataRulesTest {

    /**
     * N is the fruit's name and C its colour.
     */
    private static final String[] FRUIT = {"N", "C"};

    private static DataSet dataSet(int index) {
        // Data sets are registered under their object index as a string.
        return PlayerHarness.renderer().getItemRegistry().lookup(String.valueOf(index));
    }

    private static AppBuilder fruitApp() throws Exception {
        AppBuilder app = new AppBuilder();
        app.screens = refs(app.screen(0xffffff, false, 0, refs()));
        // "Banana" is the only capitalised name, so it shows how case affects comparison and
        // sorting.
        DataRecords.bundleTable(app, "fruit", FRUIT, new String[] {"apple", "red"}, new String[] {"Banana", "yellow"},
                new String[] {"cherry", "red"}, new String[] {"date", "brown"}, new String[] {"fig", "red"});
        return app;
    }

    private static int fruitTable(AppBuilder app) throws Exception {
        return DataRecords.table(app, 15, "fruit", new String[] {"N", "STRING"}, new String[] {"C", "STRING"});
    }

    @Test
    public void eachFilterOperatorKeepsItsRows() throws Exception {
        AppBuilder app = fruitApp();
        int table = fruitTable(app);
        // Expected results: "=" and LIKE ignore case ("BANANA", "C%", "Apple"), while a LIKE
        // pattern without % must match the whole value ("ap" keeps nothing).
        String[][] filters = {{"=", "BANANA"}, {"<", "c"}, {"<=", "cherry"}, {">", "cherry"}, {">=", "date"},
                {"<>", "$fig"}, {"LIKE", "%an%"}, {"LIKE", "C%"}, {"LIKE", "%herry"}, {"LIKE", "%e"},
                {"LIKE", "a%le"}, {"LIKE", "ap"}, {"LIKE", "Apple"}};
        // Each entry lists, in table order, the names kept by the filter at the same position.
        String[][] expected = {{"Banana"}, {"apple", "Banana"}, {"apple", "Banana", "cherry"}, {"date", "fig"},
                {"date", "fig"}, {"apple", "Banana", "cherry", "date"}, {"Banana"}, {"cherry"}, {"cherry"},
                {"apple", "date"}, {"apple"}, {}, {"apple"}};
        int[] sets = new int[filters.length];
        for (int k = 0; k < filters.length; k++) {
            // Each filter gets its own data set, with its value from a literal SettingEntry.
            sets[k] = DataRecords.dataSet(app, table, FRUIT, "", true, false, false, false,
                    new String[][] {{"N", filters[k][0]}}, refs(app.setting(0, filters[k][1], -1)), refs());
        }
        // All objects must be added before start, because the app is written out at that point.
        PlayerHarness.start(app);
        for (int k = 0; k < filters.length; k++) {
            assertArrayEquals(filters[k][0] + " " + filters[k][1], expected[k], dataSet(sets[k]).getColumnValues("N"));
        }
    }

    @Test
    public void sortsBothWaysFromTheFirstRowAndDropsDuplicates() throws Exception {
        AppBuilder app = fruitApp();
        int table = fruitTable(app);
        int up = DataRecords.dataSet(app, table, FRUIT, "N", true, false, false, false, new String[0][], refs(), refs());
        int down = DataRecords.dataSet(app, table, FRUIT, "N", false, false, false, false, new String[0][], refs(), refs());
        int colours = DataRecords.dataSet(app, table, new String[] {"C"}, "C", true, false, false, true,
                new String[0][], refs(), refs());
        PlayerHarness.start(app);

        // The sort puts upper case first ("Banana" before "apple"), and the cursor starts on the
        // first sorted row.
        assertArrayEquals(new String[] {"Banana", "apple", "cherry", "date", "fig"}, dataSet(up).getColumnValues("N"));
        assertEquals("Banana", dataSet(up).getValue("N"));
        assertArrayEquals(new String[] {"fig", "date", "cherry", "apple", "Banana"}, dataSet(down).getColumnValues("N"));
        assertEquals("fig", dataSet(down).getValue("N"));
        // The distinct set turns five colours into three, sorted.
        assertArrayEquals(new String[] {"brown", "red", "yellow"}, dataSet(colours).getColumnValues("C"));

        DataSet distinct = dataSet(colours);
        // Row 2 of the distinct set is "yellow", which only Banana has.
        distinct.setCursor(2);
        distinct.setValue("C", "green");
        distinct.save();
        assertArrayEquals(new String[] {"brown", "green", "red"}, distinct.getColumnValues("C"));
        // Saving through the distinct set changes the underlying row. Banana is first in name
        // order, so it now reads "green".
        assertArrayEquals(new String[] {"green", "red", "red", "brown", "red"}, dataSet(up).getColumnValues("C"));
    }

    @Test
    public void savesAddedRowsDeletesOnlyTheDeletedOnesAndKeepsTheCursor() throws Exception {
        AppBuilder app = fruitApp();
        int table = DataRecords.table(app, 15, "fruit", new String[] {"N", "STRING"}, new String[] {"C", "STRING"},
                new String[] {"ID", "INTEGER", "", "auto"});
        int names = DataRecords.dataSet(app, table, "N");
        int all = DataRecords.dataSet(app, table, new String[] {"N", "C", "ID"}, "", true, false, true, false,
                new String[0][], refs(), refs());
        int empty = DataRecords.table(app, 15, "basket", new String[] {"Item", "STRING", "nothing"});
        int basket = DataRecords.dataSet(app, empty, "Item");
        PlayerHarness.start(app);

        DataSet set = dataSet(names);
        set.setCursor(1);
        set.deleteRow();
        // After a delete, the cursor is on the last remaining row, not the next one.
        assertEquals("fig", set.getValue("N"));
        set.save();
        set.setCursor(2);
        set.deleteRow();
        set.addRow();
        set.setValue("N", "kiwi");
        set.save();
        assertArrayEquals(new String[] {"apple", "cherry", "fig", "kiwi"}, dataSet(all).getColumnValues("N"));
        // kiwi was added through a set without column C and C has no default, so its value is "".
        assertArrayEquals(new String[] {"red", "red", "red", ""}, dataSet(all).getColumnValues("C"));
        // IDs come out as 1 to 4 in row order, kiwi included.
        assertArrayEquals(new String[] {"1", "2", "3", "4"}, dataSet(all).getColumnValues("ID"));

        DataSet items = dataSet(basket);
        assertEquals(0, items.getRowCount());
        // An empty set has no rows and its cursor is -1.
        assertEquals(-1, items.getCursor());
        items.addRow();
        // A new row takes the column default.
        assertEquals("nothing", items.getValue("Item"));
        items.save();
        // all was built with the preserve flag, so this cursor position is expected to survive the
        // restart.
        dataSet(all).setCursor(2);
        PlayerHarness.renderer().getItemRegistry().refreshAll();

        // Restarting reloads everything from storage, so the checks below only pass if the saves
        // were written.
        PlayerHarness.restart(null);
        assertArrayEquals(new String[] {"apple", "cherry", "fig", "kiwi"}, dataSet(all).getColumnValues("N"));
        assertEquals("fig", dataSet(all).getValue("N"));
        assertArrayEquals(new String[] {"nothing"}, dataSet(basket).getColumnValues("Item"));
    }
}
