// Stand-in for Minecraft's EnchantmentEntityEffect: an effect run on an entity; JSON dispatches on the registered effect type.
package net.minecraft.world.item.enchantment.effects;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.phys.Vec3;

public interface EnchantmentEntityEffect {
    Codec<EnchantmentEntityEffect> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.ENCHANTMENT_ENTITY_EFFECT_TYPE.byNameCodec()
            .dispatch(EnchantmentEntityEffect::codec, c -> c));

    void apply(ServerLevel level, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 origin);

    MapCodec<? extends EnchantmentEntityEffect> codec();
}
