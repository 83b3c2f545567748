package unnamed;

/**
 * An object of the application file: ResourceReader creates one for each
 * entry of data.smf and then lets it read its own record.
 */
public interface Loadable {
    /**
     * Must read the whole record, or the next object reads from the wrong position.
     */
    void load(int id, ResourceReader reader);
}
