package unnamed;

/**
 * Key state as bit masks: 1 up, 2 down, 4 left, 8 right, 16 key 0, 1024 key #, 4096 fire,
 * 8192 right soft key, 16384 left soft key. 20480 (fire or left soft) confirms, 8192 goes back.
 */
public final class Input {
    private static int pending;
    private static int pressed;
    private static int held;

    // Key codes are read by their absolute value, so -1 (up on the phone) and 1 both mean up.
    private static int maskOf(int keyCode) {
        switch (Math.abs(keyCode)) {
            case 1: case 50: return 1;
            case 2: case 56: return 2;
            case 3: case 52: return 4;
            case 4: case 54: return 8;
            case 48: return 16;
            case 5: case 53: return 4096;
            case 6: return 16384;
            case 7: return 8192;
            case 35: return 1024;
        }
        return 0;
    }

    public static final synchronized void keyPressed(int keyCode) {
        pending |= maskOf(keyCode);
        held |= maskOf(keyCode);
    }

    public static final synchronized void keyReleased(int keyCode) {
        held &= ~maskOf(keyCode);
    }

    // Starts a frame: the presses made since the last frame become this frame's presses.
    public static final synchronized void nextFrame() {
        pressed = pending;
        pending = 0;
    }

    public static final boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static final boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static final boolean anyPressed() {
        return pressed != 0;
    }

    public static final synchronized void releaseAll() {
        held = 0;
    }

    public static final synchronized void clear() {
        pressed = 0;
        held = 0;
    }
}
