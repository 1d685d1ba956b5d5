/*
 * Checks the way from the start screen into play and the player's movement on the map, using only
 * the Game helper's key presses.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartAndPlayTest {
    @Test
    public void startScreenThenConfirmEntersPlayWithTheLevelAndItsMap() {
        Game.start();
        // State 2 is the start screen, and FIRE there enters play (state 4).
        Game.run(() -> GameCanvas.setState(2));
        Game.paint();
        Game.press(Game.FIRE);
        assertEquals(4, GameCanvas.state);
        TileMap map = TileMap.getInstance();
        assertEquals(30, map.cols);
        assertEquals(20, map.rows);
        assertEquals(16, LevelBoard.curWidth);
        Game.paint();
    }

    @Test
    public void arrowsMoveThePlayerInsideTheLevelMarkingEachRoomAndConfirmOpensTheMenu() {
        Game.toPlay();
        Game.run(() -> GameCanvas.player.respawn(0, -1, true));
        int y = GameCanvas.player.scrollY;
        Game.hold(Game.RIGHT, 20);
        // Positions are in 1/256 units, so shifting right by 8 gives pixels.
        assertTrue(GameCanvas.player.scrollX >> 8 >= 240);
        assertEquals(y, GameCanvas.player.scrollY);
        for (int col = 0; col < 2; col++) {
            int room = LevelBoard.layouts[0][col];
            // Each room passed in the first row has bit 1 set and bit 8 clear.
            assertEquals(0, room & 8);
            assertEquals(1, room & 1);
        }
        Game.hold(Game.LEFT, 40);
        // Movement is clamped at 0 on the left and one unit short of the scaled height at the
        // bottom.
        assertEquals(0, GameCanvas.player.scrollX);
        Game.hold(Game.DOWN, 60);
        assertEquals((TileMap.getInstance().scaledHeight << 8) - 1, GameCanvas.player.scrollY);
        Game.press(Game.FIRE);
        assertEquals(7, GameCanvas.state);
        assertEquals(0, ShopMenu.screenState);
    }
}
