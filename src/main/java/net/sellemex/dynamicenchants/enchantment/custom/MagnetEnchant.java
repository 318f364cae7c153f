/*
 * Pulls nearby dropped items toward a player, but only while an on/off flag in the held stack's
 * custom data is set. isActive, toggleActive and setActive read and write that flag as a byte
 * under one key. apply acts only when the target is a player and the flag reads non-zero. It then
 * looks for item entities in a box around the player, leaves out those under pickup delay and
 * those MagnetHelper reports as nullified, and passes each remaining item to
 * MagnetHelper.pullEntityTowards.
 */
package net.sellemex.dynamicenchants.enchantment.custom;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.sellemex.dynamicenchants.util.MagnetHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record MagnetEnchant() implements EnchantmentEntityEffect {
    public static final MapCodec<MagnetEnchant> CODEC = MapCodec.unit(MagnetEnchant::new);
    private static final String NBT_TOGGLE_KEY = "dynamicenchants_magnet_active";

    public static boolean isActive(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        var customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return false;
        CompoundTag nbt = customData.copyTag();
        // An absent key reads as off, and any stored byte other than 0, not just 1, reads as on.
        byte active = nbt.contains(NBT_TOGGLE_KEY) ? nbt.getByte(NBT_TOGGLE_KEY).orElse((byte)0) : 0;
        return active != 0;
    }

    public static boolean toggleActive(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        var customData = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data yet starts from an empty tag, so the first toggle on such a
        // stack always turns the magnet on.
        CompoundTag nbt = (customData == null) ? new CompoundTag() : customData.copyTag();
        byte active = nbt.contains(NBT_TOGGLE_KEY) ? nbt.getByte(NBT_TOGGLE_KEY).orElse((byte)0) : 0;
        boolean newState = (active == 0);
        nbt.putByte(NBT_TOGGLE_KEY, (byte) (newState ? 1 : 0));
        // The flag only reaches the stack through this set call, which replaces the custom data
        // component with the edited tag; other keys already in the tag are carried along.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
        return newState;
    }

    public static void setActive(ItemStack stack, boolean on) {
        if (stack == null || stack.isEmpty()) return;
        var customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag nbt = (customData == null) ? new CompoundTag() : customData.copyTag();
        nbt.putByte(NBT_TOGGLE_KEY, (byte) (on ? 1 : 0));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
    }

    @Override
    public MapCodec<? extends EnchantmentEntityEffect> codec() {
        return CODEC;
    }

    @Override
    public void apply(ServerLevel serverLevel, int enchantLevel, EnchantedItemInUse item, Entity target, Vec3 pos) {
        if (!(target instanceof Player player)) return;
        
        // Solo funcionar si está activado
        if (!isActive(item.itemStack())) return;
        
        BlockPos blockPos = player.blockPosition();
        
        if (MagnetHelper.isPositionNullified(serverLevel, blockPos, 32)) return;
        
        double radius = MagnetHelper.getEnchantmentRange(enchantLevel);
        // inflate grows the player's box by radius on every side, vertically as well as
        // horizontally, so the search reaches radius blocks beyond the player in each direction.
        AABB area = player.getBoundingBox().inflate(radius);
        List<ItemEntity> items = serverLevel.getEntitiesOfClass(ItemEntity.class, area);
        
        for (ItemEntity itemEntity : items) {
            // Items still under pickup delay, such as freshly dropped ones, are left where they
            // are.
            if (itemEntity.hasPickUpDelay()) continue;
            if (MagnetHelper.isPositionNullified(serverLevel, itemEntity.blockPosition(), 32)) continue;
            // Each item is moved toward the player's position, with 0.15 passed to the helper as
            // the pull strength.
            MagnetHelper.pullEntityTowards(itemEntity, player.position(), 0.15);
        }
    }
}
