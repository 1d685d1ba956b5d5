/*
 * Holds the game's fixed quest list with its starting statuses. A quest's index in all is its id.
 */
package unnamed;

/**
 * A quest. status: 0 not yet known, 1 to 98 under way, 99 offered but not taken, 100 done.
 */
public final class Quest {
    /**
     * With these statuses QuestManager.activeQuestIds returns ids 0 to 4, because the last quest,
     * at 0, is not yet known.
     */
    public static Quest[] all = {
            new Quest("Tìm thanh kiếm", "Tìm thanh kiếm cổ trong hang phía đông.", 1),
            new Quest("Diệt sói", "Diệt mười con sói ở bìa rừng.", 2),
            new Quest("Giao thư", "Mang lá thư đến trưởng làng bên.", 99),
            new Quest("Thu thảo dược", "Hái năm cây thảo dược cho thầy thuốc.", 3),
            new Quest("Cứu dân làng", "Giải cứu dân làng bị bắt trong thành cũ.", 99),
            new Quest("Hang động tối", "Khám phá hang động tối phía bắc.", 0)
    };
    public String name;
    public String description;
    public int status;

    public Quest(String name, String description, int status) {
        this.name = name;
        this.description = description;
        this.status = status;
    }
}
