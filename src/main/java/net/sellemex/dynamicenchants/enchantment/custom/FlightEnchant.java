package net.sellemex.dynamicenchants.enchantment.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.Vec3;

/**
 * Tick effect of the chestplate flight enchantment. Wearing it grants flight to a survival or
 * adventure player; ModEvents takes flight away again when the chestplate comes off.
 */
public record FlightEnchant() implements EnchantmentEntityEffect {
    public static final MapCodec<FlightEnchant> CODEC = MapCodec.unit(FlightEnchant::new);

    @Override
    public MapCodec<? extends EnchantmentEntityEffect> codec() {
        return CODEC;
    }

    @Override
    public void apply(ServerLevel serverLevel, int enchantmentLevel, EnchantedItemInUse item, Entity entity, Vec3 position) {
        // Creative and spectator players fly anyway; only a player without flight is updated.
        if (entity instanceof ServerPlayer player && !player.isCreative() && !player.isSpectator()
                && !player.getAbilities().mayfly) {
            setFlying(player, true, true);
        }
    }

    /**
     * Allows or forbids flight. A player who may no longer fly stops flying too.
     */
    public static void setFlying(ServerPlayer player, boolean allow, boolean sync) {
        player.getAbilities().mayfly = allow;
        if (!allow)
            player.getAbilities().flying = false;
        if (sync)
            player.onUpdateAbilities();
    }

    public static void stayFlying(ServerPlayer player, boolean flying, boolean sync) {
        player.getAbilities().flying = flying;
        if (sync)
            player.onUpdateAbilities();
    }

    public static void startFlying(Player player) {
        player.getAbilities().mayfly = true;
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
    }

    public static void stopFlying(ServerPlayer player) {
        setFlying(player, false, true);
    }
}
