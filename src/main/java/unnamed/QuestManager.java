package unnamed;

public final class QuestManager {
    // Ids of the quests known and not done: under way or offered
    public static final int[] activeQuestIds() {
        int count = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].status > 0 && Quest.all[i].status < 100) {
                count++;
            }
        }
        int[] ids = new int[count];
        count = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].status > 0 && Quest.all[i].status < 100) {
                ids[count++] = i;
            }
        }
        return ids;
    }
}
