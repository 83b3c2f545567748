package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ItemRegistry {
    private Hashtable entries;

    public final void register(DataSet dataSet) {
        if (this.entries == null) {
            this.entries = new Hashtable();
        }
        // Registering a second data set with the same preserveKey replaces the first.
        this.entries.put(dataSet.preserveKey, dataSet);
    }

    public final void refreshAll() {
        if (this.entries != null) {
            Enumeration e = this.entries.elements();
            while (e.hasMoreElements()) {
                DataSet ds = (DataSet) e.nextElement();
                ds.savePosition();
            }
        }
    }

    /** The stored tables (not the phone's contacts or media files) that the registered data sets show. */
    public final Vector getTables() {
        Vector tables = new Vector();
        if (this.entries != null) {
            Enumeration e = this.entries.elements();
            while (e.hasMoreElements()) {
                DataTable table = ((DataSet) e.nextElement()).getSource();
                // The exact class comparison leaves out subclasses. A table shared by several data
                // sets is listed once.
                if (table != null && table.getClass() == DataTable.class && !tables.contains(table)) {
                    tables.addElement(table);
                }
            }
        }
        return tables;
    }

    public final DataSet lookup(String dsName) {
        // Returns null when nothing is registered or the name is unknown.
        return this.entries == null ? null : (DataSet) this.entries.get(dsName);
    }

    public final void resetAll() {
        if (this.entries != null) {
            Enumeration e = this.entries.elements();
            while (e.hasMoreElements()) {
                DataSet ds = (DataSet) e.nextElement();
                ds.applyFilters();
                ds.fireEvent((byte) 0);
            }
        }
    }
}
