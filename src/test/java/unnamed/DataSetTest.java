package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.AppBuilder.refs;

import org.junit.Test;

/** A data set over a stored table, driven by the actions bound to the screen's keys. */
public class DataSetTest {

    private static final String[] COLUMNS = {"Name", "City", "Age"};

    private static DataSet dataSet(int index) {
        return PlayerHarness.renderer().getItemRegistry().lookup(String.valueOf(index));
    }

    private static String caption() {
        return ((Button) PlayerHarness.renderer().activeScreen.children.elementAt(0)).text;
    }

    @Test
    public void navigateAddSaveDeleteRestartAndApplyRecordSet() throws Exception {
        AppBuilder app = new AppBuilder();
        int table = DataRecords.table(app, 15, "people", new String[] {"Name", "STRING"},
                new String[] {"City", "STRING"}, new String[] {"Age", "INTEGER"});
        DataRecords.bundleTable(app, "people", COLUMNS, new String[] {"Cem", "Izmir", "31"},
                new String[] {"Ada", "Ankara", "40"}, new String[] {"Bora", "Izmir", "25"},
                new String[] {"Deniz", "Izmir", "52"});
        int izmir = app.setting(0, "izmir", -1);
        int button = DataRecords.boundButton(app, "Name", 0, 0);
        // The filter value "izmir" still matches "Izmir", and the button listens to this set and
        // shows its Name.
        int ds = DataRecords.dataSet(app, table, new String[] {"Name", "City"}, "Name", true, false, false, false,
                new String[][] {{"City", "="}}, refs(izmir), refs(button));
        int all = DataRecords.dataSet(app, table, COLUMNS);
        int second = app.setting(0, "2", -1);
        int records = DataRecords.recordSet(app, ds, new String[] {"Name", "Fuat", "City", "Izmir"},
                new String[] {"Name", "Gul", "City", "Izmir", "Age", "20"});
        int[] actions = {36, 37, 38, 39, 41, 32, 33, 34, 40, 5};
        Object[] keys = new Object[actions.length * 2];
        for (int k = 0; k < actions.length; k++) {
            // Action 5 runs on the record set; every other action runs on the filtered set.
            int target = actions[k] == 5 ? records : ds;
            // The actions are bound to keys 1 to 9, then 0.
            keys[2 * k] = "30_" + ((k + 1) % 10);
            keys[2 * k + 1] = refs(app.command(actions[k], new String[0], refs(target),
                    actions[k] == 41 ? refs(second) : refs()));
        }
        app.screens = refs(app.screen(0xffffff, false, 0, refs(button), keys));
        PlayerHarness.start(app);

        DataSet set = dataSet(ds);
        assertArrayEquals(new String[] {"Bora", "Cem", "Deniz"}, set.getColumnValues("Name"));
        assertEquals("Bora", caption());
        // Key 2 moves the cursor to the last row, and the listening button follows it.
        PlayerHarness.key('2');
        assertEquals("Deniz", caption());
        PlayerHarness.key('4');
        assertEquals("Cem", set.getValue("Name"));
        PlayerHarness.key('3');
        assertEquals("Deniz", caption());
        PlayerHarness.key('5');
        assertEquals("Cem", caption());
        PlayerHarness.key('1');
        assertEquals(0, set.getCursor());

        // Adding a row moves the cursor onto it, after the three filtered rows.
        PlayerHarness.key('6');
        assertEquals(3, set.getCursor());
        set.setValue("Name", "Ece");
        set.setValue("City", "Izmir");
        PlayerHarness.key('7');
        assertArrayEquals(new String[] {"Bora", "Cem", "Deniz", "Ece"}, set.getColumnValues("Name"));
        // The save wrote to the shared table, so the unfiltered set now has five rows.
        assertEquals(5, dataSet(all).getRowCount());

        PlayerHarness.key('2');
        PlayerHarness.key('8');
        assertEquals("Deniz", caption());
        PlayerHarness.key('7');
        PlayerHarness.key('9');
        assertArrayEquals(new String[] {"Bora", "Cem", "Deniz"}, set.getColumnValues("Name"));

        PlayerHarness.restart(null);
        // The unfiltered set keeps the file order, and the deletes were saved, so Ece is gone
        // after the restart.
        assertArrayEquals(new String[] {"Cem", "Ada", "Bora", "Deniz"}, dataSet(all).getColumnValues("Name"));
        assertArrayEquals(new String[] {"31", "40", "25", "52"}, dataSet(all).getColumnValues("Age"));

        PlayerHarness.key('0');
        // Applying the record set leaves only its rows in the table. Fuat has no Age, so it reads
        // "".
        assertArrayEquals(new String[] {"Fuat", "Gul"}, dataSet(ds).getColumnValues("Name"));
        assertArrayEquals(new String[] {"", "20"}, dataSet(all).getColumnValues("Age"));
        assertEquals("Fuat", caption());
    }
}
