package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.AppBuilder.refs;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The phone's contacts and media files as read-only tables. */
public class PhoneTablesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The registry is keyed by the decimal text of the index that DataRecords.dataSet returned.
     */
    private static DataSet dataSet(int index) {
        return PlayerHarness.renderer().getItemRegistry().lookup(String.valueOf(index));
    }

    /**
     * Every column is declared as a STRING column, so each value is compared as text.
     */
    private static String[][] columns(String... names) {
        String[][] out = new String[names.length][];
        for (int k = 0; k < names.length; k++) {
            out[k] = new String[] {names[k], "STRING"};
        }
        return out;
    }

    @Test
    public void listsTheContactBook() throws Exception {
        File book = folder.newFile("contacts.vcf");
        // Can's card comes first and holds a folded NOTE line; the line break plus one leading
        // space is dropped when unfolded, leaving "met at the fair". Ayşe's card has no VERSION
        // line.
        AppBuilder.write(book, ("BEGIN:VCARD\r\nVERSION:3.0\r\nUID:c2\r\nN:Demir;Can;;;\r\nTEL:+905559998877\r\n"
                + "NOTE:met at the\r\n  fair\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nUID:c1\r\nN:Yilmaz;Ay\u015fe;;Dr.;\r\nTEL;TYPE=CELL:+905551112233\r\n"
                + "TEL;TYPE=FAX:+902121112233\r\nEMAIL:ayse@example.com\r\nBDAY:1985-03-07\r\n"
                + "ADR;TYPE=HOME:;;Istiklal 1;Istanbul;;34000;Turkey\r\nEND:VCARD\r\n").getBytes("UTF-8"));
        // The player reads the contact book from the file this property names.
        System.setProperty("smartface.contacts", book.getPath());
        String[] names = {"ID", "GivenName", "FamilyName", "PrefixName", "PhoneNumber", "Fax", "EMail", "Birthday",
                "Address", "Postcode", "Country", "Note"};
        AppBuilder app = new AppBuilder();
        app.screens = refs(app.screen(0xffffff, false, 0, refs()));
        // Kind 26 is the same table kind the sample app uses for its contacts table.
        int table = DataRecords.table(app, 26, "contacts", columns(names));
        int ds = DataRecords.dataSet(app, table, names, "GivenName", true, false, false, false,
                new String[0][], refs(), refs());
        PlayerHarness.start(app);

        DataSet set = dataSet(ds);
        assertEquals(2, set.getRowCount());
        String[] ayse = new String[names.length];
        String[] can = new String[names.length];
        // getValue reads the row under the cursor, so the cursor is moved before each read.
        for (int k = 0; k < names.length; k++) {
            set.setCursor(0);
            ayse[k] = set.getValue(names[k]);
            set.setCursor(1);
            can[k] = set.getValue(names[k]);
        }
        // Ayşe is row 0 although her card is second in the file. The BDAY 1985-03-07 reads back as
        // 07.03.1985. The CELL number goes to PhoneNumber and the FAX number to Fax. "Dr." is the
        // fourth N part. The ADR street, postcode and country land in their own columns. A field
        // the card lacks reads as "", not null.
        assertArrayEquals(new String[] {"c1", "Ay\u015fe", "Yilmaz", "Dr.", "+905551112233", "+902121112233",
                "ayse@example.com", "07.03.1985", "Istiklal 1", "34000", "Turkey", ""}, ayse);
        assertArrayEquals(new String[] {"c2", "Can", "Demir", "", "+905559998877", "", "", "", "", "", "",
                "met at the fair"}, can);
    }

    @Test
    public void listsThePhotosOnTheFileSystem() throws Exception {
        // The emulated file system lives under user.home, so it is moved into the temporary folder
        // and restored in the finally block.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", folder.getRoot().getPath());
        System.setProperty("fileconn.dir.photos", "file:///c/photos/");
        try {
            File photos = new File(folder.getRoot(), ".microemulator/filesystem/c/photos");
            byte[] png = ImageRecords.png(2, 2, 0x00ffff, 0x00ffff, 0x00ffff, 0x00ffff);
            AppBuilder.write(new File(photos, "beach.png"), png);
            // sea.png is 120 zero bytes and no real image, yet it is still listed with its size.
            AppBuilder.write(new File(photos, "sea.png"), new byte[120]);
            java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
            // This is a 2x2 image of type 1 (TYPE_INT_RGB) that is never drawn on, so all its
            // pixels are black. The later check for 0 relies on that.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, 1), "jpg", jpg);
            // A photo in a subfolder is listed too. FileName holds only its name, while File holds
            // the whole URL with the subfolder.
            AppBuilder.write(new File(photos, "2009/cat.jpg"), jpg.toByteArray());
            String[] names = {"ID", "Type", "FileName", "File", "DateTime", "Size"};
            AppBuilder app = new AppBuilder();
            int image = ImageRecords.image(app, "File", 10, 10, 16, 16, -1, 0, 1);
            app.screens = refs(app.screen(0xffffff, false, 0, refs(image)));
            int table = DataRecords.table(app, 24, "photos", columns(names));
            int ds = DataRecords.dataSet(app, table, names, "FileName", true, false, false, false,
                    new String[0][], refs(), refs(image));
            // File connections are only available with this emulator implementation.
            PlayerHarness.start(app, "--impl", "org.microemu.cldc.file.FileSystem");

            DataSet set = dataSet(ds);
            // Rows come back ordered by FileName, not by folder.
            assertArrayEquals(new String[] {"beach.png", "cat.jpg", "sea.png"}, set.getColumnValues("FileName"));
            assertArrayEquals(new String[] {"file:///c/photos/beach.png", "file:///c/photos/2009/cat.jpg",
                    "file:///c/photos/sea.png"}, set.getColumnValues("File"));
            assertArrayEquals(new String[] {String.valueOf(png.length), String.valueOf(jpg.size()), "120"}, set.getColumnValues("Size"));
            String[] ids = set.getColumnValues("ID");
            // IDs are sorted before the comparison, so only the set {0, 1, 2} is checked and not
            // which row got which ID.
            Arrays.sort(ids);
            assertArrayEquals(new String[] {"0", "1", "2"}, ids);
            // the image bound to the File column draws the photo of the current row
            assertEquals(0x00ffff, PlayerHarness.pixel(10, 10));
            // an ordinary JPEG (no embedded preview) shows its own picture
            set.setCursor(1);
            // After a cursor move the bound image redraws only once the change is notified.
            set.notifyChanged((byte) 1, null);
            // Pixel (11, 10) lies inside the image drawn at (10, 10) and shows the black JPEG.
            assertEquals(0, PlayerHarness.pixel(11, 10));
        } finally {
            // Both properties are restored even when an assertion fails, so later tests see the
            // real home folder.
            System.setProperty("user.home", home);
            System.clearProperty("fileconn.dir.photos");
        }
    }
}
