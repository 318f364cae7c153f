// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>(); // item -> {start tick, end tick}
    private int tickCount;

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] c = cooldowns.get(stack.getItem());
        if (c == null) return 0.0F;
        float left = c[1] - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / (c[1] - c[0])));
    }
}
