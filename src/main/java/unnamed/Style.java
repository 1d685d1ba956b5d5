/*
 * Shared text style: the small plain system font and the width of its digit zero.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Style {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int charWidth = font.charWidth('0');
    // Height of a scrollbar's thumb
    public static int barSize = 10;
}
