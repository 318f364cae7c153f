// Stand-in for Minecraft's ARGB: packed colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int opaque(int color) {
        return color | 0xFF000000;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }
}
