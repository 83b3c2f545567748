/*
 * Loads a table's schema (name, version, and per column a label, a name, a type code and an
 * auto-increment flag) from a ResourceReader, then keeps the table's rows in a record file under
 * the table's own storage directory. Reads and writes of that file go through StorageUtil, and
 * reads parse records into the shared static ValueParser.table, which each reader resets before
 * parsing. write can merge changes into the stored rows, renumbers auto-increment columns,
 * serializes and saves all rows, and then tells every registered DataSet to refilter.
 * deleteOrphanFiles removes stored files in the table directory that no media column value refers
 * to.
 */
package unnamed;

import biz.garvitix.smartface.player.AppController;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DataTable implements Loadable {
    private String[] columnNames;
    private int[] columnTypes;
    private boolean[] autoIncrement;
    private String[] columnLabels;
    private String tableName;
    private String version;

    private Vector listeners;

    private boolean hasAutoIncrement;
    private int nextAutoIncValue = 1;

    public void load(int trustId, ResourceReader in) {

        tableName = in.readString();
        version = in.readString();

        // The byte is divided by three with integer division, so 9 gives 3 columns and 10 also
        // gives 3.
        int columnCount = in.readByte() / 3;

        columnNames = new String[columnCount];
        columnTypes = new int[columnCount];
        autoIncrement = new boolean[columnCount];
        columnLabels = new String[columnCount];

        for (int i = 0; i < columnCount; i++) {
            columnLabels[i] = in.readString();
            columnNames[i] = in.readString();

            // type codes: 0 media, 1 float, 2 integer, 3 string, 4 datetime
            String type = in.readString();
            // The four media kinds all map to 0, and any type name not listed falls back to 3, the
            // same code as "STRING".
            columnTypes[i] = type.equals("STRING") ? 3
                : ("ANIMATION".equals(type) || "SOUND".equals(type)
                || "VIDEO".equals(type) || "PICTURE".equals(type)
                || "ANIMATION".equals(type)) ?
                    0
                : "INTEGER".equals(type) ? 2
                : "FLOAT".equals(type) ? 1
                : "DATETIME".equals(type) ? 4
                : 3;
        }

        // These reads only advance the reader past fields that are not kept, so their number and
        // order must match the resource layout for the column loop below to read the right bytes.
        in.skipField();
        in.skipField();

        in.readFlag(0);

        in.readByte();

        // Each column has three bytes here, and only the third is used: exactly 1 marks
        // auto-increment, and any other value leaves the column's flag false.
        for (int i = 0; i < columnCount; i++) {
            in.readByte();
            in.readByte();
            boolean ai = in.readByte() == 1; 
            if (ai) {
                autoIncrement[i] = true;
                hasAutoIncrement = true;
            }
        }

        AppController app = AppController.getInstance();
        // The rest of the stream, read from where the column data ends, goes to the renderer
        // together with this table, so this call must come last.
        app.renderer.readEvents(this, in);
    }

    /**
     * The list is created on first use, and a DataSet added twice is notified twice.
     */
    public final void addListener(DataSet listener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(listener);
    }

    private final void notifyListeners() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                DataSet ds = (DataSet) listeners.elementAt(i);
                // Filters are reapplied before event 0 fires, so handlers see the filtered rows.
                ds.applyFilters();
                ds.fireEvent((byte) 0);
            }
        }
    }

    /**
     * Only the first two records are parsed. Any exception, or a missing DateLastUpdated value,
     * returns the fixed fallback string instead of null.
     */
    public final String getLastUpdatedDate() {
        String value = null;
        try {
            DataInputStream is = StorageUtil.openStream(getFilePath());
            ValueParser.table = new Hashtable();
            ValueParser.parseRecord(is);
            ValueParser.parseRecord(is);
            value = ValueParser.getValue("DateLastUpdated");
        } catch (Exception e) {
        }
        return value != null ? value : "101007010101";
    }

    /**
     * The first three parseRecord calls read the opening '+' record, the 'Y' record and the first
     * row, which is the closing 'Y' if there are no rows. Each row until the closing 'Y' becomes a
     * DataRow whose id is its 0-based position in the file, and whose values follow the order of
     * columns. On an exception the rows read so far are returned.
     */
    public Vector loadRows(String[] columns) {
        DataInputStream is = null;
        Vector rows = new Vector(10);
        try {
            is = StorageUtil.openStream(getFilePath());
            ValueParser.table = new Hashtable();
            ValueParser.parseRecord(is);
            ValueParser.parseRecord(is);
            ValueParser.parseRecord(is);
            int id = 0;
            while (! ValueParser.isEnd("Y")) {
                String[] values = new String[columns.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = ValueParser.getValue(columns[i]);
                }
                rows.addElement(new DataRow(id++, values));
                if (is != null) ValueParser.parseRecord(is);
            }
        } catch (Exception e) { e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The shared parser table is cleared even after a failure.
            ValueParser.table = null;
        }
        return rows;
    }

    /**
     * Replaces the stored rows outright, so each row must hold one value per table column, in
     * table column order.
     */
    public void save(Vector rows) {
        write(columnNames, rows, null, false);
    }

    /**
     * columns names, in order, the values carried by each row in rows. When merge is true, deleted
     * must not be null, and every name in columns must be a table column, or getColumnIndex
     * returns -1 and the assignment throws.
     */
    public void write(String[] columns, Vector rows, Vector deleted,
            boolean merge) {
        if (merge) {
            Vector existingRows = loadRows(columnNames);
            // The loop walks a clone so that removing deleted rows from existingRows does not
            // disturb the enumeration.
            Enumeration i = ((Vector) existingRows.clone()).elements();

            while (i.hasMoreElements()) {
                DataRow item = (DataRow)i.nextElement();
          
                boolean found = false;
                Enumeration j = deleted.elements();
                while (j.hasMoreElements()) {
                    DataRow deletedItem = (DataRow) j.nextElement();
                  
                    // Rows are matched by id, which loadRows sets from the row's position in the
                    // file.
                    if (item.id == deletedItem.id) {
                        found = true;
                        break;
                    }
                }
               
                if (found) {
                    existingRows.removeElement(item);
                } else {
                    Enumeration k = rows.elements();
                    while (k.hasMoreElements()) {
                        DataRow modifiedItem = (DataRow)k.nextElement();
                        if (item.id == modifiedItem.id) {
                            String[] oldVal = item.values;
                            String[] newVal = modifiedItem.values;

                            for (int index = 0; index < newVal.length; index++) {
                                // Only the supplied columns are overwritten; all other stored
                                // values stay as they were.
                                oldVal[getColumnIndex(columns[index])] = newVal[index];
                            }
                            break;
                        }
                    }
                }
            }

            Enumeration j = rows.elements();
            // Rows with id -1 are new. Each is widened to the full column count with empty
            // strings. For example, with table columns a, b, c and columns {c} holding "x", the
            // new row becomes "", "", "x".
            int id = -1;
            while (j.hasMoreElements()) {
                DataRow newItem = (DataRow) j.nextElement();
                if (newItem.id == id) {
                    String[] newVal = newItem.values;
                    String[] resVal = new String[columnNames.length];

                    for (int index = 0; index < resVal.length; index++) {
                        resVal[index] = "";
                    }
                    for (int index = 0; index < columns.length; index++) {
                        resVal[getColumnIndex(columns[index])] = newVal[index];
                    }
                    newItem.values = resVal;
                    existingRows.addElement(newItem);
                }
            }
            // Stored rows not mentioned in rows or deleted are kept unchanged in the result.
            rows = existingRows;
            
        }

        // Auto-increment values are renumbered on every write from row position, so row 0 gets "1"
        // and row 4 gets "5". Every auto-increment column in a row gets the same number.
        nextAutoIncValue = 1;
        if (hasAutoIncrement) {
            for (int i = 0; i < rows.size(); i++) {
                for (int c = 0; c < columnNames.length; c++) {
                    if (autoIncrement[c]) {
                        DataRow row = (DataRow)rows.elementAt(i);
                        row.values[c] = String.valueOf(nextAutoIncValue);
                    }
                }
                nextAutoIncValue++;
            }
        }

        // Each record is a marker character, a boolean, a pair count and then that many UTF
        // name/value pairs. The opening '+' and 'Y' records are matched by empty '+' and 'Y'
        // records at the end, and rows use '^'.
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeByte("+".charAt(0));
            dos.writeBoolean(false);
            dos.writeByte(3);
            dos.writeUTF("v");
            dos.writeUTF("320D768BDAEE1D7EC315FB3F3B1C903EB8842B9557EC1");
            dos.writeUTF("xmlns:xsi");
            dos.writeUTF("http://www.w3.org/2001/XMLSchema-instance");
            dos.writeUTF("xsi:noNamespaceSchemaLocation");
            dos.writeUTF("Test.xsd");
            dos.writeByte("Y".charAt(0));
            dos.writeBoolean(false);
            dos.writeByte(2);
            dos.writeUTF("Name");
            dos.writeUTF(tableName);
            dos.writeUTF("AutoIncVal");
            dos.writeUTF("0");

            Enumeration i = rows.elements();
            while (i.hasMoreElements()) {
                DataRow item = (DataRow)i.nextElement();
                String[] values = item.values;

                dos.writeByte("^".charAt(0));
                dos.writeBoolean(true);
                // The count comes from columnNames, but the loop writes one pair per entry in
                // values, so each row's value array must be exactly the column count. writeByte
                // keeps only the low 8 bits of the count.
                dos.writeByte(columnNames.length);

                for (int j = 0; j < values.length; j++) {
                    dos.writeUTF(columnNames[j]);
                    dos.writeUTF(values[j]);
                }
            }

            dos.writeByte("Y".charAt(0));
            dos.writeBoolean(true);
            dos.writeByte(0);

            dos.writeByte("+".charAt(0));
            dos.writeBoolean(true);
            dos.writeByte(0);

            // Nothing is saved unless the whole buffer was built without an exception.
            StorageUtil.save(baos.toByteArray(), getFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Listeners are notified from finally, so they also fire when serialization or saving
            // fails.
            notifyListeners();
        }
    }

    /**
     * An unknown column name gives index -1, so this and getColumnLabel throw
     * ArrayIndexOutOfBoundsException.
     */
    public final int getColumnType(String column) {
        return columnTypes[getColumnIndex(column)];
    }

    public final String getColumnLabel(String column) {
        return columnLabels[getColumnIndex(column)];
    }

    /**
     * A linear scan that returns the first exact, case-sensitive match, or -1 if there is none.
     */
    public final int getColumnIndex(String columnName) {
        int index = -1;
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equals(columnName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final String getVersion() {
        return version;
    }

    /**
     * For tableName "Items" this gives "/datatables/Items/Items.xml".
     */
    private String getFilePath() {
        StringBuffer sb = new StringBuffer(50);
        sb.append(getDirectory());
        sb.append(tableName);

        sb.append(".xml");
        return sb.toString();
    }

    public final String getDirectory() {
        StringBuffer sb = new StringBuffer(50);
        sb.append("/datatables/");
        sb.append(tableName);
        sb.append('/');
        return sb.toString();
    }

    public final int getColumnCount() {
        return columnNames.length;
    }

    // the loops below end when an index runs past the end
    public final void deleteOrphanFiles(Vector rows) {
        // Only type 0 columns with a non-empty value not starting with "#" count as used file
        // paths. The scan of a row stops at the first index past either the column names or a
        // media value.
        Vector usedPaths = new Vector();

        try {
            for (int row = 0;;) {
                String[] rawVals = ((DataRow)rows.elementAt(row)).values;
                try {
                    for (int col = 0;;) {
                        int type = getColumnType(columnNames[col]);
                        if (type == 0 && rawVals[col].length() > 0
                            && !rawVals[col].startsWith("#")) {
                            usedPaths.addElement(rawVals[col]);
                        }
                        col++;
                    }
                } catch (ArrayIndexOutOfBoundsException ae1) {
                }
                row++;
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
        }

        Vector entries = StorageUtil.getEntries();
        String dataPath = getDirectory();
        try {
            for (int i = 0;;i++) {
                // Only entries under this table's directory are considered, and the ".xml" row
                // file is never removed.
                CacheEntry entry = (CacheEntry) entries.elementAt(i);
                if (entry.name.startsWith(dataPath) 
                    && !usedPaths.contains(entry.name)
                    && !entry.name.endsWith(".xml")) {
                    StorageUtil.remove(entry.name);
                    usedPaths.removeElement(entry.name);
                    // The index is stepped back so that the same position is read again after a
                    // removal.
                    i--;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
        }
    }
}
