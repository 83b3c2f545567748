package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads the tagged records of table files and resource lists:
 * byte tag, boolean closing, byte count, count times (UTF name, UTF value).
 * The attributes of the last record read are in table (also attributes).
 */
public final class ValueParser {
    public static Hashtable table;
    public static Hashtable attributes;
    public static String token;
    public static boolean closing;
    /** The stream nextToken reads from. */
    public static DataInputStream source;

    public static void parseRecord(DataInputStream in) throws IOException {
        token = String.valueOf((char) in.readByte());
        closing = in.readBoolean();
        int count = in.readByte();
        table = attributes = new Hashtable();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            table.put(name, in.readUTF());
        }
    }

    public static String getValue(String attr) {
        return (String) table.get(attr);
    }

    public static boolean isEnd(String tag) {
        return tag.equals(token);
    }

    public static void nextToken() {
        try {
            parseRecord(source);
        } catch (IOException e) {
            token = ",";
        }
    }

    public static boolean isToken(String s) {
        return s.equals(token);
    }

    public static void consume() {
        source = null;
        table = attributes = null;
    }

    public static String getString(String attr) {
        return (String) attributes.get(attr);
    }

    public static int getInt(String attr) {
        String s = getString(attr);
        return s == null ? -1 : Integer.parseInt(s);
    }
}
