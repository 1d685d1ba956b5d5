package unnamed;

/**
 * A skill. data: 0 id (into Database.skillInfo), 1 kind, 4 points spent on it.
 */
public final class Gem {
    private static final String[] names = {"Chém", "Lốc xoáy", "Lửa", "Sét", "Sức mạnh", "Giáp sắt", "Hồi phục", "Nhanh nhẹn"};
    private static final String[] descriptions = {"Một nhát chém mạnh", "Xoay tròn đánh mọi kẻ thù quanh mình", "Phóng một quả cầu lửa",
            "Gọi sét xuống kẻ thù", "Tăng sức tấn công", "Tăng phòng thủ", "Tự hồi phục HP", "Tăng tốc độ"};
    public short[] data = new short[5];

    public static final Gem create(short kind, short id) {
        Gem gem = new Gem();
        gem.data[0] = id;
        gem.data[1] = kind;
        return gem;
    }

    public final int getId() {
        return data[0];
    }

    // The skill this one becomes when its points are full, or -1 at the highest level
    public final int nextLevel() {
        return Database.skillInfo[getId()][2];
    }

    public final String getName() {
        return names[getId() / 3] + " " + (Database.skillInfo[getId()][1] + 1);
    }

    public final String getDescription() {
        return descriptions[getId() / 3];
    }
}
