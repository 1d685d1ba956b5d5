package unnamed;

/**
 * stats: 0/1 HP and its most, 2/3 MP and its most, 4 attack, 5 defence, 6 critical percent,
 * 11 experience needed, 19 level, 35 experience. attributes 38 and 39 are the two skill-point
 * pools, 37 picks the skill screen's frame. scrollX/scrollY are the position in 1/256 pixel.
 */
public final class Player {
    public static boolean equippedType31;
    public static boolean equippedType32;
    public int[] stats = new int[36];
    public int[] attributes = new int[40];
    public int gold = 3000;
    public Gem[] skills = new Gem[8];
    // current and most, twice
    public int[] healthValues = {100, 100, 100, 100};
    public int[] manaValues = {50, 50, 50, 50};
    public int reviveTime;
    public int scrollX;
    public int scrollY;

    public Player() {
        stats[0] = stats[1] = 100;
        stats[2] = stats[3] = 50;
        stats[4] = 10;
        stats[5] = 5;
        stats[6] = 5;
        stats[11] = 100;
        stats[19] = 1;
        attributes[38] = 5;
        attributes[39] = 5;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 36; j++) {
                stats[j] += Inventory2.equipped[i].stats[j];
            }
        }
        for (int i = 0; i < skills.length; i++) {
            skills[i] = Gem.create((short) 2, (short) (i * 3));
        }
        respawn(0, -1, true);
    }

    public final void addGold(int amount) {
        gold += amount;
    }

    // Back to the level start, or to pixel (x, y) when atStart is false and y is not negative
    public final void respawn(int x, int y, boolean atStart) {
        if (atStart || y < 0) {
            x = 120;
            y = 160;
        }
        scrollX = x << 8;
        scrollY = y << 8;
    }
}
