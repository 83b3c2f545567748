/*
 * Shows one image for a widget, taken either from a file path stored in a column of a bound data
 * set or from a resource id. The widget settings come from load, and events raised on the widget
 * arrive at onAction. onAction sets a flag, and the next paint rebuilds the image through
 * refreshFrame. layout rebuilds it straight away. loadFrames preloads one image per data set row,
 * so that inside an ItemScreen refreshFrame can pick the image by cursor instead of reading a
 * file. Image mode 2 scales each image to the widget size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public final class AnimatedImage extends ImageWidget implements Loadable {

	/**
	 * One image per data set row, where the index equals the row number; filled by loadFrames and
	 * only read by refreshFrame.
	 */
	private Vector frames;
	/**
	 * Passed to drawImage; reloadImage sets it to pid and each completed file load sets it to -1.
	 */
	private int frameIndex;
	/**
	 * Set by onAction and cleared by paint, so a burst of actions costs a single refreshFrame.
	 */
	private boolean dirty;
	private Image image;
	
	public final void load(int id, ResourceReader reader) {

		// The reads below must stay in this order because each one consumes the next field of the
		// resource stream, with the events coming last.
		this.pageId = id;
		
		label = reader.readString();
		readLayout(reader);
		// The resource id is kept twice, so pid can change while defaultPid keeps the loaded
		// value.
		pid = defaultPid = reader.readInt();
		
		active = wantActive = reader.readFlag(0);
		savedActive = activeFlag = (reader.readByte() == 1);
		
		alignment = reader.readByte();
		alignFlags = reader.readByte();
		imageAlign  = reader.readByte();
		imageMode = reader.readByte();
		
		AppController app = AppController.getInstance();
		app.renderer.readEvents(this, reader);
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ImageWidget#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		
		// The frame is rebuilt here and not in onAction, so file loading happens only when the
		// widget is painted.
		if (dirty) {
			dirty = false;
			refreshFrame();
		}
		
		g.clipRect(x, y, width, height);
		
		if (image != null) {
			Rect r = new Rect(x, y, width, height);
			Image result;
			// When drawImage returns null, the widget takes the image's own size, updates its
			// region and draws the image at the rect's top-left; otherwise the returned image
			// replaces the current one for later paints.
			if ((result = drawImage(g, frameIndex, image, r, imageMode, imageAlign)) == null) {
				width = image.getWidth();
				height = image.getHeight();
				updateRegion();
				g.drawImage(image, r.x, r.y, Graphics.TOP | Graphics.LEFT);
			}
			else {
				image = result;
			}
		}
	}
	
	public final void release() {
		
		// The frame images are dropped before the superclass release runs.
		if (frames != null) {
			frames.removeAllElements();
			frames = null;
		}
		super.release();
		image = null;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.ImageWidget#reloadImage()
	 */
	public final void reloadImage() {
		frameIndex = pid;
		AppController app = AppController.getInstance();
		image = app.renderer.getResources().getImage(pid, Rect.EMPTY);
		updateRegion();
	}
	
	public final void loadFrames() {

		if (dataSet != null && label != null) {
			
			// An empty column name means no per-row images, so frames keeps its previous value.
			if (label.length() == 0) {
				return;
			}
			
			int count = dataSet.getRowCount();
			Vector v = new Vector(count);
			for (int i = 0; i < count; i++) {
				dataSet.setCursor(i);
				// Moves the data set cursor to each row in turn and loads the image named in that
				// row's column.
				Image img = loadImageFile(dataSet.getValue(label));
				// mode 2 scales the image to the widget size
				if (imageMode == 2) {
					img = ImageHelper.scaleImage(img, width, height);
				}
				v.addElement(img);
			}
			frames = v;
		}
	}
	
	private final Image loadImageFile(String path) {
		
		Image result = null;
		if (path != null) {
			DataInputStream stream = null;
			try {
				String fName = path;
				if (fName.startsWith("file:///")) {
					result = FileUtils.loadImage(fName);
				}
				else {
					if (RmsStorage.hasEntry(fName)) {
						stream = StorageUtil.openStream(fName);
						System.gc();
						AppController app = AppController.getInstance();
						result = app.loadImage(stream);
					}
				}
				frameIndex = -1;
			}
			catch (Exception e) {
				// Any load error is printed and gives a null image, and frameIndex then keeps its
				// previous value.
				e.printStackTrace();
			}
			finally {
				
				if (stream != null) {
					try {
						stream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	
	public final void layout() {
		super.layout();
		refreshFrame();
	}
	
	private final void refreshFrame() {
		
		Image img = null;
		if (parent instanceof ItemScreen) {
			DataSet ds = dataSet;
			if (ds != null) {
				int cursor = ds.getCursor();
				// Cached frames are used only inside an ItemScreen and while the cursor indexes an
				// existing frame: with 3 frames, cursor 2 uses frame 2, while cursor 3 falls
				// through to loading the file. Cached frames were scaled in loadFrames, so the
				// early return skips scaling.
				if (frames != null && cursor >= 0 && frames.size() > cursor) {
					image = (Image)frames.elementAt(cursor);
					return;
				}
			}
		}
		
		if (dataSet != null) {
			img = loadImageFile(dataSet.getValue(label));
		}
		else {
			AppController app = AppController.getInstance();
			img = app.renderer.getResources().getImage(pid, Rect.EMPTY);
		}
		
		// mode 2 scales the image to the widget size
		if (imageMode == 2) {
			image = ImageHelper.scaleImage(img, width, height);
		}
		else {
			image = img;
		}
	}
	
	public final void onAction(DataSet data, byte action) {

		String path = label;
		if (path != null && path.length() != 0) {
			dirty = true;
			// Runs only when a column name is set; an ItemScreen keeps the data set it is already
			// bound to, and any other parent takes the acting data set.
			if (!(parent instanceof ItemScreen) || dataSet == null) {
				dataSet = data;
			}
		}
	}
}
