/*
 * Callback receiving a byte action code from the DataSet that raised it.
 */
package unnamed;

public interface ValueListener {
    void onAction(DataSet source, byte action);
}
