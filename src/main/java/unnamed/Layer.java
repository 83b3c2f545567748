package unnamed;

import java.util.Vector;

import biz.garvitix.smartface.player.AppController;

public final class Layer implements Focusable {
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
      if ((count = reader.readByte()) != 0) {
         this.subLayer = new ListMenu(false, false);
         this.subLayer.children = new Vector(count);

         for(int index = 0; index < count; ++index) {
            this.subLayer.children.addElement(reader.readObjectRef());
         }

         this.subLayer.copyFrom(this.parentLayer);
         this.subLayer.parent = this.parentLayer;
      }

      AppController.getInstance().renderer.readEvents(this, reader);
   }

   public final void open() {
      this.loaded = true;
      if (this.subLayer != null) {
         this.subLayer.initialize();
      }

   }
}
