// Stand-in for Minecraft's Entity: position, motion and plain per-tick movement, only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float xRot, yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public int tickCount;
    private boolean removed;
    private boolean shiftKeyDown;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    /**
     * The entity's level, typed by the caller: a server player's level() passes as ServerLevel where one is expected,
     * while `level() instanceof ServerLevel sl` still compiles on Java 17 (as with the covariant override).
     */
    @SuppressWarnings("unchecked")
    public <L extends Level> L level() { return (L) level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + getEyeHeight(); }
    protected double getEyeHeight() { return type.getHeight() * 0.85; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x(), pos.y(), pos.z()); }

    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    /** Unit vector the entity looks along (pitch xRot, yaw yRot in degrees). */
    public Vec3 getLookAngle() { return viewVector(xRot, yRot); }

    protected static Vec3 viewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 delta) { this.deltaMovement = delta; }

    public AABB getBoundingBox() {
        double hw = type.getWidth() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + type.getHeight(), z + hw);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    /** One game tick: move by the delta, then slow down (no collision, no gravity). */
    public void tick() {
        tickCount++;
        setPos(x + deltaMovement.x(), y + deltaMovement.y(), z + deltaMovement.z());
        deltaMovement = deltaMovement.scale(0.98);
    }

    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    /** NeoForge extension: free-form data kept with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
}
