/*
 * Reads the device's contacts through the PIM API into rows of strings. loadRows first turns each
 * requested column name into a field ID, an optional string-array element index and an optional
 * attribute bit. It then walks every contact in every list returned by listPIMLists and adds one
 * DataRow per contact, with one cell per requested name. Missing or unsupported values become
 * empty strings.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

public final class ContactReader extends DataTable
{
  public final void load(int iConnectionType, ResourceReader resourceFile)
  {
    super.load(iConnectionType, resourceFile);
  }

  public final Vector loadRows(String[] fieldNames)
  {
    // Three parallel arrays, indexed like fieldNames: the PIM field ID, the element index within a
    // string-array field (-1 for a plain field), and the attribute bit (0 for none).
    int[] fields = new int[fieldNames.length];
    int[] elements = new int[fieldNames.length];
    int[] attributes = new int[fieldNames.length];
    for (int i = 0; i < elements.length; i++) {
      // Several names share a field and differ only by element. For example, Address, PostOffice
      // and Country all read field 100, at elements 2, 0 and 6.
      if (fieldNames[i].equals("ID"))
      {
        fields[i] = 117;
        elements[i] = -1;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("Address"))
      {
        fields[i] = 100;
        elements[i] = 2;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("PostOffice"))
      {
        fields[i] = 100;
        elements[i] = 0;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("ExtendedAddress"))
      {
        fields[i] = 100;
        elements[i] = 1;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("Region"))
      {
        fields[i] = 100;
        elements[i] = 4;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("Postcode"))
      {
        fields[i] = 100;
        elements[i] = 5;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("Country"))
      {
        fields[i] = 100;
        elements[i] = 6;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("PhoneNumber"))
      {
        fields[i] = 115;
        elements[i] = -1;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("GivenName"))
      {
        fields[i] = 106;
        elements[i] = 1;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("FamilyName"))
      {
        fields[i] = 106;
        elements[i] = 0;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("AdditionalName"))
      {
        fields[i] = 106;
        elements[i] = 2;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("SuffixName"))
      {
        fields[i] = 106;
        elements[i] = 4;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("PrefixName"))
      {
        fields[i] = 106;
        elements[i] = 3;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("DefinedText"))
      {
        fields[i] = 116;
        elements[i] = -1;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("EMail"))
      {
        fields[i] = 103;
        elements[i] = -1;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("Fax"))
      {
        // Fax reads the same field as PhoneNumber but keeps only a value carrying attribute bit 4.
        fields[i] = 115;
        elements[i] = -1;
        attributes[i] = 4;
      }
      else if (fieldNames[i].equals("Note"))
      {
        fields[i] = 108;
        elements[i] = -1;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("Birthday"))
      {
        fields[i] = 101;
        elements[i] = -1;
        attributes[i] = 0;
      }
      else if (fieldNames[i].equals("Url"))
      {
        fields[i] = 118;
        elements[i] = -1;
        attributes[i] = 0;
      }
      else
      {
        // Unrecognised names get Integer.MAX_VALUE as a marker, so their column is always an empty
        // string.
        fields[i] = Integer.MAX_VALUE;
        elements[i] = -1;
        attributes[i] = 0;
      }
    }
    Vector rows = new Vector();
    try {
      PIM pim = PIM.getInstance();
      String[] pimNames = pim.listPIMLists(1);
      // Lists are read one after another, and their rows are appended to the same Vector.
      for (int listIndex = 0; listIndex < pimNames.length; listIndex++) {
        PIMList list = pim.openPIMList(1, 1, pimNames[listIndex]);
        Enumeration items = list.items();
        // rowIndex restarts at 0 for each list, so with several lists DataRow indexes repeat.
        for (int rowIndex = 0; items.hasMoreElements(); rowIndex++) {
          Contact contact = (Contact)items.nextElement();
          String[] row = new String[fieldNames.length];
          for (int columnIndex = 0; columnIndex < fields.length; 
            columnIndex++)
          {
            int field = fields[columnIndex];
            if (field != Integer.MAX_VALUE)
            {
              int element = elements[columnIndex];
              int attribute = attributes[columnIndex];

              // A field the list doesn't support, or a contact with no value for it, leaves the
              // cell null; it becomes empty below.
              if ((list.isSupportedField(field)) && 
                (contact.countValues(field) != 0)) {
                if (element != -1) {
                  // An element the list doesn't support also leaves the cell empty.
                  if (list.isSupportedArrayElement(field, 
                    element))
                  {
                    if (attribute != 0) {
                      for (int i = 0; i < contact.countValues(field); i++)
                      {
                        if ((!list.isSupportedAttribute(
                          field, attribute)) || (
                          (attribute & contact
                          .getAttributes(field, i)) != 0)) continue;
                        row[columnIndex] = 
                          
                          contact.getStringArray(
                          field, i)[element];
                        break;
                      }
                    }
                    else
                    {
                      // Without an attribute, the field's first value is used.
                      row[columnIndex] = 
                        contact.getStringArray(field, 0)[element];
                    }
                  }
                }
                else if (attribute != 0) {
                  // Takes the first value whose attributes include the requested bit. If the list
                  // doesn't support the attribute, or no value carries it, the cell stays empty.
                  for (int i = 0; i < contact
                    .countValues(field); i++)
                  {
                    if ((!list.isSupportedAttribute(
                      field, attribute)) || (
                      (attribute & contact.getAttributes(
                      field, i)) == 0)) continue;
                    row[columnIndex] = 
                      contact.getString(field, i);
                    break;
                  }
                }
                else if (field == 101)
                {
                  // Field 101 is read as a date rather than a string and formatted as
                  // day.month.year.
                  row[columnIndex] = formatDate(contact.getDate(field, 0));
                }
                else
                {
                  row[columnIndex] = contact.getString(field, 0);
                }
              }
            }
            // Every cell ends non-null, so consumers never see null.
            if (row[columnIndex] == null) row[columnIndex] = "";
          }
          rows.addElement(new DataRow(rowIndex, row));
        }
      }
    }
    catch (Exception e) {
      // Any PIM failure stops reading, but the rows collected so far are still returned.
      e.printStackTrace();
    }

    return rows;
  }

  public final void write(String[] fieldNames, Vector rows, Vector identity, boolean replaceCase)
  {
  }

  // day.month.year of a date field
  private static String formatDate(long time)
  {
    // Uses the default Calendar and time zone. Months are zero-based, hence the +1. Day and month
    // below 10 get a leading zero, so day 5 of the third month gives 05.03 followed by the year.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(time));
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int month = calendar.get(Calendar.MONTH) + 1;
    return (day < 10 ? "0" : "") + day + (month < 10 ? ".0" : ".") + month + "." + calendar.get(Calendar.YEAR);
  }
}
