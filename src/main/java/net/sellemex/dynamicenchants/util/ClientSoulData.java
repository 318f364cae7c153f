/*
 * Holds a single soul count in a static field that every setSouls call overwrites.
 */
package net.sellemex.dynamicenchants.util;

public class ClientSoulData {
    private static int playerSouls;

    public static void setSouls(int souls) {
        playerSouls = souls;
    }

    public static int getSouls() {
        return playerSouls;
    }
}
