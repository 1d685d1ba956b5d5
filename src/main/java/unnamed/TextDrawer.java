/*
 * Holds fixed menu layout tables and draws inside their zones. An element is looked up by layout
 * and element index and moved to the screen by subtracting originX/originY, then drawn as a frame,
 * as a cursor, or with text in it. All text goes through drawTextAt, which hands tall zones to
 * Painter.drawTextBox and draws single lines itself, clipped to the zone. selectedLine and
 * scrollOffset are shared state: selectLine picks the line that may scroll, and each later draw of
 * that line, when its text is too wide, advances the scroll by one pixel.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu layouts. layouts[id][element] is {x, y, w, h} or {x, y, w, h, altX, altY, anchor,
 * frameColor}, in layout coordinates: subtracting originX/originY gives the screen. An element
 * with a frame colour is drawn as a frame by drawElement; altX/altY is where a selected tab moves.
 */
public final class TextDrawer {
    /**
     * Subtracted from every layout coordinate to get the screen position, so the zone {28, 26,
     * ...} that opens several layouts lands at screen (4, 2).
     */
    public static final int originX = 24;
    public static final int originY = 24;
    // The line whose text scrolls sideways when wider than its zone, and how far it has scrolled
    public static int selectedLine = -1;
    /**
     * How many pixels the selected line has moved left so far; selectLine resets it to 0 when the
     * selection changes.
     */
    public static int scrollOffset = 0;
    /**
     * Indexed by layout id, and empty rows are ids without zones. The {0, 0, 0, 0} entries keep
     * element indices aligned. The arrays can be changed, and setX/setY changes are seen by every
     * later caller.
     */
    public static short[][][] layouts = {
            { // 0
                    {28, 26, 120, 140}, {0, 0, 0, 0}, {32, 30, 17, 17, 32, 30, 0, 1},
                    {51, 30, 17, 17, 51, 30, 0, 1}, {70, 30, 17, 17, 70, 30, 0, 1},
                    {89, 30, 17, 17, 89, 30, 0, 1}, {108, 30, 17, 17, 108, 30, 0, 1},
                    {127, 30, 17, 17, 127, 30, 0, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {34, 54, 108, 12}, {34, 68, 50, 12}, {92, 68, 50, 12}, {34, 82, 50, 12},
                    {92, 82, 50, 12}, {34, 96, 108, 12}, {34, 110, 108, 12}, {34, 124, 108, 12}
            },
            {},
            { // 2
                    {28, 26, 120, 140}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {90, 142, 56, 11}, {32, 142, 56, 11}, {90, 130, 56, 11}, {32, 130, 56, 11},
                    {0, 0, 0, 0}, {32, 106, 106, 24}, {30, 31, 110, 24}, {30, 55, 110, 24},
                    {30, 79, 110, 24}, {32, 32, 40, 11}, {34, 44, 12, 12}, {50, 44, 86, 11},
                    {32, 56, 40, 11}, {34, 68, 12, 12}, {50, 68, 86, 11}, {32, 80, 40, 11}, {34, 92, 12, 12},
                    {50, 92, 86, 11}, {140, 32, 6, 70}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {32, 154, 56, 11}
            },
            { // 3
                    {28, 26, 120, 140}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {32, 32, 26, 12, 32, 29, 0, 1}, {60, 32, 26, 12, 60, 29, 0, 1},
                    {88, 32, 26, 12, 88, 29, 0, 1}, {116, 32, 26, 12, 116, 29, 0, 1},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {32, 114, 106, 40}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {30, 47, 108, 15},
                    {30, 63, 108, 15}, {30, 79, 108, 15}, {30, 95, 108, 15}, {34, 54, 12, 12},
                    {48, 49, 70, 12}, {120, 49, 16, 12}, {34, 70, 12, 12}, {48, 65, 70, 12},
                    {120, 65, 16, 12}, {34, 86, 12, 12}, {48, 81, 70, 12}, {120, 81, 16, 12},
                    {34, 102, 12, 12}, {48, 97, 70, 12}, {120, 97, 16, 12}, {0, 0, 0, 0}, {140, 48, 6, 62}
            },
            { // 4
                    {28, 26, 120, 140}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {50, 44, 90, 12}, {30, 59, 114, 17}, {50, 62, 90, 12}, {50, 80, 90, 12},
                    {36, 50, 12, 12}, {36, 68, 12, 12}, {36, 86, 12, 12}
            },
            { // 5
                    {28, 26, 120, 140}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {32, 132, 112, 30}, {0, 0, 0, 0}, {32, 32, 52, 16, 32, 32, 0, 1},
                    {32, 52, 52, 16, 32, 52, 0, 1}, {0, 0, 0, 0}, {32, 74, 112, 12},
                    {32, 88, 112, 12}, {32, 102, 112, 12}, {32, 116, 112, 12}
            },
            { // 6
                    {28, 26, 120, 140}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {32, 90, 112, 70}, {0, 0, 0, 0}, {32, 31, 112, 14}, {32, 45, 112, 14}, {32, 59, 112, 14},
                    {32, 73, 112, 14}, {34, 32, 108, 12}, {34, 46, 108, 12}, {34, 60, 108, 12},
                    {34, 74, 108, 12}
            },
            {},
            {},
            { // 9
                    {0, 0, 0, 0}, {54, 74, 68, 40}, {58, 80, 60, 14, 58, 80, 0, 1},
                    {58, 96, 60, 14, 58, 96, 0, 1}
            },
            {},
            { // 11
                    {28, 26, 120, 140}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {32, 32, 34, 12, 32, 29, 0, 1}, {70, 32, 34, 12, 70, 29, 0, 1},
                    {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {32, 120, 106, 28}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {30, 47, 110, 14}, {30, 61, 110, 14}, {30, 75, 110, 14}, {30, 89, 110, 14},
                    {30, 103, 110, 14}, {32, 150, 112, 12}, {140, 48, 6, 68}, {34, 54, 12, 12},
                    {48, 48, 60, 12}, {34, 68, 12, 12}, {48, 62, 60, 12}, {34, 82, 12, 12}, {48, 76, 60, 12},
                    {34, 96, 12, 12}, {48, 90, 60, 12}, {34, 110, 12, 12}, {48, 104, 60, 12},
                    {108, 48, 30, 12}, {108, 62, 30, 12}, {108, 76, 30, 12}, {108, 90, 30, 12},
                    {108, 104, 30, 12}, {108, 32, 34, 12, 108, 29, 0, 1}
            },
            { // 12
                    {0, 0, 0, 0}, {38, 64, 100, 70}, {44, 108, 8, 10, 44, 108, 0, 1},
                    {124, 108, 8, 10, 124, 108, 0, 1}, {38, 108, 100, 12}, {38, 70, 100, 12},
                    {38, 120, 100, 12}, {38, 84, 100, 12}
            },
            {},
            { // 14
                    {0, 0, 0, 0}, {28, 26, 56, 4}
            },
            { // 15
                    {92, 26, 56, 4}, {0, 0, 0, 0}
            },
            { // 16
                    {0, 0, 0, 0}, {32, 84, 112, 80}, {34, 88, 54, 17}, {34, 106, 54, 17}, {88, 88, 54, 17},
                    {88, 106, 54, 17}, {42, 96, 12, 12}, {42, 114, 12, 12}, {96, 96, 12, 12},
                    {96, 114, 12, 12}, {50, 90, 38, 12}, {50, 108, 38, 12}, {104, 90, 38, 12},
                    {104, 108, 38, 12}, {64, 84, 48, 10}, {36, 128, 104, 30}, {36, 92, 10, 8},
                    {36, 110, 10, 8}, {90, 92, 10, 8}, {90, 110, 10, 8}
            },
            { // 17
                    {32, 126, 112, 40}, {0, 0, 0, 0}, {32, 128, 112, 12}, {38, 134, 12, 12},
                    {32, 140, 112, 24}
            },
            { // 18
                    {0, 0, 0, 0}, {32, 64, 112, 60}, {34, 82, 100, 16}, {50, 68, 80, 12}, {50, 84, 80, 12},
                    {50, 100, 80, 12}, {42, 74, 12, 12}, {42, 90, 12, 12}, {42, 106, 12, 12},
                    {134, 68, 6, 6}, {134, 112, 6, 6}
            },
            { // 19
                    {0, 0, 0, 0}, {38, 82, 100, 12}, {38, 94, 40, 12}, {78, 94, 60, 12}, {38, 132, 50, 12},
                    {88, 132, 50, 12}, {38, 68, 100, 36}, {34, 64, 108, 70}
            },
            { // 20
                    {0, 0, 0, 0}, {32, 34, 112, 130}, {0, 0, 0, 0}, {36, 38, 104, 36}, {36, 110, 104, 12},
                    {36, 122, 104, 12}, {36, 136, 30, 12}, {64, 136, 70, 12}, {134, 136, 8, 12},
                    {36, 162, 50, 12}, {90, 162, 50, 12}
            },
            { // 21
                    {0, 0, 0, 0}, {38, 44, 110, 120}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                    {0, 0, 0, 0}, {44, 54, 40, 12}, {84, 54, 56, 12}, {44, 70, 40, 12}, {84, 70, 56, 12},
                    {44, 86, 40, 12}, {84, 86, 56, 12}, {44, 102, 40, 12}, {84, 102, 56, 12},
                    {44, 118, 40, 12}, {84, 118, 56, 12}
            },
            { // 22
                    {0, 0, 0, 0}, {38, 44, 110, 120}, {44, 52, 12, 12}, {38, 68, 100, 12}, {38, 82, 100, 12},
                    {38, 96, 100, 12}, {38, 140, 100, 12}
            },
            {},
            {},
            { // 25
                    {0, 0, 0, 0}, {48, 84, 80, 40}, {48, 98, 80, 12}
            }

    };

    /**
     * Returns the live array, so writing into it changes the layout for all later draws.
     */
    public static final short[] getZone(int layout, int element) {
        return layouts[layout][element];
    }

    public static final short getX(int layout, int element) {
        return layouts[layout][element][0];
    }

    public static final short getY(int layout, int element) {
        return layouts[layout][element][1];
    }

    /**
     * setX/setY store layout coordinates, so the element appears on screen at the stored value
     * minus originX/originY.
     */
    public static final void setX(int layout, int element, short x) {
        layouts[layout][element][0] = x;
    }

    public static final void setY(int layout, int element, short y) {
        layouts[layout][element][1] = y;
    }

    /**
     * A four-value element has no alternate position, so its normal x or y is returned; layout 3
     * element 5 gives alt x 32 like its x, but alt y 29 against y 32.
     */
    public static final short getAltX(int layout, int element) {
        short[] e = layouts[layout][element];
        return e.length > 4 ? e[4] : e[0];
    }

    public static final short getAltY(int layout, int element) {
        short[] e = layouts[layout][element];
        return e.length > 5 ? e[5] : e[1];
    }

    /**
     * Four-value elements get anchor 0.
     */
    public static final int getAnchor(int layout, int element) {
        short[] e = layouts[layout][element];
        return e.length > 6 ? e[6] : 0;
    }

    /**
     * Only eight-value elements with a non-zero eighth value get a white frame. drawRect covers
     * width + 1 pixels, hence the -1: in layout 0, {32, 30, 17, 17, ...} covers screen x 8 to 24.
     */
    public static final void drawElement(Graphics g, int layout, int i) {
        short[] e = layouts[layout][i];
        if (e.length > 7 && e[7] != 0) {
            g.setColor(0xffffff);
            g.drawRect(e[0] - originX, e[1] - originY, e[2] - 1, e[3] - 1);
        }
    }

    /**
     * The anchor argument decides alignment, not the anchor stored in the element; the zone is
     * shifted to screen coordinates before drawing.
     */
    public static final void drawText(Graphics g, String text, int layout, int element, int anchor, int color, int outlineColor, int lineId) {
        short[] e = layouts[layout][element];
        drawTextAt(g, text, e[0] - originX, e[1] - originY, e[2], e[3], anchor, color, outlineColor, lineId);
    }

    /**
     * The Rect is taken as screen coordinates with no origin shift, and anchor 0 is passed, so a
     * single line starts at the left edge.
     */
    public static final void drawTextIn(Graphics g, String text, Rect r, int color, int outlineColor, int lineId) {
        drawTextAt(g, text, r.x, r.y, r.w, r.h, 0, color, outlineColor, lineId);
    }

    /**
     * A zone two lines tall or more wraps the text; a single line wider than its zone is clipped,
     * and scrolls sideways when lineId is the selected line.
     */
    private static void drawTextAt(Graphics g, String text, int x, int y, int w, int h, int anchor, int color, int outlineColor, int lineId) {
        Font font = g.getFont();
        // Two font heights is the threshold: with a 12-pixel font, a 24-high zone wraps its text
        // while a 23-high zone gets a single line.
        if (h >= 2 * font.getHeight()) {
            Painter.drawTextBox(g, text, 0, new short[] {(short) x, (short) y, (short) w, (short) h}, anchor, color, outlineColor);
            return;
        }
        int width = font.stringWidth(text);
        // The caller's clip is saved and restored at the end because clipRect can only narrow the
        // clip. The clip set here is the zone plus 2 pixels of height.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x, y, w, h + 2);
        int drawX = x;
        int drawAnchor = Graphics.TOP | Graphics.LEFT;
        // Text that is too wide ignores the anchor and starts at the left edge; it moves only when
        // its lineId is the selected line.
        if (width > w) {
            if (lineId == selectedLine) {
                drawX -= scrollOffset;
                // Each draw moves the text one pixel further left. Once the offset passes the text
                // width, -w starts it again from the right edge. For a 150-wide text in a 100-wide
                // zone the offsets run 0 to 151, then -100.
                scrollOffset = scrollOffset > width ? -w : scrollOffset + 1;
            }
        } else if ((anchor & Graphics.HCENTER) != 0) {
            // Centre and right anchors apply only when the text fits; the Graphics anchor is
            // changed to match so that drawX is the centre or the right edge.
            drawX += w / 2;
            drawAnchor = Graphics.TOP | Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            drawX += w;
            drawAnchor = Graphics.TOP | Graphics.RIGHT;
        }
        Painter.drawOutlinedString(g, text, drawX, y, color, outlineColor, drawAnchor);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Two nested yellow rectangles, the inner one a pixel inside and two pixels smaller, make a
     * two-pixel cursor. offset, when not null, shifts it in screen pixels.
     */
    public static final void drawCursor(Graphics g, int layout, int element, short[] offset) {
        short[] e = layouts[layout][element];
        int x = e[0] - originX + (offset == null ? 0 : offset[0]);
        int y = e[1] - originY + (offset == null ? 0 : offset[1]);
        g.setColor(0xffff00);
        g.drawRect(x, y, e[2] - 1, e[3] - 1);
        g.drawRect(x + 1, y + 1, e[2] - 3, e[3] - 3);
    }

    /**
     * Choosing a different line restarts its scroll at 0, while choosing the same line again keeps
     * it scrolling.
     */
    public static final void selectLine(int n) {
        if (n != selectedLine) {
            scrollOffset = 0;
        }
        selectedLine = n;
    }
}
