/*
 * Splits a string into lines that fit a pixel width in a given font and returns them as an array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    /**
     * Breaks text into lines no wider than width, at spaces where it can; '|' always starts a
     * new line.
     */
    public static final String[] wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int bar = text.indexOf('|', start);
            String part = text.substring(start, bar < 0 ? text.length() : bar);
            while (font.stringWidth(part) > width && part.length() > 1) {
                int cut = part.length() - 1;
                // Finds the longest prefix that fits by shrinking one character at a time, never
                // below one character, so even a single character that is too wide still moves the
                // loop forward.
                while (cut > 1 && font.stringWidth(part.substring(0, cut)) > width) {
                    cut--;
                }
                int space = part.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(part.substring(0, cut));
                // A break at a space drops that space. With no space before the cut, the word is
                // split at the cut.
                part = part.substring(space > 0 ? cut + 1 : cut);
            }
            lines.addElement(part);
            if (bar < 0) {
                break;
            }
            start = bar + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
