package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AppBuilder.refs;
import static unnamed.PlayerHarness.*;

import org.junit.Test;

import biz.garvitix.smartface.player.AppController;
import biz.garvitix.smartface.player.TaskQueueThread;

/** The start, the RMS copy of the app, pause and resume, exit. */
public class StartTest {

    static AppBuilder titled(String title, int color) throws Exception {
        AppBuilder app = new AppBuilder();
        app.title = title;
        // Port 1 has no server; only the stored address is checked.
        app.server = "http://127.0.0.1:1/";
        app.screens = refs(app.screen(color, false, 0, refs()));
        return app;
    }

    @Test
    public void startShowsTheHomeScreenAndKeepsTheAppInRms() throws Exception {
        start(titled("First", 0xff0000));
        // The home screen is the only record titled() adds.
        assertSame(renderer().getScreen(1), renderer().activeScreen);
        assertEquals(0xff0000, pixel(5, 5));
        assertEquals("First", renderer().title);
        assertEquals("http://127.0.0.1:1/", AppController.serverAddress);
        // The first start finds no copy in RMS, so the app has to be stored.
        assertTrue(app().updateRequired);
        assertTrue(RmsStorage.hasEntry("data.smf"));

        StorageUtil.save("kept".getBytes(), "note");
        // The worker thread is taken before the restart so the join below can show the old
        // renderer released it.
        java.lang.reflect.Field f = TaskQueueThread.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread worker = (Thread) f.get(renderer().getTaskQueue());
        // null restarts with the same app, now read from RMS.
        restart(null);
        worker.join(5000);
        assertFalse("the released renderer's worker thread ends", worker.isAlive());
        assertFalse("the second start finds the app in RMS", app().updateRequired);
        // Stored entries outlive a restart when the title is unchanged.
        assertEquals("kept", new String(StorageUtil.readBytes("note")));
        assertEquals(0xff0000, pixel(5, 5));
    }

    @Test
    public void aChangedTitleWipesStoredData() throws Exception {
        start(titled("First", 0x00ff00));
        StorageUtil.save("old".getBytes(), "note");
        // A different title makes the start wipe what the previous app stored.
        restart(titled("Second", 0x0000ff));
        assertFalse(RmsStorage.hasEntry("note"));
        assertEquals("Second", RmsStorage.loadProperties());
        assertEquals(0x0000ff, pixel(5, 5));
    }

    @Test
    public void pauseResumesWithoutReloadingAndExitDropsPendingFiles() throws Exception {
        start(titled("First", 0xff0000));
        ScreenRenderer before = renderer();
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        idle();
        assertSame(before, renderer());
        // A resume that happens without a reload leaves wasPaused cleared.
        assertFalse(app().wasPaused);

        StorageUtil.write("42", "answer".getBytes());
        // destroyApp drops the "42" write still pending.
        org.microemu.MIDletBridge.getMIDletAccess().destroyApp(true);
        assertNull(StorageUtil.readBytes("42"));
    }
}
