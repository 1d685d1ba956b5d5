/*
 * Small drawing helpers: a translucent fill drawn through drawRGB one row at a time, PNG loading
 * from resources that returns null on failure, and a dialog box at fixed coordinates drawn through
 * Painter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiDraw {
    // Only the part inside the clip is drawn
    public static final void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
        // The rectangle is cut to the clip first, so the row buffer is never wider than the
        // visible part. When the rectangle and the clip do not overlap, the method returns without
        // drawing.
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        x = Math.max(x, g.getClipX());
        y = Math.max(y, g.getClipY());
        w = right - x;
        h = bottom - y;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            // The same row array is reused for every line, so memory use is w ints rather than w
            // times h.
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    // Loads /name.png
    public static final Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // A centred box with the wrapped text, and the labels that are not null under it
    public static final void drawDialog(Graphics g, String text, String leftLabel, String rightLabel, int color, int outlineColor) {
        short[] box = {10, 50, 108, 60};
        Painter.drawPanel(g, box, 0xE0FFFFFF, color);
        short[] textBox = {14, 54, 100, 40};
        Painter.drawTextBox(g, text, 0, textBox, Graphics.HCENTER, color, outlineColor);
        Painter.drawOutlinedString(g, leftLabel, 14, 108, color, outlineColor, Graphics.BOTTOM | Graphics.LEFT);
        Painter.drawOutlinedString(g, rightLabel, 114, 108, color, outlineColor, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
