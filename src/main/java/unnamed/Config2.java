/*
 * Holds one global switch, which starts off.
 */
package unnamed;

public final class Config2 {
    public static boolean enabled = false;
}
