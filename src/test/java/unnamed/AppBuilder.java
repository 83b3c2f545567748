package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an application for the player: data.smf (object count, type table,
 * each object's record in the order its load reads it) and the bundled files
 * with their list "files". Object 0 is the engine (type 2); its record is
 * written from the public fields below when the app is built.
 */
public final class AppBuilder {

    /** One object's record. */
    public static final class Rec {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        public Rec utf(String s) throws IOException {
            out.writeUTF(s);
            return this;
        }

        public Rec i(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        public Rec b(int v) throws IOException {
            out.writeByte(v);
            return this;
        }

        /** One flags byte: flag k is bit 0x80 >> k. */
        public Rec flags(boolean... f) throws IOException {
            int v = 0;
            for (int k = 0; k < f.length; k++) {
                if (f[k]) {
                    // Flag 0 is the top bit. For example, flags(true, false, true) writes 0xA0.
                    // Flags past the eighth are dropped, since 0x80 >> 8 is 0.
                    v |= 0x80 >> k;
                }
            }
            return b(v);
        }

        public Rec ints(int... v) throws IOException {
            // The count is a single byte, so a list longer than 255 items writes a wrong count.
            b(v.length);
            for (int x : v) {
                i(x);
            }
            return this;
        }

        public Rec strings(String... v) throws IOException {
            b(v.length);
            for (String s : v) {
                utf(s);
            }
            return this;
        }

        /** Object references: a count, then the indices (readObjectArray, readVector). */
        public Rec refs(int... v) {
            try {
                // Wraps IOException so refs can be called inside expressions; writing to a
                // ByteArrayOutputStream does not throw it.
                return ints(v);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /** The event bindings: key, actions, key, actions... */
        public Rec events(Object... keysAndActions) throws IOException {
            // The arguments must come in pairs of a key and an int[] of action indices.
            b(keysAndActions.length / 2);
            for (int k = 0; k < keysAndActions.length; k += 2) {
                utf(String.valueOf(keysAndActions[k]));
                refs((int[]) keysAndActions[k + 1]);
            }
            return this;
        }

        /** x, y, width, height in pixels (readLayout). */
        public Rec bounds(int x, int y, int w, int h) throws IOException {
            return i(x).i(y).i(w).i(h);
        }
    }

    public String appId = "1";
    public String appLabel = "Sample";
    public String server = "http://localhost:8080";
    public String appTitle = "Sample";
    public String title = "Sample";
    public String userId = "u1";
    public int referenceHeight = 12;
    public int[] screenHeights = new int[0];
    public int[] fontSizes = new int[0];
    public boolean hasKeyboard;
    public boolean keepAwake;
    /** The locked format: widgets carry their styled text in their own record. */
    public boolean locked;
    public String[] registrationSms = new String[0];
    public int[] screens = new int[0];

    private final Vector types = new Vector();
    private final Vector records = new Vector();
    private final Vector resources = new Vector();
    private final Hashtable files = new Hashtable();

    /** The font every app carries (FontFiles): 8 pixels high, each character 5 wide. */
    public static final String FONT = "F_8";

    public AppBuilder() {
        // Index 0 is reserved for the engine. Its empty record is replaced in dataSmf.
        add(2);
        String chars = " ?abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,'!\"#-()@/:_;+&%*=<>\\";
        int[] widths = new int[chars.length()];
        java.util.Arrays.fill(widths, 5);
        try {
            file(FONT + ".msf", FontFiles.font(FontFiles.chunk('N', 1, chars, widths, 8)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds an object of that type; returns its index. */
    public int add(int type) {
        // types and records are parallel lists, so an object's index is its position in both.
        types.addElement(Integer.valueOf(type));
        records.addElement(new Rec());
        return types.size() - 1;
    }

    public Rec rec(int index) {
        return (Rec) records.elementAt(index);
    }

    /** A resource of the engine's list (type IMAGE, ANIMATION, SOUND, VIDEO, TEXT, URL, CALL). */
    public void resource(int id, String type, String text) {
        resources.addElement(new Object[] {Integer.valueOf(id), type, text});
    }

    /** A file bundled beside data.smf, under its path in RMS ("12", "datatables/t/t.xml"). */
    public void file(String path, byte[] data) {
        files.put(path, data);
    }

    public byte[] dataSmf() throws IOException {
        Rec engine = new Rec();
        // The engine fields must be written in exactly the order the engine's load reads them.
        engine.utf(appId).utf(appLabel).utf(server).utf(appTitle).utf(title).utf(userId);
        engine.i(referenceHeight).ints(screenHeights).ints(fontSizes);
        engine.flags(hasKeyboard, keepAwake).strings(registrationSms).refs(screens);
        // The resource list opens with a '+' record, each resource is a closed '.' record, and a
        // closed ',' record follows them all.
        record(engine.out, '+', false, new String[0]);
        for (int k = 0; k < resources.size(); k++) {
            Object[] r = (Object[]) resources.elementAt(k);
            // wsId and pId are always written as "0". A "text" pair is added only when text is
            // given.
            String[] attrs = {"resId", String.valueOf(r[0]), "type", (String) r[1], "wsId", "0", "pId", "0"};
            if (r[2] != null) {
                attrs = new String[] {attrs[0], attrs[1], attrs[2], attrs[3], attrs[4], attrs[5], attrs[6], attrs[7], "text", (String) r[2]};
            }
            record(engine.out, '.', true, attrs);
        }
        record(engine.out, ',', true, new String[0]);
        // Object 0 is rebuilt from the public fields on every call, so calling dataSmf twice does
        // not write the resources twice.
        records.setElementAt(engine, 0);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (locked) {
            // Only the locked format starts with this int, ahead of the object count.
            out.writeInt(1000000);
        }
        out.writeInt(types.size());
        for (int k = 0; k < types.size(); k++) {
            // Each type is written as one byte, before any record.
            out.writeByte(((Integer) types.elementAt(k)).intValue());
        }
        for (int k = 0; k < records.size(); k++) {
            out.write(rec(k).bytes.toByteArray());
        }
        return bytes.toByteArray();
    }

    /** A tagged record as ValueParser reads it: tag, closing, count, (name, value)... */
    public static void record(DataOutputStream out, char tag, boolean closing, String[] nameValues) throws IOException {
        out.writeByte(tag);
        out.writeBoolean(closing);
        // The count is the number of name/value pairs, so nameValues must have an even length.
        out.writeByte(nameValues.length / 2);
        for (int k = 0; k < nameValues.length; k++) {
            out.writeUTF(nameValues[k]);
        }
    }

    /** Writes data.smf, the bundled files and their list into dir (the /smfres/ folder). */
    public void writeTo(File dir) throws IOException {
        // data.smf is put into the file map so that it also appears in the "files" list.
        files.put("data.smf", dataSmf());
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(list);
        // Hashtable order is not fixed, so the entries of "files" can come out in any order.
        for (Enumeration e = files.keys(); e.hasMoreElements();) {
            String path = (String) e.nextElement();
            byte[] data = (byte[]) files.get(path);
            out.writeUTF(path);
            out.writeInt(data.length);
            write(new File(dir, path), data);
        }
        write(new File(dir, "files"), list.toByteArray());
    }

    static void write(File f, byte[] data) throws IOException {
        // Creates folders such as datatables/t/ for nested paths.
        f.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
    }

    // ---- records of the engine's own classes ----

    /** The index the next object added gets. */
    public int next() {
        return types.size();
    }

    /**
     * A screen (type 11): background colour, no background image, the whole screen
     * (a dialog: the middle half of it), flags, slide effect, speed 2, children, events.
     */
    public int screen(int bgColor, boolean dialog, int slideEffect, int[] children, Object... events) throws IOException {
        int id = add(11);
        Rec r = rec(id);
        // -1 is written for the background image, so the screen has none.
        r.i(bgr(bgColor)).i(-1);
        if (dialog) {
            // With bit 0x40000000 set, values are thousandths of the screen: x 250 and width 500
            // cover the middle half.
            r.bounds(0x40000000 | 250, 0x40000000 | 250, 0x40000000 | 500, 0x40000000 | 500);
        } else {
            r.bounds(0, 0, 0x40000000 | 1000, 0x40000000 | 1000);
        }
        // The first flag is the dialog flag, then the slide effect, then speed 2.
        r.flags(dialog, false, false).b(slideEffect).b(2).b(0).b(0);
        r.refs(children).events(events);
        return id;
    }

    /** A CommandTask (type 0) of the action number with its string, object and value arguments. */
    public int command(int action, String[] strings, int[] objects, int[] values, Object... events) throws IOException {
        int id = add(0);
        rec(id).strings().strings(strings).ints().b(1).b(action).refs(objects).events(events).refs(values);
        return id;
    }

    /** A SettingEntry (type 6): 0 literal key, 1/4 property key of the object, 2 data set column, 3 text resource id. */
    public int setting(int type, String key, int object) throws IOException {
        int id = add(6);
        Rec r = rec(id).b(1).utf(key);
        // A text resource id goes ahead of the type byte, while an object index goes after it. The
        // layouts differ, so the branches must stay separate.
        if (type == 3) {
            r.b(1).i(object).b(1).b(type).b(0);
        } else if (object >= 0) {
            r.b(0).b(1).b(type).b(1).i(object);
        } else {
            r.b(0).b(1).b(type).b(0);
        }
        return id;
    }

    /** A drawn button (type 3, flat face) whose caption is the text resource textId, with its events. */
    public int button(int textId, int x, int y, int w, int h, Object... events) throws IOException {
        int id = add(3);
        Rec r = rec(id).utf(FONT).utf("N").utf("C").utf("C").utf("");
        // Black text on a light grey face. Colours pass through bgr.
        r.bounds(x, y, w, h).i(bgr(0x000000)).i(bgr(0xc0c0c0)).i(textId);
        r.i(-1).i(-1).i(-1).i(-1).flags(true, true, false).b(2).b(1).b(0).b(0).b(0).b(0).b(0);
        r.events(events);
        return id;
    }

    /** Colours are stored with red and blue swapped (Scroller.reverseColorBytes). */
    public static int bgr(int rgb) {
        // Swaps the outer bytes, so 0x123456 becomes 0x563412. Applying it twice gives back the
        // original.
        return ((rgb & 0xff) << 16) | (rgb & 0xff00) | ((rgb >> 16) & 0xff);
    }

    public static int[] refs(int... v) {
        return v;
    }
}
