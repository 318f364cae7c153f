// Stand-in for Minecraft's EnchantmentEffectComponents: the two effect kinds this mod's enchantments carry.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.enchantment.effects.EnchantmentAttributeEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;

/**
 * Declares only these two effect components; vanilla defines many more, such as damage and
 * location_changed.
 */
public class EnchantmentEffectComponents {
    public static final DataComponentType<List<ConditionalEffect<EnchantmentEntityEffect>>> TICK =
            DataComponentType.<List<ConditionalEffect<EnchantmentEntityEffect>>>builder()
                    .persistent(ConditionalEffect.codec(EnchantmentEntityEffect.CODEC).listOf()).build();
    public static final DataComponentType<List<EnchantmentAttributeEffect>> ATTRIBUTES =
            DataComponentType.<List<EnchantmentAttributeEffect>>builder()
                    .persistent(EnchantmentAttributeEffect.CODEC.codec().listOf()).build();
}
