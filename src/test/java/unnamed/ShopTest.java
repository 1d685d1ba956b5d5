/*
 * Drives the shop screens of ShopMenu with key presses and taps, then checks gold, the inventory
 * lists and ShopMenu's static screenState and message. Each test first sets gold or data tables
 * through Game.run, and a test that swaps a shared table puts it back in finally. The screen
 * numbers seen are 0 for the main menu, 11 for the equipment shop, 20 for a merchant, 21 and 22
 * for the stat and upgrade results, 25 for choosing training and 24 after training.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest {
    @Test
    public void theShopSellsEquipmentOneByOneAndItemsAsOneStackAndChecksTheGold() {
        Game.run(() -> GameCanvas.player.gold = 10000);
        Game.toMenu(2);
        Game.press(Game.KEY0);
        assertEquals(11, ShopMenu.screenState);
        Game.paint();
        int pieces = Inventory2.items.size();
        Game.press(Game.FIRE);
        // The quantity ends at 2: gold falls by twice the price and two pieces are added, so each
        // piece of equipment becomes its own inventory entry.
        Game.press(Game.LEFT);
        Game.press(Game.RIGHT);
        Game.paint();
        Game.press(Game.FIRE);
        int price = Database.equipmentInfo[Database.shopEquipment[0][0]][1];
        assertEquals(10000 - 2 * price, GameCanvas.player.gold);
        assertEquals(pieces + 2, Inventory2.items.size());
        assertEquals("Thành công mua!", ShopMenu.message);
        Game.press(Game.RIGHT_SOFT);

        Game.press(Game.RIGHT);
        int id = Database.shopItems[0][40];
        // Adding one unit first makes sure a stack of this item exists, so the purchase below can
        // be checked against it.
        Game.run(() -> Inventory2.add(1, id, 1));
        int stacks = Inventory2.stock.size();
        Item stack = null;
        for (int i = 0; i < stacks; i++) {
            if (((Item) Inventory2.stock.elementAt(i)).type == id) {
                stack = (Item) Inventory2.stock.elementAt(i);
            }
        }
        int count = stack.count;
        int gold = GameCanvas.player.gold;
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        // Three units are bought into the same stack: its count grows by 3 and no new stack
        // appears.
        assertEquals(count + 3, stack.count);
        assertEquals(stacks, Inventory2.stock.size());
        assertEquals(gold - 3 * Database.itemInfo[id][1], GameCanvas.player.gold);
        Game.press(Game.RIGHT_SOFT);

        Game.run(() -> GameCanvas.player.gold = 10);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // With 10 gold, the purchase is refused and neither the gold nor the stack changes; the
        // next FIRE clears the message.
        assertEquals("Tiền không phải là đủ!", ShopMenu.message);
        assertEquals(10, GameCanvas.player.gold);
        assertEquals(count + 3, stack.count);
        Game.press(Game.FIRE);
        assertEquals("", ShopMenu.message);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, ShopMenu.screenState);
    }

    @Test
    public void theCursorStopsAtTheLastPieceOfAShortShopByKeyAndByTap() {
        short[] all = Database.shopEquipment[0];
        Game.run(() -> {
            // Swaps in a three-piece shop, so index 2 is the last cursor position.
            Database.shopEquipment[0] = new short[] {0, 1, 2};
            ShopMenu.message = "";
        });
        try {
            Game.toMenu(11);
            for (int i = 0; i < 5; i++) {
                Game.press(Game.DOWN);
            }
            // Five presses of DOWN still stop at the last piece instead of passing it.
            assertEquals((byte) 2, Game.field(ShopMenu.class, "innerCursor"));
            Game.press(Game.UP);
            Game.tap(100, 166);
            // The tap selects the row the cursor is already on, so the cursor stays at 1.
            assertEquals((byte) 1, Game.field(ShopMenu.class, "innerCursor"));
            Game.paint();
            Game.press(Game.RIGHT_SOFT);
        } finally {
            // The full table is put back even when an assertion fails, because other tests read
            // it.
            Database.shopEquipment[0] = all;
        }
    }

    @Test
    public void aMerchantSellsWhenTheGoldCoversItAndRecordsThePurchase() {
        Game.toMenu(0);
        Game.run(() -> {
            GameCanvas.player.gold = 1000;
            // The merchant sells the item with id 5 and records the sale in flag slot 3.
            SaveData.pendingItemId = 5;
            SaveData.flagIndex = 3;
            SaveData.flags[3] = 0;
            ShopMenu.setScreen(20);
        });
        Game.paint();
        Game.press(Game.FIRE);
        assertEquals(1000 - Database.equipmentInfo[5][1], GameCanvas.player.gold);
        assertEquals(5, ((Item) Inventory2.items.lastElement()).type);
        // The purchase sets the flag to 1; the refused purchase below leaves it at 0 and the gold
        // at 10.
        assertEquals(1, SaveData.flags[3]);
        assertEquals("Đã mua", ShopMenu.message);
        Game.paint();
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, GameCanvas.state);

        Game.toMenu(0);
        Game.run(() -> {
            GameCanvas.player.gold = 10;
            SaveData.flags[3] = 0;
            ShopMenu.setScreen(20);
        });
        Game.press(Game.FIRE);
        assertEquals("Không có đủ tiền", ShopMenu.message);
        assertEquals(10, GameCanvas.player.gold);
        assertEquals(0, SaveData.flags[3]);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void statChangeAndUpgradeResultShowAndKeyZeroLeaves() {
        Game.toMenu(0);
        Game.run(() -> {
            ShopMenu.captureStats(ShopMenu.statsBefore);
            // Player stat 4 shows up at index 2 of the captured stats, and stat 19 shows up at
            // index 4.
            GameCanvas.player.stats[4] += 7;
            ShopMenu.captureStats(ShopMenu.statsAfter);
            GameCanvas.player.stats[4] -= 7;
            ShopMenu.setScreen(21);
        });
        assertEquals(ShopMenu.statsBefore[2] + 7, ShopMenu.statsAfter[2]);
        assertEquals(GameCanvas.player.stats[19], ShopMenu.statsAfter[4]);
        Game.paint();
        Game.press(Game.KEY0);
        // KEY0 leaves the stat screen for state 7 with the shop on its main screen, and leaves the
        // upgrade screen for play.
        assertEquals(7, GameCanvas.state);
        assertEquals(0, ShopMenu.screenState);
        Game.run(() -> ShopMenu.setScreen(22));
        Game.paint();
        Game.press(Game.KEY0);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void trainingChargesAHundredAUnitRanksPastFortyNineAndNinetyNineAndCaps() {
        Game.toMenu(0);
        Game.run(() -> {
            GameCanvas.player.gold = 1000;
            ShopMenu.selectedSkill = 0;
            TrainingData.progress[0] = 0;
            ShopMenu.skillStats[0] = new int[6];
            ShopMenu.setScreen(25);
        });
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        // Three RIGHTs and one LEFT give 2 units at 100 each, so 1000 drops to 800 and progress
        // goes from 0 to 2, which is still below the first rank, so the rank stays at -1.
        Game.press(Game.LEFT);
        Game.paint();
        Game.press(Game.FIRE);
        assertEquals(800, GameCanvas.player.gold);
        assertEquals(2, TrainingData.progress[0]);
        assertEquals(2, ShopMenu.skillStats[0][4]);
        assertEquals(24, ShopMenu.screenState);
        assertEquals(-1, ShopMenu.rankLevels[0]);

        Game.run(() -> {
            // Training 1 unit from 48 reaches 49, which gives rank 5; gold goes from 800 to 700.
            TrainingData.progress[0] = 48;
            ShopMenu.setScreen(25);
        });
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals(5, ShopMenu.rankLevels[0]);

        Game.run(() -> {
            TrainingData.progress[0] = 97;
            ShopMenu.setScreen(25);
        });
        // Five RIGHTs buy only 2 units, because progress stops at 99; gold goes from 700 to 500
        // and the rank becomes 10.
        for (int i = 0; i < 5; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        assertEquals(99, TrainingData.progress[0]);
        assertEquals(500, GameCanvas.player.gold);
        assertEquals(10, ShopMenu.rankLevels[0]);
        assertEquals("Phòng tập thể dục ở mức độ đầy đủ!", ShopMenu.message);
    }

    @Test
    public void trainingOffersOnlyWhatTheGoldCovers() {
        Game.toMenu(0);
        Game.run(() -> {
            GameCanvas.player.gold = 150;
            TrainingData.progress[0] = 0;
            ShopMenu.setScreen(25);
        });
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        // With 150 gold only one unit at 100 is affordable, so the second RIGHT is refused with a
        // message; training leaves 50.
        assertEquals(1, ShopMenu.trainAmount);
        assertEquals("Tiền không phải là đủ!", ShopMenu.message);
        Game.press(Game.FIRE);
        assertEquals(50, GameCanvas.player.gold);
    }

    @Test
    public void tapsSelectThenOpenAndHitTheSoftKeysAndTabs() {
        Game.toMenu(0);
        Game.run(() -> {
            ShopMenu.mainCursor = 0;
            ShopMenu.message = "";
        });
        // The first tap on a row selects it and a second tap on the same row opens it.
        Game.tap(130, 220);
        assertEquals(3, ShopMenu.mainCursor);
        Game.tap(130, 220);
        assertEquals(4, ShopMenu.screenState);
        Game.toMenu(6);
        Game.tap(10, 150);
        assertEquals(0, ShopMenu.screenState);
        Game.toMenu(3);
        // The tab at x 80 lists every item; the tab at x 120 lists only items whose info entry 0
        // is 1.
        Game.tap(80, 85);
        assertEquals(Inventory2.items.size(), Inventory2.filtered.size());
        Game.tap(120, 85);
        for (int i = 0; i < Inventory2.filtered.size(); i++) {
            assertEquals(1, Database.itemInfo[((Item) Inventory2.filtered.elementAt(i)).type][0]);
        }
        Game.tap(10, 150);
        Game.tap(110, 150);
        Game.tap(110, 150);
        assertEquals(0, ShopMenu.screenState);
    }
}
