/*
 * Holds a filtered, sorted view of rows drawn from a DataTable, plus a cursor over them,
 * configured once by load from a resource stream. applyFilters rebuilds the view: it reloads the
 * rows from the source, drops any row that fails a filter, optionally moves repeated rows aside,
 * sorts on the sort column and restores or clamps the cursor. setValue, addRow and deleteRow act
 * on the row under the cursor. When autoSave is set, save writes each change back at once, merging
 * kept and duplicate rows, ordering them by id and passing pending deletions. Listeners hear of
 * changes through notifyChanged and fireEvent, each followed by a full-screen repaint.
 */
package unnamed;

import biz.garvitix.smartface.player.AppController;
import java.util.Enumeration;
import java.util.Vector;

public final class DataSet implements Loadable {
    /**
     * Index passed to load, kept as text; appended to "DataSetPreserve" it forms the storage key
     * shared by applyFilters and savePosition.
     */
    protected String preserveKey;
    private String[] columnNames;
    private int[] columnTypes;
    private String sortColumn;
    private boolean sortAscending;
    private boolean autoSave;
    /**
     * filterColumns, filterOps and filterValues are parallel arrays: entry i of each describes one
     * filter, and a row is kept only if it passes every filter whose value is not null.
     */
    private String[] filterColumns;
    private String[] filterOps;
    private SettingEntry[] filterValues;
    private boolean removeDuplicates;
    /**
     * Set by load and cleared the first time applyFilters restores a saved cursor, so the stored
     * position is read at most once per load.
     */
    private boolean firstLoad;
    private boolean selectFirstOnLoad;
    private DataTable source;
    private ValueListener[] listeners;

    private Vector rows;
    /**
     * Rows taken out of the view as exact repeats of an earlier row; kept so that save still
     * writes them back.
     */
    private Vector duplicateRows;
    /**
     * Rows deleted since the last save; save hands them to the source and then empties the list.
     */
    private Vector deletedRows;
    private DataRow currentRow;
    /**
     * Index of currentRow within rows, or -1 when rows is empty.
     */
    private int cursor;

    /**
     * Each value is read in sequence with no tags, so the reads must follow the stream layout
     * exactly: sort column, column names, filter pairs, flags, column types, listeners, events,
     * filter values and finally the source table.
     */
    public final void load(int index, ResourceReader in) {
        int i;
        byte len;
        AppController ctx;

        this.firstLoad = true;
        this.rows = new Vector();
        this.deletedRows = new Vector();
        this.preserveKey = String.valueOf(index);

        this.sortColumn = in.readString();

        len = in.readByte();
        this.columnNames = new String[len];
        this.columnTypes = new int[len];

        i = 0;
        while (i < len) {
            this.columnNames[i] = in.readString();
            i = i + 1;
        }

        // filters are stored as column/operator pairs
        byte fvlen;
        int flen;
        fvlen = in.readByte();
        // The byte counts strings, two per filter, so a count of 6 gives 3 filters.
        flen = fvlen / 2;
        this.filterColumns = new String[flen];
        this.filterOps = new String[flen];
        this.filterValues = new SettingEntry[flen];
        i = 0;
        while (i < flen) {
            this.filterColumns[i] = in.readString();
            this.filterOps[i] = in.readString();
            i = i + 1;
        }

        this.sortAscending = in.readFlag(0);
        this.autoSave = in.readFlag(1);
        this.selectFirstOnLoad = in.readFlag(2);
        this.removeDuplicates = in.readFlag(3);
        i = 0;
        byte blen;
        blen = in.readByte();
        while (i < blen) {
            this.columnTypes[i] = in.readByte();
            i = i + 1;
        }

        i = 0;
        blen = in.readByte();
        this.listeners = new ValueListener[blen];
        while (i < blen) {
            this.listeners[i] = (ValueListener) in.readObjectRef();
            i = i + 1;
        }

        ctx = AppController.getInstance();
        // Event data sits between the listener list and the filter values in the stream, so it has
        // to be consumed at this point.
        ctx.renderer.readEvents(this, in);

        i = 0;
        blen = in.readByte();
        while (i < blen) {
            this.filterValues[i] = (SettingEntry) in.readObjectRef();
            i = i + 1;
        }

        // Registering with the source lets the table call back into this set; load accepts a
        // missing source, but applyFilters and save call it without a check.
        this.source = (DataTable) in.readObjectRef();
        if (this.source != null) {
            this.source.addListener(this);
        }

        ctx = AppController.getInstance();
        ctx.renderer.getItemRegistry().register(this);
    }

    public final void applyFilters() {
        // Replaces the row list with whatever the source returns, so rows dropped by an earlier
        // pass can reappear.
        this.rows = this.source.loadRows(this.columnNames);
        if (this.filterColumns != null) {
            if (this.filterColumns.length > 0) {
                Enumeration rowsLoop = this.rows.elements();
                while (rowsLoop.hasMoreElements()) {
                    boolean removeRow = false;
                    boolean nextRow = false;
                    DataRow rawRow = (DataRow) rowsLoop.nextElement();
                    String[] rowValues = rawRow.values;
                    int fi = 0;
                    while (fi < this.filterColumns.length) {
                        String fcol = this.filterColumns[fi];
                        String fop = this.filterOps[fi];
                        // A filter whose value text is null is skipped and counts as a pass; a
                        // leading '$' is stripped before comparing.
                        String fval = this.filterValues[fi].getText();
                        if (fval != null) {
                            if (fval.startsWith("$")) {
                                fval = fval.substring(1);
                            }
                            String cellstr = rowValues[this.columnIndex(fcol)];
                            // LIKE compares lower-cased text; every other operator goes through
                            // the ordered comparison further down.
                            if (fop.equals("LIKE")) {
                                // case-insensitive match where '%' stands for any text
                                String pattern = fval.toLowerCase();
                                if (fval == null || fval.length() <= 0) {
                                    nextRow = true;
                                } else if (fval.indexOf('%') == -1) {
                                    nextRow = cellstr.toLowerCase().equals(pattern);
                                } else {
                                    cellstr = cellstr.toLowerCase();
                                    Vector fragments = CodecUtil.splitString(pattern, "%");
                                    nextRow = true;
                                    int pos;
                                    // Without a leading '%', the first fragment must sit at index
                                    // 0 of the cell; a cell where it is first found at index 1, or
                                    // not at all, is rejected.
                                    if (fval.charAt(0) == '%') {
                                        pos = 0;
                                    } else {
                                        pos = cellstr.indexOf((String) fragments.firstElement());
                                    }
                                    if (pos != 0) {
                                        nextRow = false;
                                    } else {
                                        boolean anchorEnd;
                                        int anchorStart;
                                        // Likewise, without a trailing '%', the cell must end with
                                        // the last fragment.
                                        if (fval.charAt(fval.length() - 1) == '%') {
                                            anchorEnd = true;
                                        } else {
                                            String lastf = (String) fragments.lastElement();
                                            if (cellstr.endsWith(lastf)) {
                                                anchorEnd = true;
                                            } else {
                                                anchorEnd = false;
                                            }
                                        }
                                        if (!anchorEnd) {
                                            nextRow = false;
                                        } else {
                                            // Each fragment is searched for in turn, and the cell
                                            // is cut just past each match, so the fragments must
                                            // appear in pattern order without overlapping.
                                            int fragIndex = 0;
                                            while (fragIndex < fragments.size()) {
                                                String frag = (String) fragments.elementAt(fragIndex);
                                                anchorStart = cellstr.indexOf(frag);
                                                if (anchorStart == -1) {
                                                    nextRow = false;
                                                    break;
                                                }
                                                cellstr = cellstr.substring(anchorStart + frag.length());
                                                fragIndex = fragIndex + 1;
                                            }
                                        }
                                    }
                                }
                                if (!nextRow) {
                                    removeRow = true;
                                    break;
                                }
                            } else {
                                int cmp = 0;
                                // Type 4 columns are rebuilt by toSortableDate so that plain
                                // string order follows year, then month, then day; other types
                                // compare as case-insensitive text.
                                switch (this.source.getColumnType(fcol)) {
                                    case 4:
                                        cmp = toSortableDate(cellstr).compareTo(toSortableDate(fval));
                                        break;
                                    default:
                                        cmp = cellstr.toLowerCase().compareTo(fval.toLowerCase());
                                        break;
                                }
                                nextRow = false;
                                // An operator not listed here leaves nextRow false, so the row is
                                // removed.
                                if (fop.equals("=") && cmp == 0) {
                                    nextRow = true;
                                } else if (fop.equals("<") && cmp < 0) {
                                    nextRow = true;
                                } else if (fop.equals("<=") && (cmp == 0 || cmp < 0)) {
                                    nextRow = true;
                                } else if (fop.equals(">") && cmp > 0) {
                                    nextRow = true;
                                } else if (fop.equals(">=") && (cmp == 0 || cmp > 0)) {
                                    nextRow = true;
                                } else if (fop.equals("<>") && cmp != 0) {
                                    nextRow = true;
                                }
                                if (!nextRow) {
                                    removeRow = true;
                                    break;
                                }
                                removeRow = false;
                            }
                        }
                        fi += 1;
                    }
                    if (removeRow) {
                        this.rows.removeElement(rawRow);
                        // After a removal, iteration restarts from the first row instead of
                        // continuing over the changed Vector; rows already kept are tested again
                        // and pass again.
                        rowsLoop = this.rows.elements();
                    }
                }
            }
        }

        // Compares each row with every later row, column by column; a later exact copy is moved to
        // duplicateRows, and a row whose values are null is never used as the reference.
        if (this.removeDuplicates) {
            String[] curVals;
            int ri;
            int otherIndex;
            int ni;
            this.duplicateRows = new Vector();
            ri = 0;
            while (ri < this.rows.size()) {
                curVals = ((DataRow) this.rows.elementAt(ri)).values;
                if (curVals != null) {
                    otherIndex = ri + 1;
                    while (otherIndex < this.rows.size()) {
                        String[] otherVals = ((DataRow) this.rows.elementAt(otherIndex)).values;
                        boolean match = true;
                        ni = 0;
                        while (ni < curVals.length) {
                            if (!curVals[ni].equals(otherVals[ni])) {
                                match = false;
                                break;
                            }
                            ni = ni + 1;
                        }
                        // otherIndex advances only on a mismatch, because removing an element
                        // shifts the next one into the same index.
                        if (!match) {
                            otherIndex = otherIndex + 1;
                        } else {
                            this.duplicateRows.addElement(this.rows.elementAt(otherIndex));
                            this.rows.removeElementAt(otherIndex);
                        }
                    }
                }
                ri = ri + 1;
            }
        }

        this.rows.trimToSize();
        this.sortByColumn();
        // With no rows the cursor is -1 and there is no current row.
        if (this.rows.size() == 0) {
            this.cursor = -1;
            this.currentRow = null;
        } else {
            if (this.selectFirstOnLoad && this.firstLoad) {
                // Only on the first load with selectFirstOnLoad set is the cursor restored from
                // storage, defaulting to 0 when nothing was saved; a stored index beyond the new
                // row count falls back to 0.
                byte[] saved = StorageUtil.readBytes("DataSetPreserve" + this.preserveKey);
                this.cursor = saved == null ? 0 : Integer.parseInt(new String(saved));
                this.firstLoad = false;
                if (this.cursor < 0 || this.cursor >= this.rows.size()) {
                    this.cursor = 0;
                }
            } else if (this.cursor < 0 || this.cursor >= this.rows.size()) {
                this.cursor = 0;
            }
            this.currentRow = (DataRow) this.rows.elementAt(this.cursor);
        }
    }

    public final void save() {
        // Kept and duplicate rows are collected into a separate vector, because sortRows empties
        // the vector it is given and rows must stay intact.
        Vector toSave = new Vector();
        int i = 0;
        while (i < this.rows.size()) {
            toSave.addElement(this.rows.elementAt(i));
            i = i + 1;
        }
        if (this.duplicateRows != null) {
            if (this.duplicateRows.size() > 0) {
                i = 0;
                while (i < this.duplicateRows.size()) {
                    toSave.addElement(this.duplicateRows.elementAt(i));
                    i = i + 1;
                }
            }
        }
        Vector sorted = sortRows(toSave);
        // Rows go out in ascending id order, together with the deleted rows and a true flag;
        // clearing deletedRows afterwards means each deletion is passed once.
        this.source.write(this.columnNames, sorted, this.deletedRows, true);
        this.deletedRows.removeAllElements();
    }

    /**
     * Returns the position of the row with the lowest id. On ties the first such row wins because
     * the test is strictly less, and an empty vector yields 0.
     */
    private static int findSmallestIndex(Vector vec) {
        int smallestIdx = 0;
        int smallestVal = Integer.MAX_VALUE;
        int i = 0;
        while (i < vec.size()) {
            DataRow dr = (DataRow) vec.elementAt(i);
            if (dr.id < smallestVal) {
                smallestVal = dr.id;
                smallestIdx = i;
            }
            i = i + 1;
        }
        return smallestIdx;
    }

    // selection sort by row id; empties the given vector
    private final Vector sortRows(Vector vec) {
        // Each pass moves the lowest remaining id to out, so ids 5, -1, 2 come out as -1, 2, 5.
        Vector out = new Vector(vec.size());
        int count = vec.size();
        int k = 0;
        while (k < count) {
            int minIdx = findSmallestIndex(vec);
            out.addElement(vec.elementAt(minIdx));
            vec.removeElementAt(minIdx);
            k = k + 1;
        }
        return out;
    }

    /**
     * Writes into the current row in place and does nothing when there is no current row; with
     * autoSave set, every single edit triggers a full save.
     */
    public final void setValue(String col, String val) {
        if (this.currentRow != null) {
            int ci = this.columnIndex(col);
            this.currentRow.values[ci] = val;
            if (this.autoSave) {
                this.save();
            }
        }
    }

    /**
     * Returns null when there is no current row or no column name is given.
     */
    public final String getValue(String col) {
        if (this.currentRow == null || col == null) {
            return null;
        }
        int ci = this.columnIndex(col);
        return this.currentRow.values[ci];
    }

    /**
     * Returns one value per visible row, in the current filtered and sorted order.
     */
    public final String[] getColumnValues(String col) {
        String[] out = new String[this.rows.size()];
        int ci = this.columnIndex(col);
        int i = 0;
        while (i < out.length) {
            out[i] = ((DataRow) this.rows.elementAt(i)).values[ci];
            i = i + 1;
        }
        return out;
    }

    public final int getCursor() {
        return this.cursor;
    }

    public final int getRowCount() {
        return this.rows.size();
    }

    // gnome sort of the rows on the sort column
    private void sortByColumn() {
        Vector vec;
        int ci;
        int i;
        int dist;
        int size;

        if (this.sortColumn == null || this.sortColumn.equals("")) {
            return;
        }
        ci = this.columnIndex(this.sortColumn);
        if (ci == -1) {
            return;
        }
        // Sorts rows in place. dist marks the next position not yet reached going forward, so once
        // a walk back after a swap meets an ordered pair, the scan jumps straight to dist.
        // Example, ascending b, a, c: at i=1, b>a, so they swap to a, b, c and i stays 1; then i
        // moves to 2 and 3 and the loop ends.
        vec = this.rows;
        size = vec.size();
        i = 1;
        dist = 2;
        while (i < size) {
            DataRow left = (DataRow) vec.elementAt(i - 1);
            DataRow right = (DataRow) vec.elementAt(i);
            boolean outOfOrder = false;
            // Uses plain case-sensitive String.compareTo, unlike the filters; equal values never
            // swap, so rows with the same key keep their relative order.
            if (this.sortAscending && left.values[ci].compareTo(right.values[ci]) > 0) {
                outOfOrder = true;
            } else if (!this.sortAscending && left.values[ci].compareTo(right.values[ci]) < 0) {
                outOfOrder = true;
            }
            if (outOfOrder) {
                // Swaps the pair by moving left to just after right, then steps back one place
                // without going below 1.
                vec.removeElementAt(i - 1);
                vec.insertElementAt(left, i);
                i = i - 1;
                if (i == 0) i = 1;
                continue;
            }
            i = dist;
            dist = dist + 1;
        }
    }

    /**
     * Calls every listener except the one equal to source, always with action 1 whatever event is
     * passed, then repaints the whole screen.
     */
    public final void notifyChanged(byte event, Object source) {
        int i;
        for (i = 0; i < this.listeners.length; i++) {
            if (!this.listeners[i].equals(source)) {
                this.listeners[i].onAction(this, (byte) 1);
            }
        }
        AppController.getInstance().canvas
                .repaint(0, 0, AppController.screenWidth, AppController.screenHeight);
    }

    /**
     * Sends event to each listener; an exception from one is printed and the rest are still
     * called, then the whole screen is repainted. With no listener array nothing happens, not even
     * the repaint.
     */
    public final void fireEvent(byte event) {
        if (this.listeners == null) return;
        int i = 0;
        while (i < this.listeners.length) {
            try {
                this.listeners[i].onAction(this, event);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            i = i + 1;
        }
        AppController.getInstance().canvas
                .repaint(0, 0, AppController.screenWidth, AppController.screenHeight);
    }

    /**
     * An index outside 0 to row count minus 1 is ignored, leaving cursor and current row as they
     * were.
     */
    public final void setCursor(int idx) {
        if (idx >= 0 && idx < this.rows.size()) {
            this.cursor = idx;
            this.currentRow = (DataRow) this.rows.elementAt(this.cursor);
        }
    }

    public final void addRow() {
        int k = 0;
        // Each new cell starts with the label the source gives for its column.
        String[] defaults = new String[this.columnNames.length];
        while (k < defaults.length) {
            defaults[k] = this.source.getColumnLabel(this.columnNames[k]);
            k = k + 1;
        }
        // A new row gets id -1, so the id order used by save puts it ahead of any row with a
        // higher id.
        DataRow nr = new DataRow(-1, defaults);
        this.rows.addElement(nr);
        if (this.cursor == -1) {
            this.cursor = 0;
            this.currentRow = nr;
        }
        // Saving happens before the cursor moves; setCursor then selects the new last row.
        if (this.autoSave) {
            this.save();
        }
        this.setCursor(this.rows.size() - 1);
    }

    public final void deleteRow() {
        if (this.cursor != -1) {
            // The removed row is queued for the next save. The cursor then moves to the last
            // remaining row, not to a neighbour, and becomes -1 once the set is empty.
            this.deletedRows.addElement(this.currentRow);
            this.rows.removeElementAt(this.cursor);
            this.cursor = this.rows.size() - 1;
            this.currentRow = this.cursor == -1 ? null : (DataRow) this.rows.elementAt(this.cursor);
            if (this.autoSave) {
                this.save();
            }
        }
    }

    /**
     * Exact, case-sensitive lookup that returns the first match, or -1 when no column has that
     * name.
     */
    private int columnIndex(String colName) {
        int fidx = -1;
        int i = 0;
        while (i < this.columnNames.length) {
            if (this.columnNames[i].equals(colName)) {
                fidx = i;
                break;
            }
            i = i + 1;
        }
        return fidx;
    }

    // reorders a day-first date/time string into year, month, day, time order
    private static String toSortableDate(String ds) {
        // Copies characters at fixed positions: year from 6 to 9, month 3 to 4, day 0 to 1, then
        // two-character groups at 12, 15, 18 and 21. The input therefore needs at least 23
        // characters, and shorter text throws StringIndexOutOfBoundsException.
        StringBuffer sb = new StringBuffer(8);
        sb.append(ds.substring(6, 10));
        sb.append(ds.substring(3, 5));
        sb.append(ds.substring(0, 2));
        sb.append(ds.substring(12, 14));
        sb.append(ds.substring(15, 17));
        sb.append(ds.substring(18, 20));
        sb.append(ds.substring(21, 23));
        return sb.toString();
    }

    public final DataTable getSource() {
        return this.source;
    }

    /**
     * Stores the cursor as decimal text under the same key that applyFilters reads on first load;
     * does nothing unless selectFirstOnLoad is set.
     */
    public final void savePosition() {
        if (!this.selectFirstOnLoad) {
            return;
        }
        String idx = Integer.toString(this.cursor);
        byte[] data = idx.getBytes();
        String key = new StringBuffer("DataSetPreserve").append(this.preserveKey).toString();
        StorageUtil.save(data, key);
    }
}
