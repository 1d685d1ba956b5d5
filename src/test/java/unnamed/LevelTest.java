/*
 * Tests, run against the started game, for the map screen opened from the menu, for revealing
 * layout cells in LevelBoard, and for TileMap level loading from the resource /bin/m0.bin. They
 * cover grid sizes, the list and sprite sections, tile remapping, releasing sprites between
 * levels, a file larger than the stream buffers, and cell access. Each test changes game state
 * inside Game.run, so the game loop is paused while it does.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LevelTest {
    @Test
    public void mapFromTheMenuShowsTheRoomsAndBackReturnsToPlay() {
        Game.toMenu(0);
        // Main-menu entry 4 opens screen state 23, after which the game moves to state 26; both
        // the right soft key and key 0 lead back to play (state 4).
        Game.run(() -> ShopMenu.mainCursor = 4);
        Game.press(Game.FIRE);
        assertEquals(23, ShopMenu.screenState);
        Game.paint();
        Game.waitFor(() -> GameCanvas.state == 26);
        Game.paint();
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, GameCanvas.state);
        Game.run(() -> GameCanvas.setState(26));
        Game.press(Game.KEY0);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void revealingTheMapExploresEveryUnexploredCellAndReselectingKeepsTheMarks() {
        Game.start();
        Game.run(() -> {
            LevelBoard.selectLayout(2);
            int before = LevelBoard.layouts[2][5];
            LevelBoard.clearAllMarks();
            for (int i = 0; i < LevelBoard.layouts[2].length; i++) {
                int cell = LevelBoard.layoutData[2][i + 2];
                // A cell with the 8 flag set must come back with 8 cleared and 1 set, and other
                // cells must be unchanged; layoutData runs two entries ahead of layouts.
                assertEquals((cell & 8) != 0 ? (cell & ~8) | 1 : cell, LevelBoard.layouts[2][i]);
            }
            assertEquals((before & ~8) | 1, LevelBoard.layouts[2][5]);
            LevelBoard.selectLayout(0);
            // Switching to another layout and back must keep the revealed cells.
            LevelBoard.selectLayout(2);
            assertEquals((before & ~8) | 1, LevelBoard.layouts[2][5]);
            // Puts back the layout of the running level so later tests see the game as it was.
            LevelBoard.selectLayout(GameCanvas.levelIndex);
        });
    }

    @Test
    public void loadingALevelReadsItsLayersListsAndSprites() {
        Game.start();
        Game.run(() -> {
            TileMap map = TileMap.getInstance();
            map.loadLevel(0, "/bin/m0.bin");
            assertEquals(30, map.cols);
            assertEquals(20, map.rows);
            assertEquals(16, TileMap.scaleX);
            // 30 columns at scale 16 give 480 pixels, and flagsA holds one entry per cell, 30 × 20
            // = 600.
            assertEquals(480, map.scaledWidth);
            assertEquals(600, map.flagsA.length);
            assertArrayEquals(new short[] {0, 1}, map.listIds);
            assertArrayEquals(new short[] {10, 20}, map.listEntries[0]);
            assertEquals(4, map.dataA.length);
            assertEquals(2, map.dataB.length);
            assertArrayEquals(new short[] {1}, map.listIdsB);
            assertEquals(2, map.dataD.length);
            assertNotNull(TileMap.objects[0].animations);
            assertNotNull(TileMap.objects[1].animations);
            // objects[2] has no definition after this level.
            assertNull(TileMap.objects[2]);
        });
    }

    @Test
    public void tilesAreRemappedOnLoad() {
        Game.start();
        Game.run(() -> {
            TileMap map = TileMap.getInstance();
            map.loadLevel(0, "/bin/m0.bin");
            assertEquals(1, map.tileAt(0, 0));
            assertEquals(12, map.tileAt(3, 2));
            assertEquals(10, map.tileAt(2, 9));
            assertEquals(17, map.tileAt(26, 2));
            assertEquals(4, map.tileAt(13, 1));
            assertEquals(6, map.tileAt(1, 16));
            assertEquals(0x80, TileMap.tileFlags);
        });
    }

    @Test
    public void aSecondLevelReleasesTheSpritesItNoLongerNeedsAndLoadsItsOwn() {
        Game.start();
        Game.run(() -> {
            TileMap map = TileMap.getInstance();
            map.loadLevel(0, "/bin/m0.bin");
            Sprite first = TileMap.objects[0];
            map.loadLevel(1, "/bin/m0.bin");
            assertEquals(15, map.cols);
            assertArrayEquals(new short[] {2}, map.listIds);
            assertArrayEquals(new short[] {3}, map.listIdsB);
            // Loading level 1 drops the animations of sprites that level 0 used and level 1 does
            // not, but keeps the Sprite objects; loading level 0 again brings them back and drops
            // level 1's.
            assertNull(first.animations);
            assertNull(TileMap.objects[1].animations);
            assertNotNull(TileMap.objects[2].animations);
            assertNotNull(TileMap.objects[3].animations);
            map.loadLevel(0, "/bin/m0.bin");
            assertNotNull(TileMap.objects[0].animations);
            assertNull(TileMap.objects[2].animations);
        });
    }

    @Test
    public void aLevelBehindMoreBytesThanTheStreamBuffersLoadsWhole() throws Exception {
        // Two sub-levels, the first 100 x 100 (30008 bytes), empty object sections, no sprites
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(2);
        out.writeInt(0);
        // Offsets of the two sub-levels. The 100 × 100 one is 2 + 2 + 4 header bytes plus three
        // 10000-byte layers, 30008 in all. The 20 × 10 one is 8 + 3 × 200 = 608.
        out.writeInt(30008);
        out.writeInt(30008 + 608);
        // Every layer byte holds its grid's column count, so flagsA[199], the last cell of the 20
        // × 10 grid, reading 20 shows that the second sub-level was read from its offset.
        for (int cols : new int[] {100, 20}) {
            out.writeShort(cols);
            out.writeShort(cols == 100 ? 100 : 10);
            out.write(new byte[] {16, 16, 0, 0});
            byte[] layer = new byte[cols * (cols == 100 ? 100 : 10)];
            Arrays.fill(layer, (byte) cols);
            out.write(layer);
            out.write(layer);
            out.write(layer);
        }
        for (int section = 0; section < 2; section++) {
            out.writeByte(1);
            out.writeInt(0);
            out.writeInt(3);
            out.write(new byte[3]);
        }
        // Writes a zero int for each of spriteCount + 1 entries, so no sprites are loaded.
        for (int i = 0; i <= GameData.spriteCount; i++) {
            out.writeInt(0);
        }
        // Written beside the compiled test classes so the game can open it as the resource
        // /bin/big.bin.
        File bin = new File(new File(LevelTest.class.getResource("/").toURI()), "bin");
        bin.mkdirs();
        Files.write(new File(bin, "big.bin").toPath(), bytes.toByteArray());
        Game.run(() -> {
            TileMap map = TileMap.getInstance();
            map.loadLevel(1, "/bin/big.bin");
            assertEquals(20, map.cols);
            assertEquals(10, map.rows);
            assertEquals(20, map.flagsA[199]);
            // Loads m0 again so later tests find it loaded.
            map.loadLevel(0, "/bin/m0.bin");
        });
    }

    @Test
    public void cellsAnswerInsideOutsideAndWithoutAMap() {
        Game.start();
        Game.run(() -> {
            TileMap map = TileMap.getInstance();
            map.loadLevel(0, "/bin/m0.bin");
            // Outside the grid tileAt answers 15; after reset(false) it answers 0 for every cell.
            assertEquals(15, map.tileAt(-1, 0));
            assertEquals(15, map.tileAt(30, 0));
            assertTrue(map.setCell(2, 5, 5, 7));
            assertEquals(7, map.tileAt(5, 5));
            // setCell returns false when the cell already holds the value.
            assertFalse(map.setCell(2, 5, 5, 7));
            assertTrue(map.setCell(0, 5, 5, 3));
            assertEquals(3, map.flagsA[5 * 30 + 5]);
            map.reset(false);
            assertEquals(0, map.tileAt(5, 5));
            assertEquals(0, map.tileAt(-1, 0));
            assertNull(map.tiles);
            map.reset(true);
            map.loadLevel(0, "/bin/m0.bin");
            assertEquals(30, map.cols);
            assertNotNull(TileMap.objects[0].animations);
        });
    }
}
