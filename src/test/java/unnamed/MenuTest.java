/*
 * Menu tests that drive the running game through Game key presses and taps. They cover the
 * main-menu cursor and its entries, equipping, selling and discarding, inventory tabs, opening and
 * filling gem sockets, spending skill points, and the quest list. Each test reaches its screen
 * with Game.toMenu and checks ShopMenu, Inventory2, SkillBoard and player state. Starting
 * conditions are set inside Game.run so no frame runs halfway through a change. All tests share
 * one game instance, so state left by one test carries into the next.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void mainMenuCursorWrapsAndConfirmOpensEachEntryAndBackReturnsToPlay() {
        Game.toMenu(0);
        Game.paint();
        Game.run(() -> ShopMenu.mainCursor = 0);
        // LEFT on entry 0 wraps to entry 5, the last of six, and RIGHT wraps back to 0.
        Game.press(Game.LEFT);
        assertEquals(5, ShopMenu.mainCursor);
        Game.press(Game.RIGHT);
        assertEquals(0, ShopMenu.mainCursor);
        // Main-menu entry i opens screen state screens[i]; toMenu(0) is called in every round so
        // each press starts from the main menu.
        int[] screens = {24, 2, 3, 4, 23, 6};
        for (int i = 0; i < screens.length; i++) {
            int entry = i;
            Game.toMenu(0);
            Game.run(() -> ShopMenu.mainCursor = entry);
            Game.press(Game.FIRE);
            assertEquals(screens[i], ShopMenu.screenState);
        }
        Game.toMenu(0);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void equippingAListedPieceSwapsItWithTheWornOneAndChangesTheStats() {
        Game.toMenu(2);
        Game.press(Game.FIRE);
        assertTrue(Inventory2.filtered.size() > 0);
        for (int i = 0; i < Inventory2.filtered.size(); i++) {
            // The first equipment entry lists only pieces of category 0.
            assertEquals(0, Inventory2.getCategory(((Item) Inventory2.filtered.elementAt(i)).type));
        }
        Item candidate = (Item) Inventory2.filtered.elementAt(0);
        Item worn = Inventory2.equipped[0];
        int attack = GameCanvas.player.stats[4];
        Game.paint();
        Game.press(Game.FIRE);
        assertSame(candidate, Inventory2.equipped[0]);
        assertTrue(Inventory2.items.contains(worn));
        assertFalse(Inventory2.items.contains(candidate));
        // Attack (stats[4]) changes by the new piece's bonus minus the old one's: 30 with a worn
        // +5 and a new +8 becomes 33.
        assertEquals(attack - worn.stats[4] + candidate.stats[4], GameCanvas.player.stats[4]);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, ShopMenu.screenState);
    }

    @Test
    public void aBareSlotComparesAgainstNothingIgnoresTapsBelowTheListAndTakesThePieceWhole() {
        Game.run(() -> {
            // Slot 1 is emptied so equipping has nothing to swap back into the inventory.
            Inventory2.equipped[1] = null;
            ShopMenu.message = "";
        });
        Game.toMenu(2);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(Inventory2.filtered.size() < 3);
        Item armour = (Item) Inventory2.filtered.elementAt(0);
        int defence = GameCanvas.player.stats[5];
        // A tap at (100, 190), below the list rows, must leave innerCursor at 0.
        Game.tap(100, 190);
        assertEquals((byte) 0, Game.field(ShopMenu.class, "innerCursor"));
        Game.paint();
        Game.press(Game.FIRE);
        assertSame(armour, Inventory2.equipped[1]);
        assertEquals(defence + armour.stats[5], GameCanvas.player.stats[5]);
        // Equipping into the empty slot must not put null into the inventory.
        assertFalse(Inventory2.items.contains(null));
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void sellingTakesOneToTheCountAtAFifthOfThePrice() {
        Game.toMenu(3);
        Item potion = (Item) Inventory2.filtered.elementAt(0);
        int count = potion.count;
        int gold = GameCanvas.player.gold;
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.LEFT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        assertEquals(count - 2, potion.count);
        // Two are sold at a fifth of the price: a price of 50 gives 50 × 2 / 5 = 20 gold.
        assertEquals(gold + Database.itemInfo[potion.type][1] * 2 / 5, GameCanvas.player.gold);

        Item next = (Item) Inventory2.filtered.elementAt(0);
        int all = next.count;
        gold = GameCanvas.player.gold;
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Pressing RIGHT more times than the stack holds checks that the amount stops at the whole
        // stack.
        for (int i = 0; i < all + 3; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        assertFalse(Inventory2.stock.contains(next));
        // Selling everything removes the stack from stock and pays price × all / 5, rounded down
        // once for the whole sale.
        assertEquals(gold + Database.itemInfo[next.type][1] * all / 5, GameCanvas.player.gold);
    }

    @Test
    public void discardingRemovesTheStackWithoutGold() {
        Game.run(() -> Inventory2.add(1, 2, 4));
        Game.toMenu(3);
        Item stack = (Item) Inventory2.filtered.elementAt(0);
        int gold = GameCanvas.player.gold;
        Game.press(Game.FIRE);
        // Discarding the stack gives no gold.
        Game.press(Game.FIRE);
        assertFalse(Inventory2.stock.contains(stack));
        assertEquals(gold, GameCanvas.player.gold);

        // The last of a scrolled list: the window steps back and the cursor stays on the new last
        Game.run(() -> {
            for (int id = 2; id < 7; id++) {
                Inventory2.add(1, id, 1);
            }
        });
        Game.toMenu(3);
        int size = Inventory2.filtered.size();
        for (int i = 1; i < size; i++) {
            Game.press(Game.DOWN);
        }
        assertTrue(ShopMenu.listScroll > 0);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(size - 1, Inventory2.filtered.size());
        Game.paint();
        // After the last entry of a scrolled list is deleted, the cursor's absolute position,
        // listScroll plus innerCursor, is the new last index, size - 2.
        assertEquals(size - 2, ShopMenu.listScroll + (Byte) Game.field(ShopMenu.class, "innerCursor"));
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void tabsRefilterAndTheUnsellablePiecesStayAndHashOpensTheShop() {
        Game.run(() -> Inventory2.add(0, 31, 1));
        Game.toMenu(3);
        // Tabs 1 and 2 must hold items of kind 1 whose itemInfo group is 1 and 2; tab 0 holds kind
        // 0, and its group is not checked.
        int[] groups = {-1, 1, 2};
        for (int tab = 0; tab < 3; tab++) {
            Game.press(Game.RIGHT);
            for (int i = 0; i < Inventory2.filtered.size(); i++) {
                Item item = (Item) Inventory2.filtered.elementAt(i);
                assertEquals(tab == 0 ? 0 : 1, item.kind);
                if (tab > 0) {
                    assertEquals(groups[tab], Database.itemInfo[item.type][0]);
                }
            }
        }
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        // After two LEFT presses the filter shows every item again.
        assertEquals(Inventory2.items.size(), Inventory2.filtered.size());
        Item relic = (Item) Inventory2.items.lastElement();
        for (int i = 0; i < Inventory2.filtered.size() - 1; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.paint();
        Game.press(Game.FIRE);
        // Item 31, added at the start, is the piece that cannot be sold: confirming on it leaves
        // it in items.
        assertTrue(Inventory2.items.contains(relic));
        Game.press(Game.RIGHT_SOFT);
        // Key code 35 is the '#' key; it opens screen state 11.
        Game.press(35);
        assertEquals(11, ShopMenu.screenState);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void aSocketOpensForItsPriceTakesAFittingGemAndGivesItUp() {
        Game.run(() -> GameCanvas.player.gold = 5000);
        int pieces = Inventory2.items.size();
        Game.toMenu(4);
        Item weapon = (Item) Inventory2.filtered.elementAt(0);
        Game.press(Game.FIRE);
        // dialogState is 1 after the weapon is chosen and -1 at the price question; the next
        // confirm opens the first socket for 500 gold.
        assertEquals(1, ShopMenu.dialogState);
        Game.press(Game.FIRE);
        assertEquals(-1, ShopMenu.dialogState);
        Game.press(Game.FIRE);
        assertTrue(weapon.slotOpen[0]);
        assertEquals(4500, GameCanvas.player.gold);
        Game.press(Game.FIRE);
        assertEquals(2, ShopMenu.dialogState);
        Item gem = (Item) Inventory2.gems.elementAt(0);
        int gems = gem.count;
        Game.paint();
        Game.press(Game.FIRE);
        assertEquals(gem.type, weapon.sockets[0].type);
        assertEquals(gems - 1, gem.count);
        Game.press(Game.FIRE);
        // Selecting the filled socket gives -101, and confirming takes the gem out.
        assertEquals(-101, ShopMenu.dialogState);
        Game.press(Game.FIRE);
        assertNull(weapon.sockets[0]);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(-1, ShopMenu.dialogState);
        Game.press(Game.FIRE);
        assertTrue(weapon.slotOpen[1]);
        // The second socket costs 1000, so gold goes from 4500 to 3500.
        assertEquals(3500, GameCanvas.player.gold);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, ShopMenu.screenState);
        // Socket work leaves the number of pieces in items unchanged.
        assertEquals(pieces, Inventory2.items.size());
    }

    @Test
    public void aSocketSaysWhyItCannotOpen() {
        Game.run(() -> GameCanvas.player.gold = 0);
        Game.toMenu(4);
        Game.press(Game.DOWN);
        Item weapon = (Item) Inventory2.filtered.elementAt(1);
        Game.press(Game.FIRE);
        Game.press(Game.UP);
        Game.press(Game.LEFT);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Each refusal sets dialogState to -100 and shows its own message.
        assertEquals(-100, ShopMenu.dialogState);
        assertEquals("Khe của các mức trước đây không được bật!", ShopMenu.message);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("Khe cắm mở mức độ đầy đủ như một vũ khí!", ShopMenu.message);
        Game.press(Game.FIRE);
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("Không có đủ tiền", ShopMenu.message);
        // With 0 gold the socket stays closed.
        assertFalse(weapon.slotOpen[0]);
        Game.press(Game.FIRE);
        assertEquals(-1, ShopMenu.dialogState);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, ShopMenu.dialogState);
        // With an empty stock no gem fits the opened socket; two gems are then added for the next
        // confirm.
        Game.run(() -> Inventory2.stock.removeAllElements());
        Game.run(() -> weapon.slotOpen[0] = true);
        Game.press(Game.FIRE);
        assertEquals("Không thích hợp cho khe đá quý!", ShopMenu.message);
        Game.run(() -> {
            Inventory2.add(1, 0, 5);
            Inventory2.add(1, 20, 2);
        });
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void eachPressSpendsASkillPointAndTheFullSkillBecomesItsNext() {
        Game.run(() -> {
            // attributes[38] holds the unspent skill points: 5 before the first press and 4 after
            // it.
            GameCanvas.player.attributes[38] = 5;
            GameCanvas.player.attributes[39] = 0;
            GameCanvas.player.skills[0] = Gem.create((short) 2, (short) 0);
        });
        Game.toMenu(5);
        SkillBoard board = SkillBoard.instance;
        assertEquals(0, board.tab);
        Gem skill = board.current();
        int spent = skill.data[4];
        int required = Database.skillInfo[skill.getId()][6];
        Game.paint();
        Game.press(Game.FIRE);
        assertEquals(4, GameCanvas.player.attributes[38]);
        assertEquals(spent + 1, skill.data[4]);
        for (int i = spent + 1; i < required; i++) {
            Game.press(Game.FIRE);
        }
        // Once data[4] reaches the skill's required points (skillInfo column 6), the skill is
        // replaced by the one in column 2, and the old Gem is gone from every slot.
        int next = Database.skillInfo[skill.getId()][2];
        boolean found = false;
        for (int i = 0; i < GameCanvas.player.skills.length; i++) {
            assertNotSame(skill, GameCanvas.player.skills[i]);
            found |= GameCanvas.player.skills[i].getId() == next;
        }
        assertTrue(found);
        Game.paint();
        Game.press(Game.DOWN);
        // The board shows the successor in row 0.
        assertEquals(next, board.skillAt(0).getId());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, ShopMenu.screenState);
    }

    @Test
    public void noPointsAndTheHighestLevelSpendNothingAndAHeldKeySpendsEachFrame() {
        Game.run(() -> {
            GameCanvas.player.attributes[39] = 0;
            // Skill id 2 at level 2 is the highest level here: a press spends nothing and the 3
            // points stay.
            GameCanvas.player.skills[0] = Gem.create((short) 2, (short) 2);
            GameCanvas.player.attributes[38] = 3;
        });
        Game.toMenu(5);
        Gem top = SkillBoard.instance.current();
        Game.press(Game.FIRE);
        assertEquals(0, top.data[4]);
        assertEquals(3, GameCanvas.player.attributes[38]);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        assertEquals(1, SkillBoard.instance.tab);
        Gem other = SkillBoard.instance.current();
        Game.press(Game.FIRE);
        assertEquals(0, other.data[4]);
        Game.press(Game.FIRE);
        Game.press(Game.LEFT);
        Game.press(Game.DOWN);
        Gem second = SkillBoard.instance.current();
        assertNotSame(top, second);
        // Holding FIRE for 6 frames spends all remaining points, at least 2 of them on this skill.
        Game.hold(Game.FIRE, 6);
        assertEquals(0, GameCanvas.player.attributes[38]);
        assertTrue(second.data[4] >= 2);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void questsShowTheirStatusAndScrollPastFourRows() {
        Game.toMenu(6);
        // Five quests, each name followed by its status in parentheses.
        assertEquals(5, ShopMenu.entryList.length);
        assertEquals("Tìm thanh kiếm(Dở dang)", ShopMenu.entryList[0][0]);
        assertEquals("Giao thư(Không cam kết)", ShopMenu.entryList[2][0]);
        assertEquals(Quest.all[0].description, ShopMenu.entryList[0][1]);
        Game.paint();
        for (int i = 0; i < 5; i++) {
            Game.press(Game.DOWN);
        }
        // Five DOWN presses from the top stop at the last of five entries; with four rows shown
        // the window starts at 1, so the cursor sits on row 3.
        assertEquals(3, ShopMenu.listCursor);
        assertEquals(1, ShopMenu.listTop);
        Game.paint();
        Game.press(Game.UP);
        assertEquals(2, ShopMenu.listCursor);
        // FIRE leaves the quest list for main screen 0.
        Game.press(Game.FIRE);
        assertEquals(0, ShopMenu.screenState);
    }
}
