/*
 * A tick effect for the leggings repair enchantment: on each tick it reads the level from the
 * enchanted stack and passes a rate and an amount derived from that level to RepairManager for
 * armor repair. Only players are repaired.
 */
package net.sellemex.dynamicenchants.enchantment.custom;

import com.mojang.serialization.MapCodec;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.util.RepairManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.Vec3;

public record ArmorRepairEnchant() implements EnchantmentEntityEffect {
   public static final MapCodec<ArmorRepairEnchant> CODEC;

   public void apply(ServerLevel serverLevel, int enchantmentLevel, EnchantedItemInUse enchantedItemInUse, Entity entity, Vec3 position) {
      int enchantmentLevelOnLegs = 0;
      if (entity instanceof LivingEntity) {
         LivingEntity livingEntity = (LivingEntity)entity;
         ItemStack armorPiece = livingEntity.getItemBySlot(EquipmentSlot.LEGS);
         // Matches by the text of the leggings' enchantment list, not by holder, so the level
         // stays 0 unless that text contains armor_repair.
         boolean armorContain = armorPiece.getTagEnchantments().toString().contains("armor_repair");
         if (armorPiece.isEnchanted() && armorContain) {
            // The level is read from the stack that triggered the effect, not from armorPiece
            // itself.
            enchantmentLevelOnLegs = enchantedItemInUse.itemStack().getEnchantmentLevel(DynamicEnchantments.getHolder(DynamicEnchantments.ARMOR_REPAIR, serverLevel));
         }

         if (livingEntity instanceof Player) {
            Player player = (Player)livingEntity;
            // Runs even when the level is still 0; RepairManager alone turns the level into tick
            // interval and durability.
            RepairManager.repairItem(player, RepairManager.getTick(enchantmentLevelOnLegs), RepairManager.getDuribility(enchantmentLevelOnLegs), "armor", null);
            return;
         }
      }

   }

   public MapCodec<? extends EnchantmentEntityEffect> codec() {
      return CODEC;
   }

   static {
      // The record has no fields, so a unit codec that always constructs a fresh instance is
      // enough to serialize it.
      CODEC = MapCodec.unit(ArmorRepairEnchant::new);
   }
}
