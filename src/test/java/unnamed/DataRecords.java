package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Records of the data classes, written in the order their load reads them:
 * DataTable (types 15, 29, 30; ContactReader 26; MediaFileSystem 23-25),
 * DataSet (type 5), RecordSet (type 14), a Button bound to a data set column,
 * and the stored table file "/datatables/<t>/<t>.xml".
 */
final class DataRecords {

    /** A table of columns {name, type} (type STRING, INTEGER, FLOAT, DATETIME, PICTURE...), named name. */
    static int table(AppBuilder app, int type, String name, String[]... columns) throws IOException {
        int id = app.add(type);
        // The count is of strings: three per column, the default first, then the name and the
        // type.
        AppBuilder.Rec r = app.rec(id).utf(name).utf("v1").b(columns.length * 3);
        for (String[] c : columns) {
            // A column's optional third entry is its default value; "" when absent.
            r.utf(c.length > 2 ? c[2] : "").utf(c[0]).utf(c[1]);
        }
        r.utf("").utf("");
        r.flags().b(0);
        for (String[] c : columns) {
            // The third byte is 1 only when the column has a fourth entry, such as "auto" for an
            // auto-numbered column.
            r.b(0).b(0).b(c.length > 3 ? 1 : 0);
        }
        r.events();
        return id;
    }

    /**
     * A data set over the table source: its columns, sort column (or ""), the filters as
     * {column, operator} with their SettingEntry values, flags and listeners.
     */
    static int dataSet(AppBuilder app, int source, String[] columns, String sort, boolean ascending,
            boolean autoSave, boolean preserve, boolean distinct, String[][] filters, int[] filterValues,
            int[] listeners, Object... events) throws IOException {
        int id = app.add(5);
        // The count is of strings: two per filter, the column then the operator.
        AppBuilder.Rec r = app.rec(id).utf(sort).strings(columns).b(filters.length * 2);
        for (String[] f : filters) {
            r.utf(f[0]).utf(f[1]);
        }
        r.flags(ascending, autoSave, preserve, distinct).b(0);
        // filterValues must line up with filters, one SettingEntry each. The source table is
        // written last.
        r.refs(listeners).events(events).refs(filterValues).i(source);
        return id;
    }

    /** A plain data set: no sort, filters or listeners. */
    static int dataSet(AppBuilder app, int source, String... columns) throws IOException {
        return dataSet(app, source, columns, "", true, false, false, false, new String[0][], new int[0], new int[0]);
    }

    /** A record set whose rows ({column, value, column, value ...}) go into the data set dataSet. */
    static int recordSet(AppBuilder app, int dataSet, String[]... rows) throws IOException {
        // The SettingEntry points at the data set that receives the rows.
        int info = app.setting(0, "", dataSet);
        int id = app.add(14);
        AppBuilder.Rec r = app.rec(id).utf("records").refs(info).b(rows.length);
        for (String[] row : rows) {
            // Each row is one closed '^' record of column/value pairs.
            AppBuilder.record(r.out, '^', true, row);
        }
        r.events();
        return id;
    }

    /** A flat button at x, y whose caption follows the column of the data set it listens to. */
    static int boundButton(AppBuilder app, String column, int x, int y) throws IOException {
        int id = app.add(3);
        AppBuilder.Rec r = app.rec(id).utf(AppBuilder.FONT).utf("N").utf("C").utf("C").utf(column);
        // The text colour 0 is black either way round, and -1 means no text resource, so the
        // caption comes from the column.
        r.bounds(x, y, 100, 20).i(0).i(AppBuilder.bgr(0xc0c0c0)).i(-1);
        r.i(-1).i(-1).i(-1).i(-1).flags(true, true, false).b(2).b(1).b(0).b(0).b(0).b(0).b(0);
        r.events();
        return id;
    }

    /** The stored table file of a table of those columns with those rows. */
    static byte[] tableFile(String name, String[] columns, String[]... rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The opening '+' and 'Y' records are closed below in reverse order, after the rows.
        AppBuilder.record(out, '+', false, new String[] {"v", "1"});
        AppBuilder.record(out, 'Y', false, new String[] {"Name", name, "AutoIncVal", "0"});
        for (String[] row : rows) {
            String[] attrs = new String[columns.length * 2];
            for (int k = 0; k < columns.length; k++) {
                attrs[2 * k] = columns[k];
                // Each row needs one value per column, in column order.
                attrs[2 * k + 1] = row[k];
            }
            AppBuilder.record(out, '^', true, attrs);
        }
        AppBuilder.record(out, 'Y', true, new String[0]);
        AppBuilder.record(out, '+', true, new String[0]);
        return bytes.toByteArray();
    }

    /** Bundles a table file where DataTable finds the table name. */
    static void bundleTable(AppBuilder app, String name, String[] columns, String[]... rows) throws IOException {
        // The table name appears both as the folder and as the file name.
        app.file("datatables/" + name + "/" + name + ".xml", tableFile(name, columns, rows));
    }
}
