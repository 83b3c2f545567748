package unnamed;

import biz.garvitix.smartface.player.AppController;

/**
 * Object type 27 of data.smf. The player makes no use of it: its record is
 * read as its event bindings only, so that the objects after it load.
 */
final class ObjectType27 implements Loadable {
    /**
     * Reading the bindings is all this record needs; skipping them would shift every later object.
     */
    public final void load(int id, ResourceReader reader) {
        AppController.getInstance().renderer.readEvents(this, reader);
    }
}
