package unnamed;

import static unnamed.AppBuilder.bgr;

import java.io.IOException;
import java.util.Arrays;

/**
 * Records of the text widgets (label 10, EditField 7, ScrollLayer 16), each in the
 * order its load reads it (unlocked format), and the font they use.
 */
final class TextRecords {

    static final String FONT = AppBuilder.FONT;
    static final int WHITE = 0xffffff, BLACK = 0x000000;

    private TextRecords() {
    }

    /** A label showing text resource textId in `color` on white, no frame, top left; bound to column ("" when not). */
    static int label(AppBuilder app, int textId, String column, int x, int y, int w, int h, int color) throws IOException {
        int id = app.add(10);
        // bgr puts each colour in the byte order the record stores. Then come frame width 0 and
        // the text id, the flags, four zero bytes and the 'N','U','L' marker, and the events.
        app.rec(id).utf(FONT).utf(column).bounds(x, y, w, h).i(bgr(color)).i(bgr(BLACK)).i(bgr(WHITE)).i(bgr(WHITE)).i(0).i(textId)
                .flags(true, true, false).b(0).b(0).b(0).b(0).b('N').b('U').b('L').events();
        return id;
    }

    /**
     * An edit field, kind "" (text), "Nmb" (numeric) or "Pwd" (password), with the length limit
     * (0: none) and the text resource textId (-1: empty): black text on white in a 1 pixel frame,
     * red caret, input allowed.
     */
    static int editField(AppBuilder app, String kind, int maxLength, boolean multiLine, int textId, int x, int y, int w, int h)
            throws IOException {
        int id = app.add(7);
        // Text, caret, two more colours, frame width 1, another colour, then the length limit and
        // the text id.
        app.rec(id).utf(FONT).utf(kind).utf("").bounds(x, y, w, h).i(bgr(BLACK)).i(bgr(0xff0000))
                .i(bgr(0xe0e0e0)).i(bgr(BLACK)).i(1).i(bgr(0xffffc0)).i(maxLength).i(textId)
                .flags(true, true, multiLine, false, true).b(0).b(0).b(0).b(0).b('N').b('U').b('L').events();
        return id;
    }

    /** A marquee of text resource textId moving every `speed` ms: black on white, no frame. */
    static int marquee(AppBuilder app, int textId, int speed, int x, int y, int w, int h) throws IOException {
        int id = app.add(16);
        app.rec(id).utf(FONT).utf("").bounds(x, y, w, h).i(bgr(BLACK)).i(bgr(BLACK)).i(bgr(WHITE)).i(bgr(WHITE)).i(0).i(textId)
                .flags(true, false, false, false).b(speed).b(0).b(0).b(0).b(0).b('N').b('U').b('L').events();
        return id;
    }
}
