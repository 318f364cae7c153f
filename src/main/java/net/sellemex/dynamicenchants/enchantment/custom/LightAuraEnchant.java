/*
 * A tick effect for head armor that places invisible light blocks on dark spots near the wearer,
 * at most one per tick. When dynamic light is enabled, each placed light is tracked per entity
 * UUID in the level's LightPositionsData, and lights that fall far outside the aura are removed
 * again. When it is disabled, lights are left in place and each placement costs the item one
 * durability. The static helpers clear tracked lights for one player or for the whole level.
 */
package net.sellemex.dynamicenchants.enchantment.custom;

import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sellemex.dynamicenchants.Config;
import net.sellemex.dynamicenchants.DynamicEnchants;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.util.LightPositionsData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public record LightAuraEnchant() implements EnchantmentEntityEffect {
   public static final MapCodec<LightAuraEnchant> CODEC;

   /**
    * Removes only positions that still hold a light block, so anything built there since is left
    * alone. The player's entry is dropped and the data marked dirty even when the set was empty.
    * Failures are logged, not rethrown.
    */
   public static void removeLightsForPlayer(ServerPlayer player, ServerLevel serverLevel) {
      try {
         UUID playerUUID = player.getUUID();
         LightPositionsData data = serverLevel.getDataStorage().computeIfAbsent(LightPositionsData.ID);
         Set<BlockPos> lightBlocks = data.getPlayerData().get(playerUUID);
         if (lightBlocks != null && !lightBlocks.isEmpty()) {
            for (BlockPos pos : lightBlocks) {
               if (serverLevel.getBlockState(pos).is(Blocks.LIGHT)) {
                  serverLevel.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
               }
            }
         }

         data.getPlayerData().remove(playerUUID);
         data.setDirty();
      } catch (Exception e) {
         DynamicEnchants.LOGGER.error("Error removing light positions for player: {}", e.getMessage());
      }

   }

   /**
    * The radius grows 4 per level up to level 9: level 3 gives 10 + 12 = 22 for placement and 22 +
    * 15 = 37 for removal. The extra 15-block buffer keeps lights from being removed as soon as the
    * player steps past the placement edge.
    */
   public void apply(ServerLevel serverLevel, int enchantmentLevel, EnchantedItemInUse enchantedItemInUse, Entity entity, Vec3 position) {
      int baseRadius = 10;
      int radiusPerEnchantedLevel = 4;
      int removalBuffer = 15;
      boolean listChanged = false;
      LightPositionsData data = serverLevel.getDataStorage().computeIfAbsent(LightPositionsData.ID);
      if (entity instanceof LivingEntity livingEntity) {
         int enchantmentLevelOnHead = 0;
         ItemStack headArmorPiece = livingEntity.getItemBySlot(EquipmentSlot.HEAD);
         boolean headContain = headArmorPiece.getTagEnchantments().toString().contains("light_aura");
         if (headArmorPiece.isEnchanted() && headContain) {
            enchantmentLevelOnHead = enchantedItemInUse.itemStack().getEnchantmentLevel(DynamicEnchantments.getHolder(DynamicEnchantments.LIGHT_AURA, serverLevel));
         }

         // Non-living entities keep the base radius of 10.
         baseRadius += Math.min(enchantmentLevelOnHead, 9) * radiusPerEnchantedLevel;
      }

      BlockPos playerPos = BlockPos.containing(position.x(), position.y(), position.z());
      int darknessThreshold = 2;
      int removalRadius = baseRadius + removalBuffer;
      // The set is created on first use and is shared across ticks through the saved data, so
      // additions persist once the data is marked dirty.
      Set<BlockPos> playerLights = data.getPlayerData().computeIfAbsent(entity.getUUID(), (k) -> {
         return new HashSet<>();
      });
      Iterator<BlockPos> iterator = playerLights.iterator();
      // Drop tracked lights that are now well outside the aura
      if (Config.DYNAMIC_LIGHT.get()) {
         while(iterator.hasNext()) {
            BlockPos lightPos = iterator.next();
            // Squared distances avoid a square root; at level 0 the limit is 25 * 25 = 625.
            if (lightPos.distSqr(playerPos) > removalRadius * removalRadius) {
               if (serverLevel.getBlockState(lightPos).is(Blocks.LIGHT)) {
                  serverLevel.setBlockAndUpdate(lightPos, Blocks.AIR.defaultBlockState());
               }
               iterator.remove();
               listChanged = true;
            }
         }
      }

      // Place at most one light per tick above a dark solid block or water
      boolean lightAdded = false;

      // Scans x, then y, then z, and stops at the first placement. Lights therefore fill in from
      // the negative-x corner outward. At radius 10 the worst case checks 21 * 5 * 21 = 2205
      // positions in one tick.
      for(int x = -baseRadius; x <= baseRadius && !lightAdded; ++x) {
         for(int y = -2; y <= 2 && !lightAdded; ++y) {
            for(int z = -baseRadius; z <= baseRadius && !lightAdded; ++z) {
               BlockPos targetPos = playerPos.offset(x, y, z);
               BlockState targetBlock = serverLevel.getBlockState(targetPos);
               BlockState aboveBlock = serverLevel.getBlockState(targetPos.above());
               // The light goes into the air block above a solid-rendering block or water, so it
               // never replaces anything.
               if ((targetBlock.isSolidRender() || targetBlock.is(Blocks.WATER)) && aboveBlock.isAir()) {
                  int currentLightLevel = serverLevel.getBrightness(LightLayer.BLOCK, targetPos.above());
                  // Only block light is checked, so open ground in daylight still counts as dark.
                  if (currentLightLevel <= darknessThreshold) {
                     BlockPos lightPosition = targetPos.above();
                     serverLevel.setBlockAndUpdate(lightPosition, Blocks.LIGHT.defaultBlockState());
                     if (Config.DYNAMIC_LIGHT.get()) {
                        playerLights.add(lightPosition);
                        listChanged = true;
                     }

                     // Without dynamic light the placement is permanent and untracked, and the
                     // item pays one durability per light instead.
                     if (!Config.DYNAMIC_LIGHT.get() && entity instanceof LivingEntity livingEntity) {
                        enchantedItemInUse.itemStack().hurtAndBreak(1, livingEntity, enchantedItemInUse.inSlot());
                     }

                     lightAdded = true;
                  }
               }
            }
         }
      }

      // Saved data is marked dirty only when the tracked set actually changed, so idle ticks
      // trigger no writes.
      if (listChanged) {
         data.setDirty();
      }

   }

   public MapCodec<? extends EnchantmentEntityEffect> codec() {
      return CODEC;
   }

   /**
    * Only marks the data dirty so the level's next save writes it out; errors are logged.
    */
   public static void saveLightPOS(ServerLevel serverLevel) {
      try {
         LightPositionsData data = serverLevel.getDataStorage().computeIfAbsent(LightPositionsData.ID);
         if (data != null) {
            data.setDirty();
         }
      } catch (Exception e) {
         DynamicEnchants.LOGGER.error("Error saving light positions: {}", e.getMessage());
      }

   }

   /**
    * Goes by what the code does: it clears every tracked light in this level, removing light
    * blocks still in place and emptying the map. It does nothing when the map is already empty.
    */
   public static void loadLightPOS(ServerLevel serverLevel) {
      try {
         LightPositionsData data = serverLevel.getDataStorage().computeIfAbsent(LightPositionsData.ID);
         Map<UUID, Set<BlockPos>> allData = data.getPlayerData();
         if (!allData.isEmpty()) {
            for (Set<BlockPos> positions : allData.values()) {
               for (BlockPos pos : positions) {
                  if (serverLevel.getBlockState(pos).is(Blocks.LIGHT)) {
                     serverLevel.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                  }
               }
            }

            allData.clear();
            data.setDirty();
         }
      } catch (Exception e) {
         DynamicEnchants.LOGGER.error("Error loading light positions: {}", e.getMessage());
      }

   }

   static {
      // The record has no fields, so a unit codec is enough to serialize it.
      CODEC = MapCodec.unit(LightAuraEnchant::new);
   }
}
