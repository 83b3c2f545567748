/*
 * Builds a menu entry from a resource stream: it reads its label and any child entries, which
 * become the items of a nested ListMenu whose parentLayer points back to that menu. open() then
 * marks the entry loaded and sets up the nested menu from its parent menu before initializing it.
 */
package unnamed;

import java.util.Vector;

import biz.garvitix.smartface.player.AppController;

public final class Layer implements Loadable {
   public boolean loaded = false;
   public String name;
   public String label;
   public ListMenu subLayer;
   public ListMenu parentLayer;

   public Layer() {
   }

   public Layer(String name, String label, int id) {
      this.label = label;
      this.name = name;
   }

   public final void load(int id, ResourceReader reader) {
      this.label = reader.readString();
      int count;
      // A zero count means a leaf entry with no sub-menu.
      if ((count = reader.readByte()) != 0) {
         this.subLayer = new ListMenu(false, false);
         this.subLayer.items = new Vector(count);

         for(int index = 0; index < count; ++index) {
            Layer item = (Layer)reader.readObjectRef();
            this.subLayer.items.addElement(item);
            // Each child records the sub-menu that holds it; open() on that child later uses this
            // link.
            item.parentLayer = this.subLayer;
         }
      }

      AppController.getInstance().renderer.readEvents(this, reader);
   }

   /**
    * Does nothing beyond setting loaded for a leaf. A branch copies settings from its parent menu
    * and links to it before initialize, so the parent link must be set first.
    */
   public final void open() {
      this.loaded = true;
      if (this.subLayer != null) {
         this.subLayer.copyFrom(this.parentLayer);
         this.subLayer.parent = this.parentLayer;
         this.subLayer.initialize();
      }

   }
}
