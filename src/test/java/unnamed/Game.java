package unnamed;

import game.CMIDlet;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator (headless, in this JVM) and drives it as a player
 * would: key presses go to the canvas, frames are waited for, and a frame can be painted off
 * screen.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY0 = 48;

    static synchronized GameCanvas start() {
        if (CMIDlet.canvas == null) {
            // The record stores of an earlier run are dropped, so every run starts as a new phone.
            File stores = new File(System.getProperty("user.home"), ".microemulator");
            if (!started && stores.getPath().contains("target")) {
                delete(stores);
            }
            started = true;
            Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "game.CMIDlet"});
            waitFor(() -> CMIDlet.canvas != null && GameCanvas.state == 2);
        }
        return CMIDlet.canvas;
    }

    private static boolean started;

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    // Ends the MIDlet and starts it anew, as a phone would after the game was closed
    static void restart() throws Exception {
        Method destroy = CMIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
        destroy.setAccessible(true);
        destroy.invoke(CMIDlet.instance, true);
        sleep(200);
        start();
    }

    // Runs an action between frames of the game loop
    static void run(Runnable action) {
        start();
        GameCanvas.active = false;
        sleep(80);
        try {
            action.run();
        } finally {
            GameCanvas.active = true;
        }
    }

    // Reads a private static field of the game
    static Object field(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Waits until the game loop has run n more frames
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            int tick = GameCanvas.idleTicks;
            waitFor(() -> GameCanvas.idleTicks != tick);
        }
    }

    // A press shorter than a frame: the next frame sees it pressed, and no frame sees it held
    static void press(int keyCode) {
        start().keyPressed(keyCode);
        start().keyReleased(keyCode);
        frames(2);
    }

    static void hold(int keyCode, int frames) {
        start().keyPressed(keyCode);
        frames(frames);
        start().keyReleased(keyCode);
        frames(1);
    }

    static void tap(int x, int y) {
        start().pointerPressed(x, y);
        start().pointerReleased(x, y);
        frames(2);
    }

    // Paints the current frame off screen, as the phone would; a fault in painting throws here.
    static Image paint() {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        start().paint(g);
        return image;
    }

    // Back to play (state 4) from wherever a test left the game
    static void toPlay() {
        start();
        run(() -> {
            Input.clear();
            if (GameCanvas.state != 4) {
                GameCanvas.setState(4);
            }
        });
        frames(1);
    }

    // Opens the menu from play, with screen id as its current screen
    static void toMenu(int screen) {
        toPlay();
        press(FIRE);
        if (screen != 0) {
            run(() -> ShopMenu.setScreen(screen));
        }
        frames(1);
    }
}
