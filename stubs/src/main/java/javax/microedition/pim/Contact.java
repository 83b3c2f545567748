package javax.microedition.pim;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Stands in for the JSR-75 Contact: one vCard of the PIM stand-in's file.
 * vCard properties map to the JSR-75 fields: ADR (ADDR, 7 elements), BDAY
 * (BIRTHDAY, a date yyyy-mm-dd), EMAIL, N (NAME, 5 elements), NOTE, TEL
 * (with TYPE attributes), TITLE, UID and URL; each may occur several times.
 */
public class Contact {
    public static final int ADDR = 100, BIRTHDAY = 101, EMAIL = 103, NAME = 106, NOTE = 108,
            TEL = 115, TITLE = 116, UID = 117, URL = 118;

    private static final int[] FIELDS = {ADDR, BIRTHDAY, EMAIL, NAME, NOTE, TEL, TITLE, UID, URL};
    private static final String[] PROPERTIES = {"ADR", "BDAY", "EMAIL", "N", "NOTE", "TEL", "TITLE", "UID", "URL"};
    private static final int[] ATTRIBUTES = {2, 4, 8, 16, 64, 128, 512};
    private static final String[] TYPES = {"CAR", "FAX", "HOME", "CELL", "PAGER", "PREF", "WORK"};

    /** vCard property name to a Vector of values; a value is {String, String[] or Long, Integer attributes}. */
    private final Hashtable values = new Hashtable();

    static String propertyName(int field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == field) {
                return PROPERTIES[i];
            }
        }
        return null;
    }

    static String attributeName(int attribute) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i] == attribute) {
                return TYPES[i];
            }
        }
        return null;
    }

    static int attribute(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equalsIgnoreCase(type)) {
                return ATTRIBUTES[i];
            }
        }
        return 0;
    }

    /** Adds a property line's value: its name, its parameters (head[1..]) and its text. */
    void add(String name, String[] head, String text) {
        int field = -1;
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (PROPERTIES[i].equals(name)) {
                field = FIELDS[i];
            }
        }
        if (field == -1) {
            return;
        }
        int attributes = 0;
        for (int i = 1; i < head.length; i++) {
            String param = head[i];
            if (param.toUpperCase().startsWith("TYPE=")) {
                param = param.substring(5);
            }
            String[] types = split(param, ',');
            for (int k = 0; k < types.length; k++) {
                attributes |= attribute(types[k]);
            }
        }
        Object value;
        if (field == NAME || field == ADDR) {
            String[] parts = split(text, ';');
            String[] elements = new String[field == NAME ? 5 : 7];
            for (int i = 0; i < elements.length && i < parts.length; i++) {
                elements[i] = parts[i].length() == 0 ? null : unescape(parts[i]);
            }
            value = elements;
        } else if (field == BIRTHDAY) {
            value = new Long(date(text));
        } else {
            value = unescape(text);
        }
        Vector list = (Vector) values.get(name);
        if (list == null) {
            list = new Vector();
            values.put(name, list);
        }
        list.addElement(new Object[] {value, new Integer(attributes)});
    }

    private Object[] value(int field, int index) {
        Vector list = (Vector) values.get(String.valueOf(propertyName(field)));
        if (list == null || index < 0 || index >= list.size()) {
            throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
        }
        return (Object[]) list.elementAt(index);
    }

    /**
     * An unknown field counts 0 values here, unlike JSR-75, which throws
     * UnsupportedFieldException.
     */
    public int countValues(int field) {
        Vector list = (Vector) values.get(String.valueOf(propertyName(field)));
        return list == null ? 0 : list.size();
    }

    /**
     * An unknown field throws IndexOutOfBoundsException here, unlike JSR-75, which throws
     * UnsupportedFieldException.
     */
    public int getAttributes(int field, int index) {
        return ((Integer) value(field, index)[1]).intValue();
    }

    public String getString(int field, int index) {
        Object v = value(field, index)[0];
        if (!(v instanceof String)) {
            throw new IllegalArgumentException("field " + field + " is not a string field");
        }
        return (String) v;
    }

    public String[] getStringArray(int field, int index) {
        Object v = value(field, index)[0];
        if (!(v instanceof String[])) {
            throw new IllegalArgumentException("field " + field + " is not a string array field");
        }
        return (String[]) v;
    }

    public long getDate(int field, int index) {
        Object v = value(field, index)[0];
        if (!(v instanceof Long)) {
            throw new IllegalArgumentException("field " + field + " is not a date field");
        }
        return ((Long) v).longValue();
    }

    /** Midnight, local time, of a vCard date yyyy-mm-dd or yyyymmdd. */
    private static long date(String text) {
        String digits = text.length() >= 10 && text.charAt(4) == '-'
                ? text.substring(0, 4) + text.substring(5, 7) + text.substring(8, 10) : text;
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.YEAR, Integer.parseInt(digits.substring(0, 4)));
        calendar.set(Calendar.MONTH, Integer.parseInt(digits.substring(4, 6)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(digits.substring(6, 8)));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /** Splits at the separators that no backslash escapes; the pieces keep their escapes. */
    static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\\') {
                i++;
            } else if (s.charAt(i) == separator) {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.addElement(s.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    private static String unescape(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'n' || c == 'N') {
                    c = '\n';
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
