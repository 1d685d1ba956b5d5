/*
 * Builds items from the database tables and turns them into the text and colour that the menus
 * show.
 */
package unnamed;

/**
 * An equipment piece (kind 0, from Database.equipmentInfo) or a stackable item (kind 1, from
 * Database.itemInfo; gems among them). stats use the player's indexes: 1 HP, 3 MP, 4 attack,
 * 5 defence, 6 critical percent.
 */
public final class Item {
    private static final String[] slotNames = {"Kiếm", "Giáp", "Nhẫn"};
    private static final String[] groupNames = {"Thuốc", "Đá quý", "Vật liệu"};
    private static final String[] statNames = {"HP", "MP", "Tấn công", "Phòng thủ", "Chí mạng %"};
    private static final int[] statIndexes = {1, 3, 4, 5, 6};
    private static final int[] colors = {0x6E0CAB, 0x0080FF, 0x00A000, 0xFF8000};
    public int kind;
    public int type;
    public int count = 1;
    public int grade = 1;
    public int icon;
    public int[] stats = new int[36];
    public boolean[] slotOpen = new boolean[4];
    public Item[] sockets = new Item[4];

    public static final Item create(int kind, int id) {
        Item item = new Item();
        item.kind = kind;
        item.type = id;
        // Equipment copies columns 2 to 6 of its row into stats 1, 3, 4, 5 and 6 and takes its
        // icon from column 7. A stack item takes only its icon, from column 3 of its itemInfo row.
        if (kind == 0) {
            short[] info = Database.equipmentInfo[id];
            item.stats[1] = info[2];
            item.stats[3] = info[3];
            item.stats[4] = info[4];
            item.stats[5] = info[5];
            item.stats[6] = info[6];
            item.icon = info[7];
        } else {
            item.icon = Database.itemInfo[id][3];
        }
        return item;
    }

    // 0 the name, 1 the description, 2 a one-digit class
    public final String getText(int which) {
        if (which == 2) {
            // Example: type 35 gives 35 / 3 = 11, then 11 % 10 = 1, so "1".
            return "" + (type / 3 % 10);
        }
        if (kind == 0) {
            if (which == 0) {
                // A type 7 piece in slot 0 reads "Kiếm 3", since 7 / 3 + 1 = 3.
                return slotNames[Database.equipmentInfo[type][0]] + " " + (type / 3 + 1);
            }
            String text = "";
            // Lists only non-zero stats, each followed by a space that trim removes at the end,
            // for example "HP +20 Tấn công +5".
            for (int i = 0; i < statNames.length; i++) {
                if (stats[statIndexes[i]] != 0) {
                    text += statNames[i] + " +" + stats[statIndexes[i]] + " ";
                }
            }
            return text.trim();
        }
        short[] info = Database.itemInfo[type];
        if (which == 0) {
            return groupNames[info[0]] + " " + (type + 1);
        }
        if (info[0] == 1) {
            // Shows the lowest socket level, one above the value info[2] stores.
            return "Khảm vào khe từ cấp " + (info[2] + 1);
        }
        return info[0] == 0 ? "Hồi phục sức khỏe" : "Dùng cho nhiệm vụ";
    }

    public final int getColor() {
        // Each run of three types shares a colour, cycling through four colours: type 10 gives 10
        // / 3 = 3, so 0xFF8000.
        return colors[type / 3 % colors.length];
    }

    public final void removeGem(int slot) {
        sockets[slot] = null;
    }
}
