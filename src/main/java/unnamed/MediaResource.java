package unnamed;

/**
 * Adds nothing to IdentifiedObject but its constructor.
 */
public final class MediaResource extends IdentifiedObject {
    public MediaResource(int id) {
        super(id);
    }
}
