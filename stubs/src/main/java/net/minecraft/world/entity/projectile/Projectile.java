// Stand-in for Minecraft's Projectile: owner, shooting and hit dispatch, only what this mod and the stand-in call.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /** Sets the motion along (x, y, z) at the given speed; the inaccuracy spread is not simulated. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0e-7) return;
        Vec3 motion = new Vec3(x / len * velocity, y / len * velocity, z / len * velocity);
        setDeltaMovement(motion);
        double horizontal = Math.sqrt(motion.x() * motion.x() + motion.z() * motion.z());
        setYRot((float) Math.toDegrees(Math.atan2(motion.x(), motion.z())));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y(), horizontal)));
    }

    /** Shoots along the shooter's view (pitch raised by zRotOffset for the vertical part) and adds its motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRotOffset, float velocity, float inaccuracy) {
        double x = -Math.sin(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        double y = -Math.sin(Math.toRadians(xRot + zRotOffset));
        double z = Math.cos(Math.toRadians(yRot)) * Math.cos(Math.toRadians(xRot));
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMotion.x(), 0.0, shooterMotion.z()));
    }

    /** Dispatches to onHitEntity / onHitBlock. */
    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }
}
