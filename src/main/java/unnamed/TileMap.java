/*
 * Loads one level's grid and two per-level id lists from a binary resource, and keeps a shared
 * sprite cache in step with them. loadLevel follows offset tables to one sub-level block, which
 * gives the grid size and three cell layers. It then reads one entry of each of two section
 * tables; each entry gives ids with short arrays and two byte arrays, and every listed id marks a
 * sprite as needed. The needed set is compared with loadedBits, which is kept across loads, to
 * release unused sprites and read new ones from the end of the stream. tileAt and setCell read and
 * change the layers, and reset drops them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap
{

        /**
         * Private so that the single instance comes from getInstance.
         */
        private TileMap()
        {
        }

        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        public static final TileMap getInstance()
        {
                if(instance == null)
                        instance = new TileMap();
                return instance;
        }

        /**
         * subLevel selects the grid block, and name is passed unchanged to getResourceAsStream.
         * The stream is read strictly in order, so each read and skip below must match the file
         * layout exactly. Any exception is caught and printed, which leaves the fields set before
         * it with new values and later ones with their old values.
         */
        public final void loadLevel(int subLevel, String name)
        {
                DataInputStream dis = null;
                try
                {
                        // Sized once, with one bit per sprite index; for example, spriteCount 130
                        // gives 130/64+1 = 3 words. Because it is static, it still holds the
                        // previous level's loaded set.
                        if(loadedBits == null)
                                loadedBits = new long[GameData.spriteCount / 64 + 1];
                        long neededBits[] = new long[loadedBits.length];
                        long toClearBits[] = new long[loadedBits.length];
                        long toLoadBits[] = new long[loadedBits.length];
                        // Resolved by this class's loader, which holds the game's resources (String's
                        // is the system's own on a desktop host). A name without a leading "/" is
                        // relative to this package, so level names need to be absolute paths.
                        InputStream is = getClass().getResourceAsStream(name);
                        dis = new DataInputStream(is);
                        int offsets[] = new int[dis.readByte() + 1];
                        for(int i = 0; i < offsets.length; i++)
                                offsets[i] = dis.readInt();

                        // Has count+1 entries so that the last one marks the end of all sub-level
                        // blocks, which the skip after the grid relies on.
                        int subLevelCount = dis.readByte();
                        int subLevelOffsets[] = new int[subLevelCount + 1];
                        for(int i = 0; i < subLevelOffsets.length; i++)
                                subLevelOffsets[i] = dis.readInt();

                        // Offsets count from the end of this table. With offsets {0,100,250,400}
                        // and subLevel 1, this skips 100 bytes. After the block is read, the skip below
                        // moves 400-250=150 bytes, landing just past all sub-levels. That works
                        // only if the block is exactly offsets[subLevel+1]-offsets[subLevel] bytes long.
                        dis.skipBytes(subLevelOffsets[subLevel]);
                        // Each dimension keeps only its low 8 bits, so it ranges from 0 to 255; a
                        // stored 0x0120 gives 32. The scaled sizes are these counts times the
                        // per-level scale bytes.
                        cols = dis.readShort() & 0xff;
                        rows = dis.readShort() & 0xff;
                        scaleX = dis.readByte();
                        scaleY = dis.readByte();
                        scaledWidth = (short)(cols * scaleX);
                        scaledHeight = (short)(rows * scaleY);
                        // Indices into the two section tables read later, choosing which entry of
                        // each is loaded.
                        int sectionA = dis.readByte();
                        int sectionB = dis.readByte();
                        // The three layers are read in the order flagsA, flagsB, tiles, each
                        // cols*rows bytes long and indexed row*cols+col.
                        flagsA = new byte[cols * rows];
                        dis.readFully(flagsA);
                        flagsB = new byte[cols * rows];
                        dis.readFully(flagsB);
                        tiles = new byte[cols * rows];
                        dis.readFully(tiles);
                        // Runs on tiles only, before the stream moves past the sub-level block.
                        remapTiles();
                        dis.skipBytes(subLevelOffsets[subLevelCount] - subLevelOffsets[subLevel + 1]);
                        int sectionCountA = dis.readByte() & 0xff;
                        int sectionOffsetsA[] = new int[sectionCountA + 1];
                        for(int i = 0; i < sectionOffsetsA.length; i++)
                                sectionOffsetsA[i] = dis.readInt();

                        // Section offsets, like the sub-level ones, count from the end of their
                        // table. The trailing skip after the section then lands on the next table.
                        dis.skipBytes(sectionOffsetsA[sectionA]);
                        // Unlike the masked counts around it, this is a signed byte, so only 0 to
                        // 127 entries are usable.
                        int countA = listCount = dis.readByte();
                        listIds = new short[countA];
                        listEntries = new short[countA][];
                        for(int i = 0; i < countA; i++)
                        {
                                listIds[i] = dis.readShort();
                                // Sets the id's bit in the needed mask; for example, id 70 sets
                                // bit 6 of word 1.
                                neededBits[listIds[i] / 64] |= 1L << listIds[i] % 64;
                        }

                        // Each id's short array follows after all the ids, prefixed by its own
                        // short length.
                        for(int i = 0; i < countA; i++)
                        {
                                short cnt = dis.readShort();
                                listEntries[i] = new short[cnt];
                                for(int j = 0; j < cnt; j++)
                                        listEntries[i][j] = dis.readShort();

                        }

                        // The length byte is unsigned and counts pairs of bytes, so 5 gives a
                        // 10-byte array.
                        dataA = new byte[(dis.readByte() & 0xff) << 1];
                        dis.readFully(dataA);
                        dataB = new byte[(dis.readByte() & 0xff) << 1];
                        dis.readFully(dataB);
                        dis.skipBytes(sectionOffsetsA[sectionCountA] - sectionOffsetsA[sectionA + 1]);
                        int sectionCountB = dis.readByte() & 0xff;
                        int sectionOffsetsB[] = new int[sectionCountB + 1];
                        for(int i = 0; i < sectionOffsetsB.length; i++)
                                sectionOffsetsB[i] = dis.readInt();

                        dis.skipBytes(sectionOffsetsB[sectionB]);
                        int countB = listCountB = dis.readByte();
                        listIdsB = new short[countB];
                        listEntriesB = new short[countB][];
                        for(int i = 0; i < countB; i++)
                        {
                                listIdsB[i] = dis.readShort();
                                neededBits[listIdsB[i] / 64] |= 1L << listIdsB[i] % 64;
                        }

                        for(int i = 0; i < countB; i++)
                        {
                                short cnt = dis.readShort();
                                listEntriesB[i] = new short[cnt];
                                for(int j = 0; j < cnt; j++)
                                        listEntriesB[i][j] = dis.readShort();

                        }

                        dataC = new byte[(dis.readByte() & 0xff) << 1];
                        dis.readFully(dataC);
                        dataD = new byte[(dis.readByte() & 0xff) << 1];
                        dis.readFully(dataD);
                        dis.skipBytes(sectionOffsetsB[sectionCountB] - sectionOffsetsB[sectionB + 1]);
                        // Holds spriteCount+1 offsets, so sprite i's block is
                        // offsets[i+1]-offsets[i] bytes long, and the blocks follow in index
                        // order.
                        int objectOffsets[] = new int[GameData.spriteCount + 1];
                        for(int i = 0; i < objectOffsets.length; i++)
                                objectOffsets[i] = dis.readInt();

                        // Sprites no longer needed are released, newly needed ones are loaded
                        for(int i = 0; i < loadedBits.length; i++)
                        {
                                // Clear means loaded but no longer needed, and load means needed
                                // but not yet loaded. With loaded 1100 and needed 1010, XOR is
                                // 0110, clear is 0100, load is 0010, and loaded becomes 1010.
                                toClearBits[i] = (loadedBits[i] ^ neededBits[i]) & loadedBits[i];
                                toLoadBits[i] = (loadedBits[i] ^ neededBits[i]) & neededBits[i];
                                loadedBits[i] |= toLoadBits[i];
                                loadedBits[i] &= ~toClearBits[i];
                        }

                        // All releases happen before any load. objects needs at least spriteCount
                        // slots and must hold a sprite at every index being cleared.
                        for(int i = 0; i < GameData.spriteCount; i++)
                                if((toClearBits[i / 64] & 1L << i % 64) != 0L)
                                        objects[i].release();

                        // Every sprite block is either loaded or skipped, in index order, so the
                        // stream stays aligned with the next block; Sprite.load must consume
                        // exactly its own block. Sprites that are already loaded and still needed
                        // are skipped and kept.
                        for(int i = 0; i < GameData.spriteCount; i++)
                                if((toLoadBits[i / 64] & 1L << i % 64) != 0L)
                                {
                                        objects[i] = Sprite.load(dis);
                                        // In debug mode, each freshly loaded sprite is flagged
                                        // through setLoaded(true).
                                        if(GameCanvas.debugMode)
                                                objects[i].setLoaded(true);
                                } else
                                {
                                        dis.skipBytes(objectOffsets[i + 1] - objectOffsets[i]);
                                }

                }
                catch(Exception ex)
                {
                        ex.printStackTrace();
                }
                finally
                {
                        // Closing the DataInputStream also closes the resource stream, and errors
                        // from close are ignored.
                        try
                        {
                                if(dis != null)
                                        dis.close();
                        }
                        catch(Exception ex) { }
                }
        }

        // Converts tile ids read from the level file to the ids used at runtime
        public final void remapTiles()
        {
                // Two chains run for each tile: the first tests 6, 5, 4, 20, 21 and 22, and a
                // separate chain starting with 9 then tests the result again. For example, 20
                // becomes -122, which nothing in the second chain matches. Within one chain a tile
                // changes at most once, so 10 becomes 12 and is not turned back by the 12-to-10
                // test. Ids mapped to themselves, and ids not listed, stay as they are.
                for(int i = 0; i < tiles.length; i++)
                {
                        if(tiles[i] == 6)
                                tiles[i] = 6;
                        else
                        if(tiles[i] == 5)
                                tiles[i] = 5;
                        else
                        if(tiles[i] == 4)
                                tiles[i] = 4;
                        else
                        if(tiles[i] == 20)
                                tiles[i] = -122;
                        else
                        if(tiles[i] == 21)
                                tiles[i] = -123;
                        else
                        if(tiles[i] == 22)
                                tiles[i] = -124;
                        if(tiles[i] == 9)
                                tiles[i] = 9;
                        else
                        if(tiles[i] == 8)
                                tiles[i] = 8;
                        else
                        if(tiles[i] == 17)
                                tiles[i] = -119;
                        else
                        if(tiles[i] == 18)
                                tiles[i] = -120;
                        else
                        if(tiles[i] == 10)
                                tiles[i] = 12;
                        else
                        if(tiles[i] == 19)
                                tiles[i] = -116;
                        else
                        if(tiles[i] == 0)
                                tiles[i] = 0;
                        else
                        if(tiles[i] == 12)
                                tiles[i] = 10;
                        else
                        if(tiles[i] == 15)
                                tiles[i] = 1;
                        else
                        if(tiles[i] == 7)
                                tiles[i] = 7;
                        else
                        if(tiles[i] == 14)
                                tiles[i] = 17;
                        else
                        if(tiles[i] == 13)
                                tiles[i] = 13;
                }

        }

        /**
         * Empties the grid and both lists, while listEntries, listEntriesB, the scaled sizes and
         * the scale bytes keep their values. With releaseObjects false, the sprites and loadedBits
         * stay, so the next loadLevel releases and reads only the difference. Afterwards cols and
         * rows are 0, so tileAt returns 0 everywhere.
         */
        public final void reset(boolean releaseObjects)
        {
                cols = 0;
                rows = 0;
                flagsA = null;
                flagsB = null;
                tiles = null;

                listIds = null;
                dataA = null;
                dataB = null;
                listCount = 0;

                listIdsB = null;
                dataC = null;
                dataD = null;
                listCountB = 0;

                if(releaseObjects)
                        for(int i = 0; i < objects.length; i++)
                                if(objects[i] != null)
                                {
                                        objects[i].release();
                                        objects[i] = null;
                                }
                // With the sprites gone, none counts as loaded, so the next load reads them again
                if(releaseObjects)
                        loadedBits = null;

                // Asks the VM to collect the arrays just dropped; the call is only a hint.
                System.gc();
        }

        /**
         * Cells outside the grid read as 15 while a map is loaded, and as 0 when tiles is null, as
         * after reset. Inside the grid, the stored byte is sign-extended, tileFlags takes bits
         * 0x80..0x10 and the low 7 bits are returned; a remapped -122 (0x86) gives tile 6 with
         * tileFlags 0x80. Out-of-range calls leave tileFlags as the last in-range call set it.
         */
        public final int tileAt(int col, int row)
        {
                boolean outOfBounds = col < 0 || col >= cols || row < 0 || row >= rows;
                if(outOfBounds)
                {
                        if(tiles == null)
                                return 0;
                        return 15;
                } else
                {
                        int tile = tiles[cols * row + col];
                        tileFlags = tile & 0xf0;
                        return tile & 0x7f;
                }
        }

        /**
         * Layer 2 is tiles, 0 is flagsA and 1 is flagsB, and the method returns true only when the
         * stored byte changed. Any other layer writes nothing and compares against 0, so it
         * returns true for every nonzero value. The comparison uses the sign-extended byte, so
         * passing 134 to a cell holding -122 counts as a change and writes the same byte again.
         * Coordinates are not checked one by one: col -1 at row 2 refers to the last cell of row
         * 1.
         */
        public final boolean setCell(int layer, int col, int row, int value)
        {
                int index = row * cols + col;
                byte current = 0;
                if(layer == 2)
                        current = tiles[index];
                else if(layer == 0)
                        current = flagsA[index];
                else if(layer == 1)
                        current = flagsB[index];
                if(current == value)
                        return false;
                if(layer == 2)
                        tiles[index] = (byte)value;
                else if(layer == 0)
                        flagsA[index] = (byte)value;
                else if(layer == 1)
                        flagsB[index] = (byte)value;
                if(!Config2.enabled)
                        return true;
                return true;
        }

        /**
         * Created once by getInstance and returned by it afterwards.
         */
        private static TileMap instance;
        public int cols;
        public int rows;
        public int scaledWidth;
        public int scaledHeight;
        public int step = 3;
        /**
         * Per-cell layers, which stay null after reset until the next load.
         */
        public byte flagsA[];
        public byte flagsB[];
        public byte tiles[];

        /**
         * Sprite cache shared by every load and indexed by sprite id; loadLevel fills its slots
         * but does not allocate the array.
         */
        public static Sprite objects[];
        /**
         * One bit per sprite index, set while objects holds a loaded sprite there; null until the
         * first load and after reset(true).
         */
        public static long loadedBits[];
        /**
         * Number of entries in listIds and listEntries, taken from the chosen section A entry.
         */
        public byte listCount;
        public short listIds[];
        public short listEntries[][];
        public byte dataA[];
        public byte dataB[];

        /**
         * Laid out like the A fields, but filled from the chosen section B entry.
         */
        public byte listCountB;
        public short listIdsB[];
        public short listEntriesB[][];
        public byte dataC[];
        public byte dataD[];

        /**
         * Static, unlike cols and rows, so these are shared and survive reset.
         */
        public static byte scaleX;
        public static byte scaleY;
        /**
         * Written by each in-range tileAt call and meant to be read right after that call.
         */
        public static int tileFlags;
}
