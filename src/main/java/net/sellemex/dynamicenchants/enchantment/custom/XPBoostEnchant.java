/*
 * Raises a player's experience gain according to how many equipped items carry the XP boost
 * enchantment. calculateBoostedXp looks the enchantment up through DynamicEnchantments for the
 * player's server level and checks every equipment slot. It scales the amount only when at least
 * one slot matches; non-players and players in a non-server level get the amount back unchanged.
 */
package net.sellemex.dynamicenchants.enchantment.custom;

import com.mojang.serialization.MapCodec;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.Vec3;

public record XPBoostEnchant() implements EnchantmentEntityEffect {
    public static final MapCodec<XPBoostEnchant> CODEC = MapCodec.unit(XPBoostEnchant::new);

    @Override
    public MapCodec<? extends EnchantmentEntityEffect> codec() {
        return CODEC;
    }

    @Override
    public void apply(ServerLevel serverLevel, int i, EnchantedItemInUse enchantedItemInUse, Entity entity, Vec3 vec3) {

    }

    public static int calculateBoostedXp(Entity entity, int originalXp) {
        if (!(entity instanceof Player player)) return originalXp;
        if (!(player.level() instanceof ServerLevel level)) return originalXp;

        int itemsWithEnchant = 0;
        Holder<Enchantment> xpBoostHolder = DynamicEnchantments.getHolder(DynamicEnchantments.XP_BOOST, level);

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // A slot counts once whatever its enchantment level, so the bonus depends on how many
            // enchanted items are equipped, not on their levels.
            if (player.getItemBySlot(slot).getEnchantmentLevel(xpBoostHolder) > 0) {
                itemsWithEnchant++;
            }
        }

        if (itemsWithEnchant > 0) {
            // +15% de XP por cada item equipado
            double multiplier = 1.0 + (0.15 * itemsWithEnchant);
            // The result is rounded up. With two items, 10 XP becomes ceil(10 × 1.3) = 13; with
            // one item, 7 XP becomes ceil(8.05) = 9; an input of 0 stays 0.
            return (int) Math.ceil(originalXp * multiplier);
        }

        return originalXp;
    }
}
