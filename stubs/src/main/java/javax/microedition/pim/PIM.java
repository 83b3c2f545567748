package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Stands in for the JSR-75 PIM API's entry point (javax.microedition.pim.PIM),
 * which no served library provides: it gives the device's contact book as one
 * contact list read from a vCard file (BEGIN:VCARD ... END:VCARD, one
 * property a line) named by the system property "smartface.contacts".
 * Without that property the device has no contact list.
 */
public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final String PROPERTY = "smartface.contacts";

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    /** The names of the lists of that type: "Contacts" when a contacts file is named. */
    public String[] listPIMLists(int pimListType) {
        if (pimListType != CONTACT_LIST || System.getProperty(PROPERTY) == null) {
            return new String[0];
        }
        return new String[] {"Contacts"};
    }

    /** Reads the contacts file into a list. */
    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        String path = System.getProperty(PROPERTY);
        if (pimListType != CONTACT_LIST || path == null || !"Contacts".equals(name)) {
            throw new PIMException("no such list: " + name);
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1;) {
                    bytes.write(buffer, 0, n);
                }
                return new PIMList(parse(new String(bytes.toByteArray(), "UTF-8")));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
    }

    /** The contacts of a vCard text; folded lines (starting with a space) continue the line before. */
    static Vector parse(String text) {
        Vector contacts = new Vector();
        Contact contact = null;
        String line = null;
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String next = text.substring(start, end);
            if (next.endsWith("\r")) {
                next = next.substring(0, next.length() - 1);
            }
            start = end + 1;
            if (line != null && next.length() > 0 && (next.charAt(0) == ' ' || next.charAt(0) == '\t')) {
                line += next.substring(1);
                continue;
            }
            if (line != null) {
                contact = property(contacts, contact, line);
            }
            line = next;
        }
        if (line != null) {
            property(contacts, contact, line);
        }
        return contacts;
    }

    private static Contact property(Vector contacts, Contact contact, String line) {
        int colon = line.indexOf(':');
        if (colon == -1) {
            return contact;
        }
        String value = line.substring(colon + 1);
        String[] head = Contact.split(line.substring(0, colon), ';');
        String name = head[0].toUpperCase();
        if (name.indexOf('.') != -1) {
            name = name.substring(name.indexOf('.') + 1);
        }
        if (name.equals("BEGIN") && value.equalsIgnoreCase("VCARD")) {
            return new Contact();
        }
        if (contact == null) {
            return null;
        }
        if (name.equals("END")) {
            contacts.addElement(contact);
            return null;
        }
        contact.add(name, head, value);
        return contact;
    }
}
