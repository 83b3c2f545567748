package unnamed;

/**
 * One row of a data table: its cells in the column order asked of
 * DataTable.loadRows, and its position in the stored table file
 * (-1 for a row not stored yet).
 */
public final class DataRow {
    public int id;
    public String[] values;

    public DataRow(int id, String[] values) {
        this.id = id;
        this.values = values;
    }

    /**
     * Returns the array itself, so changes to it show in the row.
     */
    public final String[] getValues() {
        return values;
    }
}
