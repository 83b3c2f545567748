package unnamed;

import static unnamed.AppBuilder.bgr;

import java.io.IOException;

/**
 * Records of the list widgets (OptionList 4, ListMenu 21, Layer 22, ItemScreen 13), each in the
 * order its load reads it. The data they show is written by DataRecords.
 */
final class ListRecords {

    /**
     * The list records name this font; tests build through the builder, so both use the same one.
     */
    static final String FONT = AppBuilder.FONT;

    private ListRecords() {
    }

    /**
     * A drop-down (type 4) showing the column, `rows` rows when open: black text on a white box
     * with a 1 pixel frame, the highlighted row white on blue; no caption, no images.
     */
    static int optionList(AppBuilder app, String column, int x, int y, int w, int h, int rows, Object... events) throws IOException {
        int id = app.add(4);
        // Fields go out in the order the load reads them; adding or dropping one shifts every
        // later field of the record.
        AppBuilder.Rec r = app.rec(id).utf(FONT).utf("N").utf(column).i(-1).bounds(x, y, w, h).i(0);
        // Colours go through bgr on the way into the record, while the tests compare plain
        // 0xRRGGBB pixels; the 1 is the frame width.
        r.i(bgr(0x000000)).i(bgr(0xffffff)).i(bgr(0xffff00)).i(1);
        r.i(bgr(0xffffff)).i(bgr(0x000000)).i(bgr(0x0000ff));
        r.i(-1).i(-1).i(-1).i(-1).i(-1);
        // rows is written as a single byte, so it must fit in one.
        r.flags(true, true, false).b(0).b(0).b(0).b(rows).events(events);
        return id;
    }

    /** The options menu (type 21): soft key labels, black items, red selected, the bar `bar`, padding 1. */
    static int listMenu(AppBuilder app, String left, String right, int bar, int[] layers) throws IOException {
        int id = app.add(21);
        app.rec(id).utf(left).utf(right).utf(FONT).i(bgr(0x000000)).i(bgr(0xff0000)).i(bgr(bar)).i(bgr(0xffffff)).i(bgr(0x000000))
                .b(1).refs(layers);
        return id;
    }

    /** A menu item (type 22) with its submenu items and events (1: chosen). */
    static int layer(AppBuilder app, String label, int[] subLayers, Object... events) throws IOException {
        int id = app.add(22);
        app.rec(id).utf(label).refs(subLayers).events(events);
        return id;
    }

    /**
     * A data-bound list (type 13): rows `row` pixels high filled with `rowColor`, the current row
     * `highlight` pixels high filled with `highlightColor`; no frames, images or scrollbar; it
     * scrolls one row at a time in the mode (0 at once, 1 accelerating, 2 constant, 3 decelerating).
     */
    static int itemScreen(AppBuilder app, int x, int y, int w, int h, int row, int rowColor, int highlight, int highlightColor,
            int mode, int[] template, Object... events) throws IOException {
        int id = app.add(13);
        AppBuilder.Rec r = app.rec(id).bounds(x, y, w, h);
        // Both heights are written as their sum first, then the row height: 20 and 30 write 50,
        // then 20.
        r.i(-1).i(-1).i(0).i(row + highlight).i(row);
        r.i(bgr(rowColor)).i(bgr(highlightColor)).i(bgr(0)).i(0).i(bgr(0)).i(-1).i(-1).i(0);
        r.flags(true, true, false, false, false).b(0).b(0).b(0);
        // The mode is the third byte of this group and must be 0 to 3.
        r.b(0).b(0).b(mode).b(0).b(0).b(0).b(0);
        r.refs(template).events(events);
        return id;
    }
}
