// Stand-in for Minecraft's EnchantedItemInUse: the stack an effect runs for, its slot and holder.
package net.minecraft.world.item.enchantment;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record EnchantedItemInUse(ItemStack itemStack, @Nullable EquipmentSlot inSlot, @Nullable LivingEntity owner) {
}
