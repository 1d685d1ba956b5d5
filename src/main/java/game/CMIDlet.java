/*
 * Starts the game: the first startApp builds the single GameCanvas, runs its loop on a new thread
 * and shows it, while later calls only show it again. destroyApp stops that loop.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public final class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    public static GameCanvas canvas;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        instance = this;
        if (canvas == null) {
            canvas = new GameCanvas();
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.running = false;
        }
        canvas = null;
    }
}
