package unnamed;

/**
 * What a merchant offers: the equipment id pendingItemId, and the flag (flags[flagIndex]) that
 * records the purchase.
 */
public final class SaveData {
    public static int pendingItemId = 0;
    public static int[] flags = new int[32];
    public static int flagIndex = 0;
}
