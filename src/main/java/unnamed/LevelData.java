package unnamed;

// Which of the levels (one per LevelBoard layout) the player may enter.
public final class LevelData {
    public static boolean[] unlocked = {true, false, false, false, false, false, false, false};

    public static final void unlockLevels() {
        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = true;
        }
    }
}
