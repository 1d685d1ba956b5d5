package unnamed;

import java.io.DataInputStream;

public final class GameConst {
    // The menu's sprite definitions, read once from /bin/sprites.bin (a count byte, then blocks)
    public static Sprite[] sprites;
    public static short cursorSpriteId = 1;
    public static int spriteBank = 0;

    static {
        try {
            DataInputStream dis = new DataInputStream(GameConst.class.getResourceAsStream("/bin/sprites.bin"));
            sprites = new Sprite[dis.readByte()];
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = Sprite.load(dis);
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
