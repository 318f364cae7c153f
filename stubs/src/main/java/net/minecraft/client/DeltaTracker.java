// Stand-in for Minecraft's DeltaTracker: the partial tick between game ticks (always 1: frames are not drawn).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
