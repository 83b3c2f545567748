/*
 * Reads a serialized object graph from a data stream. A header count says how many objects follow.
 * Each object's type byte creates an instance in a first pass, and a second pass calls load on
 * each one in order. The load methods pull fields through the typed read helpers, which return
 * null or 0 instead of throwing on I/O errors. They resolve references to other objects by index
 * into the objects array, which exists only during load. A timer task reports progress from the
 * share of the stream consumed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import biz.garvitix.smartface.player.AppController;
import biz.garvitix.smartface.player.ProgressListener;

public class ResourceReader {
    private DataInputStream stream;
    private int totalSize;
    private Loadable[] objects;
    private byte flags;
    private int progressBase;

    /**
     * Consumed share times 90, plus the base of 10, covers 10 to 100. With total 1000 and 250
     * bytes left, that is (int)(0.75 * 90) + 10 = 77. When totalSize is 0 the division gives NaN,
     * which the cast turns into 0, so only the base is reported.
     */
    public final int getProgress() {
        float progress = 0.0f;
        try {
            progress = ((float) totalSize - (float) stream.available()) / totalSize;
        } catch (IOException e) {}
        return (int) (progress * 90.0f) + progressBase;
    }

    private ResourceReader(DataInputStream s, int size) {
        stream = s;
        totalSize = size;
    }

    public static ResourceReader open(String path) {
        DataInputStream s = StorageUtil.openStream(path);
        try {
            // The stream's available count when opened becomes the total for progress.
            return new ResourceReader(s, s.available());
        } catch (Exception e) {
            try {
                e.printStackTrace();
                s.close();
                return null;
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    public final void load(ProgressListener listener, int param) throws IOException {
        progressBase = 10;
        TimerTask timerTask = new ProgressTask(this, listener);
        AppController app = AppController.getInstance();
        // Progress is reported every 200 ms, starting after 200 ms.
        app.renderer.schedule(timerTask, 200L, 200L);

        int count = stream.readInt();
        AppController.locked = false;

        // A first value of at least 100000 is a marker: it sets locked, which selects the shorter
        // Button layout, and the real count follows.
        if (count >= 100000) {
            AppController.locked = true;
            new StringBuffer().append(count).toString();
            count = stream.readInt();
        }

        objects = new Loadable[count];

        // First pass: create objects
        for (int i = 0; i < count; i++) {
            byte typeId = stream.readByte();
            Loadable obj = null;
            try {
                switch (typeId) {
                    case 0: obj = new CommandTask(); break;
                    case 1: obj = new FrameAnimation(); break;
                    // Type 2 places the existing renderer in the table rather than creating a new
                    // object.
                    case 2: app = AppController.getInstance(); obj = app.renderer; break;
                    case 3: obj = new Button(); break;
                    case 4: obj = new OptionList(); break;
                    case 5: obj = new DataSet(); break;
                    case 6: obj = new SettingEntry(); break;
                    case 7: obj = new EditField(); break;
                    case 8: obj = new ObjectType8(); break;
                    case 9: obj = new HttpTask(); break;
                    case 10: obj = new SelectableItem(); break;
                    case 11: obj = new ContainerScreen(); break;
                    case 12: obj = new AnimatedImage(); break;
                    case 13: obj = new ItemScreen(); break;
                    case 14: obj = new RecordSet(); break;
                    case 15: obj = new DataTable(); break;
                    case 16: obj = new ScrollLayer(); break;
                    case 17: obj = new ObjectType17(); break;
                    case 18: obj = new LoadingScreen(); break;
                    case 19: obj = new VideoWidget(); break;
                    case 20: obj = new MediaItem(); break;
                    case 21: obj = new ListMenu(); break;
                    case 22: obj = new Layer(); break;
                    case 23: obj = new MediaFileSystem(2); break;
                    case 24: obj = new MediaFileSystem(0); break;
                    case 25: obj = new MediaFileSystem(1); break;
                    case 26: obj = new ContactReader(); break;
                    case 27: obj = new ObjectType27(); break;
                    case 28: obj = new RotatedShape(); break;
                    case 29: obj = new DataTable(); break;
                    case 30: obj = new DataTable(); break;
                    // An unknown type id leaves this slot null.
                    default:
                        System.out.println(new StringBuffer("new identifier ").append(typeId).toString());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            objects[i] = obj;
        }

        // Second pass: load data into objects
        for (int i = 0; i < count; i++) {
            // Each object receives its index and reads its data straight from the shared stream,
            // so each must consume exactly its own bytes. Every slot must be non-null here.
            objects[i].load(i, this);
        }

        timerTask.cancel();
        stream.close();
        stream = null;
        // After this, index lookups such as readObjectRef no longer work.
        objects = null;
        listener.complete();
    }

    /**
     * A skipped field is always one UTF string.
     */
    public final void skipField() {
        readString();
    }

    final DataInputStream getStream() {
        return stream;
    }

    public final String readString() {
        try {
            return stream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final int readInt() {
        try {
            return stream.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final byte readByte() {
        try {
            return stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final int[] readIntArray() {
        try {
            // The count is a signed byte, so it must be within 0..127; a larger stored count reads
            // as negative and the array allocation throws.
            byte count = stream.readByte();
            int[] result = new int[count];
            for (int i = 0; i < count; i++) {
                result[i] = stream.readInt();
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    public final String[] readStringArray() {
        try {
            byte count = stream.readByte();
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                result[i] = stream.readUTF();
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    public final Object[] readObjectArray() {
        try {
            byte count = stream.readByte();
            Object[] result = new Object[count];
            for (int i = 0; i < count; i++) {
                int index = stream.readInt();
                // Indexes are looked up in the object table, so they are valid only while load is
                // running.
                result[i] = objects[index];
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    public final Vector readVector() {
        try {
            byte count = stream.readByte();
            Vector result = new Vector(count);
            for (int i = 0; i < count; i++) {
                int index = stream.readInt();
                result.addElement(objects[index]);
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    public final boolean readFlag(int flagIndex) {
        if (flagIndex == 0) {
            try {
                flags = stream.readByte();
            } catch (IOException e) {
                e.printStackTrace();
                flags = 0;
            }
        }
        // Flag 0 tests the top bit and each higher index tests the next lower bit. For example,
        // flags 0xC0 makes flags 0 and 1 true and flag 2 false.
        if ((flags & (byte) (128 >> flagIndex)) != 0) {
            return true;
        }
        return false;
    }

    public final Object readObjectRef() {
        try {
            int index = stream.readInt();
            // An index outside the table throws ArrayIndexOutOfBoundsException, which this catch
            // does not handle.
            return objects[index];
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
