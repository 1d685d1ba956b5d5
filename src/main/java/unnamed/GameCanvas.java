/*
 * Runs the game on one thread. Each frame takes the key presses gathered since the previous frame,
 * advances the current state, then paints it synchronously before sleeping 50 ms. Key and pointer
 * callbacks only feed Input and rawKey, which the loop reads on its next frame. The state number,
 * changed only through setState, picks both the update branch and the paint branch. The player,
 * level map and menus live in static fields that the other screens share.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen and loop. States: 2 start screen, 4 play, 7 menu (ShopMenu), 23 after a
 * refused revive, 24 SMS payment (PaymentManager), 26 level map (LevelBoard). Everything is laid
 * out for a 128 x 160 area at the top left.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static Player player;
    public static int state;
    public static int previousState;
    /**
     * Counts the frames in which update ran, so it grows only while active is true.
     */
    public static int idleTicks;
    public static int gameMode = 0;
    public static int levelIndex = 0;
    public static String[] infoTexts = new String[3];
    public static boolean debugMode = false;
    /**
     * While false, frames skip update but still paint; showNotify sets it back to true.
     */
    public static boolean active = true;
    // While true, PaymentManager.canProceed refuses to run in an emulator.
    public static boolean emulatorCheck = true;
    public static Image rsImage;
    public static Image bsImage;
    public static Image numImage;
    /**
     * Read by run on the loop thread and written from other threads, such as CMIDlet.destroyApp,
     * hence volatile.
     */
    public volatile boolean running = true;
    /**
     * Makes the level load only on the first entry to state 4, so later returns to play keep the
     * map and the player's position.
     */
    private static boolean levelLoaded = false;
    /**
     * The last key code from keyPressed. update reads and clears it every frame, so only state 24
     * uses it, and if several keys arrive within one frame only the last one remains.
     */
    private static int rawKey = 0;

    public GameCanvas() {
        setFullScreenMode(true);
        player = new Player();
        TileMap.objects = new Sprite[GameData.spriteCount];
        new PaymentManager();
        PaymentManager.loadChannelInfo();
        setState(2);
    }

    /**
     * True when the microedition.platform property exists and contains "emulator" in any letter
     * case.
     */
    public static final boolean isEmulator() {
        String platform = System.getProperty("microedition.platform");
        return platform != null && platform.toLowerCase().indexOf("emulator") >= 0;
    }

    public static final void setState(int newState) {
        // previousState takes the old value even when newState is the same state.
        previousState = state;
        state = newState;
        if (newState == 4 && !levelLoaded) {
            levelLoaded = true;
            // Entering state 4 the first time loads level levelIndex, picks the matching board
            // layout and puts the player at the level start.
            TileMap.getInstance().loadLevel(levelIndex, "/bin/m0.bin");
            LevelBoard.selectLayout(levelIndex);
            player.respawn(0, -1, true);
        } else if (newState == 7) {
            ShopMenu.setScreen(0);
        }
    }

    public void run() {
        while (running) {
            Input.nextFrame();
            if (active) {
                idleTicks++;
                update();
            }
            repaint();
            // serviceRepaints blocks until paint has run, so the frame is on screen before a
            // pending platform URL is opened and before the sleep.
            serviceRepaints();
            if (PaymentManager.pendingUrl) {
                PaymentManager.pendingUrl = false;
                PaymentManager.openPlatformUrl();
            }
            try {
                // The fixed sleep caps the loop at about 20 frames a second, and the work done in
                // each frame lengthens that period.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    private void update() {
        // Read and cleared before the switch, so a key code serves at most one frame whatever the
        // state.
        int key = rawKey;
        rawKey = 0;
        switch (state) {
            case 2:
                // 20480 is fire or the left soft key.
                if (Input.isPressed(20480)) {
                    setState(4);
                }
                break;
            case 4:
                updatePlay();
                break;
            case 7:
                ShopMenu.refresh();
                break;
            case 23:
                if (Input.anyPressed()) {
                    setState(2);
                }
                break;
            case 24:
                PaymentManager.handleKey(key);
                break;
            case 26:
                LevelBoard.handleInput();
                break;
        }
    }

    // Arrows move the player 8 pixels a frame (scroll is in 1/256 pixel) inside the level, and
    // the room of 240 x 320 pixels he stands in is marked explored on the map.
    private static void updatePlay() {
        TileMap map = TileMap.getInstance();
        // The step is 8 pixels in 1/256 units, 2048. Checking pressed catches a tap shorter than a
        // frame, and checking held covers a key kept down.
        int step = 8 << 8;
        if (Input.isPressed(1) || Input.isHeld(1)) player.scrollY -= step;
        if (Input.isPressed(2) || Input.isHeld(2)) player.scrollY += step;
        if (Input.isPressed(4) || Input.isHeld(4)) player.scrollX -= step;
        if (Input.isPressed(8) || Input.isHeld(8)) player.scrollX += step;
        // Keeps the position within 0 to width*256-1, so the pixel stays inside the level; with
        // scaledWidth 480, scrollX tops out at 122879, pixel 479.
        player.scrollX = Math.max(0, Math.min(player.scrollX, (map.scaledWidth << 8) - 1));
        player.scrollY = Math.max(0, Math.min(player.scrollY, (map.scaledHeight << 8) - 1));
        // Example: the pixel position (500, 700) clears room (2, 2), since 500 / 240 = 2 and 700 /
        // 320 = 2.
        LevelBoard.clearMark((player.scrollX >> 8) / 240, (player.scrollY >> 8) / 320);
        if (Input.isPressed(20480)) {
            setState(7);
        }
    }

    protected void paint(Graphics g) {
        // Clears the whole canvas, which may be larger than the 128 x 160 area the layout uses.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Style.font);
        switch (state) {
            case 2:
                g.setColor(0xffff00);
                g.drawString("Bắt đầu trò chơi", 64, 60, Graphics.TOP | Graphics.HCENTER);
                // Lines sit 14 pixels apart from y = 80; a null entry draws nothing but keeps its
                // row.
                for (int i = 0; i < infoTexts.length; i++) {
                    if (infoTexts[i] != null) {
                        g.drawString(infoTexts[i], 64, 80 + i * 14, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                // An outline colour of -1 draws the label without an outline.
                drawSoftKeys(g, "Bắt đầu", null, 0xffff00, -1);
                break;
            case 4:
                renderFrame(g);
                drawSoftKeys(g, "Thực đơn", null, 0xffff00, 0);
                break;
            case 7:
                ShopMenu.paint(g);
                break;
            case 23:
                renderFrame(g);
                Painter.drawOutlinedString(g, "Trò chơi kết thúc", 64, 70, 0xff0000, 0, Graphics.TOP | Graphics.HCENTER);
                drawSoftKeys(g, null, "Quay trở lại", 0xffff00, 0);
                break;
            case 24:
                renderFrame(g);
                PaymentManager.paint(g, (short) 120, (short) 150);
                break;
            case 26:
                LevelBoard.paint(g);
                break;
        }
    }

    public static final void renderFrame(Graphics g) {
        drawBackground(g, 0);
        drawOverlay(g);
    }

    // The level's tiles around the player, one filled square per non-empty tile
    public static final void drawBackground(Graphics g, int layer) {
        // Clips to the 128 x 160 area so tiles that reach past its edge stay hidden.
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        TileMap map = TileMap.getInstance();
        if (map.tiles == null || player == null) {
            return;
        }
        int size = TileMap.scaleX;
        // The view is centred on the player's pixel, which therefore sits at (64, 80) on screen,
        // where drawOverlay puts its marker.
        int left = (player.scrollX >> 8) - 64;
        int top = (player.scrollY >> 8) - 80;
        // The loops start one tile early because division truncates toward zero. With size 16 and
        // left -10, left / size is 0, and column -1 fills screen x -6 to 9, which would otherwise
        // stay black. The inclusive end bound covers the partial tile at the far edge.
        for (int row = top / size - 1; row <= (top + 160) / size; row++) {
            for (int col = left / size - 1; col <= (left + 128) / size; col++) {
                int tile = map.tileAt(col, row);
                if (tile != 0) {
                    // The colour comes from the tile id: the mask keeps each channel at most 0x7f
                    // and the OR raises it to at least 0x20, so tile 1 gives 0x3a7f27.
                    g.setColor((tile * 0x3a5f27 & 0x7f7f7f) | 0x202020);
                    g.fillRect(col * size - left, row * size - top, size, size);
                }
            }
        }
    }

    public static final void drawOverlay(Graphics g) {
        g.setColor(0xffcc00);
        // An 8 x 16 block centred on (64, 80), the player's place in the view.
        g.fillRect(60, 72, 8, 16);
    }

    public static final void drawSprite(Graphics g, Sprite2 sprite) {
        if (sprite != null) {
            sprite.paint(g);
        }
    }

    public static final void drawSoftKeys(Graphics g, String left, String right, int color, int outlineColor) {
        // Labels sit at the bottom corners, the left one at x = 1 and the right one at x = 127,
        // with y = 160 as their baseline.
        if (left != null) {
            Painter.drawOutlinedString(g, left, 1, 160, color, outlineColor, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            Painter.drawOutlinedString(g, right, 127, 160, color, outlineColor, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // area is {left, top, right, bottom}
    public static final boolean hitTest(int px, int py, short[] area) {
        // Left and top are inclusive, right and bottom exclusive: with {10, 20, 50, 40}, (49, 39)
        // hits and (50, 20) misses.
        return px >= area[0] && px < area[2] && py >= area[1] && py < area[3];
    }

    protected void keyPressed(int keyCode) {
        // Keeps the raw code for state 24 as well as the mask that Input derives from it.
        rawKey = keyCode;
        Input.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        Input.keyReleased(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        // Touches reach only ShopMenu in state 7 and are ignored in other states.
        if (state == 7) {
            ShopMenu.handleTouch(x, y);
        }
    }

    // Keys that a touch pressed get no release of their own.
    protected void pointerReleased(int x, int y) {
        Input.releaseAll();
    }

    protected void showNotify() {
        // Resumes update calls when the canvas is shown again.
        active = true;
    }
}
