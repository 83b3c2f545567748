package unnamed;

import java.io.IOException;
import java.util.Vector;

import biz.garvitix.smartface.player.AppController;

/**
 * A record set of the application file (object type 14): fixed rows that
 * action 5 writes into the table of a data set, replacing its rows.
 * Its record: UTF name, object[] table info (SettingEntry refs, the first
 * one's value is the target DataSet), byte n, n rows each as one ValueParser
 * record (byte tag, boolean, byte count, count x (UTF column, UTF value)),
 * then the event bindings.
 */
public final class RecordSet implements Loadable {
    /** Writes the rows into the data set's table. */
    public ImageHelper data;
    /** The rows: a Hashtable of column name to value for each. */
    public Vector rows;

    public final void load(int id, ResourceReader reader) {
        String name = reader.readString();
        Object[] refs = reader.readObjectArray();
        SettingEntry[] tableInfo = new SettingEntry[refs.length];
        for (int i = 0; i < refs.length; i++) {
            // Each reference must be a SettingEntry, or the cast throws ClassCastException.
            tableInfo[i] = (SettingEntry) refs[i];
        }
        data = new ImageHelper(name, tableInfo);
        int count = reader.readByte();
        rows = new Vector(count);
        try {
            for (int i = 0; i < count; i++) {
                ValueParser.parseRecord(reader.getStream());
                // The table is stored by reference, so each parse must leave a new one or all rows
                // share it.
                rows.addElement(ValueParser.table);
            }
        } catch (IOException e) {
            // After a read error the rows parsed so far stay, and the bindings are still read.
            e.printStackTrace();
        }
        AppController.getInstance().renderer.readEvents(this, reader);
    }
}
