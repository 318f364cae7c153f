/*
 * Declares an enchantment entity effect that has no fields. Its codec is a unit MapCodec, so the
 * effect serializes to an empty map, decoding always builds a fresh instance, and codec() returns
 * that one shared static codec.
 */
package net.sellemex.dynamicenchants.enchantment.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.Vec3;

public record ToolRepairEnchant() implements EnchantmentEntityEffect {
    public static final MapCodec<ToolRepairEnchant> CODEC = MapCodec.unit(ToolRepairEnchant::new);

    @Override
    public MapCodec<? extends EnchantmentEntityEffect> codec() {
        return CODEC;
    }

    @Override
    public void apply(ServerLevel serverLevel, int i, EnchantedItemInUse enchantedItemInUse, Entity entity, Vec3 vec3) {

    }
}
