package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter {
    // An outline colour of -1 draws no outline.
    public static final void drawOutlinedString(Graphics g, String s, int x, int y, int color, int outlineColor, int anchor) {
        if (s == null) {
            return;
        }
        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Wraps text inside box {x, y, w, h}, moved down by scroll pixels and clipped to the box, and
     * returns the height of the whole text.
     */
    public static final int drawTextBox(Graphics g, String text, int scroll, short[] box, int anchor, int color, int outlineColor) {
        if (text == null) {
            return 0;
        }
        String[] lines = TextWrapper.wrap(text, g.getFont(), box[2]);
        int lineHeight = g.getFont().getHeight();
        int x = box[0];
        int horizontal = Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0) {
            x += box[2] / 2;
            horizontal = Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += box[2];
            horizontal = Graphics.RIGHT;
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(box[0], box[1], box[2], box[3]);
        for (int i = 0; i < lines.length; i++) {
            drawOutlinedString(g, lines[i], x, box[1] + scroll + i * lineHeight, color, outlineColor, horizontal | Graphics.TOP);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        return lines.length * lineHeight;
    }

    // box is {x, y, w, h}; the fill is ARGB
    public static final void drawPanel(Graphics g, short[] box, int argbFill, int borderColor) {
        UiDraw.fillTranslucent(g, box[0], box[1], box[2], box[3], argbFill);
        g.setColor(borderColor);
        g.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
    }
}
