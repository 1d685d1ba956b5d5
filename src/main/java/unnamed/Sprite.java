package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A sprite definition: the frame size and, per animation, the cells of the image bank it shows.
 * A block is: short width, short height, byte animation count, then per animation a byte frame
 * count and one byte cell index per frame. Cell c lies at column c % (bank width / width), row
 * c / (bank width / width).
 */
public final class Sprite {
    public int width;
    public int height;
    public byte[][] animations;
    public boolean loaded;

    public static final Sprite load(DataInputStream dis) throws IOException {
        Sprite sprite = new Sprite();
        sprite.width = dis.readShort();
        sprite.height = dis.readShort();
        sprite.animations = new byte[dis.readByte()][];
        for (int i = 0; i < sprite.animations.length; i++) {
            sprite.animations[i] = new byte[dis.readByte()];
            dis.readFully(sprite.animations[i]);
        }
        return sprite;
    }

    public final void release() {
        animations = null;
        loaded = false;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
