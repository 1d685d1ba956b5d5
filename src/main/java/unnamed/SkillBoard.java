package unnamed;

/**
 * The skill list of the skill screen: the player's skills of the current tab (Database.skillInfo
 * [id][0]), with a selection and a window of at most rows entries starting at scroll.
 */
public final class SkillBoard {
    public static SkillBoard instance = new SkillBoard();
    public int tab;
    public int scroll;
    private int cursor;
    private int rows;
    private Gem[] list = new Gem[0];

    public final void open(int rows, boolean reset) {
        this.rows = rows;
        if (reset) {
            tab = 0;
            scroll = 0;
            cursor = 0;
        }
        refresh();
    }

    public final void refresh() {
        Gem[] skills = GameCanvas.player.skills;
        Gem[] found = new Gem[skills.length];
        int count = 0;
        for (int i = 0; i < skills.length; i++) {
            if (Database.skillInfo[skills[i].getId()][0] == tab) {
                found[count++] = skills[i];
            }
        }
        list = new Gem[count];
        System.arraycopy(found, 0, list, 0, count);
        cursor = Math.max(0, Math.min(cursor, list.length - 1));
    }

    // Up and down select, left and right switch the tab
    public final void update() {
        if (Input.isPressed(1) && cursor > 0) {
            cursor--;
        }
        if (Input.isPressed(2) && cursor < list.length - 1) {
            cursor++;
        }
        if (Input.isPressed(4) || Input.isPressed(8)) {
            int newTab = Input.isPressed(4) ? 0 : 1;
            if (newTab != tab) {
                tab = newTab;
                cursor = 0;
                scroll = 0;
                refresh();
            }
        }
        if (cursor < scroll) {
            scroll = cursor;
        }
        if (cursor >= scroll + rows) {
            scroll = cursor - rows + 1;
        }
    }

    public final Gem current() {
        return list[cursor];
    }

    public final Gem skillAt(int i) {
        return list[i];
    }

    public final int visibleCount() {
        return Math.min(rows, list.length - scroll);
    }

    public final int selectedIndex() {
        return cursor;
    }
}
