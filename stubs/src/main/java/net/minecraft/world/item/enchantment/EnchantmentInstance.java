// Stand-in for Minecraft's EnchantmentInstance: an enchantment at a level, weighted for table selection.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

public record EnchantmentInstance(Holder<Enchantment> enchantment, int level) {
    public int weight() { return enchantment.value().getWeight(); }
}
