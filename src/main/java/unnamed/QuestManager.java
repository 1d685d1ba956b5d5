package unnamed;

public final class QuestManager {
    // Ids of the quests known and not done: under way or offered
    public static final int[] activeQuestIds() {
        int[] found = new int[Quest.all.length];
        int count = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].status > 0 && Quest.all[i].status < 100) {
                found[count++] = i;
            }
        }
        int[] ids = new int[count];
        System.arraycopy(found, 0, ids, 0, count);
        return ids;
    }
}
