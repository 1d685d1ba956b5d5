package unnamed;

import java.util.Vector;

/**
 * The bag: items holds equipment pieces, stock the stacks of kind-1 items (gems among them),
 * equipped the weapon, armour and accessory worn. The filter lists hold what a menu shows and,
 * in filteredIndices and gemIndices, where each entry stands in items or stock.
 */
public final class Inventory2 {
    public static Vector items = new Vector();
    public static Vector stock = new Vector();
    public static Item[] equipped = {Item.create(0, 0), Item.create(0, 1), Item.create(0, 2)};
    public static Vector filtered = new Vector();
    public static int[] filteredIndices = new int[0];
    public static Vector gems = new Vector();
    public static int[] gemIndices = new int[0];

    static {
        add(0, 3, 1);
        add(0, 4, 1);
        add(0, 5, 1);
        add(0, 6, 1);
        add(0, 9, 1);
        add(1, 0, 5);
        add(1, 1, 3);
        add(1, 20, 2);
        add(1, 25, 1);
        add(1, 40, 2);
    }

    public static final void add(int kind, int id, int count) {
        if (kind == 0) {
            for (int i = 0; i < count; i++) {
                items.addElement(Item.create(0, id));
            }
            return;
        }
        for (int i = 0; i < stock.size(); i++) {
            Item item = (Item) stock.elementAt(i);
            if (item.type == id) {
                item.count += count;
                return;
            }
        }
        Item item = Item.create(1, id);
        item.count = count;
        stock.addElement(item);
    }

    // Removes a whole stack from stock
    public static final void remove(int index) {
        stock.removeElementAt(index);
    }

    /**
     * Sells amount of the entry at index (kind 0 from items, kind 1 from stock) and returns a
     * fifth of its price times amount.
     */
    public static final int sell(int kind, int index, int amount) {
        Item item = getItem(kind, index);
        item.count -= amount;
        if (item.count <= 0) {
            (kind == 0 ? items : stock).removeElementAt(index);
        }
        short[] info = kind == 0 ? Database.equipmentInfo[item.type] : Database.itemInfo[item.type];
        return info[1] * amount / 5;
    }

    /**
     * Wears the piece at index in items; the piece worn before in its slot, if any, takes its
     * place in items, and the player's stats change by the difference.
     */
    public static final void equip(int index) {
        Item item = (Item) items.elementAt(index);
        int slot = getCategory(item.type);
        Item old = equipped[slot];
        items.removeElementAt(index);
        if (old == item) {
            return;
        }
        if (old != null) items.insertElementAt(old, index);
        for (int i = 0; i < 36; i++) {
            GameCanvas.player.stats[i] += item.stats[i] - (old == null ? 0 : old.stats[i]);
        }
        equipped[slot] = item;
    }

    public static final Item getItem(int kind, int index) {
        return (Item) (kind == 0 ? items : stock).elementAt(index);
    }

    public static final int getCategory(int type) {
        return Database.equipmentInfo[type][0];
    }

    // Lists the equipment of one slot, or of every slot for 5
    public static final void filterBySlot(int slot) {
        filtered.removeAllElements();
        int[] indices = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (slot == 5 || getCategory(item.type) == slot) {
                indices[filtered.size()] = i;
                filtered.addElement(item);
            }
        }
        filteredIndices = indices;
    }

    // Lists the stacks of one item group (0 potions, 1 gems, 2 materials)
    public static final void filterByType(int group) {
        filteredIndices = selectStock(group, Integer.MAX_VALUE, filtered);
    }

    // Lists the gems that fit a socket
    public static final void filterGems(int slot) {
        gemIndices = selectStock(1, slot, gems);
    }

    // Fills into with the stacks of a group whose lowest socket is at most socket, and returns
    // where each stands in stock
    private static int[] selectStock(int group, int socket, Vector into) {
        into.removeAllElements();
        int[] indices = new int[stock.size()];
        for (int i = 0; i < stock.size(); i++) {
            Item item = (Item) stock.elementAt(i);
            if (Database.itemInfo[item.type][0] == group && Database.itemInfo[item.type][2] <= socket) {
                indices[into.size()] = i;
                into.addElement(item);
            }
        }
        return indices;
    }

    // Takes one gem off its stack and sets it in a socket of the piece at itemIndex
    public static final void insertGem(int itemIndex, int slot, Item gem) {
        getItem(0, itemIndex).sockets[slot] = Item.create(1, gem.type);
        gem.count--;
        if (gem.count <= 0) {
            stock.removeElement(gem);
        }
    }

    // Puts the piece worn in slot kind at the end of items, so that a list can show it
    public static final void prepare(int kind) {
        items.addElement(equipped[kind]);
    }

    // Orders the filtered list by type, keeping filteredIndices beside it
    public static final void sortFiltered() {
        for (int i = 1; i < filtered.size(); i++) {
            for (int j = i; j > 0 && ((Item) filtered.elementAt(j - 1)).type > ((Item) filtered.elementAt(j)).type; j--) {
                Object item = filtered.elementAt(j);
                filtered.setElementAt(filtered.elementAt(j - 1), j);
                filtered.setElementAt(item, j - 1);
                int index = filteredIndices[j];
                filteredIndices[j] = filteredIndices[j - 1];
                filteredIndices[j - 1] = index;
            }
        }
    }
}
