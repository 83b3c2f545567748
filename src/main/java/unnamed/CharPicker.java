package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * This class represents simple character picker
 * at disposal of EditField class.
 */

public final class CharPicker {

    /**
     * Represents font instance which is associated
     * with specific character picker.
     */
    private final BitmapFont font;
    /**
     * Represents owner EditField of this character
     * picker private field.
     */
    private final EditField owner;
    /** Represents an active -editable- character picker field */
    public boolean active;

    /** Selection, position, size and grid layout
     * of the character picker.
     */
    private int
            selection, offsetX, offsetY, width, height,
            itemCount, boxSize, colCount, rowCount;
    /** Chooses which label is shown on the right
     * of the title bar while inactive.*/
    private boolean showHint;

    /**
     * Defines parameterized constructor.
     * @param owner ->  owner editField of character picker.
     * @param displayHint -> display hint of specific board.
     */
    public CharPicker( EditField owner, boolean displayHint) {

        this.owner= owner;
        font= biz.garvitix.smartface.player.AppController.getInstance().renderer.getFontManager().getFont(owner.fontName, owner.style);
        showHint= displayHint;

        // Cells are square and twice the font height on each side; with a 10 px font each box is
        // 20 px.
        boxSize= font.height << 1;
        itemCount= LOWER_SPECIAL_STRING.length();
        // colCount must be at least 1. A box wider than the screen gives 0 here, and the next line
        // then divides by zero.
        colCount= biz.garvitix.smartface.player.AppController.screenWidth / boxSize;
        // This is a ceiling division, so a partial last row still gets a row. The string has 23
        // characters; with 8 columns that is 2 full rows plus 1, so 3 rows.
        rowCount= itemCount / colCount +
                  (itemCount % colCount == 0 ? 0 : 1);
        width= colCount * boxSize;
        // The extra 20 px is a 10 px margin above the grid (y starts at 10 in paint) and 10 px
        // below it.
        height= rowCount * boxSize + 20;
        // Centres the grid horizontally. Screen 176, box 20: 8 columns, width 160, offsetX 8.
        offsetX= (biz.garvitix.smartface.player.AppController.screenWidth - width) / 2;
        // The title bar is 2 * font.height tall and drawn with this same font, so the panel ends
        // exactly on top of the bar.
        offsetY = biz.garvitix.smartface.player.AppController.screenHeight - height -
                          font.height * 2;

    }

    /**
     * This method will paint (Draw) a current
     * character board on specified Graphics Object.
     * While inactive only the title bar is drawn.
     * @param g -> Graphics object which represents a scheme in
     * javax.microedition.lcdui package.
     */
    public final void paint(Graphics g) {

        // While inactive, only the title bar is drawn; showHint chooses its right label. This
        // returns before the translate, so nothing has to be undone.
        if( active == false )
        {
            String s1;
            if( showHint )
                s1 = biz.garvitix.smartface.player.AppController.getInstance().getButtonLabel(2);
            else
                s1 = biz.garvitix.smartface.player.AppController.getInstance().getButtonLabel(3);
            drawTitleBar( g,
                biz.garvitix.smartface.player.AppController.getInstance().getButtonLabel(0),
                s1, font, owner.textColor, owner.border.bgColor);

        return;
        }

        drawTitleBar( g,
            biz.garvitix.smartface.player.AppController.getInstance().getButtonLabel(0),
            biz.garvitix.smartface.player.AppController.getInstance().getButtonLabel(1),
            font, owner.textColor, owner.border.bgColor);

        // The background spans the full screen width, not just the grid width, so the side margins
        // are covered too.
        g.setColor( 0xffffff );
        g.fillRect(0, offsetY,
        				biz.garvitix.smartface.player.AppController.screenWidth, height);

        g.setColor( 0x400080 );
        g.drawRect(
                0, offsetY,
                biz.garvitix.smartface.player.AppController.screenWidth - 1, height - 1 );
        // Grid coordinates below are relative to the panel origin. The translate at the end must
        // mirror this, or all later painting is shifted.
        g.translate(offsetX, offsetY);

        g.setColor( 0xff0000 );

        String tmp;
        int i, j, x, y;

        // The top margin, matching half of the 20 px added to height.
        y=10;
        i=0;
        int itemIndex;
        while( i < rowCount )
        {
            x=0;
            j=0;
            while( j < colCount )
            {
                itemIndex= i*colCount + j;
                // The last row may be partial. Cells past itemCount are skipped, but x still
                // advances.
                if( itemIndex < itemCount )
                {
                    // The selected cell is filled; the others are only outlined.
                    if( itemIndex == selection )
                    {
                        g.setColor( 0xa6caf0 );
                        g.fillRect( x, y,
                            boxSize, boxSize );
                    }
                    else
                    {
                        g.setColor( 0xeeeeff );
                        g.drawRect( x, y,
                            boxSize, boxSize );
                    }

                    // The grid order is the order of characters in LOWER_SPECIAL_STRING.
                    tmp= LOWER_SPECIAL_STRING.substring( itemIndex, itemIndex+1);
                    // The text is centred on the cell midpoint.
                    font.drawString( g, tmp,
                            x + boxSize / 2,
                            y + boxSize / 2, 0x000000, Graphics.HCENTER | Graphics.VCENTER,
                            font.stringWidth(tmp));
                }
                x = x + boxSize;
                j++;
            }
            y = y + boxSize;
            i++;
        }

        g.translate(-offsetX, -offsetY);
    }

    /**
     * Moves the selection, inserts the selected character
     * or closes the picker depending on the pressed key.
     * @param keyCode -> code of specific pressed key.
     * @return always true.
     */
    public final boolean handleKeyPress(int keyCode) {

        switch( keyCode )
        {
            // move left
            case 103:
                // Left and right walk the linear index, so they cross row ends. The index is
                // clamped at the first and last item without wrapping.
                selection = Math.max(0, selection - 1);
                break;
            // move right
            case 104:
                selection =
                    Math.min(LOWER_SPECIAL_STRING.length() - 1, selection + 1);
                break;
            // move up one row
            case 101:
                // Ignored on the first row.
                if( selection > colCount - 1 )
                    selection = Math.max(0, selection - colCount);
            break;
            // move down one row
            case 102:
                // Moves only when a cell exists colCount below. With 23 items and 8 columns, 14
                // goes to 22, while 15 stays put (15 < 15 is false).
                if( selection < LOWER_SPECIAL_STRING.length() - colCount )
                selection = Math.min(LOWER_SPECIAL_STRING.length() - 1,
                                selection + colCount);
            break;
            // The picker is closed before inserting, so it closes even when insertChar returns
            // false. The cursor advances only when the insert succeeds.
            case 107:
            case 105:
                // user selects specific character.
                setActive(false);
                MultiTapInput current = owner.getEditor();
                // insert the chosen character at the cursor
                if( owner.insertChar( current.cursor,
                		LOWER_SPECIAL_STRING.charAt(selection) ) )
                    current.setCursor(current.cursor + 1);
            break;
            // Closes without inserting anything.
            case 106:
            case 108:
                setActive(false);
            break;
        }

        // Every key repaints, including codes not listed above, and true is returned for all of
        // them. The picker therefore consumes every key while it receives them.
        biz.garvitix.smartface.player.AppController.getInstance().canvas.repaint();
        return true;
    }

    /**
     * This method sets the active state of current character picker.
     * @param state -> state determine activity of specific character picker.
     */
    public final void setActive(boolean state) {

        // The selection resets only on activation, to the middle item: 23 / 2 = 11.
        active= state;
        if( state )
            selection= LOWER_SPECIAL_STRING.length() / 2;
    }

    // here we make status bar,,,
    /**
     * This method will draw the status bar on specified
     * scheme with specified entering properties.
     * @param g -> entering Graphics object.
     * @param labelLeft -> left label text
     * @param labelRight -> right label text.
     * @param labelFont -> corresponding label font.
     * @param fontColor -> font color.
     * @param bgColor -> background color of the bar.
     */
    public static final void drawTitleBar(Graphics g,
        String labelLeft, String labelRight, BitmapFont labelFont,
        int fontColor, int bgColor) {

        int x;
        int y;
        x= 0;
        // The bar is twice the font height and sits flush with the bottom of the screen.
        y= labelFont.height << 1; // double the font height
        g.setColor(bgColor);
        g.fillRect(x, biz.garvitix.smartface.player.AppController.screenHeight - y,
       			 biz.garvitix.smartface.player.AppController.screenWidth,
       			y);
        g.setColor( fontColor );
        g.drawRect(x, biz.garvitix.smartface.player.AppController.screenHeight - y,
        	biz.garvitix.smartface.player.AppController.screenWidth - 1, y - 1);

        // The y value is screenHeight - font.height, the bar's vertical middle, with VCENTER
        // anchoring.
        labelFont.drawString( g, labelLeft, 5,
                biz.garvitix.smartface.player.AppController.screenHeight -
                labelFont.height,
                fontColor, Graphics.VCENTER | Graphics.LEFT,
                0);

        // The right label is right-aligned with 5 px padding by subtracting its measured width
        // while still anchoring LEFT.
        labelFont.drawString( g, labelRight,
                biz.garvitix.smartface.player.AppController.screenWidth -
                labelFont.stringWidth(labelRight) -
                5,
                biz.garvitix.smartface.player.AppController.screenHeight -
                labelFont.height,
                fontColor, Graphics.VCENTER | Graphics.LEFT,
                0);
    }
    
    /**
     * The length and order of this string drive itemCount, the grid layout and the key-navigation
     * bounds.
     */
    private final static String LOWER_SPECIAL_STRING = ".,'?!"+
            "\"#-()@/:_;+&%*=<>\\";
}
