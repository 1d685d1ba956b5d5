/*
 * Runs the shop and character menu screens, using the canvas, Inventory2 and the player object.
 * setScreen keeps a stack of visited screen ids and runs that screen's init. refresh runs the
 * update for screenState, and paint draws the screen on top of the stack. handleTouch turns a
 * touch into a key press or a direct state change through buttonAreas. The screens share static
 * cursor and mode fields (listScroll, innerCursor, dialogState, sellMode, amountMode,
 * purchaseMode), so the init methods reset them on entry. Gold, stats and items are changed in
 * place on GameCanvas.player and Inventory2.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu {
    /**
     * Board that openSkills opens; updateSkills moves it and spends points on it, and paintSkills
     * reads its tab, scroll and current skill.
     */
    public static SkillBoard skillBoard = SkillBoard.instance;
    /**
     * Screen whose update refresh runs. setScreen sets it to the id it pushes or returns to, so
     * after any setScreen call it equals screenHistory[historyTop].
     */
    public static int screenState;
    /**
     * Stack of screen ids visited through setScreen. An id already on the stack is returned to
     * instead of pushed again, so the stack holds no duplicates, and its 15 slots bound how many
     * distinct screens can be stacked.
     */
    private static int[] screenHistory = new int[15];
    /**
     * Starts at -1 (empty stack). paint indexes screenHistory with it, so setScreen must run once
     * before the first paint.
     */
    private static int historyTop = -1;
    /**
     * One sprite shared by every icon draw. showCursorAt moves and reanimates it and the caller
     * draws it at once, so a screen's many icons come from repeated move-then-draw on this object.
     */
    public static Sprite2 cursorSprite;
    public static GameCanvas canvas;
    /**
     * Units chosen on the training screen. Each unit costs 100 gold, and keys 4 and 8 keep the
     * count between 0 and what the player's gold covers.
     */
    public static int trainAmount = 0;
    /**
     * Paint counter for the blinking bottom text; it wraps from 16 back to 0.
     */
    private static int blinkTimer = 0;
    /**
     * Sub-page of screen 24. handleTouch uses it to pick which group of touch results applies, and
     * findUnlockedSkill sets it to 0.
     */
    public static int subPage = 0;

    /**
     * Rank per skill. It stays -1 until training progress reaches 49 (ranks 1–5) or 99 (ranks
     * 6–10).
     */
    public static short[] rankLevels = {-1, -1, -1, -1, -1};
    public static boolean[] unlockedSkills = new boolean[5];
    /**
     * Numbers per skill. paintScreen turns columns 0–3 into the stat bonus; column 4 collects
     * trained units and feeds bonusPoints.
     */
    public static int[][] skillStats = new int[5][6];
    /**
     * Skill row that training changes. findUnlockedSkill sets it, and so do touches on screen 24.
     */
    public static int selectedSkill = 0;
    public static int selectedTabB = 0;
    public static int selectedTabC = 0;
    /**
     * Cleared when training is confirmed or cancelled. While it is set, handleTouch handles
     * touches as if screen 25 were active.
     */
    public static boolean resetRequested = false;
    /**
     * While set, handleTouch handles touches as if screen 18 were active.
     */
    public static boolean openRequested = false;
    /**
     * Set once paintScreen has added an unlocked skill's bonus to the player. Later paints then
     * skip the adding, so the bonus is not stacked on every frame.
     */
    public static boolean bonusApplied = false;
    /**
     * When this and bonusApplied are both set, training also adds the units it credits to
     * bonusPoints.
     */
    public static boolean trainingActive = false;
    public static int bonusPoints = 0;
    /**
     * Scratch value holding the highest of a skill's columns 0–4 while training picks a rank.
     */
    private static int maxLevel = 0;
    // Layout element used to size each screen's background panel
    public static short[] panelElements = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 7, 1, 1, 1, 0, 0, 1, 0,
            0, 0, 0, 0};
    /**
     * Left edge that paintPanel computes so the panel is centred on x = 64. The unsellable-item
     * popup in paintSell also sets and uses it.
     */
    private static int panelX = 0;
    /**
     * Text of the current popup; the empty string means no popup. pollMessageInput empties it when
     * the popup is answered.
     */
    public static String message = "";
    /**
     * When true, paintMessage draws only the return label instead of both answer labels.
     */
    public static boolean showBackOption = false;
    /**
     * Main menu row, 0–5; moving past either end wraps to the other end.
     */
    public static int mainCursor = 0;
    public static boolean returnToMenu = false;
    /**
     * Horizontal offset for layout 0's panel. paintPanel halves it on every paint, and
     * resetOffsets puts it back to 480 when the main menu is entered.
     */
    public static short offsetW = 480;

    public static short offsetX = 480;

    public static short offsetY = 480;
    public static short offsetZ = 480;
    /**
     * One row per active quest: [0] is the name with a status suffix, [1] the description.
     */
    public static String[][] entryList;
    /**
     * listTop is the first visible entry and listCursor the row within the four-row window; the
     * highlighted entry is their sum.
     */
    public static int listTop, listCursor;
    /**
     * Mode of the stats screen: 0 shows the three equipped slots, 1 shows the candidate list for
     * selectedRow.
     */
    private static int subMode = 0;
    /**
     * Labels drawn above the three equipment rows, indexed by slot.
     */
    private static String[] tabNames = {"Arms", "Armor", "Phụ kiện"};
    /**
     * Stat table filled in the layout that computeStats documents: current stats, then blocks of
     * five for equipped, candidate and difference.
     */
    private static int[] statValues = new int[20];
    /**
     * Layout element for each stat row: statValues[i] is drawn at statRowElements[i].
     */
    private static int[] statRowElements = {16, 15, 14, 13, 38, 36, 35, 34, 33, 39};
    /**
     * Equipment slot, 0–2, highlighted while subMode is 0.
     */
    private static int selectedRow = 0;
    /**
     * Image loaded on first use and shared by the scroll indicators of every list screen.
     */
    public static Image scrollGemImage = null;
    /**
     * Values shown on the upgrade result screen as "before → after".
     */
    public static int powerBefore = 0, powerAfter = 0;
    /**
     * Five-entry buffers in captureStats order (stats 1, 3, 4, 5, 19), shown next to each other on
     * screen 21.
     */
    public static int[] statsBefore = new int[5];
    public static int[] statsAfter = new int[5];
    /**
     * First visible list index, shared by the stats, weapon, bag and item-list screens. On the
     * weapon screen it starts at -1 so that entry 0 can sit in the middle row.
     */
    public static byte listScroll = 0;
    /**
     * Row of the highlight inside the visible window; the list position is listScroll +
     * innerCursor.
     */
    private static byte innerCursor = 0;
    /**
     * Animated sprite of the gem slot view, rebuilt by initPopup whenever a weapon is opened.
     */
    private static Sprite2 popupSprite = null;
    /**
     * Index in Inventory2 (kind 0) of the weapon whose sockets are being edited; set when a weapon
     * is picked on screen 4.
     */
    private static int weaponIndex = 0;
    /**
     * Socket, 0–3, highlighted in the slot view; updateSlots clamps it after every key.
     */
    private static int gemSlot = 0;
    /**
     * Price of opening the socket being confirmed: 500, 1000 or 2000 gold.
     */
    private static int gemPrice = 0;
    /**
     * Start of the gem list window, from -1 upward; the selected gem is gemListTop + 1.
     */
    public static int gemListTop = 0;
    /**
     * Stock index of the gem in the detail panel. paintGemDetail writes it, and updateGemList
     * inserts it.
     */
    private static int selectedGem = 0;
    /**
     * Mode of the weapon screen: 0 list, 1 slot view, 2 gem list, -1 confirm opening a socket,
     * -100 plain message, -101 remove-gem question. Both paint and update branch on it.
     */
    public static int dialogState = 0;
    /**
     * Mode restored when a message popup is answered, so the popup returns to the view that opened
     * it.
     */
    private static int savedDialogState = 0;
    /**
     * Bag tab, 0–3; every tab change runs that tab's Inventory2 filter.
     */
    private static byte tabIndex = 0;
    /**
     * Whether Inventory2.filtered is empty, refreshed after every refilter so paint can skip the
     * cursor and the detail text.
     */
    private static boolean listEmpty = false;
    /**
     * The bag's two-choice popup. updateSell checks it before amountMode, so only one popup reacts
     * to keys in a frame.
     */
    private static boolean sellMode = false;
    private static boolean amountMode = false;
    private static byte sellChoice = 0;
    /**
     * Amount in the bag's amount popup, kept between 1 and the item's count.
     */
    private static int sellAmount = 1;
    /**
     * Set by paintSell when the highlighted item is kind 0 with type 31–35; updateSell refuses to
     * sell while it is set, so the paint must run before the confirm is read.
     */
    private static boolean cannotSell = false;
    /**
     * This flag, showNoPoints and showMaxMessage choose which dialog paintSkills shows;
     * updateSkills clears all three on the next key.
     */
    private static boolean showingResult;
    private static String skillUpMessage = "Xin chúc mừng, kỹ năng đã được nâng cấp!";
    private static boolean showNoPoints;
    private static String noPointsMessage = "Không có điểm kỹ năng";
    private static boolean showMaxMessage;
    private static String maxSkillMessage = "Kỹ năng đã đạt đến mức cao nhất của";
    /**
     * Item id bought on screen 20, copied from SaveData.pendingItemId when the screen opens.
     */
    private static int purchaseItemId = 0;
    private static Sprite2 purchaseSprite = null;
    /**
     * 0 while the buy question is shown, 1 once it is answered and its result message is up.
     */
    private static int purchaseState = 0;
    /**
     * Row of the Database shop tables that loadItemList reads.
     */
    public static int currentCategory = 0;
    /**
     * Tab of the item list, 0–2; updateItemList clamps it every frame.
     */
    private static int categoryIndex = 0;
    /**
     * Ids listed for the current tab, rebuilt by loadItemList.
     */
    private static int[] itemIds = null;
    /**
     * Mode of the item list: 0 browsing, 1 quantity popup, 2 result message.
     */
    private static int purchaseMode = 0;
    /**
     * Layout element of each category label. resetCategory fills it, and paintItemList draws the
     * selected one at its alternate position.
     */
    private static int[] categoryRowSlots = {0, 0, 0};
    /**
     * Quantity in the buy popup, never below 1.
     */
    private static int quantity = 1;

    // Touch areas per screen: left, top, right, bottom, result id
    private static final short[][][] buttonAreas = new short[][][]{{
            {40, 216, 64, 240, 24},
            {68, 216, 91, 240, 1},
            {96, 216, 114, 240, 2},
            {124, 216, 141, 240, 3},
            {152, 216, 168, 240, 4},
            {180, 216, 195, 240, 5},
            {80, 301, 160, 160, 6},
            {200, 301, 240, 320, 7}
    }, {
            {30, 245, 60, 265, 0},
            {180, 245, 210, 265, 1}
    }, {
            {50, 140, 182, 160, 0},
            {50, 160, 182, 180, 1},
            {50, 180, 182, 200, 2},
            {30, 245, 60, 265, 3},
            {180, 245, 210, 265, 4},
            {195, 123, 202, 130, 5},
            {195, 197, 202, 204, 6}
    }, {
            {30, 245, 60, 265, 0},
            {180, 245, 210, 265, 1},
            {34, 78, 69, 98, 2},
            {69, 78, 104, 98, 3},
            {104, 78, 139, 98, 4},
            {139, 78, 174, 98, 5},
            {47, 102, 180, 119, 6},
            {47, 122, 180, 139, 7},
            {47, 142, 180, 159, 8},
            {47, 162, 180, 179, 9}
    }, {
            {30, 245, 60, 265, 0},
            {180, 245, 210, 265, 1},
            {182, 106, 192, 118, 2},
            {182, 143, 192, 154, 3},
            {54, 123, 154, 138, 4},
            {1, 295, 29, 307, 5},
            {213, 293, 237, 306, 6},
            {15, 239, 39, 263, 7},
            {15, 269, 39, 290, 8},
            {121, 239, 143, 263, 9},
            {121, 269, 143, 290, 10},
            {180, 52, 195, 56, 11},
            {190, 79, 195, 92, 12},
            {55, 59, 163, 75, 13},
            {41, 186, 68, 199, 14},
            {174, 185, 198, 199, 15},
            {0, 162, 28, 176, 16},
            {213, 162, 239, 176, 17}
    }, {
            {48, 70, 179, 153, 0},
            {48, 153, 179, 173, 1},
            {48, 173, 179, 193, 2}
    }, {
            {30, 245, 60, 265, 0},
            {180, 245, 210, 265, 1}
    }, {
            {72, 138, 168, 158, 0},
            {72, 178, 168, 198, 1}
    }, new short[0][], {
            {102, 122, 140, 141, 0},
            {102, 140, 140, 158, 1},
            {59, 162, 93, 181, 2},
            {143, 164, 175, 781, 3}
    }, new short[0][], {
            {30, 245, 60, 265, 0},
            {180, 245, 210, 265, 1},
            {35, 75, 68, 93, 2},
            {69, 75, 103, 93, 3},
            {105, 75, 137, 93, 4},
            {50, 96, 180, 116, 5},
            {50, 116, 180, 136, 6},
            {50, 136, 180, 156, 7},
            {50, 156, 180, 176, 8},
            {50, 176, 180, 196, 9},
            {195, 83, 204, 92, 10},
            {195, 199, 204, 208, 11},
            {0, 162, 28, 176, 12},
            {233, 162, 239, 176, 13}
    }, {
            {87, 156, 106, 170, 0},
            {133, 156, 152, 170, 0},
            {67, 191, 94, 204, 0},
            {148, 191, 175, 204, 0}
    }, new short[0][], new short[0][], new short[0][], new short[0][], {
            {73, 150, 168, 171, 0}
    }, {
            {11, 94, 42, 210, 0},
            {196, 94, 230, 210, 0},
            {195, 36, 211, 55, 2},
            {197, 80, 212, 96, 3},
            {46, 58, 194, 75, 4},
            {29, 246, 70, 269, 5},
            {171, 246, 211, 269, 6}
    }, {
            {34, 245, 65, 261, 0},
            {174, 245, 208, 261, 0}
    }, {
            {100, 125, 140, 144, 10},
            {100, 145, 140, 164, 11},
            {59, 162, 93, 181, 12},
            {143, 164, 175, 781, 13},
            {87, 159, 99, 170, 14},
            {139, 159, 150, 170, 15},
            {37, 188, 71, 208, 16},
            {168, 190, 201, 208, 17}
    }, {
            {87, 159, 99, 170, 0},
            {139, 159, 150, 170, 1},
            {36, 187, 71, 208, 4},
            {167, 187, 201, 208, 5},
            {0, 162, 28, 176, 2},
            {233, 162, 239, 176, 3}
    }, new short[0][], {
            {30, 245, 60, 265, 0},
            {180, 245, 210, 265, 1},
            {48, 82, 179, 102, 2},
            {48, 102, 179, 122, 3},
            {48, 122, 179, 142, 4},
            {48, 142, 179, 162, 5}
    }, {
            {30, 245, 60, 265, 0},
            {180, 245, 210, 265, 1},
            {44, 91, 74, 120, 2},
            {86, 91, 115, 120, 3},
            {128, 91, 156, 120, 4},
            {170, 91, 197, 120, 5},
            {47, 140, 94, 157, 6},
            {47, 159, 94, 179, 7},
            {47, 181, 94, 198, 8},
            {47, 206, 94, 224, 9},
            {47, 227, 94, 244, 10}
    }, {
            {53, 147, 88, 166, 0},
            {152, 147, 184, 166, 1},
            {71, 131, 91, 146, 2},
            {149, 129, 170, 146, 3}
    }};
    /**
     * Screen id that handleTouch uses to index buttonAreas. setScreen sets it, and handleTouch
     * overrides it with 25 or 18 while resetRequested or openRequested is set.
     */
    public static int activeScreen;

    /**
     * Centres cursorSprite on a layout zone. The zone holds x, y, width and height, so the centre
     * is x + width/2 minus the drawing origin. Example: zone {20, 40, 16, 8} with origin 0, 0
     * gives 28, 44. A frame of -1 means there is no icon, and the sprite is left where it was. The
     * sprite is created on first use and after that only moved and reanimated.
     */
    public final static void showCursorAt(int layout, int element, int spriteFrame) {
        if (spriteFrame == -1) return;
        short[] zone = TextDrawer.getZone(layout, element);
        int cx = zone[0] + zone[2] / 2 - TextDrawer.originX;
        int cy = zone[1] + zone[3] / 2 - TextDrawer.originY;
        if (cursorSprite == null) {
            cursorSprite = new Sprite2(GameConst.sprites[GameConst.cursorSpriteId], cx, cy, spriteFrame);
            MusicPlayer.select(GameConst.spriteBank);
        }
        cursorSprite.x = cx;
        cursorSprite.y = cy;
        cursorSprite.setAnimation(spriteFrame);
    }

    /**
     * Per-frame input step. It dispatches on screenState, which setScreen keeps equal to the top
     * of the history stack.
     */
    public final static void refresh() {
        updateScreen(screenState);
    }

    /**
     * Draws the background and overlay, then clips to 128×160 and sets the style font before the
     * screen drawing. It reads screenHistory[historyTop], so it needs a stack that is not empty.
     */
    public final static void paint(Graphics g) {
        GameCanvas.drawBackground(g, 0);
        MusicPlayer.select(GameConst.spriteBank);
        GameCanvas.drawOverlay(g);
        g.setClip(0, 0, 128, 160);
        g.setFont(Style.font);
        paintScreen(g, screenHistory[historyTop]);
    }

    /**
     * Moves to a screen through the history stack. If the target is already on the stack, the
     * stack is cut back to it; otherwise the target is pushed. Example: stack [0, 3] with target 0
     * gives [0], and target 11 gives [0, 3, 11]. enterScreen runs in both cases, so going back
     * also re-initialises the screen.
     */
    public final static void setScreen(int targetScreen) {
        // Uses screenState from before the switch: leaving screen 4 first equips the last entry of
        // Inventory2.items.
        if (screenState == 4) Inventory2.equip(Inventory2.items.size() - 1);
        // Caches the canvas that handleTouch sends key presses to.
        canvas = CMIDlet.canvas;
        activeScreen = targetScreen;
        boolean found = false;
        int i = 0;
        while (i <= historyTop) {
            if (screenHistory[i] == targetScreen) {
                found = true;
                historyTop = i;
                screenState = screenHistory[historyTop];
                break;
            }
            i++;
        }
        // Pushing advances historyTop before writing, so the new id becomes the top that paint
        // reads.
        if (!found) {
            screenState = targetScreen;
            historyTop++;
            screenHistory[historyTop] = screenState;
        }

        enterScreen(screenState);
    }

    /**
     * Per-screen setup run on every entry. Screens without a case here (1, 21, 22, 23) keep
     * whatever their fields already hold.
     */
    private static void enterScreen(int screen) {
        switch (screen) {
            case 0:
                resetOffsets();
                return;
            case 2:
                resetStatBuffers();
                return;
            case 3:
                resetBag();
                return;
            case 4:
                resetWeaponList();
                return;
            case 5:
                openSkills();
                return;
            case 6:
                buildEntryList();
                return;
            case 11:
                resetCategory();
                return;
            case 20:
                initPurchase();
                return;
            case 24:
                findUnlockedSkill();
                return;
            case 25:
                resetTrainAmount();
                return;
        }
    }

    private static void resetTrainAmount() {
        trainAmount = 0;
    }

    /**
     * Key 16 jumps to screen 11 from any screen except 11, 21 and 22. The check runs before the
     * per-screen dispatch and returns, so that press is not also handled by the current screen.
     * Screen 24 has no update here; its input arrives through handleTouch.
     */
    private static void updateScreen(int screen) {
        if ((Input.isPressed(16)) && ((screenState != 11) && (screenState != 21) && (screenState != 22))) {
            setScreen(11);
            return;
        }
        switch (screen) {
            case 0:
                updateMainMenu();
                return;
            case 2:
                updateStats();
                return;
            case 3:
                updateSell();
                return;
            case 4:
                updateWeaponList();
                return;
            case 5:
                updateSkills();
                return;
            case 6:
                updateEntryList();
                return;
            case 11:
                updateItemList();
                return;
            default:
                if (screen == 20) {
                    updatePurchase();
                    return;
                }
                if (screen == 21) {
                    updateReturnToPrevious();
                    return;
                }
                if (screen == 22) {
                    updateBackPage();
                    return;
                }
                if (screen == 23) {
                    updateBackOrConfirm();
                    return;
                }
                if (screen == 24) {
                    return;
                }
                if (screen == 25) {
                    updateTraining();
                }
                return;
        }
    }

    /**
     * Training step. Key 20480 adds trainAmount to the skill's progress, may raise its rank, and
     * credits and charges the units; key 8192 cancels. Either key returns to screen 24. Keys 4 and
     * 8 change the amount in steps of one unit (100 gold).
     */
    private static void updateTraining() {
        if (Input.isPressed(20480)) {
            TrainingData.progress[selectedSkill] += trainAmount;

            // At 49 progress the rank becomes 1–5, taken from the highest column index whose value
            // equals the maximum of columns 0–4, because column 4 is tested first. Example:
            // columns {3, 7, 7, 1, 2} give maximum 7 and rank 3 (column 2).
            if (TrainingData.progress[selectedSkill] >= 49) {
                maxLevel = 0;
                for (int i = 0; i < 5; i++) {
                    maxLevel = Math.max(maxLevel, skillStats[selectedSkill][i]);
                }
                if (maxLevel == skillStats[selectedSkill][4]) {
                    rankLevels[selectedSkill] = 5;
                } else if (maxLevel == skillStats[selectedSkill][3]) {
                    rankLevels[selectedSkill] = 4;
                } else if (maxLevel == skillStats[selectedSkill][2]) {
                    rankLevels[selectedSkill] = 3;
                } else if (maxLevel == skillStats[selectedSkill][1]) {
                    rankLevels[selectedSkill] = 2;
                } else if (maxLevel == skillStats[selectedSkill][0]) {
                    rankLevels[selectedSkill] = 1;
                }
                if (unlockedSkills[selectedSkill]) {
                    TrainingData.changed = true;
                }
            }
            // Both threshold blocks run, so progress of 99 or more first sets 1–5 and then
            // overwrites it with 6–10 by the same column rule.
            if (TrainingData.progress[selectedSkill] >= 99) {
                maxLevel = 0;
                for (int i = 0; i < 5; i++) {
                    maxLevel = Math.max(maxLevel, skillStats[selectedSkill][i]);
                }
                if (maxLevel == skillStats[selectedSkill][4]) {
                    rankLevels[selectedSkill] = 10;
                } else if (maxLevel == skillStats[selectedSkill][3]) {
                    rankLevels[selectedSkill] = 9;
                } else if (maxLevel == skillStats[selectedSkill][2]) {
                    rankLevels[selectedSkill] = 8;
                } else if (maxLevel == skillStats[selectedSkill][1]) {
                    rankLevels[selectedSkill] = 7;
                } else if (maxLevel == skillStats[selectedSkill][0]) {
                    rankLevels[selectedSkill] = 6;
                }
                if (unlockedSkills[selectedSkill]) {
                    TrainingData.changed = true;
                }
            }
            // Progress past 99 is cut back: only the units up to 99 are credited and charged.
            // Example: progress 95 and amount 10 give 105, overflow 6, so 4 units go to column 4,
            // 400 gold is paid and progress is set to 99.
            if ((TrainingData.progress[selectedSkill] - 99) >= 0) {
                setMessage("Phòng tập thể dục ở mức độ đầy đủ!", true);
                skillStats[selectedSkill][4] += (trainAmount - (TrainingData.progress[selectedSkill] - 99));
                if (trainingActive && bonusApplied) {
                    bonusPoints += (trainAmount - (TrainingData.progress[selectedSkill] - 99));
                }
                GameCanvas.player.gold -= ((trainAmount - (TrainingData.progress[selectedSkill] - 99)) * 100);
                TrainingData.progress[selectedSkill] = 99;
            } else if (GameCanvas.player.gold < (trainAmount * 100)) {
                setMessage("Tiền không phải là đủ!", true);
            } else {
                skillStats[selectedSkill][4] += trainAmount;
                if (trainingActive && bonusApplied) {
                    bonusPoints += (trainAmount);
                }
                GameCanvas.player.gold -= (trainAmount * 100);
            }
            // Clears the touch redirection to screen 25, because training ends here.
            resetRequested = false;
            setScreen(24);
        } else if (Input.isPressed(8192)) {
            resetRequested = false;
            setScreen(24);
        }
        // The amount never goes below 0, and a raise is undone when 100 × amount would exceed
        // gold. Example: 250 gold allows at most 2.
        if (Input.isPressed(4)) {
            trainAmount -= 1;
            if (trainAmount < 0) {
                trainAmount = 0;
            }

        } else if (Input.isPressed(8)) {
            trainAmount += 1;
            if (GameCanvas.player.gold < (trainAmount * 100)) {
                trainAmount -= 1;
                setMessage("Tiền không phải là đủ!", true);
            }
        }
    }

    /**
     * Draws the shared chrome, applies skill bonuses, then dispatches to the screen's painter.
     * Screens 21 and 22 get no bottom strip, and only screens 0 and 11 get soft key labels.
     */
    private static void paintScreen(Graphics g, int screenId) {
        if ((screenId != 21) && (screenId != 22)) {
            UiDraw.fillTranslucent(g, 0, (160 - Font.getDefaultFont().getHeight()), 128, Font.getDefaultFont().getHeight(), 0xA0000000);
            // The colour alternates every four paints: counter values 0–3 modulo 8 are white and
            // 4–7 purple. The counter is reset at 16, so the cycle runs twice per reset.
            g.setColor(((blinkTimer++ % 8) > 3) ? 0x6E0CAB : 0xffffff);
            if (blinkTimer >= 16) {
                blinkTimer = 0;
            }


            g.drawString("0 ch\u00eaa kh\u00f3a \u0111\u1ec3 v\u00e0o c\u1eeda h\u00e0ng di \u0111\u1ed9ng", 64, 160, 33);
            if ((screenId == 0) || (screenId == 11)) {
                GameCanvas.drawSoftKeys(g, "Xác định", "Bi\u0323 hu\u0309y bo\u0309", 0xffff00, -1);
            }
        }


        // Adds the first unlocked skill's bonus when gameMode is above 1 and no bonus is applied
        // yet: 5 × column 0 to entries 0–1, 3 × column 1 to entries 2–3, column 2 to entry 4 and
        // column 3 to entry 5 of both stats and attributes, plus column 4 to bonusPoints. Example:
        // column 0 = 2 adds 10 to stats[0] and stats[1]. On later passes bonusPoints is
        // overwritten with column 4 of each unlocked skill, so the last unlocked index decides it.
        for (int i = 0; i < unlockedSkills.length; i++) {
            if (unlockedSkills[i] && !bonusApplied && (GameCanvas.gameMode > 1)) {
                bonusApplied = true;
                GameCanvas.player.stats[0] += (5 * (skillStats[i][0]));
                GameCanvas.player.stats[1] += (5 * (skillStats[i][0]));
                GameCanvas.player.stats[2] += (3 * (skillStats[i][1]));
                GameCanvas.player.stats[3] += (3 * (skillStats[i][1]));
                GameCanvas.player.stats[4] += (1 * (skillStats[i][2]));
                GameCanvas.player.stats[5] += (1 * (skillStats[i][3]));


                GameCanvas.player.attributes[0] += (5 * (skillStats[i][0]));
                GameCanvas.player.attributes[1] += (5 * (skillStats[i][0]));
                GameCanvas.player.attributes[2] += (3 * (skillStats[i][1]));
                GameCanvas.player.attributes[3] += (3 * (skillStats[i][1]));
                GameCanvas.player.attributes[4] += (1 * (skillStats[i][2]));
                GameCanvas.player.attributes[5] += (1 * (skillStats[i][3]));
                bonusPoints += (skillStats[i][4]);

            } else if (unlockedSkills[i]) {
                bonusPoints = (skillStats[i][4]);
            }
        }

        switch (screenId) {
            case 0:
                paintMainMenu(g);
                return;
            case 2:
                paintStats(g);
                return;
            case 3:
                paintSell(g);
                return;
            case 4:
                paintWeaponList(g);
                return;
            case 5:
                paintSkills(g);
                return;
            case 6:
                paintEntryList(g);
                return;
            case 11:
                paintItemList(g);
                return;
            default:
                if (screenId == 20) {
                    paintPurchase(g);
                    return;
                }
                if (screenId == 21) {
                    paintStatCompare(g);
                    return;
                }
                if (screenId == 22) {
                    paintUpgradeResult(g);
                    return;
                }
                if (screenId == 23) {
                    // Screen 23 draws nothing itself and switches the canvas to state 26 from
                    // inside paint.
                    GameCanvas.setState(26);
                    return;
                }
                if (screenId == 24) {
                    return;
                }
                if (screenId == 25) {
                    paintTraining(g);
                }
        }
        return;
    }

    /**
     * The cost line shows 100 × trainAmount, the same rate updateTraining charges.
     */
    private static void paintTraining(Graphics g) {
        paintPanel(g, 25);
        TextDrawer.drawText(g, (100 * trainAmount) + "Vàng", 25, 2, 17, 0x6E0CAB, -1, 2);
    }

    /**
     * Selects the highest unlocked skill index. If no skill is unlocked, selectedSkill keeps its
     * old value. It also resets subPage to 0.
     */
    private static void findUnlockedSkill() {
        subPage = 0;
        for (int i = 0; i < unlockedSkills.length; i++) {
            if (unlockedSkills[i]) {
                selectedSkill = i;
            }
        }
    }

    /**
     * Draws a layout's background and every element of it. The background is centred on x = 64
     * using the width of the panelElements[layout] zone. Example: width 100 gives panelX 14.
     */
    public final static void paintPanel(Graphics g, int layout) {
        short[] zone = TextDrawer.getZone(layout, panelElements[layout]);
        panelX = 64 - zone[2] / 2;
        // Layout 0 halves offsetW before adding it, so from 480 the panel sits 240, 120, 60, 30,
        // 15, 7, 3, 1 and then 0 pixels right of centre on successive paints, and reaches its
        // place on the ninth.
        if (layout == 0) {
            offsetW = (short) (offsetW / 2);
            panelX += offsetW;
        }
        // Layout 17 gets no background. Layouts 21 and 22 get a fill 10 pixels narrower and 14
        // shorter than the zone. Layouts 9, 12, 19 and 25 use one colour and all the others
        // another.
        if (layout != 17) {
            if ((layout != 21) && (layout != 22)) {
                if ((layout == 12) || (layout == 25) || (layout == 9) || (layout == 19)) {
                    UiDraw.fillTranslucent(g, panelX, zone[1] - TextDrawer.originY, zone[2], zone[3], 0xC003ACFF);
                } else {

                    UiDraw.fillTranslucent(g, panelX, zone[1] - TextDrawer.originY, zone[2], zone[3], 0xB096EDF5);

                }
            } else {
                UiDraw.fillTranslucent(g, panelX, zone[1] - TextDrawer.originY, zone[2] - 10, zone[3] - 14, 0xB096B1B4);
            }
        }

        offsetX /= 2;


        // Draws every element of the layout in table order, so later elements are drawn over
        // earlier ones.
        for (int i = 0; i < TextDrawer.layouts[layout].length; i++) {
            TextDrawer.drawElement(g, layout, i);
        }

    }

    /**
     * The second argument decides whether paintMessage shows one answer label or two; it does not
     * change which keys pollMessageInput accepts.
     */
    private static void setMessage(String newMessage, boolean showDismissHint) {
        message = newMessage;
        showBackOption = showDismissHint;
    }

    /**
     * Popup on layout 19 with the message in red. With showBackOption set, only the return label
     * is drawn; otherwise the confirm and return labels are both drawn.
     */
    private static void paintMessage(Graphics g) {
        paintPanel(g, 19);
        TextDrawer.drawText(g, message, 19, 6, 0, 0xFF0000, -1, 3);

        if (showBackOption) {
            TextDrawer.drawText(g, "Quay trở lại", 19, 5, 40, 0xffff00, -1, 5);
        } else {
            TextDrawer.drawText(g, "Xác định", 19, 4, 36, 0xffff00, -1, 4);
            TextDrawer.drawText(g, "Quay trở lại", 19, 5, 40, 0xffff00, -1, 5);
        }
    }

    /**
     * Answers a popup: 1 for key 20480, -1 for key 8192, 0 when neither is pressed. Both answers
     * empty message, which also stops handleTouch from treating touches as popup touches.
     */
    private static int pollMessageInput() {
        if (Input.isPressed(20480)) {
            message = "";
            return 1;
        } else if (Input.isPressed(8192)) {
            message = "";
            return -1;
        }
        return 0;
    }

    /**
     * Restores the four offsets to 480 so that the main menu panel starts from the right edge
     * again.
     */
    private static void resetOffsets() {
        offsetW = 480;
        offsetX = 480;
        offsetY = 480;
        offsetZ = 480;
    }

    /**
     * Keys 4 and 8 move the cursor through rows 0–5 and wrap at both ends. Key 20480 opens screen
     * 24 for row 0, screen 23 for row 4, and row + 1 otherwise (rows 1, 2, 3 and 5 open screens 2,
     * 3, 4 and 6). Key 8192 sets the canvas to state 4.
     */
    private static void updateMainMenu() {
        if (Input.isPressed(4)) {
            if (mainCursor > 0) {
                mainCursor -= 1;
            } else {
                mainCursor = 5;
            }
        }
        if (Input.isPressed(8)) {
            if (mainCursor < 5) {
                mainCursor += 1;
            } else {
                mainCursor = 0;
            }
        }
        if (Input.isPressed(20480)) {
            if (mainCursor == 0) {
                setScreen(24);
                return;
            } else if (mainCursor == 4) {
                setScreen(23);
                return;
            } else {
                setScreen((mainCursor + 1));
                return;
            }
        }
        if (Input.isPressed(8192)) {
            GameCanvas.setState(4);
        }
    }

    /**
     * Writes player stats into fixed elements of layout 0, several as "current/maximum" pairs and
     * stats[6] as a percentage. The cursor is element 2 + mainCursor.
     */
    private static void paintMainMenu(Graphics g) {
        paintPanel(g, 0);

        TextDrawer.drawText(g, GameCanvas.player.stats[5] + "", 0, 25, 0, 0x6E0CAB, -1, 25);
        TextDrawer.drawText(g, GameCanvas.player.stats[4] + "", 0, 26, 0, 0x6E0CAB, -1, 26);

        TextDrawer.drawText(g, GameCanvas.player.stats[6] + "%", 0, 24, 0, 0x6E0CAB, -1, 24);
        TextDrawer.drawText(g, GameCanvas.player.stats[2] + "/" + GameCanvas.player.stats[3], 0, 27, 0, 0x6E0CAB, -1, 27);
        TextDrawer.drawText(g, GameCanvas.player.stats[0] + "/" + GameCanvas.player.stats[1], 0, 28, 0, 0x6E0CAB, -1, 28);
        TextDrawer.drawText(g, GameCanvas.player.stats[35] + "/" + GameCanvas.player.stats[11], 0,
                29, 0,
                0x6E0CAB, -1, 29);
        TextDrawer.drawText(g, GameCanvas.player.stats[19] + "", 0, 30, 0, 0x6E0CAB, -1, -1);

        TextDrawer.drawText(g, GameCanvas.player.gold + "", 0, 23, 0, 0x6E0CAB, -1, -1);

        TextDrawer.drawCursor(g, 0, 2 + mainCursor, new short[]{0, 0});
    }

    /**
     * Builds the quest rows from QuestManager's active ids. Status 99 gets one suffix and every
     * other status gets the other. The window and the highlighted text line are then reset to the
     * first entry.
     */
    private static void buildEntryList() {
        int[] quests = QuestManager.activeQuestIds();
        entryList = new String[quests.length][2];
        for (int i = 0; i < quests.length; i++) {
            entryList[i][0] = Quest.all[quests[i]].name;
            if (Quest.all[quests[i]].status == 99) {
                entryList[i][0] = new StringBuffer().append(entryList[i][0]).append("(Không cam kết)").toString();
            } else {
                entryList[i][0] = new StringBuffer().append(entryList[i][0]).append("(Dở dang)").toString();
            }
            entryList[i][1] = Quest.all[quests[i]].description;
        }
        listTop = 0;
        listCursor = 0;
        TextDrawer.selectedLine = -1;
        TextDrawer.selectLine(0);
    }

    /**
     * Both keys 8192 and 20480 return to screen 0. Keys 1 and 2 move the cursor inside a window of
     * at most four rows, scrolling once it reaches an edge. Example: 6 entries let listCursor
     * reach 3 and then listTop reach 2, so entry 5 is last. The text line is reselected after
     * every step.
     */
    private static void updateEntryList() {
        if (Input.isPressed(8192) || Input.isPressed(20480)) {
            setScreen(0);
            return;
        }
        if (Input.isPressed(1)) {
            if (listCursor > 0) {
                listCursor -= 1;
            } else if (listTop > 0) {
                listTop -= 1;
            }
            TextDrawer.selectLine(listCursor + listTop);
            return;
        }
        if (Input.isPressed(2)) {
            int visibleRows = Math.min(4, entryList.length);
            // With fewer than four entries, entryList.length - 4 is negative, so listTop stays 0
            // and only the cursor moves.
            if (listCursor < (visibleRows - 1)) {
                listCursor += 1;
            } else if (listTop < (entryList.length - 4)) {
                listTop += 1;
            }
            TextDrawer.selectLine(listCursor + listTop);
        }
    }

    /**
     * Draws up to four names from listTop and the description of the highlighted entry. The length
     * check skips the cursor and description when there are no quests.
     */
    private static void paintEntryList(Graphics g) {
        paintPanel(g, 6);
        if (entryList.length > 0) {
            TextDrawer.drawCursor(g, 6, 14 + listCursor, null);
        }
        int visibleRows = Math.min(4, entryList.length);
        for (int i = 0; i < visibleRows; i++) {
            short[] zone = TextDrawer.getZone(6, 18 + i);
            Rect rect = new Rect((zone[0] - TextDrawer.originX), (zone[1] - TextDrawer.originY), zone[2],
                    zone[3]);
            TextDrawer.drawTextIn(g, entryList[listTop + i][0], rect, 0x6E0CAB, -1, i + listTop);
        }
        if ((listCursor + listTop) < entryList.length) {
            TextDrawer.drawText(g, entryList[listCursor + listTop][1], 6, 12, TextDrawer.getAnchor(6, 12), 0x6E0CAB, -1, listCursor + listTop);
        }
    }

    /**
     * Fills statValues as follows: 0–4 hold the player's current stats, 5–9 the item equipped in
     * slot, 10–14 the candidate at Inventory2 index candidateIndex, and 15–19 candidate minus equipped.
     * Example: equipped 10 and candidate 14 give +4. An empty slot counts as 0.
     */
    private static void computeStats(int slot, int candidateIndex) {
        Item equipped = Inventory2.equipped[slot];
        Item candidate = Inventory2.getItem(0, candidateIndex);

        statValues[0] = GameCanvas.player.stats[1];
        statValues[1] = GameCanvas.player.stats[3];
        statValues[2] = GameCanvas.player.stats[4];
        statValues[3] = GameCanvas.player.stats[5];
        statValues[4] = GameCanvas.player.stats[6];

        statValues[5] = equipped == null ? 0 : equipped.stats[1];
        statValues[6] = equipped == null ? 0 : equipped.stats[3];
        statValues[7] = equipped == null ? 0 : equipped.stats[4];
        statValues[8] = equipped == null ? 0 : equipped.stats[5];
        statValues[9] = equipped == null ? 0 : equipped.stats[6];

        statValues[10] = candidate.stats[1];
        statValues[11] = candidate.stats[3];
        statValues[12] = candidate.stats[4];
        statValues[13] = candidate.stats[5];
        statValues[14] = candidate.stats[6];

        for (int i = 0; i < 5; i++) {
            statValues[15 + i] = statValues[10 + i] - statValues[5 + i];
        }
    }

    /**
     * Clears the two equipped-type flags, which paintStats sets again while drawing the equipped
     * slots. It also resets every cursor and mode of the stats screen and loads the current stats
     * into statValues 0–4.
     */
    private static void resetStatBuffers() {
        Player.equippedType31 = false;
        Player.equippedType32 = false;
        listScroll = 0;
        innerCursor = 0;
        selectedRow = 0;
        subMode = 0;
        statValues[0] = GameCanvas.player.stats[1];
        statValues[1] = GameCanvas.player.stats[3];
        statValues[2] = GameCanvas.player.stats[4];
        statValues[3] = GameCanvas.player.stats[5];
        statValues[4] = GameCanvas.player.stats[6];
    }

    private static void paintStats(Graphics g) {
        paintPanel(g, 2);
        // Mode 0: three equipped slots with names, grade text for category 0 items, the
        // description of the highlighted slot, and the plain current stats.
        if (subMode == 0) {
            if (scrollGemImage == null) {
                scrollGemImage = UiDraw.loadImage("ScrollGem");

            }
            int indicatorHeight = scrollGemImage.getHeight();
            short[] zone = TextDrawer.getZone(2, 31);
            int indicatorX = zone[0] - TextDrawer.originX;
            int indicatorY = zone[1] - TextDrawer.originY;
            int indicatorRange = zone[3] - indicatorHeight;
            // In mode 0 the indicator tracks selectedRow over the three slots: travel = range ×
            // row / 2. Example: range 40 gives 0, 20 and 40 for rows 0–2. It is 0 whenever
            // Inventory2.filtered holds exactly one item.
            int indicatorTravel = (Inventory2.filtered.size() == 1) ? 0 : (indicatorRange * selectedRow) / 2;
            g.drawImage(scrollGemImage, indicatorX - 1, indicatorY + indicatorTravel, 0);
            TextDrawer.drawCursor(g, 2, 19 + selectedRow, null);
            for (int i = 0; i < 3; i++) {
                TextDrawer.drawText(g, tabNames[i], 2, 22 + i * 3, 17, 0x8000FF, -1, 22 + i * 3);
                if (Inventory2.equipped[i] != null) {
                    Item equipped = Inventory2.equipped[i];
                    // Records whether a type 31 or 32 item is equipped; the flags are set while
                    // drawing, so they follow what this paint finds.
                    if (equipped.type == 31) {
                        Player.equippedType31 = true;
                    } else if (equipped.type == 32) {
                        Player.equippedType32 = true;
                    }
                    String displayText = equipped.getText(0) +
                            (Inventory2.getCategory(equipped.type) == 0 ? "\u00a0Đánh giá" + equipped.grade : "");
                    g.setClip(0, 0, 128, 160);
                    TextDrawer.drawText(g, displayText, 2, 24 + i * 3, 17, equipped.getColor(), -1, 24 + i * 3);
                    if (i == selectedRow) {
                        TextDrawer.drawText(g, equipped.getText(1), 2, 18, 17, 0x8000FF, -1, 18);
                    }
                    showCursorAt(2, 23 + i * 3, equipped.icon);
                    GameCanvas.drawSprite(g, cursorSprite);
                }
            }
            for (int i = 0; i < 5; i++) {
                String statText = "" + statValues[i];
                if (i == 4) {
                    statText = statText + "%";
                }
                TextDrawer.drawText(g, statText, 2, statRowElements[i], 20, 0x6E0CAB, -1, statRowElements[i]);
            }
            return;
        }
        // Mode 1 recomputes the comparison on every paint for the highlighted candidate, so
        // statValues 5–19 always follow the cursor.
        computeStats(selectedRow, Inventory2.filteredIndices[listScroll + innerCursor]);
        if (scrollGemImage == null) {
            scrollGemImage = UiDraw.loadImage("ScrollGem");

        }
        int indicatorHeight = scrollGemImage.getHeight();
        short[] zone = TextDrawer.getZone(2, 31);
        int indicatorX = zone[0] - TextDrawer.originX;
        int indicatorY = zone[1] - TextDrawer.originY;
        int indicatorRange = zone[3] - indicatorHeight;
        // The indicator moves in proportion to the list position: travel = range × position /
        // (size − 1). Example: 5 items, range 40 and position 2 give 20.
        int indicatorTravel = (Inventory2.filtered.size() == 1) ? 0 : (indicatorRange * (listScroll + innerCursor)) / (Inventory2.filtered.size() - 1);
        g.drawImage(scrollGemImage, indicatorX - 1, indicatorY + indicatorTravel, 0);
        TextDrawer.drawCursor(g, 2, 19 + innerCursor, null);

        for (int i = 0; i < 3; i++) {
            if (listScroll + i < Inventory2.filtered.size()) {
                Item candidate = (Item) Inventory2.filtered.elementAt(listScroll + i);
                TextDrawer.drawText(g, candidate.getText(0), 2, 24 + i * 3, 17, candidate.getColor(), -1, 24 + i * 3);
                showCursorAt(2, 23 + i * 3, candidate.icon);
                GameCanvas.drawSprite(g, cursorSprite);
                if (i == innerCursor) {
                    TextDrawer.drawText(g, candidate.getText(1), 2, 18, 17, 0x8000FF, -1, 18);
                }
            }
        }
        // An unchanged stat shows its plain value. A changed stat shows the current value, an
        // arrow chosen by the sign of the difference, and current − equipped + candidate. Example:
        // current 50, equipped 10 and candidate 14 give "50 ↑ 54". Row 4 gets a percent sign after
        // both numbers.
        for (int i = 0; i < 5; i++) {
            String statText = "";
            if (statValues[15 + i] == 0) {
                statText = statValues[i] + "";
                TextDrawer.drawText(g, statText, 2, statRowElements[i], 20, 0xFF, -1, statRowElements[i]);
            } else {
                statText = statValues[i] + (i == 4 ? "%" : "") +
                        (statValues[15 + i] > 0 ? " ↑ " : " ↓ ") +
                        (statValues[i] - statValues[5 + i] + statValues[10 + i]) +
                        (i == 4 ? "%" : "");
                TextDrawer.drawText(g, statText, 2, statRowElements[i], 20,
                        statValues[15 + i] > 0 ? 0xFF : 0xFF,
                        -1, statRowElements[i]);
            }
        }
    }

    /**
     * Mode 0 moves between slots 0–2 and resets the text scroll only when the row actually
     * changes. Key 20480 filters Inventory2 for that slot and enters the candidate list only if
     * something matched. Key 8192 returns to screen 0.
     */
    private static void updateStats() {
        if (subMode == 0) {
            if (Input.isPressed(1)) {
                selectedRow -= 1;
                if (selectedRow < 0) {
                    selectedRow = 0;
                } else {
                    TextDrawer.scrollOffset = 0;
                }
            }
            if (Input.isPressed(2)) {
                selectedRow += 1;
                if (selectedRow > 2) {
                    selectedRow = 2;
                } else {
                    TextDrawer.scrollOffset = 0;
                }
            }
            if (Input.isPressed(8192)) {
                setScreen(0);
            }
            if (Input.isPressed(20480)) {
                innerCursor = 0;
                listScroll = 0;
                Inventory2.filterBySlot(selectedRow);
                if (Inventory2.filtered.size() > 0) {
                    subMode = 1;
                }
            }
        } else {
            // In mode 1 the type flags are cleared every frame; they come back once mode 0 draws
            // the equipped slots again.
            Player.equippedType31 = false;
            Player.equippedType32 = false;
            if (Input.isPressed(8192)) {
                subMode = 0;
            }
            // Key 1 at the top row scrolls the window back, stopping at listScroll 0; otherwise it
            // moves the cursor up.
            if (Input.isPressed(1)) {
                if (innerCursor == 0) {
                    listScroll -= 1;
                    if (listScroll < 0) {
                        listScroll = 0;
                    } else {
                        TextDrawer.scrollOffset = 0;
                    }
                } else {
                    innerCursor -= 1;
                    TextDrawer.scrollOffset = 0;
                }
            }
            if (Input.isPressed(2)) {
                // Key 2 at row 2 scrolls the window, and the step is undone if the position would
                // reach the list size. Example: 5 items allow listScroll up to 2 (2 + 2 = 4).
                // Above row 2 the cursor stops at the last item.
                if (innerCursor == 2) {
                    listScroll += 1;
                    if ((listScroll + innerCursor) == Inventory2.filtered.size()) {
                        listScroll -= 1;
                    } else {
                        TextDrawer.scrollOffset = 0;
                    }
                } else if ((listScroll + innerCursor) < (Inventory2.filtered.size() - 1)) {
                    innerCursor += 1;
                    TextDrawer.scrollOffset = 0;
                }
            }
            // Equips the highlighted candidate through its Inventory2 index, returns to mode 0 and
            // reloads the current stats so the slot view shows the new values.
            if (Input.isPressed(20480)) {
                Inventory2.equip(Inventory2.filteredIndices[listScroll + innerCursor]);
                subMode = 0;
                statValues[0] = GameCanvas.player.stats[1];
                statValues[1] = GameCanvas.player.stats[3];
                statValues[2] = GameCanvas.player.stats[4];
                statValues[3] = GameCanvas.player.stats[5];
                statValues[4] = GameCanvas.player.stats[6];
            }
        }
    }

    /**
     * On this screen only key 16 does anything: it sets the canvas to state 4.
     */
    private static void updateBackPage() {
        if (Input.isPressed(16)) {
            GameCanvas.setState(4);
        }
    }

    /**
     * Shows equipped slot 0 with its grade as (grade − 1) → grade and powerBefore → powerAfter. It
     * draws no panel layout of its own apart from layout 22.
     */
    private static void paintUpgradeResult(Graphics g) {
        paintPanel(g, 22);
        Item upgradedItem = Inventory2.equipped[0];
        showCursorAt(22, 2, upgradedItem.icon);
        GameCanvas.drawSprite(g, cursorSprite);
        TextDrawer.drawText(g, upgradedItem.getText(0), 22, 3, 17, 0xFF, -1, 3);
        TextDrawer.drawText(g, "Đánh giá" + (upgradedItem.grade - 1) + "\u00a0→ Cấp" + upgradedItem.grade, 22, 4, 17, 0x6E0CAB, -1, 4);
        TextDrawer.drawText(g, "Tấn công lực lượng" + powerBefore + " → " + powerAfter, 22, 5, 17, 0x6E0CAB, -1, 5);
        TextDrawer.drawText(g, "Bấm phím 0 để tiếp tục", 22, 6, 17, 0x6E0CAB, -1, 6);
    }

    /**
     * Copies the five compared stats into buffer, which needs at least five entries. Entry 4 comes
     * from stats[19], and paintStatCompare shows it first.
     */
    public final static void captureStats(int[] buffer) {
        buffer[0] = GameCanvas.player.stats[1];
        buffer[1] = GameCanvas.player.stats[3];
        buffer[2] = GameCanvas.player.stats[4];
        buffer[3] = GameCanvas.player.stats[5];
        buffer[4] = GameCanvas.player.stats[19];
    }

    /**
     * Key 16 calls setState with the canvas's current state.
     */
    private static void updateReturnToPrevious() {
        if (Input.isPressed(16)) {
            GameCanvas.setState(GameCanvas.state);
        }
    }

    /**
     * Draws statsBefore and statsAfter for each entry as "value" and "→ value" in layout 21, with
     * entry 4 first. The closing hint reuses element 6 of layout 22.
     */
    private static void paintStatCompare(Graphics g) {
        paintPanel(g, 21);
        TextDrawer.drawText(g, statsBefore[4] + "", 21, 7, 20, 0x6E0CAB, -1, 7);
        TextDrawer.drawText(g, " → " + statsAfter[4] + "", 21, 8, 20, 0x6E0CAB, -1, 8);
        TextDrawer.drawText(g, statsBefore[0] + "", 21, 9, 20, 0x6E0CAB, -1, 9);
        TextDrawer.drawText(g, " → " + statsAfter[0] + "", 21, 10, 20, 0x6E0CAB, -1, 10);
        TextDrawer.drawText(g, statsBefore[1] + "", 21, 11, 20, 0x6E0CAB, -1, 11);
        TextDrawer.drawText(g, " → " + statsAfter[1] + "", 21, 12, 20, 0x6E0CAB, -1, 12);
        TextDrawer.drawText(g, statsBefore[2] + "", 21, 13, 20, 0x6E0CAB, -1, 13);
        TextDrawer.drawText(g, " → " + statsAfter[2] + "", 21, 14, 20, 0x6E0CAB, -1, 14);
        TextDrawer.drawText(g, statsBefore[3] + "", 21, 15, 20, 0x6E0CAB, -1, 15);
        TextDrawer.drawText(g, " → " + statsAfter[3] + "", 21, 16, 20, 0x6E0CAB, -1, 16);
        TextDrawer.drawText(g, "Bấm phím 0 để tiếp tục", 22, 6, 17, 0x6E0CAB, -1, 6);
    }

    /**
     * Builds a new popup sprite on every call, because the field is cleared first. It starts the
     * animation at startFrame from frame 0 with delay 8, placed 40 pixels below the centre of
     * element 14 of layout 16.
     */
    private static void initPopup(int startFrame) {
        popupSprite = null;
        if (popupSprite == null) {
            popupSprite = new Sprite2(GameConst.sprites[0]);
            MusicPlayer.select(GameConst.spriteBank);
            popupSprite.setPosition(64, 80);
        }
        popupSprite.setAnimation(startFrame);
        popupSprite.frame = 0;
        popupSprite.frameTime = 0;
        popupSprite.setDelay(8);
        short[] zone = TextDrawer.getZone(16, 14);
        int cx = zone[0] + zone[2] / 2 - TextDrawer.originX;
        int cy = zone[1] + zone[3] / 2 - TextDrawer.originY + 40;
        popupSprite.setPosition(cx, cy);
    }

    /**
     * Paints the socket view over the weapon list. The popup sprite is both drawn and advanced
     * here, so its animation runs at paint rate. Each of the four sockets shows as closed, empty
     * or with its gem name; the highlighted socket with a gem also shows the gem's description.
     */
    private static void paintSlots(Graphics g) {
        paintPanel(g, 16);
        TextDrawer.drawCursor(g, 16, 2 + gemSlot, null);
        MusicPlayer.select(GameConst.spriteBank);
        popupSprite.paint(g);
        popupSprite.update();
        Item target = Inventory2.getItem(0, weaponIndex);
        for (int i = 0; i < 4; i++) {
            if (!target.slotOpen[i]) {
                TextDrawer.drawText(g, "(Không mở)", 16, 10 + i, 0, 0x6E0CAB, -1, 10 + i);
                TextDrawer.drawCursor(g, 16, 16 + i, null);
            } else if (target.sockets[i] == null) {
                TextDrawer.drawText(g, "(Empty)", 16, 10 + i, 0, 0x6E0CAB, -1, 10 + i);
            } else {
                TextDrawer.drawText(g, target.sockets[i].getText(0), 16, 10 + i, 0, 0x6E0CAB, -1, 10 + i);
                showCursorAt(16, 6 + i, target.sockets[i].icon);
                GameCanvas.drawSprite(g, cursorSprite);
                if (i == gemSlot) {
                    TextDrawer.drawText(g, target.sockets[i].getText(1), 16, 15, 0, 0x6E0CAB, -1, 15);
                }
            }
        }
    }

    /**
     * Keys 1 and 2 move by one socket and keys 4 and 8 by two, and the result is clamped to 0–3
     * after all keys. Example: socket 2 with key 8 gives 4, clamped to 3. Key 8192 returns to the
     * weapon list.
     */
    private static void updateSlots() {
        if (Input.isPressed(1)) {
            gemSlot -= 1;
        }
        if (Input.isPressed(2)) {
            gemSlot += 1;
        }
        if (Input.isPressed(4)) {
            gemSlot -= 2;
        }
        if (Input.isPressed(8)) {
            gemSlot += 2;
        }
        if (gemSlot < 0) {
            gemSlot = 0;
        }
        if (gemSlot > 3) {
            gemSlot = 3;
        }
        if (Input.isPressed(8192)) {
            dialogState = 0;
        }
        boolean unlocked = false;
        Item target = Inventory2.getItem(0, weaponIndex);
        // Key 20480 decides by the socket's state. An open empty socket opens the gem list, or
        // shows a message when no gem fits. An open filled socket asks whether to remove its gem.
        if (target.slotOpen[gemSlot]) {
            unlocked = true;
        }
        if (Input.isPressed(20480)) {
            if (unlocked) {
                if (target.sockets[gemSlot] == null) {
                    openGemList(gemSlot);
                    if (Inventory2.gems.size() > 0) {
                        dialogState = 2;
                    } else {
                        savedDialogState = dialogState;
                        dialogState = -100;
                        setMessage("Không thích hợp cho khe đá quý!", false);
                    }
                } else {
                    setMessage("Cho dù để tiêu diệt đá quý của khe cắm này?", false);
                    savedDialogState = dialogState;
                    dialogState = -101;
                }
            } else if (((gemSlot == 0) || (target.slotOpen[gemSlot - 1])) && gemSlot != 3) {
                dialogState = -1;
                setGemPrice(gemSlot == 0 ? 500 : (gemSlot == 1 ? 1000 : 2000));
            } else if (gemSlot == 3) {
                savedDialogState = dialogState;
                dialogState = -100;
                setMessage("Khe cắm mở mức độ đầy đủ như một vũ khí!", false);
            } else if (gemSlot > 0) {
                if (!target.slotOpen[gemSlot - 1]) {
                    savedDialogState = dialogState;
                    dialogState = -100;
                    setMessage("Khe của các mức trước đây không được bật!", false);
                }
            }
        }
    }

    private static void setGemPrice(int cost) {
        gemPrice = cost;
    }

    /**
     * Confirm popup for opening a socket: the socket number is shown counting from 1, with
     * gemPrice. updateGemConfirm handles the keys.
     */
    private static void paintGemConfirm(Graphics g) {
        paintPanel(g, 19);
        TextDrawer.drawText(g, "Xác định mở", 19, 6, 0, 0x8000FF, -1, 6);
        TextDrawer.drawText(g, (gemSlot + 1) + "Cấp khe cắm", 19, 1, 0, 0xFF, -1, 1);
        TextDrawer.drawText(g, "? Cần", 19, 2, 0, 0x8000FF, -1, 2);
        TextDrawer.drawText(g, gemPrice + "Vàng", 19, 3, 0, 0xFF, -1, 3);
        TextDrawer.drawText(g, "Xác định", 19, 4, 36, 0x80FF, -1, 4);
        TextDrawer.drawText(g, "Quay trở lại", 19, 5, 40, 0x80FF, -1, 5);
    }

    /**
     * Opens the slot and takes gemPrice only when gold covers it; the changed item is written back
     * at weaponIndex. Key 8192 returns to the slot view with no change.
     */
    private static void updateGemConfirm() {
        if (Input.isPressed(20480)) {
            if (GameCanvas.player.gold >= gemPrice) {
                Item target = Inventory2.getItem(0, weaponIndex);
                target.slotOpen[gemSlot] = true;
                Inventory2.items.setElementAt(target, weaponIndex);
                dialogState = 1;
                GameCanvas.player.gold -= gemPrice;
            } else {
                setMessage("Không có đủ tiền", false);
                savedDialogState = dialogState;
                dialogState = -100;
            }
        }
        if (Input.isPressed(8192)) {
            dialogState = 1;
        }
    }

    /**
     * Filters the gems that fit the slot. The window starts at -1 so that the first gem sits in
     * the middle row as the selection.
     */
    private static void openGemList(int slot) {
        Inventory2.filterGems(slot);
        gemListTop = -1;
    }

    /**
     * Shows gems from gemListTop to gemListTop + 2 and leaves the rows for indices outside the
     * list blank; the middle row is the selection.
     */
    private static void paintGemList(Graphics g) {
        paintPanel(g, 18);
        for (int i = gemListTop; i < gemListTop + 3; i++) {
            if (i >= 0 && i < Inventory2.gems.size()) {
                Item item = (Item) Inventory2.gems.elementAt(i);
                showCursorAt(18, 6 + i - gemListTop, item.icon);
                GameCanvas.drawSprite(g, cursorSprite);
                TextDrawer.drawText(g, item.getText(0), 18, 3 + i - gemListTop, 0, 0x6E0CAB, -1, 3 + i - gemListTop);
            }
        }
        TextDrawer.drawCursor(g, 18, 9, null);
        TextDrawer.drawCursor(g, 18, 10, null);
        TextDrawer.drawCursor(g, 18, 2, null);
    }

    /**
     * gemListTop stays within -1..size − 2, which keeps the selection gemListTop + 1 within
     * 0..size − 1. Example: 3 gems allow tops -1, 0 and 1. selectedGem is set by paintGemDetail,
     * so accepting inserts the gem shown on the last paint.
     */
    private static void updateGemList() {
        if (Input.isPressed(8192)) {
            dialogState = 1;
        }
        if (Input.isPressed(1)) {
            gemListTop -= 1;
            if (gemListTop < -1) {
                gemListTop += 1;
            }
        }
        if (Input.isPressed(2)) {
            gemListTop += 1;
            if ((gemListTop + 2) > Inventory2.gems.size()) {
                gemListTop -= 1;
            }
        }
        if (Input.isPressed(20480)) {
            Item gem = Inventory2.getItem(1, selectedGem);
            Inventory2.insertGem(weaponIndex, gemSlot, gem);
            dialogState = 1;
        }
    }

    /**
     * Maps the selection gemListTop + 1 through gemIndices to a stock index, stores it in
     * selectedGem and shows that gem's icon, name and description.
     */
    private static void paintGemDetail(Graphics g) {
        paintPanel(g, 17);
        selectedGem = Inventory2.gemIndices[gemListTop + 1];
        Item item = (Item) Inventory2.stock.elementAt(selectedGem);
        showCursorAt(17, 3, item.icon);
        GameCanvas.drawSprite(g, cursorSprite);
        TextDrawer.drawText(g, item.getText(0), 17, 2, 17, 0x6E0CAB, -1, 2);
        TextDrawer.drawText(g, item.getText(1), 17, 4, 17, 0x6E0CAB, -1, 4);
    }

    /**
     * Loads the weapon slot list. listScroll starts at -1 so entry 0 sits in the middle row, and
     * the selection is always listScroll + 1.
     */
    private static void resetWeaponList() {
        Inventory2.prepare(0);
        Inventory2.filterBySlot(0);
        listScroll = -1;
        innerCursor = 0;
        dialogState = 0;
    }

    /**
     * Draws up to three weapons with names at elements 7, 9 and 10; the middle one is the
     * selection. Dialogs are then stacked by dialogState: 1 or more adds the socket view, 2 or
     * more adds the gem list and detail on top, -1 adds the socket view and confirm, and below -99
     * adds only the message over the list.
     */
    private static void paintWeaponList(Graphics g) {
        paintPanel(g, 4);
        for (int i = listScroll; i < listScroll + 3; i++) {
            if (i >= 0 && i < Inventory2.filtered.size()) {
                Item item = (Item) Inventory2.filtered.elementAt(i);
                showCursorAt(4, 11 + i - listScroll, item.icon);
                GameCanvas.drawSprite(g, cursorSprite);
                if ((i - listScroll) == 0) {
                    TextDrawer.drawText(g, (item.getText(0) + (Inventory2.getCategory(item.type) == 0 ?
                                    new StringBuffer().append("\u00a0Đánh giá").append(item.grade).toString() : "")),
                            4, 7, 0, item.getColor(), -1, 7);
                }

                if ((i - listScroll) == 1) {
                    TextDrawer.drawText(g, (item.getText(0) + (Inventory2.getCategory(item.type) == 0 ?
                                    new StringBuffer().append("\u00a0Đánh giá").append(item.grade).toString() : "")),
                            4, 9, 0, item.getColor(), -1, 9);
                }

                if ((i - listScroll) == 2) {
                    TextDrawer.drawText(g, (item.getText(0) + (Inventory2.getCategory(item.type) == 0 ?
                                    new StringBuffer().append("\u00a0Đánh giá").append(item.grade).toString() : "")),
                            4, 10, 0, item.getColor(), -1, 10);
                }

            }
        }
        TextDrawer.drawCursor(g, 4, 8, null);
        if (dialogState >= 1) {
            paintSlots(g);
        }
        if (dialogState >= 2) {
            paintGemList(g);
            paintGemDetail(g);
        }
        if (dialogState == -1) {
            paintSlots(g);
            paintGemConfirm(g);
        }
        if (dialogState < -99) {
            paintMessage(g);
        }
    }

    /**
     * Routes keys to the handler for dialogState. In list mode, keys 1 and 2 keep listScroll
     * between -1 and size − 2, so the selection listScroll + 1 stays inside the list.
     */
    private static void updateWeaponList() {
        if (dialogState == 0) {
            if (Input.isPressed(1)) {
                listScroll -= 1;
                if (listScroll < -1) {
                    listScroll += 1;
                }
            }
            if (Input.isPressed(2)) {
                listScroll += 1;
                if ((listScroll + 2) > Inventory2.filtered.size()) {
                    listScroll -= 1;
                }
            }
            // An empty list ignores the key. Type 32 weapons open no socket view; other types open
            // it with popup animation 20 + 5 × type.
            if (Input.isPressed(20480) && Inventory2.filtered.size() > 0) {
                weaponIndex = Inventory2.filteredIndices[listScroll + 1];
                Item selected = (Item) Inventory2.filtered.elementAt(listScroll + 1);
                if (selected.type != 32) {
                    initPopup(20 + (selected.type * 5));
                    dialogState = 1;
                }
            }
            if (Input.isPressed(8192)) {
                setScreen(0);
                return;
            }
            return;
        }
        if (dialogState == 1) {
            updateSlots();
            return;
        }
        if (dialogState == 2) {
            updateGemList();
            return;
        }
        if (dialogState == -1) {
            updateGemConfirm();
            return;
        }
        if (dialogState < -99) {
            // For the remove-gem question, key 20480 removes the gem in gemSlot from the weapon
            // and key 8192 only closes the popup. Either answer restores savedDialogState.
            if (dialogState == -101) {
                if (pollMessageInput() == 1) {
                    Item target = Inventory2.getItem(0, weaponIndex);
                    target.removeGem(gemSlot);
                    dialogState = savedDialogState;
                    return;
                } else if (pollMessageInput() == -1) {
                    dialogState = savedDialogState;
                }
                return;
            } else if (pollMessageInput() != 0) {
                dialogState = savedDialogState;
            }
        }
    }

    /**
     * Opens the bag on tab 0 with the type 0 filter sorted. It closes both popups and caches
     * whether the list is empty.
     */
    private static void resetBag() {
        sellMode = false;
        amountMode = false;
        cannotSell = false;
        tabIndex = 0;
        Inventory2.filterByType(0);
        Inventory2.sortFiltered();
        listScroll = 0;
        innerCursor = 0;
        listEmpty = Inventory2.filtered.size() == 0;
    }

    /**
     * Paints the bag: panel with highlighted tab, up to four rows, description, scroll indicator,
     * then whichever popup is active.
     */
    private static void paintSell(Graphics g) {
        int i = 5 + tabIndex;
        short savedX;
        short savedY;
        // Placeholder until a row is read. When the list is not empty it is replaced by the
        // highlighted entry before the popups use it.
        Item item = new Item();

        savedX = TextDrawer.getX(3, i);
        savedY = TextDrawer.getY(3, i);

        // Draw the selected tab at its highlighted position, then restore it
        TextDrawer.setX(3, i, TextDrawer.getAltX(3, i));
        TextDrawer.setY(3, i, TextDrawer.getAltY(3, i));

        paintPanel(g, 3);

        TextDrawer.setX(3, i, savedX);
        TextDrawer.setY(3, i, savedY);

        if (!listEmpty) {
            TextDrawer.drawCursor(g, 3, 25 + innerCursor, null);
        }

        // Draws up to four rows from listScroll. Tab 1 adds grade text for category 0 and leaves
        // out the count column, which the other tabs show.
        for (int row = 0; row < Math.min(4, Inventory2.filtered.size()); row++) {
            item = (Item) Inventory2.filtered.elementAt(listScroll + row);
            showCursorAt(3, 29 + row * 3, item.icon);
            GameCanvas.drawSprite(g, cursorSprite);
            TextDrawer.drawText(g, item.getText(0) +
                            (tabIndex == 1 && Inventory2.getCategory(item.type) == 0 ?
                                    new StringBuffer().append("\u00a0Đánh giá").append(item.grade).toString() : ""),
                    3, 30 + row * 3, 0, item.kind == 0 ? item.getColor() : 0x6E0CAB, -1, 30);

            if (tabIndex != 1) {
                TextDrawer.drawText(g, item.count + "", 3, 31 + row * 3, 0, 0x6E0CAB, -1, 31);
            }
        }

        if (!listEmpty) {
            item = (Item) Inventory2.filtered.elementAt(listScroll + innerCursor);
            TextDrawer.drawText(g, item.getText(1), 3, 21, 17, 0x8000FF, -1, 21);
        }


        if (scrollGemImage == null) {
            scrollGemImage = UiDraw.loadImage("ScrollGem");
        }
        int indicatorHeight = scrollGemImage.getHeight();
        short[] zone = TextDrawer.getZone(3, 42);
        int indicatorX = zone[0] - TextDrawer.originX;
        int indicatorY = zone[1] - TextDrawer.originY;
        int indicatorRange = zone[3] - indicatorHeight;
        // Same proportional indicator as the other lists: range × position / (size − 1), and 0 for
        // a single item.
        int indicatorTravel = (Inventory2.filtered.size() == 1) ? 0 : (indicatorRange * (listScroll + innerCursor) / (Inventory2.filtered.size() - 1));

        g.drawImage(scrollGemImage, indicatorX - 1,
                indicatorY + indicatorTravel, 0);

        // Two-choice popup on layout 9 with the cursor on element 2 + sellChoice.
        if (sellMode) {
            paintPanel(g, 9);
            TextDrawer.drawCursor(g, 9, 2 + sellChoice, null);
        }

        if (amountMode) {
            // Kind 0 items of type 31–35 cannot be sold: the popup shows a notice instead of an
            // amount, sets cannotSell and returns before the price is drawn.
            if (0 == item.kind && item.type >= 31 && item.type <= 35) {
                cannotSell = true;
                short[] dim = TextDrawer.getZone(12, panelElements[12]);
                panelX = 64 - dim[2] / 2;

                UiDraw.fillTranslucent(g, panelX, dim[1] - TextDrawer.originY, dim[2], dim[3], 0xB003ACFF);
                TextDrawer.drawText(g, "Có thể không được bán", 12, 5, 17, 0x6E0CAB, -1, 5);
                TextDrawer.drawText(g, item.getText(0), 12, 7, 17, 0x6E0CAB, -1, 7);

                g.setColor(0xFFFF00);
                g.drawString("Quay trở lại", panelX + dim[2], dim[1] - TextDrawer.originY +
                        dim[3], 40);

                return;
            }
            cannotSell = false;
            paintPanel(g, 12);
            TextDrawer.drawText(g, "Bán", 12, 5, 17, 0x6E0CAB, -1, 5);
            TextDrawer.drawText(g, item.getText(0), 12, 7, 17, 0x6E0CAB, -1, 7);

            TextDrawer.drawText(g, sellAmount + "", 12, 4, 17, 0x6E0CAB, -1, 4);
            // Sale value is one fifth of the base price times the amount, using integer division.
            // Example: price 120 and amount 3 give 72.
            TextDrawer.drawText(g, ("Tiền:" + ((item.kind == 0) ? (Database.equipmentInfo[item.type][1] * sellAmount / 5) : (Database.itemInfo[item.type][1] * sellAmount / 5))),
                    12, 6, 17, 0x6E0CAB, -1, 6);
        }
    }

    /**
     * Handles the bag in one of three modes: the two-choice popup, the amount popup, or the tab
     * list.
     */
    private static void updateSell() {
        if (sellMode) {
            if (Input.isPressed(8192)) {
                sellMode = false;
            }
            if (Input.isPressed(1)) {
                sellChoice = 0;
            }
            if (Input.isPressed(2)) {
                sellChoice = 1;
            }
            if (Input.isPressed(20480)) {
                // Choice 0 removes the entry and refilters tab 0 without paying gold; the window,
                // or the cursor when the list is not scrolled, steps back if it was on the removed
                // last entry. Choice 1 opens the amount popup at 1.
                if (sellChoice == 0) {
                    Inventory2.remove(Inventory2.filteredIndices[listScroll + innerCursor]);
                    Inventory2.filterByType(0);
                    listEmpty = Inventory2.filtered.size() == 0;
                    sellMode = false;
                    if (listScroll + innerCursor >= Inventory2.filtered.size()) {
                        if (listScroll > 0) {
                            listScroll -= 1;
                        } else {
                            innerCursor -= 1;
                        }
                    }
                } else {
                    sellMode = false;
                    amountMode = true;
                    sellAmount = 1;
                }
            }
        } else if (amountMode) {
            if (Input.isPressed(8192)) {
                amountMode = false;
            }
            // The highlighted item is read each frame, so the amount stays between 1 and that
            // item's count.
            Item item = (Item) Inventory2.filtered.elementAt(listScroll + innerCursor);
            if (Input.isPressed(8)) {
                sellAmount += 1;
                if (sellAmount > item.count) {
                    sellAmount = item.count;
                }
            }
            if (Input.isPressed(4)) {
                sellAmount -= 1;
                if (sellAmount < 1) {
                    sellAmount = 1;
                }
            }
            if (Input.isPressed(20480) && !cannotSell) {
                // Sells through Inventory2 (kind 0 for tab 1, else 1) and adds the price it
                // returns to gold. The list is refiltered with the current tab's filter, and both
                // popups close with the cursor back at the top.
                int price = Inventory2.sell((tabIndex == 1) ? 0 : 1, Inventory2.filteredIndices[listScroll + innerCursor], sellAmount);
                if (tabIndex == 1) {
                    Inventory2.filterBySlot(5);
                    listEmpty = Inventory2.filtered.size() == 0;
                } else {
                    if (tabIndex == 0) {
                        Inventory2.filterByType(0);
                    }
                    if (tabIndex == 2) {
                        Inventory2.filterByType(1);
                    }
                    if ((listScroll + innerCursor) > Inventory2.filtered.size()) {
                        innerCursor -= 1;
                    }
                    listEmpty = Inventory2.filtered.size() == 0;
                }
                GameCanvas.player.gold += price;


                amountMode = false;
                sellMode = false;
                innerCursor = 0;
                listScroll = 0;
            }
        } else {
            // Keys 4 and 8 change the tab within 0–3 without wrapping. Every press, even one that
            // is clamped at an end, reruns that tab's filter and resets the window to the top.
            if (Input.isPressed(4)) {
                tabIndex = (byte) (tabIndex - 1);
                if (tabIndex < 0) {
                    tabIndex = 0;
                } else {
                    TextDrawer.scrollOffset = 0;
                }
                switch (tabIndex) {
                    case 0:
                        Inventory2.filterByType(0);
                        break;
                    case 1:
                        Inventory2.filterBySlot(5);
                        break;
                    case 2:
                        Inventory2.filterByType(1);
                        break;
                    case 3:
                        Inventory2.filterByType(2);
                        break;
                }
                listScroll = 0;
                innerCursor = 0;
                listEmpty = Inventory2.filtered.size() == 0;
            }
            if (Input.isPressed(8)) {
                tabIndex = (byte) (tabIndex + 1);
                if (tabIndex > 3) {
                    tabIndex = 3;
                } else {
                    TextDrawer.scrollOffset = 0;
                }
                switch (tabIndex) {
                    case 0:
                        Inventory2.filterByType(0);
                        break;
                    case 1:
                        Inventory2.filterBySlot(5);
                        break;
                    case 2:
                        Inventory2.filterByType(1);
                        break;
                    case 3:
                        Inventory2.filterByType(2);
                        break;
                }
                listScroll = 0;
                innerCursor = 0;
                listEmpty = Inventory2.filtered.size() == 0;
            }
            // Key 1 at the top row scrolls back, stopping at 0; otherwise it moves the cursor up.
            if (Input.isPressed(1)) {
                if (innerCursor == 0) {
                    listScroll -= 1;
                    if (listScroll < 0) {
                        listScroll = 0;
                    } else {
                        TextDrawer.scrollOffset = 0;
                    }
                } else {
                    innerCursor -= 1;
                    TextDrawer.scrollOffset = 0;
                }
            }
            // The bag shows four rows: key 2 at row 3 scrolls, and the step is undone when the
            // position would reach the list size. Above row 3 the cursor stops at the last item.
            if (Input.isPressed(2)) {
                if (innerCursor == 3) {
                    listScroll += 1;
                    if ((listScroll + innerCursor) == Inventory2.filtered.size()) {
                        listScroll -= 1;
                    } else {
                        TextDrawer.scrollOffset = 0;
                    }
                } else if ((listScroll + innerCursor) < (Inventory2.filtered.size() - 1)) {
                    innerCursor += 1;
                    TextDrawer.scrollOffset = 0;
                }
            }
            // With items present, tab 0 opens the two-choice popup, tabs 1 and 2 open the amount
            // popup at 1, and tab 3 opens nothing.
            if (Input.isPressed(20480)) {
                if (Inventory2.filtered.size() <= 0) {
                    return;
                }
                if (tabIndex == 0) {
                    sellMode = true;
                    sellChoice = 0;
                } else if (tabIndex != 3) {
                    amountMode = true;
                    sellAmount = 1;
                }
            }
            if (Input.isPressed(8192)) {
                setScreen(0);
            }
            // Key 1024 jumps straight to the item list, screen 11.
            if (Input.isPressed(1024)) {
                setScreen(11);
            }
        }
    }

    /**
     * Input is cleared after opening so that the key which led here is not read again by
     * updateSkills.
     */
    private static void openSkills() {
        skillBoard.open(10, true);
        Input.clear();
    }

    /**
     * Any key closes the no-points or max-level dialog. Closing the result dialog also refreshes
     * the board. Without a dialog, the board handles movement, key 8192 leaves, and key 20480
     * spends a point.
     */
    private static void updateSkills() {
        Player player = GameCanvas.player;
        if (showNoPoints || showMaxMessage) {
            if (Input.anyPressed()) {
                showMaxMessage = false;
                showNoPoints = false;
                showingResult = false;
                Input.clear();
            }
        } else {
            if (showingResult && Input.anyPressed()) {
                showMaxMessage = false;
                showNoPoints = false;
                showingResult = false;
                Input.clear();
                skillBoard.refresh();
            }
            skillBoard.update();
            if (Input.isPressed(8192)) {
                // In canvas states 15, 16 and 18, leaving sets the canvas to state 16 instead of
                // returning to screen 0.
                if (GameCanvas.state != 15 && GameCanvas.state != 16 && GameCanvas.state != 18) {
                    setScreen(0);
                    return;
                } else {
                    GameCanvas.setState(16);
                    return;
                }
            } else {
                // Key 20480 counts whether it was just pressed or is held, so a point is spent on
                // every update where either reports true, until a dialog stops it.
                if (Input.isPressed(20480) || Input.isHeld(20480)) {
                    // Tab 0 spends points from attributes[38] and tab 1 from attributes[39];
                    // having none shows the no-points dialog and spends nothing.
                    if (skillBoard.tab == 0 && player.attributes[38] <= 0) {
                        showNoPoints = true;
                        return;
                    }
                    if (skillBoard.tab == 1 && player.attributes[39] <= 0) {
                        showNoPoints = true;
                        return;
                    }
                    if (skillBoard.current().nextLevel() < 0) {
                        showMaxMessage = true;
                        return;
                    }
                    // Spends one point and raises the skill's progress (data[4]). When progress
                    // reaches Database.skillInfo[id][6], the skill is replaced in player.skills by
                    // a new Gem made from skillInfo[id][2], and the result dialog is shown.
                    // Example: required 3 and progress 2 become 3, so the skill is replaced.
                    short required = (Database.skillInfo[skillBoard.current().getId()][6]);
                    if (skillBoard.tab == 0) {
                        player.attributes[38]--;
                    } else {
                        player.attributes[39]--;
                    }
                    skillBoard.current().data[4]++;
                    if (skillBoard.current().data[4] >= required) {
                        short skillType = Database.skillInfo[skillBoard.current().getId()][2];
                        Gem newGem = Gem.create((short) 2, skillType);
                        for (int i = 0; i < player.skills.length; i++) {
                            if (player.skills[i] == skillBoard.current()) {
                                player.skills[i] = newGem;
                            }
                        }
                        showingResult = true;
                        Input.clear();
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Paints the skill screen: point counters, tab cursor, skill rows with progress bars, the
     * current skill's description, a side panel, and any active dialog.
     */
    private static void paintSkills(Graphics g) {
        paintPanel(g, 5);
        if (GameCanvas.rsImage == null) {
            GameCanvas.rsImage = UiDraw.loadImage("RS");

        }
        if (GameCanvas.bsImage == null) {
            GameCanvas.bsImage = UiDraw.loadImage("BS");

        }
        if (GameCanvas.numImage == null) {
            GameCanvas.numImage = UiDraw.loadImage("NUM");

        }
        // Anchor 20 is TOP|LEFT and anchor 6 is VCENTER|LEFT in MIDP Graphics. The first 12-pixel
        // cell of numImage is drawn beside each counter icon.
        g.drawImage(GameCanvas.rsImage, 64, 10, 20);
        g.drawImage(GameCanvas.bsImage, 64, 30, 20);

        g.drawRegion(GameCanvas.numImage,
                0, 0,
                12, 13,
                0, 64 + GameCanvas.rsImage.getWidth(),
                10 + GameCanvas.rsImage.getHeight() / 2,
                6);
        g.drawRegion(GameCanvas.numImage,
                0, 0,
                12, 13, 0, 64
                        + GameCanvas.rsImage.getWidth(),
                30 + GameCanvas.rsImage.getHeight() / 2,
                6);


        // Digits are drawn from the lowest digit at slot 3 leftwards, 10 pixels apart, using the
        // cell at x = 12 × digit + 12. Example: 25 draws 5 at slot 3 and 2 at slot 2. The do-while
        // draws one digit even for 0.
        int rsCount = GameCanvas.player.attributes[38];
        int rsSlot = 3;


        do {
            int digit = rsCount % 10;
            g.drawRegion(GameCanvas.numImage,
                    0 + 12 * digit + 12, 0,
                    12, 13, 0, (64 + GameCanvas.rsImage.getWidth() + 10 * rsSlot) + 5,
                    (10 + GameCanvas.rsImage.getHeight() / 2), 6);


            rsSlot--;


        } while ((rsCount /= 10) > 0);


        int bsCount = GameCanvas.player.attributes[39];
        int bsSlot = 3;


        do {
            int digit = bsCount % 10;
            g.drawRegion(GameCanvas.numImage, (0 + 12 * digit) + 12, 0, 12, 13, 0, (64 + GameCanvas.bsImage.getWidth() + 10 * bsSlot) + 5, (30 + GameCanvas.rsImage.getHeight() / 2), 6);


            bsSlot--;


        } while ((bsCount /= 10) > 0);


        TextDrawer.drawCursor(g, 5, 8 + skillBoard.tab, new short[]{0, 0});


        // Each visible row gets a bar of width zone width × progress / required. Example: width
        // 80, progress 1 and required 4 give 20. Required values of 0 or less skip the bar, which
        // also avoids a division by zero.
        for (int i = 0; i < skillBoard.visibleCount(); i++) {


            short[] zone = TextDrawer.getZone(5, 11 + i);
            Rect rect = new Rect((zone[0] - TextDrawer.originX),
                    (zone[1] - TextDrawer.originY),
                    (zone[2]),
                    (zone[3]));

            short required = Database.skillInfo[(skillBoard.skillAt((i + skillBoard.scroll)).getId())][6];
            short progress = skillBoard.skillAt((i + skillBoard.scroll)).data[4];


            if (required > 0) {
                int barWidth = zone[2] * progress / required;
                g.setClip(0, 0, 128, 160);
                g.setColor(0xFFCB00);
                g.fillRoundRect((zone[0] - TextDrawer.originX), (zone[1] - TextDrawer.originY
                        + 1), barWidth, (zone[3] - 2), 3, 3);

            }
            TextDrawer.drawTextIn(g, skillBoard.skillAt((i + skillBoard.scroll)).getName()
                    + " " + progress + "/" + required, rect, 0x6E0CAB, -1, i);
        }
        TextDrawer.drawText(g, skillBoard.current().getDescription(), 5, 6, 17, 0x6E0CAB, -1, skillBoard.selectedIndex());
        // The side panel is layout 14 when attributes[37] is 0 and layout 15 otherwise.
        if (GameCanvas.player.attributes[37] == 0) {
            paintPanel(g, 14);
        } else {
            paintPanel(g, 15);
        }
        if (showingResult) {
            UiDraw.drawDialog(g, skillUpMessage, null, null, 0x6E0CAB, 0);
        } else if (showNoPoints) {
            UiDraw.drawDialog(g, noPointsMessage, null, null, 0x6E0CAB, 0);
        } else if (showMaxMessage) {
            UiDraw.drawDialog(g, maxSkillMessage, null, null, 0x6E0CAB, 0);
        }
    }

    /**
     * Either key 8192 or key 20480 returns to screen 0.
     */
    private static void updateBackOrConfirm() {
        if (Input.isPressed(8192) || Input.isPressed(20480)) {
            setScreen(0);
        }
    }

    /**
     * Prepares the buy screen for SaveData.pendingItemId. The sprite animation is 18 + 3 × the
     * digit that starts the item's text 2; example: a text starting with '2' gives animation 24.
     */
    private static void initPurchase() {
        purchaseSprite = null;
        purchaseItemId = SaveData.pendingItemId;
        if (purchaseSprite == null) {
            purchaseSprite = new Sprite2(GameConst.sprites[0]);
            MusicPlayer.select(GameConst.spriteBank);
            purchaseSprite.setPosition(64, 80);
        }
        Item purchaseItem = Item.create(0, purchaseItemId);
        int itemClass = (purchaseItem.getText(2).charAt(0) - '0');
        purchaseSprite.setAnimation(18 + itemClass * 3);
        purchaseState = 0;
    }

    /**
     * Key 20480 answers the question: if gold covers equipmentInfo[type][1], it is paid, one item
     * is added and SaveData.flags[flagIndex] is set; otherwise a message is shown. Key 8192 leaves
     * to canvas state 4. Once answered, key 8192 on the message also leaves, and key 20480 leaves
     * the message in place.
     */
    private static void updatePurchase() {
        if (purchaseState == 0) {
            if (Input.isPressed(8192)) {
                GameCanvas.setState(4);
            }
            if (Input.isPressed(20480)) {
                purchaseState = 1;
                Item currentItem = Item.create(0, purchaseItemId);
                short price = Database.equipmentInfo[currentItem.type][1];
                if (GameCanvas.player.gold >= price) {
                    GameCanvas.player.gold -= price;
                    Inventory2.add(0, purchaseItemId, 1);
                    SaveData.flags[SaveData.flagIndex] = 1;
                    setMessage("Đã mua", false);
                } else {
                    setMessage("Không có đủ tiền", false);
                }
            }
        } else {
            int inputState = pollMessageInput();
            if (inputState == 1) {
            } else if (inputState == -1) {
                GameCanvas.setState(4);
            }
        }
    }

    /**
     * Draws the item, its price from equipmentInfo and the answer labels; once purchaseState is 1
     * the result message is drawn over it.
     */
    private static void paintPurchase(Graphics g) {
        paintPanel(g, 20);
        purchaseSprite.paint(g);
        purchaseSprite.update();
        Item currentItem = Item.create(0, purchaseItemId);
        TextDrawer.drawText(g, currentItem.getText(1), 20, 3, 17, 0x6E0CAB, -1, 3);
        TextDrawer.drawText(g, "Có để chi tiêu", 20, 4, 17, 0x6E0CAB, -1, 4);
        TextDrawer.drawText(g, Database.equipmentInfo[currentItem.type][1] + "Vàng", 20, 5, 17, 0xE4CA89, -1, 5);
        TextDrawer.drawText(g, "Mua", 20, 6, 17, 0x6E0CAB, -1, 6);
        TextDrawer.drawText(g, currentItem.getText(0), 20, 7, 17, currentItem.getColor(), -1, 7);
        TextDrawer.drawText(g, "\uff1f", 20, 8, 17, 0x6E0CAB, -1, 8);
        TextDrawer.drawText(g, "Xác định", 20, 9, 36, 0xff0000, -1, 9);
        TextDrawer.drawText(g, "Quay trở lại", 20, 10, 40, 0xff0000, -1, 10);
        if (purchaseState == 1) {
            paintMessage(g);
        }
    }

    /**
     * Fills itemIds for a tab from row currentCategory: tab 0 takes all of shopEquipment, tab 2
     * the first 40 of shopItems, and tab 1 the rest of shopItems after those 40. Example: a row of
     * 55 gives tab 1 fifteen ids. Other tab values leave itemIds as it was.
     */
    private static void loadItemList(int category) {
        if (category == 0) {
            itemIds = new int[Database.shopEquipment[currentCategory].length];
            for (int i = 0; i < Database.shopEquipment[currentCategory].length; i++) {
                itemIds[i] = Database.shopEquipment[currentCategory][i];
            }
        }
        if (category == 2) {
            itemIds = new int[40];
            for (int i = 0; i < 40; i++) {
                itemIds[i] = Database.shopItems[currentCategory][i];
            }
        }
        if (category == 1) {
            itemIds = new int[Database.shopItems[currentCategory].length - 40];
            for (int i = 40; i < Database.shopItems[currentCategory].length; i++) {
                itemIds[i - 40] = Database.shopItems[currentCategory][i];
            }
        }
    }

    /**
     * Sets the label elements of the three tabs, returns to tab 0 at the top and loads its ids.
     */
    private static void resetCategory() {
        categoryRowSlots[0] = 10;
        categoryRowSlots[1] = 11;
        categoryRowSlots[2] = 45;
        innerCursor = 0;
        listScroll = 0;
        categoryIndex = 0;
        loadItemList(categoryIndex);
    }

    /**
     * Browsing mode: keys 4 and 8 change the tab and reset the window. The tab is clamped to 0–2
     * and its ids are reloaded on every update, so itemIds always matches categoryIndex.
     */
    private static void updateItemList() {
        if (purchaseMode == 0) {
            if (Input.isPressed(4)) {
                categoryIndex -= 1;
                innerCursor = 0;
                listScroll = 0;
                TextDrawer.scrollOffset = 0;
            }
            if (Input.isPressed(8)) {
                categoryIndex += 1;
                innerCursor = 0;
                listScroll = 0;
                TextDrawer.scrollOffset = 0;
            }
            categoryIndex = categoryIndex < 0 ? 0 : (categoryIndex > 2 ? 2 : categoryIndex);
            loadItemList(categoryIndex);
            // Key 1 at the top row scrolls back while listScroll is above 0; otherwise it moves
            // the cursor up.
            if (Input.isPressed(1)) {
                if (innerCursor == 0) {
                    if (listScroll > 0) {
                        listScroll -= 1;
                        TextDrawer.scrollOffset = 0;
                    }
                } else {
                    innerCursor = (byte) (innerCursor - 1);
                    TextDrawer.scrollOffset = 0;
                }
            }
            // Five visible rows: at row 4 the window scrolls, and the step is undone if it would
            // pass the last id; above row 4 the cursor stops at the last id.
            if (Input.isPressed(2)) {
                if (innerCursor == 4) {
                    listScroll += 1;
                    if ((listScroll + innerCursor) == itemIds.length) {
                        listScroll -= 1;
                    } else {
                        TextDrawer.scrollOffset = 0;
                    }
                } else if ((listScroll + innerCursor) < (itemIds.length - 1)) {
                    innerCursor = (byte) (innerCursor + 1);
                    TextDrawer.scrollOffset = 0;
                }
            }
            // Key 8192 returns to screen 0 and, when the canvas is in state 7, applies state 7
            // again.
            if (Input.isPressed(8192)) {
                setScreen(0);
                if (GameCanvas.state == 7) {
                    GameCanvas.setState(GameCanvas.state);
                }
            }
            // Key 20480 opens the quantity popup at 1 and returns, so the popup's own keys are
            // read from the next update on.
            if (Input.isPressed(20480)) {
                purchaseMode = 1;
                quantity = 1;
                return;
            }
            return;
        }
        if (purchaseMode == 1) {
            // Quantity mode reads the highlighted id as equipment on tab 0 and as an item
            // otherwise. Type 63 items ignore keys 4 and 8, so their quantity stays 1.
            Item item = Item.create(categoryIndex == 0 ? 0 : 1, itemIds[listScroll + innerCursor]);
            if (item.type != 63) {
                if (Input.isPressed(4)) {
                    quantity -= 1;
                }
                if (Input.isPressed(8)) {
                    quantity += 1;
                }
            }
            if (quantity < 1) {
                quantity = 1;
            }
            if (Input.isPressed(20480)) {
                // The cost is unit price × quantity. Example: price 30 and quantity 4 cost 120.
                // Equipment is added one piece per call, and items are added in a single call with
                // the whole quantity.
                short price = item.kind == 0 ? Database.equipmentInfo[item.type][1] : Database.itemInfo[item.type][1];
                int cost = price * quantity;
                if (GameCanvas.player.gold < cost) {
                    purchaseMode = 2;
                    // With gameMode -1 the shortfall message shows only the return label;
                    // otherwise it shows both labels.
                    if (GameCanvas.gameMode == -1) {
                        setMessage("Tiền không phải là đủ!", true);
                    } else {
                        setMessage("Tiền không phải là đủ!", false);
                    }
                } else {
                    GameCanvas.player.gold -= cost;
                    purchaseMode = 2;
                    setMessage("Thành công mua!", true);
                    if (categoryIndex >= 1) {
                        if (item.type != 63) {
                            Inventory2.add(1, item.type, quantity);
                        }
                    } else {
                        for (int i = 0; i < quantity; i++) {
                            Inventory2.add(0, item.type, 1);
                        }
                    }
                }
            }
            if (Input.isPressed(8192)) {
                purchaseMode = 0;
                return;
            }
            return;
        }
        if (purchaseMode == 2) {
            // Key 20480 closes only the not-enough-money message, and key 8192 closes either
            // message. Both return to browsing.
            if (Input.isPressed(20480) && message.startsWith("Tiền không phải là đủ")) {
                purchaseMode = 0;
                message = "";
            } else if (Input.isPressed(8192)) {
                purchaseMode = 0;
                message = "";
            }
        }
    }

    /**
     * Draws the panel once as is, then again with the current tab's label moved to its alternate
     * position. The saved position is restored afterwards so the layout table is left unchanged
     * for other screens.
     */
    private static void paintItemList(Graphics g) {
        paintPanel(g, 11);
        short savedX = TextDrawer.getX(11, categoryRowSlots[categoryIndex]);
        short savedY = TextDrawer.getY(11, categoryRowSlots[categoryIndex]);
        TextDrawer.setX(11, categoryRowSlots[categoryIndex], TextDrawer.getAltX(11, categoryRowSlots[categoryIndex]));
        TextDrawer.setY(11, categoryRowSlots[categoryIndex], TextDrawer.getAltY(11, categoryRowSlots[categoryIndex]));
        paintPanel(g, 11);
        TextDrawer.setX(11, categoryRowSlots[categoryIndex], savedX);
        TextDrawer.setY(11, categoryRowSlots[categoryIndex], savedY);
        TextDrawer.drawText(g, GameCanvas.player.gold + "", 11, 28, 17, 0x6E0CAB, -1, 28);
        TextDrawer.drawCursor(g, 11, 23 + innerCursor, null);
        // Five rows from listScroll, each with the icon at element 30 + 2i, the name at 31 + 2i
        // and the price at 40 + i. Rows past the end of itemIds are left blank.
        for (int i = 0; i < 5; i++) {
            Item item = null;
            if (i + listScroll < itemIds.length) {
                if (categoryIndex == 0) {
                    item = Item.create(0, itemIds[listScroll + i]);
                } else {
                    item = Item.create(1, itemIds[listScroll + i]);
                }
                showCursorAt(11, 30 + i * 2, item.icon);
                GameCanvas.drawSprite(g, cursorSprite);
                int rowColor = item.kind == 0 ? item.getColor() : 0x6E0CAB;
                TextDrawer.drawText(g, item.getText(0), 11, 31 + i * 2, 17, rowColor, -1, 31 + i * 2);
                int price = item.kind == 0 ? Database.equipmentInfo[item.type][1] : Database.itemInfo[item.type][1];
                TextDrawer.drawText(g, price + "", 11, 40 + i, 17, 0x6E0CAB, -1, 40 + i);
                if (i == innerCursor) {
                    TextDrawer.drawText(g, item.getText(1), 11, 19, 17, 0x6E0CAB, -1, 19);
                }
            }
        }
        if (scrollGemImage == null) {
            scrollGemImage = UiDraw.loadImage("ScrollGem");
        }
        int indicatorHeight = scrollGemImage.getHeight();
        short[] zone = TextDrawer.getZone(11, 29);
        int indicatorX = zone[0] - TextDrawer.originX;
        int indicatorY = zone[1] - TextDrawer.originY;
        int indicatorRange = zone[3] - indicatorHeight;
        // Proportional indicator over itemIds, the same formula as the other lists.
        int indicatorTravel = itemIds.length == 1 ? 0 : (indicatorRange * (listScroll + innerCursor) / (itemIds.length - 1));
        g.drawImage(scrollGemImage, indicatorX - 1,
                indicatorY + indicatorTravel, 0);
        // Mode 1 draws the quantity popup with total = quantity × price; mode 2 draws the result
        // message.
        if (purchaseMode == 1) {
            paintPanel(g, 12);
            Item item = Item.create(categoryIndex == 0 ? 0 : 1, itemIds[listScroll + innerCursor]);
            int itemColor = item.kind == 0 ? item.getColor() : 0x6E0CAB;
            TextDrawer.drawText(g, item.getText(0), 12, 5, 17, itemColor, -1, 5);
            TextDrawer.drawText(g, "Số lượng", 12, 7, 17, 0x6E0CAB, -1, 7);
            TextDrawer.drawText(g, quantity + "", 12, 4, 17, 0x6E0CAB, -1, 4);
            int price = item.kind == 0 ? Database.equipmentInfo[item.type][1] : Database.itemInfo[item.type][1];
            TextDrawer.drawText(g, "Tiền:" + (quantity * price), 12, 6, 17, 0x6E0CAB, -1, 6);
        }
        if (purchaseMode == 2) {
            paintMessage(g);
        }
    }

    /**
     * Touch entry point. Three fixed rectangles are tested first and send key 48, 6 or 7. While a
     * popup message is up, two more rectangles send key 6 or 7 and the touch ends there. Otherwise
     * the touch is matched against buttonAreas for activeScreen and turned into a key press or a
     * direct change of state.
     */
    public static final void handleTouch(int px, int py) {
        if (GameCanvas.hitTest(px, py, new short[]{80, 140, 48, 160})) {
            canvas.keyPressed(48);
            return;
        }
        if (GameCanvas.hitTest(px, py, new short[]{0, 140, 25, 160})) {
            canvas.keyPressed(6);
        } else if (GameCanvas.hitTest(px, py, new short[]{103, 140, 128, 160})) {
            canvas.keyPressed(7);
        }
        if (message != "") {
            if (GameCanvas.hitTest(px, py, new short[]{0, 150, 50, 180})) {
                canvas.keyPressed(6);
            } else if (GameCanvas.hitTest(px, py, new short[]{190, 150, 240, 180})) {
                canvas.keyPressed(7);
            }
            return;
        }
        // Screens 21 and 22 skip the table; any touch there sends key 48.
        if ((activeScreen != 21) && (activeScreen != 22)) {
            if (resetRequested) {
                activeScreen = 25;
            }
            if (openRequested) {
                activeScreen = 18;
            }
            int idx;
            // hitTestArea returns the result id stored in the first matching rectangle, not its
            // position; -1 means nothing was hit and the touch is dropped.
            if ((idx = hitTestArea(px, py, buttonAreas[activeScreen])) < 0) {
                return;
            }
            switch (activeScreen) {
                // Main menu: id 6 opens screen 11, id 7 sets canvas state 4, and id 24 opens
                // screen 24. Tapping another row moves the cursor to it; tapping the current row
                // opens screen mainCursor + 1, or screen 23 for row 4.
                case 0:
                    if (idx == 6) {
                        setScreen(11);
                        return;
                    } else if (idx == 7) {
                        GameCanvas.setState(4);
                        return;
                    } else if (idx == 24) {
                        setScreen(24);
                        return;
                    } else if (idx != mainCursor) {
                        mainCursor = idx;
                        return;
                    } else {
                        if (mainCursor != 4) {
                            setScreen((mainCursor + 1));
                            return;
                        } else {
                            setScreen(23);
                            return;
                        }
                    }
                // Stats screen: ids 3 and 4 send keys 6 and 7, and ids 5 and 6 send keys 1 and 2.
                // A row tap first selects the row and a second tap sends key 5. In mode 1 a row
                // past the end of the list is ignored.
                case 2:
                    if (idx == 3) {
                        canvas.keyPressed(6);
                        return;
                    } else if (idx == 4) {
                        canvas.keyPressed(7);
                        return;
                    } else if (idx == 5) {
                        canvas.keyPressed(1);
                        return;
                    } else if (idx == 6) {
                        canvas.keyPressed(2);
                        return;
                    } else if (subMode == 0) {
                        if (idx == selectedRow) {
                            canvas.keyPressed(5);
                            return;
                        } else {
                            selectedRow = idx;
                            return;
                        }
                    } else if (subMode == 1) {
                        if (idx == innerCursor) {
                            canvas.keyPressed(5);
                            return;
                        } else if (listScroll + idx < Inventory2.filtered.size()) {
                            innerCursor = (byte) idx;
                            return;
                        }
                    }
                    break;
                // Bag: ids 0 and 1 send keys 6 and 7. Popups then take their hits from table 20.
                // Otherwise ids 2–5 pick tabs 0–3 with that tab's filter, and ids 6–9 select a row
                // and then activate it.
                case 3:
                    if (idx == 0) {
                        canvas.keyPressed(6);
                        return;
                    }
                    if (idx == 1) {
                        canvas.keyPressed(7);
                        return;
                    }
                    if (sellMode) {
                        int sellIdx;
                        // Table 20 gives ids 10–13 here. Subtracting 10 compares the hit with
                        // sellChoice, so tapping the current choice confirms with key 5 and
                        // tapping the other one only moves the choice; ids 12 and 13 send keys 6
                        // and 7.
                        if ((sellIdx = hitTestArea(px, py, buttonAreas[20])) - 10 == sellChoice) {
                            canvas.keyPressed(5);
                            return;
                        } else if (sellIdx == 10) {
                            sellChoice = 0;
                            return;
                        } else if (sellIdx == 11) {
                            sellChoice = 1;
                            return;
                        } else if (sellIdx == 12) {
                            canvas.keyPressed(6);
                            return;
                        } else if (sellIdx == 13) {
                            canvas.keyPressed(7);
                        }
                    } else {
                        if (amountMode) {
                            int amountIdx;
                            // For the amount popup, table 20 ids 14–17 send keys 3, 4, 6 and 7.
                            if ((amountIdx = hitTestArea(px, py, buttonAreas[20])) == 14) {
                                canvas.keyPressed(3);
                                return;
                            } else if (amountIdx == 15) {
                                canvas.keyPressed(4);
                                return;
                            } else if (amountIdx == 16) {
                                canvas.keyPressed(6);
                                return;
                            } else if (amountIdx == 17) {
                                canvas.keyPressed(7);
                                return;
                            }
                        } else if (idx >= 2 && idx <= 5) {
                            TextDrawer.scrollOffset = 0;
                            tabIndex = (byte) (idx - 2);
                            switch (tabIndex) {
                                case 0:
                                    Inventory2.filterByType(0);
                                    break;
                                case 1:
                                    Inventory2.filterBySlot(5);
                                    break;
                                case 2:
                                    Inventory2.filterByType(1);
                                    break;
                                case 3:
                                    Inventory2.filterByType(2);
                                    break;
                            }
                            listScroll = 0;
                            innerCursor = 0;
                            listEmpty = Inventory2.filtered.size() == 0;
                            loadItemList(categoryIndex);
                            return;
                        } else if (idx >= 6 && idx <= 9) {
                            TextDrawer.scrollOffset = 0;
                            if (innerCursor == idx - 6) {
                                canvas.keyPressed(5);
                                return;
                            } else if ((listScroll + (idx - 6)) < Inventory2.filtered.size()) {
                                innerCursor = (byte) (idx - 6);
                                return;
                            }
                        }
                    }
                    break;
                // Weapon screen: each dialogState has its own range of ids. The list uses ids 0–4
                // and the socket view ids 5–10, where a socket is selected first and opened on a
                // second tap. The gem list uses ids 11–15, and the confirm and message popups use
                // ids 16 and 17.
                case 4:
                    if (dialogState == 0) {
                        if (idx == 0) {
                            canvas.keyPressed(6);
                            return;
                        } else if (idx == 1) {
                            canvas.keyPressed(7);
                            return;
                        } else if (idx == 2) {
                            canvas.keyPressed(1);
                            return;
                        } else if (idx == 3) {
                            canvas.keyPressed(2);
                            return;
                        } else if (idx == 4) {
                            canvas.keyPressed(5);
                            return;
                        }
                    } else {
                        if (dialogState == 1) {
                            if (idx == 5) {
                                canvas.keyPressed(6);
                                return;
                            } else if (idx == 6) {
                                canvas.keyPressed(7);
                                return;
                            } else if (idx >= 7 && idx <= 10) {
                                if (gemSlot == idx - 7) {
                                    canvas.keyPressed(5);
                                    return;
                                }
                                gemSlot = idx - 7;
                                return;
                            }
                        } else {
                            if (dialogState == 2) {
                                if (idx == 11) {
                                    canvas.keyPressed(1);
                                    return;
                                } else if (idx == 12) {
                                    canvas.keyPressed(2);
                                    return;
                                } else if (idx == 13) {
                                    canvas.keyPressed(5);
                                    return;
                                } else if (idx == 14) {
                                    canvas.keyPressed(6);
                                    return;
                                } else if (idx == 15) {
                                    canvas.keyPressed(7);
                                    return;
                                }
                            } else {
                                if (idx == 16) {
                                    canvas.keyPressed(6);
                                    return;
                                } else if (idx == 17) {
                                    canvas.keyPressed(7);
                                    return;
                                }
                                break;
                            }
                        }
                    }
                    break;
                // Id 0 sends key 6 without returning, so the id 1 check still runs; only id 1
                // sends key 7.
                case 5:
                    if (idx == 0) {
                        canvas.keyPressed(6);
                    }
                    if (idx == 1) {
                        canvas.keyPressed(7);
                        return;
                    }
                    break;
                case 6:
                    if (idx == 0) {
                        canvas.keyPressed(6);
                    }
                    if (idx == 1) {
                        canvas.keyPressed(7);
                        return;
                    }
                    break;
                // Item list: ids 0 and 1 send keys 6 and 7 in every mode. While browsing, ids 2–4
                // pick a tab, ids 5–9 select a row and then activate it, and ids 10 and 11 send
                // keys 1 and 2.
                case 11:
                    if (idx == 0) {
                        canvas.keyPressed(6);
                    } else if (idx == 1) {
                        canvas.keyPressed(7);
                    }
                    if (purchaseMode == 0) {
                        if ((idx < 2) || (idx > 4)) {
                            if ((idx < 5) || (idx > 9)) {
                                if (idx == 10) {
                                    canvas.keyPressed(1);
                                    return;
                                } else if (idx == 11) {
                                    canvas.keyPressed(2);
                                    return;
                                }
                            } else if (listScroll + idx - 5 < itemIds.length) {
                                if (innerCursor != idx - 5) {
                                    innerCursor = (byte) (idx - 5);
                                    return;
                                }
                                canvas.keyPressed(5);
                                return;
                            }
                        } else if (idx - 2 != categoryIndex) {
                            categoryIndex = idx - 2;
                            innerCursor = 0;
                            listScroll = 0;
                            TextDrawer.scrollOffset = 0;
                            loadItemList(categoryIndex);
                            return;
                        }
                    } else if (purchaseMode == 1) {
                        // In the quantity popup, table 21 ids 0 and 1 send keys 3 and 4, and ids 4
                        // and 5 send keys 6 and 7.
                        int purchIdx;
                        if ((purchIdx = hitTestArea(px, py, buttonAreas[21])) == 0) {
                            canvas.keyPressed(3);
                            return;
                        } else if (purchIdx == 1) {
                            canvas.keyPressed(4);
                            return;
                        } else if (purchIdx == 4) {
                            canvas.keyPressed(6);
                            return;
                        } else if (purchIdx == 5) {
                            canvas.keyPressed(7);
                            return;
                        }
                    } else if (purchaseMode == 2) {
                        // In the result message, table 21 ids 2 and 3 both send key 6.
                        int msgIdx;
                        if ((msgIdx = hitTestArea(px, py, buttonAreas[21])) == 2) {
                            canvas.keyPressed(6);
                            return;
                        } else if (msgIdx == 3) {
                            canvas.keyPressed(6);
                        }
                    }
                    return;
                // Screen 18 maps ids 2–6 to keys 1, 2, 5, 6 and 7.
                case 18:
                    if (idx == 2) {
                        canvas.keyPressed(1);
                    }
                    if (idx == 3) {
                        canvas.keyPressed(2);
                    }
                    if (idx == 4) {
                        canvas.keyPressed(5);
                    }
                    if (idx == 5) {
                        canvas.keyPressed(6);
                    }
                    if (idx == 6) {
                        canvas.keyPressed(7);
                        return;
                    }
                    break;
                // Screen 23 maps ids 0 and 1 to keys 6 and 7 and ignores other hits.
                case 23:
                    if (idx == 0) {
                        canvas.keyPressed(6);
                        return;
                    } else if (idx == 1) {
                        canvas.keyPressed(7);
                        return;
                    } else {
                        return;
                    }
                // Screen 24: ids 0 and 1 go to screen 0, but the sub-page checks below still run
                // with the same id.
                case 24:
                    if (idx == 0 || idx == 1) {
                        setScreen(0);
                    }

                    // Each sub-page owns a range of ids: 2–5 pick skills 0–3, 6–8 pick
                    // selectedTabB 0–2, and 9–10 pick selectedTabC 0–1. A tap on the entry that is
                    // already selected sends key 5.
                    if (subPage == 0) {
                        if (selectedSkill != idx - 2 && idx <= 5 && idx >= 2) {
                            selectedSkill = idx - 2;
                        } else if (idx <= 5 && idx >= 2) {
                            canvas.keyPressed(5);
                        }
                    }

                    if (subPage == 1) {
                        if (selectedTabB != idx - 6 && idx >= 6 && idx <= 8) {
                            selectedTabB = idx - 6;
                        } else if (idx >= 6 && idx <= 8) {
                            canvas.keyPressed(5);
                        }
                    }
                    if (subPage == 2) {
                        if (selectedTabC != idx - 9 && idx >= 9 && idx <= 10) {
                            selectedTabC = idx - 9;
                            return;
                        } else if (idx == 9) {
                            canvas.keyPressed(5);
                            return;
                        } else if (idx == 10) {
                            canvas.keyPressed(5);
                            return;
                        }
                    }

                    break;
                // Training screen: ids 0–3 send keys 6, 7, 3 and 4. The ids are checked one after
                // another rather than as exclusive branches.
                case 25:
                    if (idx == 0) {
                        canvas.keyPressed(6);
                    }
                    if (idx == 1) {
                        canvas.keyPressed(7);
                    }
                    if (idx == 2) {
                        canvas.keyPressed(3);
                    }
                    if (idx == 3) {
                        canvas.keyPressed(4);
                        return;
                    }

                    break;
            }
        } else {
            canvas.keyPressed(48);
            return;
        }
    }

    /**
     * Returns the fifth entry of the first rectangle in array order that contains the point, so
     * overlapping rectangles resolve to the earlier one. Example: every rectangle of screen 12
     * carries 0, so any hit there returns 0. A null or empty table returns -1.
     */
    public final static int hitTestArea(int px, int py, short[][] areas) {
        int result = -1;
        if ((areas == null) || (areas.length <= 0)) {
            return -1;
        }
        for (int i = 0; i < areas.length; i++) {
            if (GameCanvas.hitTest(px, py, areas[i])) {
                result = areas[i][4];
                break;
            }
        }
        return result;
    }
}
