package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Keeps the sprite image banks (/bankN.png): select loads a bank once and makes it the one
 * sprites draw from.
 */
public final class MusicPlayer {
    private static Image[] banks = new Image[4];
    private static int selected = 0;

    public static final void select(int bank) {
        if (banks[bank] == null) {
            banks[bank] = UiDraw.loadImage("bank" + bank);
        }
        selected = bank;
    }

    public static final Image current() {
        return banks[selected];
    }
}
