package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AppBuilder.refs;
import static unnamed.PlayerHarness.*;

import org.junit.Before;
import org.junit.Test;

import biz.garvitix.smartface.player.AppController;

/** Keys and focus, screens, settings and properties. */
public class ScreenTest {

    AppBuilder app = new AppBuilder();
    /**
     * Record ids of the four buttons, set in widgets() before every test.
     */
    int a, b, c, m;

    /** Buttons A (10,10), B (10,60), C (100,10); clicking C writes "clicked C" into the mark button M. */
    @Before
    public void widgets() throws Exception {
        app.resource(500, "TEXT", "A");
        app.resource(501, "TEXT", "B");
        app.resource(502, "TEXT", "C");
        app.resource(503, "TEXT", "none");
        // M is the target every mark() action writes into; its initial text "none" is what the
        // settings test reads before any limit is hit.
        m = app.button(503, 10, 200, 60, 30);
        a = app.button(500, 10, 10, 60, 30);
        b = app.button(501, 10, 60, 60, 30);
        // C carries event "0" (its click), which runs mark("clicked C"); A, B and M have no
        // events.
        c = app.button(502, 100, 10, 60, 30, "0", refs(mark("clicked C")));
    }

    int literal(String s) throws Exception {
        // Kind 0 with owner -1 is a constant value holding s.
        return app.setting(0, s, -1);
    }

    int property(int object, String name) throws Exception {
        // Kind 4 names a property of the given object, so an action can read or write it.
        return app.setting(4, name, object);
    }

    /** An action that writes the text into M. */
    int mark(String text) throws Exception {
        // Action 12 writes each value into the matching target: here the literal into M's Txt.
        return app.command(12, new String[] {"0"}, refs(property(m, "Txt")), refs(literal(text)));
    }

    int action(int number, int[] objects, int[] values, Object... events) throws Exception {
        return app.command(number, new String[] {"0", "0"}, objects, values, events);
    }

    int home(Object... events) throws Exception {
        // White, not a dialog, transition 0, with the widgets in this order; events come as pairs
        // of code and action refs.
        return app.screen(0xffffff, false, 0, refs(a, b, c, m), events);
    }

    Button widget(int id) {
        // Always looks on app.screens[0], so it reads the home widgets even while another screen
        // is active.
        return (Button) renderer().getScreen(app.screens[0]).findElement(id);
    }

    @Test
    public void arrowsMoveFocusFireClicksAndKeysRaiseScreenEvents() throws Exception {
        // Event "30_5" belongs to the screen and fires on key '5'; focused buttons do not take it.
        app.screens = refs(home("30_5", refs(mark("key 5"))));
        start(app);
        ContainerScreen screen = renderer().activeScreen;
        // Focus starts on A, the first focusable widget in the home list.
        assertEquals(a, screen.focused.pageId);
        key(DOWN);
        // B (10,60) is straight below A; C (100,10) is level with it, so DOWN picks B.
        assertEquals("the nearest one below", b, screen.focused.pageId);
        key(UP);
        assertEquals(a, screen.focused.pageId);
        key(RIGHT);
        assertEquals(c, screen.focused.pageId);
        key(LEFT);
        assertEquals(a, screen.focused.pageId);
        key(RIGHT);
        key(FIRE);
        assertEquals("clicked C", widget(m).text);
        key('5');
        assertEquals("key 5", widget(m).text);
    }

    @Test
    public void screensSlideDialogsGoBackAndHome() throws Exception {
        int back = action(22, refs(), refs());
        int dialog = app.screen(0x0000ff, true, 0, refs(), "30_3", refs(back));
        int toDialog = action(29, refs(dialog), refs());
        int homeOr23 = action(23, refs(), refs());
        // Transition 3 makes this screen slide in; key 2 opens the dialog, 3 goes back, 4 runs
        // action 23.
        int second = app.screen(0x00ff00, false, 3, refs(), "30_2", refs(toDialog), "30_3", refs(back), "30_4", refs(homeOr23));
        app.screens = refs(home("30_1", refs(action(29, refs(second), refs())), "30_7", refs(action(24, refs(), refs()))),
                second, dialog);
        start(app);

        key('1');
        ContainerScreen screen = renderer().activeScreen;
        assertEquals(second, screen.pageId);
        assertNotNull("the screen slides in", screen.getTransition());
        // Two frames finish the slide, as the next assertion shows.
        paint();
        paint();
        assertFalse(screen.getTransition().isRunning());
        assertEquals(0x00ff00, pixel(5, 5));

        key('2');
        assertEquals(dialog, renderer().activeScreen.pageId);
        assertEquals(1, renderer().overlayCount);
        assertEquals("the dialog is drawn over the screen before it", 0x00ff00, pixel(5, 5));
        // The centre shows the dialog's blue while the corner still shows the green screen under
        // it.
        assertEquals(0x0000ff, pixel(AppController.screenWidth / 2, AppController.screenHeight / 2));

        key('3');
        assertSame("back from a dialog", screen, renderer().activeScreen);
        assertEquals(0, renderer().overlayCount);
        key('4');
        assertSame("23 leaves only a dialog", screen, renderer().activeScreen);
        key('3');
        assertEquals("22 on a screen goes home", app.screens[0], renderer().activeScreen.pageId);

        key('7');
        assertTrue("24 exits", PhoneRecords.exited(app().midlet));
    }

    @Test
    public void settingsStepWithinLimitsAndWidgetsReset() throws Exception {
        int x = property(a, "X");
        int up = action(13, refs(x), refs(literal("30"), literal("100")), "35", refs(mark("max")));
        int down = action(14, refs(x), refs(literal("50"), literal("0")), "35", refs(mark("min")));
        int reset = action(15, refs(a), refs());
        // app.next() + 3 is the id the home screen will get: the property, the literal and this
        // command take the next three ids, and home() adds the screen right after.
        int green = action(12, refs(property(app.next() + 3, "BgClr")), refs(literal("00ff00")));
        app.screens = refs(home("30_6", refs(up), "30_7", refs(down), "30_8", refs(reset), "30_9", refs(green)));
        start(app);

        key('6');
        key('6');
        // X starts at 10 and steps by 30: 40, 70, then 100, which equals the maximum without
        // passing it, so event 35 is not raised yet.
        assertEquals(70, widget(a).x);
        key('6');
        assertEquals(100, widget(a).x);
        assertEquals("none", widget(m).text);
        key('6');
        assertEquals("at the limit it stays and raises 35", 100, widget(a).x);
        assertEquals("max", widget(m).text);
        key('7');
        key('7');
        // Down by 50 from 100: 50, then 0, the minimum.
        assertEquals(0, widget(a).x);
        assertEquals("max", widget(m).text);
        key('7');
        assertEquals(0, widget(a).x);
        assertEquals("min", widget(m).text);
        key('8');
        // Reset goes back to the loaded record: X 10 and W 60.
        assertEquals(10, widget(a).x);
        assertEquals("60", widget(a).getProperty("W"));

        key('9');
        assertEquals("00ff00", renderer().activeScreen.getProperty("BgClr"));
        // (5,150) lies outside every button, so it shows the screen background.
        assertEquals(0x00ff00, pixel(5, 150));
    }

    @Test
    public void focusAnItemAndRotate() throws Exception {
        int focus = action(28, refs(c), refs());
        int rotate = action(30, refs(), refs(literal("1")));
        app.screens = refs(home("30_1", refs(focus), "30_2", refs(rotate)));
        start(app);
        int w = AppController.screenWidth, h = AppController.screenHeight;
        key('1');
        ContainerScreen screen = renderer().activeScreen;
        assertEquals(c, screen.focused.pageId);
        // Centre of C: 100 + 60 / 2 = 130.
        assertEquals(130, screen.focusCenter.x);
        key('2');
        assertEquals(1, app().orientation);
        // Orientation 1 swaps the screen width and height.
        assertEquals(h, AppController.screenWidth);
        assertEquals(w, AppController.screenHeight);
        assertEquals(h, renderer().scaleX);
    }
}
