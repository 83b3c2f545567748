package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stands in for the JSR-75 PIMList (the device's contact list): the contacts
 * read from the PIM stand-in's vCard file, and which fields, name and address
 * elements and telephone attributes that file layout carries.
 */
public class PIMList {
    private final Vector items;

    PIMList(Vector items) {
        this.items = items;
    }

    public Enumeration items() {
        return items.elements();
    }

    public boolean isSupportedField(int field) {
        return Contact.propertyName(field) != null;
    }

    /** NAME has 5 elements (family, given, other, prefix, suffix), ADDR 7 (post office box ... country). */
    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
        int size = stringArrayField == Contact.NAME ? 5 : stringArrayField == Contact.ADDR ? 7 : 0;
        return arrayElement >= 0 && arrayElement < size;
    }

    /** Telephone numbers carry the vCard TYPE attributes (FAX, HOME, CELL, WORK ...). */
    public boolean isSupportedAttribute(int field, int attribute) {
        return field == Contact.TEL && Contact.attribute(Contact.attributeName(attribute)) == attribute;
    }
}
