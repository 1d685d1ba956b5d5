package unnamed;

public final class GameData {
    // Number of sprite ids a level file holds
    public static final int spriteCount = 8;
}
