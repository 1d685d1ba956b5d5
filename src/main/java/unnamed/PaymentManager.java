/*
 * Runs in-game purchases for six numbered slots that are paid by text message, and keeps their
 * state across sessions. The constructor reads configuration arrays from a bundled binary
 * resource, then restores per-slot progress from a record store. A purchase goes canProceed,
 * startChannel, fetchOrder, then paint and handleKey on the confirmation screen. On confirm, a
 * background thread runs sendOrder and sendSms and updates progress. The result screen then leads
 * to advanceChannel for the reward, or goBack if the player leaves. All state is static and
 * indexed by current, so only one slot can be handled at a time.
 */
package unnamed;

import game.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

/**
 * All members are static, but the constructor must run once before anything else. Its loadData
 * call allocates valid, amounts, texts, prices and the other configuration arrays that every
 * method indexes, and they stay null until then.
 */
public final class PaymentManager {
    /**
     * Read from the resource; loadChannelInfo may overwrite element 0. loadData indexes this array
     * with the password count, so it needs at least as many entries as passwords.
     */
    public static String[] channelNumbers;
    /**
     * Per-index keys; each one is combined with the channelNumbers entry at the same index by
     * xorDecode to produce decodedNumbers.
     */
    public static String[] passwords;
    public static String[] decodedNumbers;
    public static String[] channelCodes;
    public static String[] contents;
    /**
     * prices[0] is the unit price that fillTexts divides by. fetchOrder replaces it with the order
     * price, and fillTexts does nothing while it is zero or negative.
     */
    public static int[] prices;
    /**
     * Total each slot must reach. Completion is tested by comparing the slot's amounts entry with
     * its progress entry for equality.
     */
    public static int[] amounts;
    public static int[] doIndexes;
    /**
     * One pair per text, filled by fillTexts: [0] is the number of unit payments still needed and
     * [1] is the unit price capped at the slot total.
     */
    public static int[][] indexPairs;
    /**
     * Per-slot enable flags: startChannel stops before changing the game state for a slot marked
     * false, and canProceed lets the caller continue without payment.
     */
    public static boolean[] valid;
    /**
     * Jagged table of int pairs per entry. advanceChannel reads results[2][0][1] and
     * results[1][1][1] as gold amounts, so those entries need enough pairs.
     */
    public static int[][][] results;
    public static String[] services;
    public static String[] updateStrings;
    /**
     * Working copies shown on screen. fillTexts rewrites them from originalTexts, which keep the
     * placeholder letters.
     */
    public static String[] texts;
    public static String[] originalTexts;
    /**
     * Entries that start with '#' are replaced by null in loadData; indices 0 to 3 and 5 are then
     * copied to other fields.
     */
    public static String[] recommends;
    public static int channelFlag;
    /**
     * Indexed by GameCanvas.levelIndex when slot 3 succeeds, so that index must stay below 25.
     */
    public static boolean[] doneFlags = new boolean[25];
    public static boolean unlocked = false;
    private static String resourcePath = "/bin/l1.bin";
    /**
     * Both key fields are compared with the absolute value of the key code in handleKey, so
     * negative and positive codes act the same.
     */
    private static int confirmKey = 6;
    private static int backKey = 7;
    /**
     * Selected slot, 0 to 5; every six-element array in this class is indexed by it.
     */
    public static byte current = 0;
    /**
     * Persisted; marks exempt slots as fully paid, and canProceed treats such a slot as already
     * bought.
     */
    public static boolean[] completed = new boolean[6];
    /**
     * Persisted byte per slot. startChannel sets it to 0 for non-exempt slots, and the send thread
     * adds one through getRetries after each send on the fallback route.
     */
    private static byte[] statuses = new byte[6];
    /**
     * Record store name shared by saveState and loadState.
     */
    private static String storeName = "";
    /**
     * Persisted as the last int of the saved record.
     */
    private static int balance = 0;
    /**
     * Per-slot snapshot of the seven order fields in the order number, text, description, price,
     * code, primaryNumber, primaryText; matchesOrder compares a new order against this row.
     */
    private static String[][] details = new String[6][7];
    public static String hotline = null;
    public static String noticeText = null;
    public static String footer = null;
    public static String platformUrl;
    public static boolean pendingUrl = false;
    /**
     * Built by fetchOrder. paint and sendOrder read its fields, so fetchOrder must run before the
     * payment screen is drawn or confirmed.
     */
    public static Order currentOrder = null;
    /**
     * True once the primary route has been used for the slot; startChannel clears it so each
     * opening of the screen allows one primary attempt.
     */
    public static boolean[] smsTried = new boolean[6];
    /**
     * Set whenever the fallback route is used; goBack for slot 0 and canProceed read and clear it.
     */
    public static boolean[] smsSent = new boolean[6];
    /**
     * True when the last send used the primary route. It decides whether progress is advanced and
     * which result message paint shows.
     */
    public static boolean lastSmsSent = false;
    /**
     * Persisted amount paid per slot; it grows by currentOrder.price after each successful
     * fallback send.
     */
    private static int[] progress = new int[6];
    /**
     * Screen mode flags. paint and handleKey check them in the order loading, resultShown,
     * messageShown, and otherwise show the confirmation view.
     */
    private static boolean loading = false;
    private static boolean resultShown = false;
    private static boolean messageShown = false;
    /**
     * Incremented on every frame while loading; modulo 4 it gives 0 to 3 trailing dots.
     */
    private static byte dotCounter = 0;
    /**
     * [0] is drawn at the bottom left and [1] at the bottom right of the confirmation view.
     */
    private static String[] buttonLabels = {
        "", ""
    };
    /**
     * Wrapped progress lines; paint sets it to null after drawing, so it is rebuilt on each frame.
     */
    private static String[] wrappedLines;
    /**
     * Body text box as x, y, width, height; paint computes it once from the first frame's size and
     * keeps it after that.
     */
    public static short[] textBounds = null;
    public static final int gaugeThickness = Style.barSize;
    /**
     * Pixels by which the body text overflows its box. scrollOffset stays between -scrollRange and
     * 0, and scrolling keys are handled only while the range is positive.
     */
    public static int scrollRange = 0;
    public static int scrollOffset = 0;
    private static int highlightColor = 0xffff00;
    private static int textColor = 0xffff00;
    private static int shadowColor = 0;
    private static int buttonColor = 0xffff00;
    public static short screenWidth;
    public static short screenHeight;
    /**
     * Offsets centre the dialog against a 128 by 160 layout; paint recomputes them on every frame.
     */
    public static short offsetX;
    public static short offsetY;
    public static Image backImage;
    /**
     * Slots listed here are one-time purchases: their completion is kept in completed, and
     * fetchOrder may bill only the unpaid remainder.
     */
    public static final byte[] exemptCodes = {};

    /**
     * Writes all persisted state as record 1 in this order: 6 completed booleans, 6 status bytes,
     * 6 progress ints, the details strings row by row, then balance. loadState reads the same
     * order, so any change to one must be mirrored in the other.
     */
    public static final void saveState() {
        RecordStore store = null;
        try {
            // Opens without creating first, so an existing store and its record are kept.
            store = RecordStore.openRecordStore(PaymentManager.storeName,
                                                false);
        }
        catch (Exception exc) {
            // store is null
        }
        // On first use, creates the store and adds a one-byte record; in a new record store that
        // record gets id 1, which lets setRecord below overwrite it.
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(PaymentManager.storeName,
                                                    true);
                store.addRecord(new byte[1], 0, 1);
            }
            catch (Exception exc) {
            }
        }
        try {
            final ByteArrayOutputStream baos =
                    new ByteArrayOutputStream();
            final DataOutputStream dos =
                    new DataOutputStream(baos);
            try {
                // The fixed count of 6 matches the sizes of completed, statuses, progress and
                // details.
                for (int i = 0;
                     i < 6; ++i) {
                    dos.writeBoolean(completed[i]);
                }
                for (int i = 0;
                     i < 6; ++i) {
                    dos.writeByte(statuses[i]);
                }
                for (int i = 0;
                     i < 6; ++i) {
                    dos.writeInt(progress[i]);
                }
                for (int i = 0;
                     i < 6; ++i) {
                    for (int j = 0;
                         j < PaymentManager.details[i]
                                              .length; ++j) {
                        if (PaymentManager.details[i][j] != null) {
                            dos.writeUTF(PaymentManager.details[i][j]);
                        }
                    }
                }
                dos.writeInt(PaymentManager.balance);
            }
            catch (IOException e) {
            }
            // Closing the data stream flushes it before toByteArray copies the buffer.
            dos.close();
            final byte[] resultInfo = baos.toByteArray();
            // Replaces the whole of record 1 with the new bytes.
            store.setRecord(1, resultInfo, 0,
                            resultInfo.length);
            store.closeRecordStore();
            baos.close();
        }
        catch (Exception e2) {
            // Any failure, including a store that could not be opened, is only printed, and the
            // stored data stays as before.
            e2.printStackTrace();
        }
    }

    /**
     * Restores the fields written by saveState. If the store does not exist it returns and keeps
     * the in-memory defaults. A failure partway leaves the fields read so far updated and the rest
     * unchanged.
     */
    private static void loadState() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(PaymentManager.storeName,
                                                false);
        }
        catch (Exception e2) {
            // store is null
        }
        if (store == null) {
            return;
        }
        try {
            // Reads record 1, the only record saveState writes.
            final byte[] resultInfo = store.getRecord(1);
            final DataInputStream dataInputStream =
                    new DataInputStream(new ByteArrayInputStream(resultInfo));
            for (int i = 0;
                 i < 6; ++i) {
                PaymentManager.completed[i] = dataInputStream.readBoolean();
            }
            for (int i = 0;
                 i < 6; ++i) {
                statuses[i] = dataInputStream.readByte();
            }
            for (int i = 0;
                 i < 6; ++i) {
                progress[i] = dataInputStream.readInt();
            }
            for (int i = 0;
                 i < 6; ++i) {
                for (int j = 0;
                     j < PaymentManager.details[i]
                                          .length; ++j) {
                    PaymentManager.details[i][j] = dataInputStream.readUTF();
                }
            }
            PaymentManager.balance = dataInputStream.readInt();
            dataInputStream.close();
            // The store is closed only when every read succeeds.
            store.closeRecordStore();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reads the configuration first and then the saved progress, so a new instance starts with
     * both loaded.
     */
    public PaymentManager() {
        loadData();
        loadState();
    }

    /**
     * String.replace returns a new string, and filled texts no longer contain placeholders, so the
     * templates must be restored before every refill.
     */
    public static final void resetTexts() {
        for (int i = 0;
             i < PaymentManager.originalTexts
                                  .length; ++i) {
            PaymentManager.texts[i] = PaymentManager.originalTexts[i];
        }
    }

    /**
     * Fills the placeholder letters of each text from its slot total, progress and the unit price
     * prices[0]. Example with amounts 8, progress 2, price 2: S gets '8', N gets '3' from 6/2, L
     * gets '6', P gets '2', and indexPairs gets {3, 2}. texts must not be longer than amounts,
     * progress or indexPairs.
     */
    public static final void fillTexts() {
        // A price of zero or less would make the division below fail, so texts are left as they
        // are.
        if (PaymentManager.prices[0] <= 0) {
            return;
        }
        resetTexts();
        // Placeholders S, N, L and P are replaced by the first digit of each value
        for (int i = 0;
             i < PaymentManager.texts
                                  .length; ++i) {
            // replace swaps every occurrence of the letter in the template, not just the first.
            char c = new StringBuffer().append("")
                                       .append(PaymentManager.amounts[i])
                                       .toString()
                                       .charAt(0);
            PaymentManager.texts[i] = PaymentManager.texts[i]
                                                    .replace('S', c);
            // Remaining amount divided by the price, but at least 1. Example: amounts 5, progress
            // 4, price 2 gives a remaining 1, which is below 2, so N is 1.
            int j = PaymentManager.amounts[i] - PaymentManager.progress[i] < PaymentManager.prices[0]
                                                ? 1
                                                    : (PaymentManager.amounts[i] - PaymentManager.progress[i])
                                                    /
                                                    PaymentManager.prices[0];
            c = new StringBuffer().append("").append(j).toString()
                                                       .charAt(0);
            PaymentManager.texts[i] = PaymentManager.texts[i]
                                                    .replace('N', c);
            // Stores the full count, while the text only gets its first digit.
            PaymentManager.indexPairs[i][0] = j;
            j = PaymentManager.amounts[i] - PaymentManager.progress[i];
            c = new StringBuffer().append("").append(j).toString()
                                              .charAt(0);
            PaymentManager.texts[i] = PaymentManager.texts[i]
                                                    .replace('L', c);
            // The price capped at the slot total. Example: amounts 1 and price 2 give 1.
            j = PaymentManager.amounts[i] < PaymentManager.prices[0]
                ? PaymentManager.amounts[i]
                : PaymentManager.prices[0];
            c = new StringBuffer().append("").append(j).toString()
                                                       .charAt(0);
            PaymentManager.texts[i] = PaymentManager.texts[i]
                                                    .replace('P', c);
            PaymentManager.indexPairs[i][1] = j;
            System.out.println(new StringBuffer().append("texts[").append(i)
                                                  .append("]=")
                                                  .append(PaymentManager.texts[i])
                                                  .toString());
        }
    }

    /**
     * Overrides slot 0's number, code, price and service name from ChannelInfo. It does nothing
     * when ChannelInfo reports no number, and it needs the arrays that loadData allocates.
     */
    public static final void loadChannelInfo() {
        final ChannelInfo channelInfo = new ChannelInfo();
        if (channelInfo.getChannelNumber() == null) {
            return;
        }
        PaymentManager.channelNumbers[0] = channelInfo.getChannelNumber();
        System.out.println(new StringBuffer().append("getChannelNumber :")
                                              .append(PaymentManager.channelNumbers[0])
                                              .toString());
        PaymentManager.channelCodes[0] = channelInfo.getChannelCode();
        System.out
                         .println(new StringBuffer().append("getChannelCode :")
                                                    .append(PaymentManager.channelCodes[0])
                                                    .toString());
        // fetchOrder later overwrites prices[0] with the order price, so this value lasts only
        // until the next order is built.
        PaymentManager.prices[0] = channelInfo.getChannelPrice();
        System.out.println(new StringBuffer().append("getChannelPrice :")
                                              .append(PaymentManager.prices[0])
                                              .toString());
        PaymentManager.services[0] = channelInfo.getSpName();
        System.out.println(new StringBuffer().append("getSpName :")
                                              .append(PaymentManager.services[0])
                                              .toString());
    }

    /**
     * Reads sections in a fixed order, each an int count followed by that many entries: numbers,
     * passwords, codes, contents, prices, amounts, doIndexes, valid, results, services, update
     * strings, texts and recommends, and then one int channelFlag. Any exception stops reading, so
     * later arrays stay null.
     */
    private void loadData() {
        final DataInputStream dataInputStream =
                new DataInputStream(this.getClass()
                                                 .getResourceAsStream(PaymentManager.resourcePath));
        try {
            int len = dataInputStream.readInt();
            System.out.println(new StringBuffer().append("number len =")
                                                 .append(len).toString());
            PaymentManager.channelNumbers = new String[len];
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.channelNumbers[i] = dataInputStream
                                                  .readUTF();
                System.out.println(new StringBuffer().append("number=")
                                                     .append(PaymentManager.channelNumbers[i])
                                                     .toString());
            }
            len = dataInputStream.readInt();
            System.out
                             .println(new StringBuffer().append("password len =")
                                                        .append(len)
                                                        .toString());
            PaymentManager.passwords = new String[len];
            // Sized by the password count, and each entry is decoded from the channel number at
            // the same index.
            PaymentManager.decodedNumbers = new String[len];
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.passwords[i] = dataInputStream
                                              .readUTF();
                System.out.println(new StringBuffer().append("password[")
                                                     .append(i)
                                                     .append("]=")
                                                     .append(PaymentManager.passwords[i])
                                                     .toString());
                // Needs a channelNumbers entry at the same index; a shorter number list throws and
                // ends loading.
                PaymentManager.decodedNumbers[i] = xorDecode(PaymentManager.channelNumbers[i],
                                                             PaymentManager.passwords[i]);
                System.out.println(new StringBuffer().append("number[")
                                                     .append(i)
                                                     .append("]=")
                                                     .append(PaymentManager.decodedNumbers[i])
                                                     .toString());
            }
            len = dataInputStream.readInt();
            System.out.println(new StringBuffer().append("chanel len =")
                                                 .append(len).toString());
            PaymentManager.channelCodes = new String[len];
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.channelCodes[i] = dataInputStream
                                                 .readUTF();
                System.out.println(new StringBuffer().append("chanel=")
                                                     .append(PaymentManager.channelCodes[i])
                                                     .toString());
            }
            len = dataInputStream.readInt();
            PaymentManager.contents = new String[len];
            System.out.println(new StringBuffer().append("contents len =")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.contents[i] = dataInputStream
                                             .readUTF();
                System.out.println(new StringBuffer().append("contents[")
                                                     .append(i)
                                                     .append("]=")
                                                     .append(PaymentManager.contents[i])
                                                     .toString());
            }
            len = dataInputStream.readInt();
            PaymentManager.prices = new int[len];
            System.out.println(new StringBuffer().append("price len =")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.prices[i] = dataInputStream.readInt();
                System.out.println(new StringBuffer().append("price[")
                                                     .append(i)
                                                     .append("]")
                                                     .append(" = ")
                                                     .append(PaymentManager.prices[i])
                                                     .append(" ")
                                                     .toString());
            }
            len = dataInputStream.readInt();
            PaymentManager.amounts = new int[len];
            // Sized with amounts so fillTexts can store one pair per entry.
            PaymentManager.indexPairs = new int[len][2];
            System.out.println(new StringBuffer().append("")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.amounts[i] = dataInputStream.readInt();
                System.out.println(new StringBuffer().append("")
                                                     .append(i)
                                                     .append("]")
                                                     .append(" = ")
                                                     .append(PaymentManager.amounts[i])
                                                     .append(" ")
                                                     .toString());
            }
            len = dataInputStream.readInt();
            PaymentManager.doIndexes = new int[len];
            System.out.println(new StringBuffer().append("doIndex len =")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.doIndexes[i] = dataInputStream.readInt();
                System.out.println(new StringBuffer().append("doIndex[")
                                                     .append(i)
                                                     .append("]")
                                                     .append(" = ")
                                                     .append(PaymentManager.doIndexes[i])
                                                     .append(" ")
                                                     .toString());
            }
            len = dataInputStream.readInt();
            PaymentManager.valid = new boolean[len];
            System.out.println(new StringBuffer().append("boolValid len = ")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.valid[i] = dataInputStream.readBoolean();
                System.out.println(new StringBuffer().append("VALID[")
                                                     .append(i)
                                                     .append("]=")
                                                     .append(PaymentManager.valid[i])
                                                     .toString());
            }
            len = dataInputStream.readInt();
            // Each entry has its own pair count, read just before its pairs.
            PaymentManager.results = new int[len][][];
            System.out.println(new StringBuffer().append("RESULT len =")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                final int l = dataInputStream.readInt();
                // Every pair is two ints, read in row order.
                PaymentManager.results[i] = new int[l][2];
                for (int j = 0;
                     j < PaymentManager.results[i].length; ++j) {
                    for (int k = 0;
                         k < PaymentManager.results[i][j].length;
                         ++k) {
                        PaymentManager.results[i][j][k] = dataInputStream.readInt();
                        System.out.print(new StringBuffer().append("RESULT[")
                                                           .append(i)
                                                           .append("]")
                                                           .append("[")
                                                           .append(j)
                                                           .append("]")
                                                           .append("[")
                                                           .append(k)
                                                           .append("] =")
                                                           .append(PaymentManager.results[i][j][k])
                                                           .append("   ")
                                                           .toString());
                    }
                }
                System.out.println();
            }
            len = dataInputStream.readInt();
            PaymentManager.services = new String[len];
            System.out.println(new StringBuffer().append("strServices len =")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.services[i] = dataInputStream.readUTF();
                System.out.println(new StringBuffer().append("strServices[")
                                                     .append(i)
                                                     .append("]=")
                                                     .append(PaymentManager.services[i])
                                                     .toString());
            }
            len = dataInputStream.readInt();
            PaymentManager.updateStrings = new String[len];
            System.out.println(new StringBuffer().append("strUpdate len =")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.updateStrings[i] = dataInputStream
                                                  .readUTF();
                System.out.println(new StringBuffer().append("strUpdate[")
                                                     .append(i)
                                                     .append("]=")
                                                     .append(PaymentManager.updateStrings[i])
                                                     .toString());
            }
            len = dataInputStream.readInt();
            PaymentManager.texts = new String[len];
            PaymentManager.originalTexts = new String[len];
            System.out.println(new StringBuffer().append("texts len =")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                // Both arrays start with the same string; only texts is rewritten by fillTexts.
                PaymentManager.texts[i] = PaymentManager.originalTexts[i] = dataInputStream
                                              .readUTF();
            }
            len = dataInputStream.readInt();
            PaymentManager.recommends = new String[len];
            System.out.println(new StringBuffer().append("strRecommand len =")
                                                 .append(len).toString());
            for (int i = 0;
                 i < len; ++i) {
                PaymentManager.recommends[i] = dataInputStream
                                               .readUTF();
                System.out.println(new StringBuffer().append("strRecommand[")
                                                     .append(i)
                                                     .append("]=")
                                                     .append(PaymentManager.recommends[i])
                                                     .toString());
                if (PaymentManager.recommends[i]
                                         .charAt(0) == '#') {
                    PaymentManager.recommends[i] = null;
                }
            }
            // Needs at least six recommends entries; fewer throws and the catch below skips
            // channelFlag. Entries that were nulled above pass null to their targets.
            PaymentManager.hotline = PaymentManager.recommends[1];
            GameCanvas.infoTexts[2] = PaymentManager.recommends[0];
            HelpScreen.serviceText = PaymentManager.recommends[2];
            PaymentManager.noticeText = PaymentManager.recommends[3];
            PaymentManager.footer = PaymentManager.recommends[5];
            PaymentManager.channelFlag = dataInputStream.readInt();
            System.out.println(new StringBuffer().append("CHANNEL_FLAG=======")
                                                 .append(PaymentManager.channelFlag)
                                                 .toString());
        }
        catch (Exception e) {
            // Errors are only printed; fields not reached keep their previous values.
            e.printStackTrace();
        }
    }

    /**
     * Each byte of s is XORed with every key byte in turn, which equals one XOR with the XOR of
     * all key bytes. Example: key bytes 0x01 and 0x03 XOR each byte with 0x02. Bytes are taken and
     * rebuilt with the platform's default encoding.
     */
    private static final String xorDecode(final String s,
                                          final String s2) {
        final byte[] bytes = s.getBytes();
        final byte[] bytes2 = s2.getBytes();
        for (int i = 0;
             i < bytes.length; ++i) {
            for (int j = 0;
                 j < bytes2.length; ++j) {
                bytes[i] = (byte)(bytes2[j] ^ bytes[i]);
            }
        }
        return new String(bytes);
    }

    /**
     * Chooses between two routes. The primary number and text are used once per opening of the
     * screen when both are set. After that, or when either is null, the fallback number and text
     * are used. Example: the first confirm sends the primary message and leaves progress alone;
     * the second sends the fallback and the thread adds the price.
     */
    private static boolean sendOrder() {
        if (PaymentManager.smsTried[PaymentManager.current] || PaymentManager.currentOrder.primaryNumber == null || PaymentManager.currentOrder.primaryText == null) {
            PaymentManager.lastSmsSent = false;
            // The flag is set before sending, so it stays true even if the send fails.
            PaymentManager.smsSent[PaymentManager.current] = true;
            return sendSms(PaymentManager.currentOrder.number,
                                      PaymentManager.currentOrder.text);
        }
        // The slot is marked as tried before sending, so a failed primary send moves the next
        // attempt to the fallback route.
        PaymentManager.smsTried[PaymentManager.current] = true;
        PaymentManager.lastSmsSent = true;
        return sendSms(PaymentManager.currentOrder.primaryNumber,
                              PaymentManager.currentOrder.primaryText);
    }

    private static boolean sendSms(final String number,
                                   final String payloadText) {
        final String url = new StringBuffer().append("sms://").append(number).toString();
        try {
            MessageConnection connection =
                    (MessageConnection) Connector.open(url);
            final TextMessage textMessage =
                    (TextMessage) connection.newMessage("text");
            textMessage.setPayloadText(payloadText);
            connection.send(textMessage);
            connection.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null or empty input is ignored. Otherwise the URL is stored, pendingUrl is raised and
     * pending input is cleared so the current key press is not handled again.
     */
    public static final void setPlatformUrl(final String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        PaymentManager.platformUrl = url;
        PaymentManager.pendingUrl = true;
        Input.clear();
    }

    /**
     * Sets GameCanvas.active to false, then asks the MIDlet to open the stored URL and waits 200
     * ms; errors are printed and ignored.
     */
    public static final void openPlatformUrl() {
        if (PaymentManager.platformUrl == null || "".equals(PaymentManager.platformUrl)) {
            return;
        }
        Input.clear();
        GameCanvas.active = false;
        try {
            CMIDlet.instance.platformRequest(PaymentManager.platformUrl);
            Thread.sleep(200L);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the payment screen for a slot. It selects the slot, rebuilds the order and resets the
     * per-screen flags and scroll position, then switches GameCanvas to state 24. An invalid slot
     * gets the resets but no state change. An exempt slot opens only if not completed, and a
     * non-exempt slot first has its status set to 0.
     */
    public static final void startChannel(final byte channel,
                                          final boolean exempt) {
        PaymentManager.current = channel;
        // Cleared so the first confirm on this screen tries the primary route.
        PaymentManager.smsTried[PaymentManager.current] = false;
        // Runs before any state change so currentOrder exists when the screen is first painted.
        fetchOrder();
        Input.clear();
        GameCanvas.idleTicks = 0;
        PaymentManager.scrollOffset = 0;
        PaymentManager.dotCounter = 0;
        PaymentManager.messageShown = false;
        PaymentManager.resultShown = false;
        PaymentManager.loading = false;
        if (!PaymentManager.valid[PaymentManager.current]) {
            return;
        }
        if (exempt) {
            if (!PaymentManager.completed[channel]) {
                GameCanvas.setState(24);
            }
        }
        else {
            PaymentManager.statuses[PaymentManager.current] = 0;
            GameCanvas.setState(24);
        }
    }

    /**
     * Reloads the saved state, asks OrderFactory for an order for the current slot, copies it into
     * details and prices[0] and refills the texts. Non-exempt slots request the full amount.
     * Exempt slots request the remainder when it is even. Example: amounts 10 and progress 4
     * request 6, while progress 3 leaves 7, which is odd.
     */
    public static final void fetchOrder() {
        loadState();
        if (isExempt(PaymentManager.current)) {
            int pendingAmount = PaymentManager.amounts[PaymentManager.current] -
                                PaymentManager.progress[PaymentManager.current];
            // For an odd remainder the full amount is requested again and again until matchesOrder
            // finds an order equal to the saved details row; the loop has no other exit.
            if (pendingAmount % 2 != 0) {
                Order candidate = null;
                // Keeps requesting until the order matches the saved one
                while (!matchesOrder(candidate = OrderFactory.create("460",
                        "073",
                        "00",
                        "000",
                        new StringBuffer().append(PaymentManager.amounts[PaymentManager.current])
                                          .append("")
                                          .toString()))) {
                }
                PaymentManager.currentOrder = candidate;
            }
            else {
                PaymentManager.currentOrder = OrderFactory.create("460",
                        "073", "00", "000",
                        new StringBuffer().append(pendingAmount)
                                          .append("")
                                          .toString());
            }
        }
        else {
            PaymentManager.currentOrder = OrderFactory.create("460",
                    "073", "00", "000",
                    new StringBuffer().append(PaymentManager.amounts[PaymentManager.current])
                                      .append("")
                                      .toString());
        }
        // The snapshot follows the field order that matchesOrder expects, and the next saveState
        // persists it.
        PaymentManager.details[PaymentManager.current][0] = PaymentManager.currentOrder.number;
        PaymentManager.details[PaymentManager.current][1] = PaymentManager.currentOrder.text;
        PaymentManager.details[PaymentManager.current][2] = PaymentManager.currentOrder.description;
        PaymentManager.details[PaymentManager.current][3] = new StringBuffer().append(PaymentManager.currentOrder.price)
                                                             .append("")
                                                             .toString();
        PaymentManager.details[PaymentManager.current][4] = new StringBuffer().append(PaymentManager.currentOrder.code)
                                                             .append("")
                                                             .toString();
        PaymentManager.details[PaymentManager.current][5] = PaymentManager.currentOrder.primaryNumber;
        PaymentManager.details[PaymentManager.current][6] = PaymentManager.currentOrder.primaryText;
        // The order price becomes the unit price that fillTexts divides by.
        PaymentManager.prices[0] = PaymentManager.currentOrder.price;
        fillTexts();
    }

    /**
     * Compares the order's seven fields, with price and code turned into strings, against the
     * current slot's saved row and stops at the first mismatch. Fields 0 to 4 call equals on the
     * saved value, so those entries must be non-null. Fields 5 and 6 may be null: two nulls match,
     * and one null against a value does not.
     */
    private static boolean matchesOrder(final Order order) {
        final String[] array = {
            order.number, order.text, order.description, new StringBuffer().append(order.price).append("").toString(),
                                               new StringBuffer().append(order.code).append("").toString(),
                                               order.primaryNumber, order.primaryText
        };
        boolean equals = false;
        for (int i = 0;
             i < array.length; ++i) {
            if (i > 4) {
                if (PaymentManager.details[PaymentManager.current][i] != null) {
                    if (array[i] == null) {
                        equals = false;
                    }
                    else {
                        equals = PaymentManager.details[PaymentManager.current][i]
                                                   .equals(array[i]);
                    }
                }
                else if (array[i] != null) {
                    equals = false;
                }
                else {
                    equals = true;
                }
            }
            else {
                equals = PaymentManager.details[PaymentManager.current][i]
                                            .equals(array[i]);
            }
            if (!equals) {
                break;
            }
        }
        return equals;
    }

    /**
     * Key code 0 is ignored. Any other key resets the idle counter, and while the text overflows,
     * the scroll keys are handled first. Then the active mode decides. On the result screen,
     * confirm closes it and, once the slot total is reached, records completion and applies the
     * reward. On the message screen, back or confirm closes it. On the confirmation screen,
     * confirm starts a send and back leaves.
     */
    public static final void handleKey(final int keyCode) {
        if (keyCode == 0) {
            return;
        }
        GameCanvas.idleTicks = 0;
        if (PaymentManager.scrollRange > 0 && scrollBy(keyCode)) {
            return;
        }
        final int abs = Math.abs(keyCode);
        if (PaymentManager.resultShown) {
            if (abs == PaymentManager.confirmKey) {
                PaymentManager.resultShown = false;
                // If the total is not yet reached, the result screen just closes and the
                // confirmation view shows again for the next payment.
                if (PaymentManager.progress[PaymentManager.current] == PaymentManager.amounts[PaymentManager.current]) {
                    if (isExempt(PaymentManager.current)) {
                        PaymentManager.completed[PaymentManager.current] = true;
                    }
                    else {
                        // A non-exempt slot goes back to zero so it can be bought again later.
                        PaymentManager.progress[PaymentManager.current] = 0;
                    }
                    // State is saved before the reward is applied and the game state changes.
                    saveState();
                    advanceChannel();
                    return;
                }
            }
        }
        else if (PaymentManager.messageShown) {
            if (abs == PaymentManager.backKey || abs == PaymentManager.confirmKey) {
                PaymentManager.messageShown = false;
                return;
            }
        }
        else {
            // Confirm is ignored while loading is set.
            if (abs == PaymentManager.confirmKey && !PaymentManager.loading) {
                // The send runs on its own thread so the key handler returns at once and paint can
                // animate the loading dots meanwhile.
                new Thread() {
                    public final void run() {
                        PaymentManager.setLoading(true);
                        if (sendCurrentOrder()) {
                            PaymentManager.setLoading(false);
                            PaymentManager.setResultShown(true);
                            // Only a fallback send adds the price to progress and counts in
                            // statuses; a primary send leaves both alone.
                            if (!PaymentManager.lastSmsSent) {
                                final byte[] retries = PaymentManager.getRetries();
                                final byte current = PaymentManager.current;
                                ++retries[current];
                                final int[] progressValues = PaymentManager.getProgress();
                                final byte current2 = PaymentManager.current;
                                progressValues[current2] += PaymentManager.currentOrder.price;
                            }
                            // Once progress equals the total, exempt slots are marked completed
                            // before saving.
                            if (PaymentManager.getProgress()[PaymentManager.current] == PaymentManager.amounts[PaymentManager.current]) {
                                if (isExempt(PaymentManager.current)) {
                                    PaymentManager.completed[PaymentManager.current] = true;
                                }
                                PaymentManager.saveState();
                            }
                            // A successful send on slot 3 marks the current level in doneFlags.
                            if (PaymentManager.current == 3) {
                                PaymentManager.doneFlags[GameCanvas.levelIndex] = true;
                            }
                            PaymentManager.saveState();
                            return;
                        }
                        // A failed send shows the message screen, and the slot's progress is left
                        // as it was.
                        PaymentManager.setLoading(false);
                        PaymentManager.setMessageShown(true);
                        System.out.println("*******************");
                        System.out.println("");
                        System.out.println("*******************");
                    }
                }
               .start();
            }
            if (abs == PaymentManager.backKey && !PaymentManager.loading) {
                goBack();
            }
        }
    }

    /**
     * Draws the payment dialog. Offsets centre it against a 128 by 160 layout: width 120 and
     * height 150 give offsetX 4 and offsetY 5. After the frame, exactly one mode is drawn: loading
     * dots, the result text, the failure message or the confirmation view.
     */
    public static final void paint(final Graphics graphics,
                                   final short width,
                                   final short height) {
        PaymentManager.screenWidth = width;
        PaymentManager.screenHeight = height;
        PaymentManager.offsetX = (short)((128 - PaymentManager.screenWidth) /
                                         2);
        PaymentManager.offsetY = (short)((160 - PaymentManager.screenHeight) /
                                         2);
        graphics.setFont(Style.font);
        final short[] frame = {PaymentManager.offsetX, PaymentManager.offsetY, width, height};
        drawFrame(graphics, frame);
        if (PaymentManager.loading) {
            // The counter grows on each frame, so the dots cycle through 0, 1, 2 and 3.
            ++PaymentManager.dotCounter;
            graphics.setColor(PaymentManager.textColor);
            String dots = "";
            for (int i = 0;
                 i < PaymentManager.dotCounter % 4; ++i) {
                dots = new StringBuffer().append(dots).append(".")
                                          .toString();
            }
            Painter.drawOutlinedString(graphics, "", 64,
                                              80, PaymentManager.textColor,
                                              PaymentManager.shadowColor, 33);
            graphics.drawString(dots, 64 +
                                Style.charWidth * 2,
                                77, 33);
        }
        else if (PaymentManager.resultShown) {
            // Insets the result box by 5 pixels on each side: x moves right 5 and the width
            // shrinks by 10.
            frame[0] += 5;
            frame[2] -= 10;
            String string = null;
            // Each slot branch chooses among three texts: a slot-specific one when progress equals
            // the total, a sent-successfully text after a primary send, or a paid text with the
            // progress value appended.
            if (PaymentManager.current == 0) {
                if (PaymentManager.amounts[PaymentManager.current] == PaymentManager.progress[PaymentManager.current]) {
                    string = "";
                }
                else if (PaymentManager.lastSmsSent) {
                    string = "Chúc mừng bạn gửi tin nhắn SMS thành công!";
                }
                else {
                    string = new StringBuffer().append("Chúc mừng bạn đã thanh toán thành công của bạn")
                                                .append(PaymentManager.progress[PaymentManager.current])
                                                .append("")
                                                .toString();
                }
                Painter.drawTextBox(graphics, string, 15, frame,
                                                  17, PaymentManager.highlightColor,
                                                  PaymentManager.shadowColor);
            }
            else if (PaymentManager.current == 1) {
                if (PaymentManager.amounts[PaymentManager.current] == PaymentManager.progress[PaymentManager.current]) {
                    string = "Chúc mừng sự sống lại thành công.";
                }
                else if (PaymentManager.lastSmsSent) {
                    string = "Chúc mừng bạn gửi tin nhắn SMS thành công!";
                }
                else {
                    string = new StringBuffer().append("Chúc mừng bạn đã thanh toán thành công của bạn")
                                                .append(PaymentManager.progress[PaymentManager.current])
                                                .append("")
                                                .toString();
                }
                Painter.drawTextBox(graphics, string, 15, frame,
                                                  17, PaymentManager.highlightColor,
                                                  PaymentManager.shadowColor);
            }
            else if (PaymentManager.current == 2) {
                if (PaymentManager.amounts[PaymentManager.current] == PaymentManager.progress[PaymentManager.current]) {
                    string = "Xin chúc mừng, bạn sẽ có được 4.000 đồng tiền vàng, hệ thống sẽ tự động tiết kiệm số vàng để xóa các lưu trữ sẽ bị mất khi vàng tôi muốn bạn một trò chơi thú vị!";
                }
                else if (PaymentManager.lastSmsSent) {
                    string = "Chúc mừng bạn gửi tin nhắn SMS thành công!";
                }
                else {
                    string = new StringBuffer().append("Chúc mừng bạn đã thanh toán thành công của bạn")
                                                .append(PaymentManager.progress[PaymentManager.current])
                                                .append("")
                                                .toString();
                }
                Painter.drawTextBox(graphics, string, 15, frame,
                                                  17, PaymentManager.highlightColor,
                                                  PaymentManager.shadowColor);
            }
            else if (PaymentManager.current == 3) {
                if (PaymentManager.amounts[PaymentManager.current] == PaymentManager.progress[PaymentManager.current]) {
                    string = "";
                }
                else if (PaymentManager.lastSmsSent) {
                    string = "Chúc mừng bạn gửi tin nhắn SMS thành công!";
                }
                else {
                    string = new StringBuffer().append("Chúc mừng bạn đã thanh toán thành công của bạn")
                                                .append(PaymentManager.progress[PaymentManager.current])
                                                .append("")
                                                .toString();
                }
                Painter.drawTextBox(graphics, string, 15, frame,
                                                  17, PaymentManager.highlightColor,
                                                  PaymentManager.shadowColor);
            }
            else if (PaymentManager.current == 4) {
                if (PaymentManager.amounts[PaymentManager.current] == PaymentManager.progress[PaymentManager.current]) {
                    string = "";
                }
                else if (PaymentManager.lastSmsSent) {
                    string = "Chúc mừng bạn gửi tin nhắn SMS thành công!";
                }
                else {
                    string = new StringBuffer().append("Chúc mừng bạn đã thanh toán thành công của bạn")
                                                .append(PaymentManager.progress[PaymentManager.current])
                                                .append("")
                                                .toString();
                }
                Painter.drawTextBox(graphics, string, 15, frame,
                                                  17, PaymentManager.highlightColor,
                                                  PaymentManager.shadowColor);
            }
            else if (PaymentManager.current == 5) {
                if (PaymentManager.amounts[PaymentManager.current] == PaymentManager.progress[PaymentManager.current]) {
                    string = "";
                }
                else if (PaymentManager.lastSmsSent) {
                    string = "Chúc mừng bạn gửi tin nhắn SMS thành công!";
                }
                else {
                    string = new StringBuffer().append("Chúc mừng bạn đã thanh toán thành công của bạn")
                                                .append(PaymentManager.progress[PaymentManager.current])
                                                .append("")
                                                .toString();
                }
                Painter.drawTextBox(graphics, string, 15, frame,
                                                  17, PaymentManager.highlightColor,
                                                  PaymentManager.shadowColor);
            }
            Painter.drawOutlinedString(graphics, "", PaymentManager.offsetX + 2, PaymentManager.screenHeight + PaymentManager.offsetY -
                                              2, PaymentManager.buttonColor,
                                              PaymentManager.shadowColor, 36);
        }
        else if (PaymentManager.messageShown) {
            Painter.drawTextBox(graphics, "", 0, frame,
                                              17, PaymentManager.highlightColor,
                                              PaymentManager.shadowColor);
            Painter.drawOutlinedString(graphics, PaymentManager.buttonLabels[1],
                                              PaymentManager.offsetX - 2, PaymentManager.offsetY - 2, PaymentManager.buttonColor,
                                              PaymentManager.shadowColor, 40);
        }
        else {
            graphics.setColor(PaymentManager.highlightColor);
            final String progressText = new StringBuffer().append("")
                                                           .append(PaymentManager.progress[PaymentManager.current])
                                                           .append("")
                                                           .append(PaymentManager.amounts[PaymentManager.current] -
                                                                   PaymentManager.progress[PaymentManager.current])
                                                           .append("")
                                                           .toString();
            // The progress line is wrapped to the dialog width minus 10 and drawn so its last line
            // sits one font height above the bottom. Example: height 160, offsetY 0, font height
            // 12 and two lines give y 124.
            if (PaymentManager.wrappedLines == null) {
                PaymentManager.wrappedLines = TextWrapper.wrap(progressText,
                                                          graphics.getFont(),
                                                          width - 10);
            }
            // The clip is set to the full 128 by 160 area before drawing the rest.
            graphics.setClip(0, 0, 128, 160);
            drawLines(graphics, PaymentManager.wrappedLines,
                                                64,
                                                height +
                                                PaymentManager.offsetY - graphics.getFont()
                                                      .getHeight() *
                                                (PaymentManager.wrappedLines.length +
                                                 1), 0xffff00,
                                                17);
            PaymentManager.wrappedLines = null;
            Painter.drawOutlinedString(graphics, PaymentManager.buttonLabels[0],
                                              PaymentManager.offsetX +
                                              2, PaymentManager.screenHeight + PaymentManager.offsetY - 2,
                                              PaymentManager.buttonColor,
                                              PaymentManager.shadowColor, 36);
            Painter.drawOutlinedString(graphics, PaymentManager.buttonLabels[1],
                                              PaymentManager.offsetX -
                                              2 + width,
                                              PaymentManager.screenHeight + PaymentManager.offsetY - 2,
                                              PaymentManager.buttonColor,
                                              PaymentManager.shadowColor, 40);
            // Computed once as x+5, y+5, width-16, height-9 minus two font heights. Example: 128
            // by 160 at offset 0 with font height 12 gives 5, 5, 112, 127.
            if (PaymentManager.textBounds == null) {
                PaymentManager.textBounds = new short[]{(short) (PaymentManager.offsetX + 5), (short) (PaymentManager.offsetY + 5),
                        (short) (width - 16), (short) (height - 9 - 2 * graphics.getFont().getHeight())};
            }
            String extraText = "";
            if (PaymentManager.currentOrder.primaryNumber == null) {
                extraText = "";
            }
            // The slot's filled text and the order description, joined by a '|' separator.
            final String bodyText = new StringBuffer().append(PaymentManager.texts[PaymentManager.current])
                                                           .toString() +
                                                   "|" +
                                                   PaymentManager.currentOrder.description +
                                                   extraText;
            // A bar 4 pixels wide just right of the text box, inset 8 pixels at top and bottom.
            // With the example box above it is 120, 13, 4, 111.
            final int[] scrollbar = {PaymentManager.textBounds[0] + PaymentManager.textBounds[2] + 3,
                    PaymentManager.textBounds[1] + 8, 4, PaymentManager.textBounds[3] - 16};
            // Uses the range left by the previous frame, because scrollRange is only updated by
            // the text draw below.
            if (PaymentManager.scrollRange > 0) {
                drawScrollbar(graphics, scrollbar);
            }
            // What drawTextBox returns minus the box height; a positive result enables scrolling
            // and the scrollbar on the next frame.
            PaymentManager.scrollRange = Painter.drawTextBox(graphics,
                                                    bodyText,
                                                    PaymentManager.scrollOffset,
                                                    PaymentManager.textBounds, 17,
                                                    PaymentManager.highlightColor,
                                                    PaymentManager.shadowColor) -
                                         PaymentManager.textBounds[3];
            Painter.drawOutlinedString(graphics, PaymentManager.buttonLabels[0],
                                              PaymentManager.offsetX +
                                              2, PaymentManager.screenHeight + PaymentManager.offsetY - 2,
                                              PaymentManager.highlightColor,
                                              PaymentManager.shadowColor,
                                              36);
            Painter.drawOutlinedString(graphics, PaymentManager.buttonLabels[1],
                                              PaymentManager.offsetX +
                                              PaymentManager.screenWidth - 2, PaymentManager.screenHeight + PaymentManager.offsetY - 2,
                                              PaymentManager.highlightColor,
                                              PaymentManager.shadowColor,
                                              40);
        }
    }

    /**
     * Draws each line one font height below the previous one, starting at y, with the given color
     * and anchor.
     */
    public static final void drawLines(final Graphics graphics,
                                       final String[] lines,
                                       final int x, final int y,
                                       final int color, final int anchor) {
        graphics.setColor(color);
        for (int i = 0;
             i < lines.length; ++i) {
            graphics.drawString(lines[i], x,
                                y + graphics.getFont().getHeight() * i,
                                anchor);
        }
    }

    /**
     * Returns true when the key scrolled the text, so handleKey stops. Codes 50 and 1 move up 10
     * pixels, capped at 0. Codes 56 and 2 move down 10, capped at -scrollRange. Example with range
     * 25: offset -10 becomes -20, and the next press jumps to -25 because 20 is at least 15.
     */
    private static boolean scrollBy(final int keyCode) {
        switch (Math.abs(keyCode)) {
        case 50:
        case 1:
            PaymentManager.scrollOffset += 10;
            if (PaymentManager.scrollOffset >= 0) {
                PaymentManager.scrollOffset = 0;
            }
            return true;

        case 56:
        case 2:
            PaymentManager.scrollOffset = -PaymentManager.scrollOffset >= PaymentManager.scrollRange - 10
                                          ? -PaymentManager.scrollRange
                                          : PaymentManager.scrollOffset - 10;
            return true;
        default:
            return false;
        }
    }

    /**
     * Draws an outline, a thumb of gaugeThickness pixels and an arrow triangle above and below.
     * The thumb moves across the bar height minus its own thickness in proportion to scrollOffset.
     * Example: height 100, thickness 10, range 50 and offset -25 put it 45 pixels down.
     * scrollRange must be nonzero, and paint calls this only when it is positive.
     */
    private static void drawScrollbar(final Graphics graphics,
                                      final int[] array) {
        graphics.setColor(0xffff00);
        graphics.drawRect(array[0], array[1],
                                           array[2], array[3]);
        graphics.fillRect(array[0],
                                           array[1] +
                                           Math.abs(PaymentManager.scrollOffset *
                                                    (array[3] -
                                                     PaymentManager.gaugeThickness) /
                                                    PaymentManager.scrollRange),
                                           array[2],
                                           PaymentManager.gaugeThickness);
        graphics.fillTriangle(array[0],
                                                  array[1] - 1,
                                                  array[0] + 3,
                                                  array[1] - 6 - 1,
                                                  array[0] +
                                                  array[2],
                                                  array[1] - 1);
        graphics.fillTriangle(array[0],
                                                  array[1] +
                                                  array[3] +
                                                  2,
                                                  array[0] + 3,
                                                  array[1] +
                                                  array[3] +
                                                  2 + 6,
                                                  array[0] +
                                                  array[2],
                                                  array[1] +
                                                  array[3] + 2);
    }

    /**
     * Draws the dialog background through Painter with two fixed colour values.
     */
    public static final void drawFrame(final Graphics graphics,
                                       final short[] p) {
        Painter.drawPanel(graphics, p, -2060901335, 10921638);
    }

    /**
     * Applies the reward for the slot just completed and leaves the payment screen. Slot 0 only
     * returns to the previous state. Slots 2 to 5 grant gold, unlock levels, set unlocked or add
     * two items, and each stores EE_CLEARGAME as 1. Slot 1 refills health and mana, adds gold,
     * respawns the player and switches to state 4.
     */
    public static final void advanceChannel() {
        switch (PaymentManager.current) {
        case 0:
            GameCanvas.setState(GameCanvas.previousState);
            break;
        case 2:
            GameCanvas.player.addGold(PaymentManager.results[PaymentManager.current][0][1]);
            Settings.put("EE_CLEARGAME", 1);
            GameCanvas.setState(GameCanvas.previousState);
            break;
        case 3:
            LevelData.unlockLevels();
            Settings.put("EE_CLEARGAME", 1);
            GameCanvas.setState(GameCanvas.previousState);
            break;
        case 1:
            // Copies the values at index 1 and 3 into index 0 and 2 for both health and mana
            // before the respawn.
            GameCanvas.player.healthValues[0] = GameCanvas.player.healthValues[1];
            GameCanvas.player.healthValues[2] = GameCanvas.player.healthValues[3];
            GameCanvas.player.manaValues[0] = GameCanvas.player.manaValues[1];
            GameCanvas.player.manaValues[2] = GameCanvas.player.manaValues[3];
            GameCanvas.player.reviveTime = 80;
            GameCanvas.player.addGold(PaymentManager.results[PaymentManager.current][1][1]);
            GameCanvas.player.respawn(0, -1, true);
            GameCanvas.setState(4);
            break;
        case 4:
            PaymentManager.unlocked = true;
            GameCanvas.setState(GameCanvas.previousState);
            Settings.put("EE_CLEARGAME", 1);
            break;
        case 5:
            Inventory2.add(0, 31, 1);
            Inventory2.add(0, 32, 1);
            Settings.put("EE_CLEARGAME", 1);
            GameCanvas.setState(GameCanvas.previousState);
            break;
        }
        Input.clear();
    }

    /**
     * Leaves the payment screen without a reward. Slot 0 returns to the previous state only if a
     * fallback send already happened, clearing that flag; otherwise it goes to state 2. Slot 1
     * goes to state 23, and slots 2 to 5 return to the previous state.
     */
    public static final void goBack() {
        switch (PaymentManager.current) {
        case 0:
            if (PaymentManager.smsSent[PaymentManager.current]) {
                GameCanvas.setState(GameCanvas.previousState);
                PaymentManager.smsSent[PaymentManager.current] = false;
            }
            else {
                GameCanvas.setState(2);
            }
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            GameCanvas.setState(GameCanvas.previousState);
            break;
        case 1:
            GameCanvas.setState(23);
            break;
        }
        Input.clear();
    }

    /**
     * Returns true when the caller may go on without the payment screen: the slot is invalid,
     * already completed, or a fallback send is pending, and that pending flag is cleared on the
     * way. Otherwise it opens the payment screen and returns false. When the emulator check
     * applies, it returns false and opens nothing. Example: right after a fallback send for slot
     * 0, the first call returns true and later calls open the screen again.
     */
    public static final boolean canProceed(final byte b) {
        if (GameCanvas.isEmulator() && GameCanvas.emulatorCheck) {
            System.out.println("Không thể được chạy trong giả lập");
            return false;
        }
        if (!(PaymentManager.valid[b] && !PaymentManager.completed[b] && !PaymentManager.smsSent[b])) {
            PaymentManager.smsSent[b] = false;
            return true;
        }
        startChannel(b, isExempt(b));
        return false;
    }

    /**
     * Linear search of exemptCodes; a slot is exempt only if its number appears there.
     */
    public static final boolean isExempt(final byte b) {
        for (int i = 0;
             i < PaymentManager.exemptCodes.length; ++i) {
            if (b == PaymentManager.exemptCodes[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Setters return the value they assign; the send thread uses them to switch screen modes.
     */
    public static final boolean setLoading(final boolean loading) {
        return PaymentManager.loading = loading;
    }

    public static final boolean sendCurrentOrder() {
        return sendOrder();
    }

    public static final boolean setResultShown(final boolean resultShown) {
        return PaymentManager.resultShown = resultShown;
    }

    /**
     * Returns the statuses array itself, so the thread's increment changes the stored counts
     * directly.
     */
    public static final byte[] getRetries() {
        return PaymentManager.statuses;
    }

    /**
     * Returns the live progress array, so additions through it are what saveState writes.
     */
    public static final int[] getProgress() {
        return PaymentManager.progress;
    }

    public static final boolean setMessageShown(final boolean messageShown) {
        return PaymentManager.messageShown = messageShown;
    }
}
