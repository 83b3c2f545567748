package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ItemRegistry {
    private Hashtable entries;

    public final void register(DataSet dataSet) {
        if (this.entries == null) {
            this.entries = new Hashtable();
        }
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

    public final DataSet lookup(String dsName) {
        return (DataSet) this.entries.get(dsName);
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
