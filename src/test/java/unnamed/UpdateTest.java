package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AppBuilder.refs;
import static unnamed.PlayerHarness.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

import biz.garvitix.smartface.player.AppController;
import biz.garvitix.smartface.player.ResourceUpdater;
import biz.garvitix.smartface.server.UpdateServer;

import com.sun.net.httpserver.HttpServer;

/** The update check, download and apply against the server replacement, and the bundle rules. */
public class UpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File root;
    HttpServer server;
    int home, mark, check, silentCheck;

    @Before
    public void server() throws Exception {
        root = folder.newFolder();
        // Port 0 takes any free port; build() reads the real port back.
        server = UpdateServer.start(0, root);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * An app of that version and colour: the first button runs an update check (11) and the
     * second a silent one (3); their events 3, 4, 26 and 8 write a word into the mark button.
     */
    AppBuilder build(String version, int color) throws Exception {
        AppBuilder app = new AppBuilder();
        app.appLabel = version;
        app.server = "http://127.0.0.1:" + server.getAddress().getPort();
        app.resource(500, "TEXT", "-");
        mark = app.button(500, 10, 200, 60, 30);
        // Action 11 checks and applies an update; action 3 only reports one.
        int[] events = {app.command(11, new String[] {"0"}, refs(), refs(), results(app)),
                        app.command(3, new String[] {"0"}, refs(), refs(), results(app))};
        check = app.button(500, 10, 10, 60, 30, "0", refs(events[0]));
        silentCheck = app.button(500, 10, 60, 60, 30, "0", refs(events[1]));
        home = app.screen(color, false, 0, refs(check, silentCheck, mark));
        app.screens = refs(home);
        return app;
    }

    Object[] results(AppBuilder app) throws Exception {
        // Event 3 means updated, 4 means none, 26 means offered and 8 means failed.
        return new Object[] {"3", refs(write(app, "updated")), "4", refs(write(app, "none")),
                             "26", refs(write(app, "offered")), "8", refs(write(app, "failed"))};
    }

    int write(AppBuilder app, String text) throws Exception {
        int target = app.setting(4, "Txt", mark);
        return app.command(12, new String[] {"0"}, refs(target), refs(app.setting(0, text, -1)));
    }

    String marked() {
        return ((Button) renderer().getScreen(home).findElement(mark)).text;
    }

    byte[] stored(String name) {
        return StorageUtil.readBytes(name);
    }

    @Test
    public void checksWithoutUpdateSilentOfferAndUnreachableServer() throws Exception {
        // A bundle at the app's own version is not newer.
        new UpdateBundle().store("x", "x".getBytes()).writeTo(root, "1.0", "DataUpdate");
        start(build("1.0", 0xff0000));
        key(FIRE);
        assertEquals("no bundle newer than 1.0", "none", marked());
        assertEquals(6, LoadingScreen.getStage(LoadingScreen.getInstance()));

        new UpdateBundle().store("x", "x".getBytes()).writeTo(root, "1.1", "DataUpdate");
        // Moves focus to the silent-check button, which the later FIRE presses also use.
        key(DOWN);
        key(FIRE);
        assertEquals("offered", marked());
        assertNull("a silent check only tells", stored("x"));

        // Stopping the server makes the next check fail.
        server.stop(0);
        key(FIRE);
        assertEquals("failed", marked());
    }

    @Test
    public void dataUpdateStoresRenamesCopiesAndRemoves() throws Exception {
        start(build("1.0", 0xff0000));
        ScreenRenderer before = renderer();
        StorageUtil.save("replaced".getBytes(), "renamed");
        StorageUtil.save("note".getBytes(), "note");
        StorageUtil.save("1".getBytes(), "old1");
        StorageUtil.save("2".getBytes(), "old2");
        new UpdateBundle().store("datatables\\news\\news.xml", "<rows/>".getBytes())
            .rename("note", "renamed").copy("renamed", "copied").removePrefix("old")
            .writeTo(root, "1.1", "DataUpdate");
        key(FIRE);
        assertEquals("updated", marked());
        assertSame("a data update does not restart", before, renderer());
        // Backslashes in the bundled name become slashes with a leading slash.
        assertEquals("<rows/>", new String(stored("/datatables/news/news.xml")));
        assertNull(stored("note"));
        assertEquals("note", new String(stored("renamed")));
        assertEquals("note", new String(stored("copied")));
        assertFalse(RmsStorage.hasEntry("old1") || RmsStorage.hasEntry("old2"));
        assertNull("the marker is gone after success", stored("~onupdatenow"));
    }

    @Test
    public void interfaceUpdateRestartsOnTheNewApp() throws Exception {
        start(build("1.0", 0xff0000));
        ScreenRenderer before = renderer();
        new UpdateBundle().store("data.smf", build("1.1", 0x0000ff).dataSmf()).writeTo(root, "1.1", "InterfaceUpdate");
        // Raw press and release. The loop below waits for the restarted renderer.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
        // Waits up to 200 × 50 ms = 10 s for a new, non-null renderer with an active screen.
        for (int i = 0; i < 200 && (app().renderer == before || app().renderer == null || renderer().activeScreen == null); i++) {
            Thread.sleep(50);
        }
        assertNotSame(before, renderer());
        idle();
        assertEquals("1.1", AppController.appLabel);
        assertEquals(0x0000ff, pixel(5, 5));
        key(FIRE);
        assertEquals("1.1 is the newest", "none", marked());
        restart(null);
        assertEquals("the new app stays", 0x0000ff, pixel(5, 5));
    }

    /** Applies a bundle straight through ResourceUpdater, as the download does. */
    void apply(byte[] bundle, boolean buffered) {
        // totalSize is set to the whole bundle length, as the download sets it.
        ResourceUpdater.totalSize = bundle.length;
        ResourceUpdater.applyUpdate(new DataInputStream(new ByteArrayInputStream(bundle)), LoadingScreen.getInstance(), buffered);
    }

    @Test
    public void unknownActionIsSkippedAndRemoveAllEmptiesTheStore() throws Exception {
        start(build("1.0", 0xff0000));
        // Code 9 reads no operands, so the store after it still parses.
        apply(new UpdateBundle().action(9).store("d", new byte[0]).bytes(), false);
        assertTrue("an unknown action is skipped", RmsStorage.hasEntry("d"));

        apply(new UpdateBundle().removeAll().store("e", "e".getBytes()).bytes(), false);
        // removeAll empties the store before "e" is written, leaving one entry.
        assertEquals(1, StorageUtil.getEntries().size());
        assertEquals("e", new String(stored("e")));
    }

    @Test
    public void bufferedModeGoesThroughTemporaryRecords() throws Exception {
        start(build("1.0", 0xff0000));
        // 45000 bytes of a k × 7 pattern, so a misplaced or lost chunk changes the compared bytes.
        byte[] big = new byte[45000];
        for (int k = 0; k < big.length; k++) {
            big[k] = (byte) (k * 7);
        }
        apply(new UpdateBundle().store("big", big).store("small", "s".getBytes()).bytes(), true);
        assertArrayEquals(big, stored("big"));
        assertEquals("s", new String(stored("small")));
        String[] stores = RecordStore.listRecordStores();
        for (int k = 0; k < stores.length; k++) {
            // Temporary records start with "~"; none may be left after a buffered apply.
            assertFalse(stores[k], stores[k].startsWith("~"));
        }
        assertNull(stored("~onupdatenow"));
    }

    @Test
    public void truncatedBundleFailsKeepsTheMarkerAndTheNextStartRecovers() throws Exception {
        start(build("1.0", 0xff0000));
        StorageUtil.save("note".getBytes(), "note");
        byte[] whole = new UpdateBundle().store("a", "a".getBytes()).store("b", new byte[100]).bytes();
        // Cutting 50 bytes ends inside b's 100 data bytes, so a is complete and b is not.
        byte[] cut = new byte[whole.length - 50];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        apply(cut, false);
        assertEquals("a", new String(stored("a")));
        assertFalse(RmsStorage.hasEntry("b"));
        // The marker keeps step=1: a was done and b failed.
        assertTrue(new String(stored("~onupdatenow")).indexOf("step=1") >= 0);

        // The start finds the marker, wipes the stored data and links the bundled app again.
        restart(null);
        assertNull(stored("~onupdatenow"));
        assertFalse("the half-updated data is wiped", RmsStorage.hasEntry("a") || RmsStorage.hasEntry("note"));
        assertTrue("the bundled app is linked again", RmsStorage.hasEntry("data.smf"));
        assertEquals(0xff0000, pixel(5, 5));
    }
}
