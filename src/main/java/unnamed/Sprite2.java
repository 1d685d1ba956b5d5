/*
 * Draws one animation of a Sprite definition as fixed-size cells cut from the image bank that
 * MusicPlayer.current returns, centred on x, y. update moves to the next frame once frameTime
 * reaches delay, and paint cuts out the cell for the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite on screen: one animation of a Sprite definition, centred on (x, y), drawn from the
 * image bank MusicPlayer has selected. An animation the definition lacks draws nothing.
 */
public final class Sprite2 extends SpriteBase {
    public int x;
    public int y;
    public int frame;
    private Sprite def;
    private int animation;
    private int delay = 1;

    public Sprite2(Sprite def) {
        this.def = def;
    }

    public Sprite2(Sprite def, int x, int y, int animation) {
        this(def);
        setPosition(x, y);
        setAnimation(animation);
    }

    public final void setAnimation(int animation) {
        // Switching to a different animation restarts at frame 0, while setting the same one again
        // keeps the frame running.
        if (this.animation != animation) {
            frame = 0;
        }
        this.animation = animation;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setDelay(int delay) {
        this.delay = delay;
    }

    private byte[] cells() {
        return def.animations != null && animation >= 0 && animation < def.animations.length ? def.animations[animation] : null;
    }

    public final void paint(Graphics g) {
        byte[] cells = cells();
        Image bank = MusicPlayer.current();
        if (cells == null || cells.length == 0 || bank == null) {
            return;
        }
        int columns = bank.getWidth() / def.width;
        int cell = cells[frame % cells.length];
        // Cells are numbered row by row across the bank: a 64-wide bank with 16 by 16 cells has 4
        // columns, so cell 6 is cut at (32, 16).
        int cx = cell % columns * def.width;
        int cy = cell / columns * def.height;
        if (cy + def.height <= bank.getHeight()) {
            g.drawRegion(bank, cx, cy, def.width, def.height, 0, x - def.width / 2, y - def.height / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void update() {
        byte[] cells = cells();
        if (cells != null && ++frameTime >= delay) {
            frameTime = 0;
            frame = (frame + 1) % cells.length;
        }
    }
}
