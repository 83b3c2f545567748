package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AppBuilder.refs;
import static unnamed.PlayerHarness.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Labels and marquee, text entry. */
public class TextTest {

    /**
     * STAR and POUND are the char codes of '*' and '#', which the key codes reuse.
     */
    static final int WHITE = 0xffffff, RED = 0xff0000, STAR = 42, POUND = 35, CLEAR = -8;

    AppBuilder app = new AppBuilder();

    void home(int... children) throws Exception {
        app.screens = refs(app.screen(WHITE, false, 0, children));
        start(app);
    }

    int text(int id, String text) {
        app.resource(id, "TEXT", text);
        return id;
    }

    static <T> T widget(int id) {
        // Unchecked cast: a widget of another class fails with ClassCastException where the result
        // is assigned.
        return (T) renderer().activeScreen.findElement(id);
    }

    /** Presses the keys: digits, '*' and '#'. */
    static void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            // Digits go through as their own char codes.
            key(c == '*' ? STAR : c == '#' ? POUND : c);
        }
    }

    /** Longer than the 5 caret ticks of 250 ms that end a letter cycle. */
    static void pause() throws Exception {
        // 5 ticks of 250 ms make 1250 ms; 1600 leaves a margin.
        Thread.sleep(1600);
    }

    /** A text field on its own screen, with editing started (fire). */
    EditField editing(String kind, int maxLength) throws Exception {
        int id = TextRecords.editField(app, kind, maxLength, false, -1, 10, 10, 100, 14);
        home(id);
        EditField field = widget(id);
        assertSame(field, renderer().activeScreen.focused);
        key(FIRE);
        assertTrue(field.penOn);
        return field;
    }

    static String typed(EditField field) {
        return field.getProperty("Txt");
    }

    /** The displayable shown once it is of that class (Display.setCurrent takes effect later). */
    static Displayable shown(Class type) throws Exception {
        Displayable current = null;
        // Polls for at most 100 × 20 ms = 2 s. On timeout it returns whatever is current, so the
        // caller's cast can fail.
        for (int k = 0; k < 100 && !type.isInstance(current); k++) {
            Thread.sleep(20);
            current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        }
        return current;
    }

    // ---- labels and marquee ----

    @Test
    public void labelShowsStyledTextWrappedAndAlignedInItsBox() throws Exception {
        // Box 40 wide: "aa bb " is 6 glyphs of 6 pixels, 36, and one more word would not fit.
        int id = TextRecords.label(app, text(901, "{&cFF0000&aR aa bb cc}"), "", 10, 10, 40, 40, 0);
        home(id);
        SelectableItem label = widget(id);

        assertEquals("the header's alignment and colour are kept", Graphics.RIGHT, label.hAlign);
        assertEquals(RED, label.textColor);
        assertEquals("6 glyphs of 6 pixels fit a line", 2, label.lines.length);
        assertEquals("aa bb ", label.lines[0].items[0].text);
        assertEquals("cc", label.lines[1].items[0].text);
        assertFalse("a label takes no focus", label.isFocusable());
        // "cc" is right aligned, so it ends at 10 + 40 = 50 and covers x 45; x 20 stays blank.
        assertEquals("the second line ends at the right edge", RED, pixel(45, 21));
        assertEquals(WHITE, pixel(20, 21));
    }

    @Test
    public void labelShowsItsDataColumnAndTxtWritesItBack() throws Exception {
        int id = TextRecords.label(app, text(901, "-"), "name", 10, 10, 100, 20, 0);
        DataRecords.bundleTable(app, "people", new String[] {"name"}, new String[] {"Ann"}, new String[] {"Bob"});
        int ds = DataRecords.dataSet(app, DataRecords.table(app, 15, "people", new String[] {"name", "STRING"}), new String[] {"name"},
                "", true, false, false, false, new String[0][], new int[0], refs(id));
        home(id);
        SelectableItem label = widget(id);
        DataSet data = renderer().getItemRegistry().lookup(String.valueOf(ds));

        assertEquals("Ann", label.text);
        label.setProperty("Txt", "Cid");
        assertEquals("Cid", data.getValue("name"));
    }

    @Test
    public void marqueeScrollsOneLineSidewaysAndWraps() throws Exception {
        int id = TextRecords.marquee(app, text(901, "abc def ghi jkl mno"), 60, 10, 10, 40, 12);
        home(id);
        ScrollLayer marquee = widget(id);
        assertEquals("one line however wide", 1, marquee.lines.length);
        // 15 × 6 + 4 × 5 = 110 pixels, more than the 40 pixel box.
        assertEquals("15 glyphs of 6, 4 spaces of 5", 15 * 6 + 4 * 5, marquee.getExtent());

        Thread.sleep(400);
        assertTrue("it moves left", marquee.xOffset < 0);
        // Speed 0 stops the timer so advance() can be stepped by hand; the sleep lets a tick
        // already under way finish.
        marquee.setProperty("Speed", "0");
        Thread.sleep(100);
        while (marquee.offset > -marquee.getExtent()) {
            int before = marquee.offset;
            marquee.advance();
            // Each step moves 2 pixels left.
            assertEquals(before - 2, marquee.offset);
        }
        marquee.advance();
        // Past -extent the text restarts at the right edge: box width 40 + x 10 = 50.
        assertEquals("out on the left, in again from the right", 40 + 10, marquee.xOffset);
    }

    // ---- text entry ----

    @Test
    public void aKeyCyclesItsLettersAndAnotherKeyOrAPauseCommits() throws Exception {
        EditField field = editing("", 0);
        type("22222");
        // Five presses of 2 give a, b, c, 2 and then a again.
        assertEquals("a b c 2 and round to a", "a", typed(field));
        type("3");
        pause();
        // Without the pause this 3 would turn the pending d into e.
        type("3");
        assertEquals("add", typed(field));
    }

    @Test
    public void poundCyclesLowerUpperAndDigits() throws Exception {
        EditField field = editing("", 0);
        type("2");
        pause();
        // '#' moves from lower case (0) to upper case (1), and again to digits.
        type("#2");
        assertEquals(1, field.caseIndex);
        type("#22");
        assertEquals("digits do not cycle", "aA22", typed(field));
        pause();
        type("#2");
        assertEquals(0, field.caseIndex);
        assertEquals("aA22a", typed(field));
        // The cursor sits after the last of the 5 characters.
        assertEquals(5, field.getEditor().cursor);
        key(LEFT_SOFT);
        assertFalse("the left soft key ends editing", field.penOn);
    }

    @Test
    public void numericFieldTakesDigitsOnly() throws Exception {
        EditField field = editing("Nmb", 0);
        type("22#3");
        assertEquals("223", typed(field));
    }

    @Test
    public void deleteAndCaretMoves() throws Exception {
        EditField field = editing("", 0);
        // Types "adjg"; each delete removes the character before the cursor.
        type("2354");
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        assertEquals("two quick deletes remove two letters", "ad", typed(field));
        type("4");
        assertEquals("the key after a delete types anew", "adg", typed(field));
        key(LEFT);
        key(RIGHT_SOFT);
        assertEquals("ag", typed(field));
        type("5");
        assertEquals("ajg", typed(field));
        key(LEFT);
        key(LEFT);
        // CLEAR deletes before the cursor too, so at 0 it does nothing.
        key(CLEAR);
        assertEquals("nothing before the start", "ajg", typed(field));
        assertEquals(0, field.getEditor().cursor);
        key(RIGHT);
        key(CLEAR);
        assertEquals("jg", typed(field));
    }

    @Test
    public void lengthLimitHoldsForKeysAndTheSymbolPicker() throws Exception {
        EditField field = editing("", 3);
        // '*' opens the picker; RIGHT moves to its second symbol and FIRE inserts it.
        type("23*");
        key(RIGHT);
        key(FIRE);
        assertEquals("the picker inserts its choice", "ad:", typed(field));
        // With 3 characters at limit 3, neither the key nor the picker adds anything.
        type("4*");
        key(FIRE);
        assertEquals("ad:", typed(field));
        assertEquals(3, field.getEditor().cursor);
        paint();
    }

    @Test
    public void passwordShowsMasksAndKeepsTheText() throws Exception {
        int pwd = TextRecords.editField(app, "Pwd", 0, false, -1, 10, 10, 100, 14);
        int next = TextRecords.editField(app, "", 0, false, -1, 10, 40, 100, 14);
        home(pwd, next);
        EditField field = widget(pwd);
        key(FIRE);
        type("223");
        // Keys 2 and 2 make one letter and 3 makes another, so two masks show.
        assertEquals("typing shows masks only", "**", field.text);
        key(DOWN);
        // A single-line field has no line below, so DOWN moves focus to the next field.
        assertSame("down from the last line leaves the field", widget(next), renderer().activeScreen.focused);
        assertEquals("**", field.text);
        assertEquals("bd", typed(field));
        field.setProperty("Txt", "secret");
        assertEquals("******", field.text);
        assertEquals("secret", typed(field));
        assertEquals("the phone's editor gets the text", "secret", field.getText());
    }

    @Test
    public void lockedPasswordStartsMasked() throws Exception {
        app.locked = true;
        int pwd = app.add(7);
        // The locked format puts a style header where the unlocked one has the font name, and it
        // drops the 'N','U','L' marker; the text colour comes from the header.
        app.rec(pwd).utf("{&fF_8&sN&cff0000 ab}").utf("Pwd").utf("").bounds(10, 10, 100, 14).i(0).i(0).i(0).i(1).i(0).i(0)
                .flags(true, true, false, false, true).b(0).b(0).b(0).b(0).events();
        home(pwd);
        EditField field = widget(pwd);
        assertEquals("**", field.lines[0].items[0].text);
        assertEquals(RED, field.textColor);
        assertEquals("ab", typed(field));
    }

    @Test
    public void multiLineFieldWrapsAndUpDownMoveBetweenLines() throws Exception {
        int many = TextRecords.editField(app, "", 0, true, text(901, "aa bb cc"), 10, 10, 40, 40);
        int one = TextRecords.editField(app, "", 0, false, 901, 10, 60, 40, 14);
        home(many, one);
        EditField field = widget(many);
        assertEquals(1, ((EditField) widget(one)).lines.length);
        assertEquals(2, field.lines.length);
        // 8 is the length of "aa bb cc".
        assertEquals(8, field.getLineCount());
        key(FIRE);
        assertEquals(8, field.getEditor().cursor);
        key(UP);
        // The cursor is at column 2 of "cc" (index 8), and column 2 of the first line is index 2.
        assertEquals("same column, line above", 2, field.getEditor().cursor);
        key(DOWN);
        assertEquals(8, field.getEditor().cursor);
    }

    @Test
    public void deviceKeyboardOpensThePhonesEditorAndOkPutsTheTextBack() throws Exception {
        // With a keyboard, digit keys do not multi-tap and the right soft key opens the phone's
        // TextBox.
        app.hasKeyboard = true;
        int id = TextRecords.editField(app, "", 0, false, text(901, "old"), 10, 10, 100, 14);
        home(id);
        EditField field = widget(id);
        key(FIRE);
        type("2");
        assertEquals("no multi-tap", "old", typed(field));
        key(RIGHT_SOFT);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        TextBox box = (TextBox) shown(TextBox.class);
        assertEquals("old", box.getString());
        box.setString("new");
        // getCommands is not public on the emulator's Displayable, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command ok = (Command) ((Vector) commands.invoke(box)).elementAt(0);
        assertEquals(Command.OK, ok.getCommandType());
        display.commandAction(ok, box);
        assertEquals("new", typed(field));
        assertSame("back to the player", app().canvas, shown(app().canvas.getClass()));
    }
}
