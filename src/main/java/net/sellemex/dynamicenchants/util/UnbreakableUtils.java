/*
 * Checks whether a stack carries the UNBREACKABLE enchantment, resolved through the level's
 * registry, and maps a block's vanilla tool-tier tag to a speed multiplier.
 */
package net.sellemex.dynamicenchants.util;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;

public class UnbreakableUtils {

    public static boolean hasUnbreackableEnchant(ItemStack stack,
            ServerLevel level) {

        Holder<Enchantment> holder = DynamicEnchantments.getHolder(DynamicEnchantments.UNBREACKABLE, level);

        return stack.getEnchantmentLevel(holder) > 0;
    }

    /**
     * Tags are tested in order diamond, iron, stone and the first match wins, so an iron-tier
     * block returns 0.25 and an untagged block returns 1.0.
     */
    public static float getSpeedMultiplier(BlockState state) {

        // Default tool requirements for vanilla blocks
        if (state.is(BlockTags.NEEDS_DIAMOND_TOOL))
            return 0.65F;
        if (state.is(BlockTags.NEEDS_IRON_TOOL))
            return 0.25F;
        if (state.is(BlockTags.NEEDS_STONE_TOOL))
            return 0.5F;

        return 1.0F;
    }
}
