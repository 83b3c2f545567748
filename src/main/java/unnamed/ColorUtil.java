/*
 * Converts property strings to ints, booleans and 24-bit "rrggbb" colours and back, and offers two
 * string helpers: plain substring replacement and picking one underscore-separated field. Every
 * method is static and keeps no state.
 */
package unnamed;

import java.util.Vector;

/**
 * Conversions between property strings and values: numbers, "1"/"0"
 * booleans and "rrggbb" colours.
 */
public final class ColorUtil {

    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }

    public static boolean parseBoolean(String s) {
        s = s.trim();
        // Only "1" or "true" in any letter case is true; anything else, such as "yes", gives
        // false.
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    public static int parseColor(String s) {
        s = s.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        // The mask keeps just the red, green and blue bytes, so "-1" becomes 0xffffff.
        return Integer.parseInt(s, 16) & 0xffffff;
    }

    public static String formatBoolean(boolean b) {
        return b ? "1" : "0";
    }

    public static String formatColor(int color) {
        String hex = Integer.toHexString(color & 0xffffff);
        // Pads to six digits, so 0x00ff00 becomes "ff00" and then "00ff00".
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return hex;
    }

    public static String replace(String text, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int pos;
        while ((pos = text.indexOf(from, start)) >= 0) {
            sb.append(text.substring(start, pos)).append(to);
            start = pos + from.length();
        }
        return sb.append(text.substring(start)).toString();
    }

    /** The index-th field of a reference such as "F_12_34". */
    public static String segment(String ref, int index) {
        Vector parts = CodecUtil.splitString(ref, "_");
        // An index past the last field gives "" instead of throwing.
        return index < parts.size() ? (String) parts.elementAt(index) : "";
    }
}
