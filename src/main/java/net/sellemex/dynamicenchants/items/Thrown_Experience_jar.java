/*
 * Defines the projectile for a thrown experience jar. It falls with its own gravity, and on
 * hitting anything the server plays a level event at its position, releases 16 experience as orbs
 * and removes the projectile.
 */
package net.sellemex.dynamicenchants.items;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Thrown_Experience_jar extends ThrowableItemProjectile {



    /**
     * Type-and-level constructor, for when the entity type creates the projectile itself.
     */
    public Thrown_Experience_jar(EntityType<? extends ThrowableItemProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public Thrown_Experience_jar(Level level, double x, double y, double z, ItemStack item) {
        super(DynamicRegister.THROWN_EXPERIENCE_JAR.get(), x, y, z, level, item);
    }

    /**
     * Throws from an owner using the registered thrown jar entity type.
     */
    public Thrown_Experience_jar(Level level, LivingEntity owner, ItemStack item) {
        super(DynamicRegister.THROWN_EXPERIENCE_JAR.get(), owner, level, item);
    }

    @Override
    protected Item getDefaultItem() {
        return DynamicRegister.EXPERIENCE_JAR.get();
    }

    @Override
    protected double getDefaultGravity() {
        // Downward pull applied to the motion each tick.
        return 0.07D;
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        
        // Only the server spawns orbs and discards the projectile; the client side runs just the
        // base hit handling.
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.levelEvent(2005, this.blockPosition(), 0);

            // Release experience orbs away from the hit surface, or back along the flight path
            if (result instanceof BlockHitResult blockHit) {
                Vec3 direction = blockHit.getDirection().getUnitVec3();
                ExperienceOrb.awardWithDirection(serverLevel, result.getLocation(), direction, 16);
            } else {
                // Hits that are not on a block, such as entities, send the orbs opposite to the
                // projectile's current velocity.
                ExperienceOrb.awardWithDirection(serverLevel, result.getLocation(), this.getDeltaMovement().scale(-1.0D), 16);
            }

            this.discard();
        }
    }
}
