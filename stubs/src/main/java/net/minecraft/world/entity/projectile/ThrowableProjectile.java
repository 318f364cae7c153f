// Stand-in for Minecraft's ThrowableProjectile: flies with drag and gravity and hits blocks or living entities.
package net.minecraft.world.entity.projectile;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    private boolean leftOwner;

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected double getDefaultGravity() { return 0.03; }

    /** Looks for a hit along this tick's motion; on a hit it moves there and calls onHit, else it flies on. */
    @Override
    public void tick() {
        tickCount++;
        Entity owner = getOwner();
        if (!leftOwner) leftOwner = owner == null || !owner.getBoundingBox().inflate(1.0).intersects(getBoundingBox());
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = clipBlocks(from, motion);
        double blockT = hit == null ? 1.0 : fraction(from, motion, hit.getLocation());
        EntityHitResult entityHit = clipEntities(from, motion, blockT);
        if (entityHit != null) hit = entityHit;
        if (hit != null) {
            setPos(hit.getLocation());
            onHit(hit);
            if (isRemoved()) return;
        } else {
            setPos(to);
        }
        // The drag is always 0.99 here, whereas Minecraft's throwable projectiles slow by 0.8 per
        // tick while in water.
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -getDefaultGravity(), 0.0));
    }

    private static double fraction(Vec3 from, Vec3 motion, Vec3 point) {
        double len2 = motion.x() * motion.x() + motion.y() * motion.y() + motion.z() * motion.z();
        if (len2 == 0) return 0;
        return ((point.x() - from.x()) * motion.x() + (point.y() - from.y()) * motion.y() + (point.z() - from.z()) * motion.z()) / len2;
    }

    /** Walks the blocks the segment passes through; the first non-air block is hit on the face it was entered by. */
    private BlockHitResult clipBlocks(Vec3 from, Vec3 d) {
        int x = (int) Math.floor(from.x()), y = (int) Math.floor(from.y()), z = (int) Math.floor(from.z());
        if (!level().getBlockState(new BlockPos(x, y, z)).isAir()) {
            return new BlockHitResult(from, dominantFace(d), new BlockPos(x, y, z), true);
        }
        int sx = (int) Math.signum(d.x()), sy = (int) Math.signum(d.y()), sz = (int) Math.signum(d.z());
        double tx = firstCrossing(from.x(), x, d.x()), ty = firstCrossing(from.y(), y, d.y()), tz = firstCrossing(from.z(), z, d.z());
        double dx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.x());
        double dy = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.y());
        double dz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.z());
        while (true) {
            double t;
            Direction face;
            if (tx <= ty && tx <= tz) {
                t = tx;
                x += sx;
                tx += dx;
                face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                y += sy;
                ty += dy;
                face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                z += sz;
                tz += dz;
                face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) return null;
            BlockPos pos = new BlockPos(x, y, z);
            // Any non-air block counts as a full cube here, whereas Minecraft clips against each
            // block's collision shape, so blocks without one let the projectile pass.
            if (!level().getBlockState(pos).isAir()) {
                return new BlockHitResult(from.add(d.x() * t, d.y() * t, d.z() * t), face, pos, false);
            }
        }
    }

    private static double firstCrossing(double start, int cell, double delta) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (start - cell) / -delta;
        return Double.MAX_VALUE;
    }

    private static Direction dominantFace(Vec3 d) {
        double ax = Math.abs(d.x()), ay = Math.abs(d.y()), az = Math.abs(d.z());
        if (ay >= ax && ay >= az) return d.y() > 0 ? Direction.DOWN : Direction.UP;
        if (ax >= az) return d.x() > 0 ? Direction.WEST : Direction.EAST;
        return d.z() > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** The nearest living entity (not the owner until it has left it) whose box the segment enters before maxT. */
    private EntityHitResult clipEntities(Vec3 from, Vec3 d, double maxT) {
        AABB swept = new AABB(Math.min(from.x(), from.x() + d.x()), Math.min(from.y(), from.y() + d.y()),
                Math.min(from.z(), from.z() + d.z()), Math.max(from.x(), from.x() + d.x()),
                Math.max(from.y(), from.y() + d.y()), Math.max(from.z(), from.z() + d.z())).inflate(1.0);
        // Only living entities are considered here, whereas Minecraft's projectiles can also hit
        // other entities that accept projectile hits.
        List<LivingEntity> candidates = level().getEntitiesOfClass(LivingEntity.class, swept);
        EntityHitResult best = null;
        double bestT = maxT;
        for (LivingEntity target : candidates) {
            if (!target.isAlive() || (target == getOwner() && !leftOwner)) continue;
            if (target instanceof Player player && player.isSpectator()) continue;
            double t = entryFraction(target.getBoundingBox().inflate(0.3), from, d);
            if (t >= 0 && t <= bestT) {
                bestT = t;
                best = new EntityHitResult(target, from.add(d.x() * t, d.y() * t, d.z() * t));
            }
        }
        return best;
    }

    /** Fraction of the segment at which it enters the box (0 if it starts inside), or -1 if it misses. */
    private static double entryFraction(AABB box, Vec3 from, Vec3 d) {
        double tMin = 0.0, tMax = 1.0;
        double[] start = {from.x(), from.y(), from.z()};
        double[] dir = {d.x(), d.y(), d.z()};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dir[i]) < 1.0e-9) {
                if (start[i] < min[i] || start[i] > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - start[i]) / dir[i], t2 = (max[i] - start[i]) / dir[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return -1;
        }
        return tMin;
    }
}
