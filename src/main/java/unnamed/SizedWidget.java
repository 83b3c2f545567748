package unnamed;

public final class SizedWidget extends IdentifiedObject {
    public SizedWidget(int id) {
        super(id);
    }
}
