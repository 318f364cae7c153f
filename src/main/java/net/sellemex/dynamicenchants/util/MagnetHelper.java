package net.sellemex.dynamicenchants.util;

import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierBlockEntity;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class MagnetHelper {
    /**
     * Checks if a position is within any nullifier's radius
     * @param serverLevel The server level
     * @param targetPos The position to check
     * @param searchRadius The radius to search for nullifiers
     * @return true if the position is nullified
     */
    public static boolean isPositionNullified(ServerLevel serverLevel, BlockPos targetPos, int searchRadius) {
        // Scans a box of (2r+1)×(2r+1)×3 blocks, which is 867 blocks for r = 8. Nullifiers more
        // than one block above or below, or beyond searchRadius, are not found even if their own
        // radius would reach the target.
        for (BlockPos pos : BlockPos.betweenClosed(
                targetPos.offset(-searchRadius,-1,-searchRadius),
                targetPos.offset(searchRadius,1,searchRadius)
        )) {
            if (serverLevel.getBlockState(pos).is(DynamicRegister.MAGNET_NULLIFIER.get())) {
                if (serverLevel.getBlockEntity(pos) instanceof MagnetNullifierBlockEntity nullifier) {
                    double radius = nullifier.getRadius();
                    // Compares squared distance against the nullifier's radius squared, which
                    // avoids a square root.
                    if (pos.distSqr(targetPos) <= radius * radius) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pulls an entity towards the target position with the specified speed
     */
    public static void pullEntityTowards(Entity entity, net.minecraft.world.phys.Vec3 targetPos, double speed) {
        net.minecraft.world.phys.Vec3 entityPos = entity.position();
        // Aims half a block above the target. The pull is added to the existing velocity, so
        // repeated calls accumulate.
        net.minecraft.world.phys.Vec3 direction = targetPos.add(0, 0.5, 0).subtract(entityPos);
        net.minecraft.world.phys.Vec3 pull = direction.normalize().scale(speed);
        
        // Apply the pulling force
        entity.setDeltaMovement(entity.getDeltaMovement().add(pull));
    }

    /**
     * Calculates the magnet effect range based on enchantment level
     */
    public static double getEnchantmentRange(int enchantmentLevel) {
        // 5 blocks per level, capped at 25 blocks
        return enchantmentLevel > 4 ? 25.0 : enchantmentLevel * 5.0;
    }
}
