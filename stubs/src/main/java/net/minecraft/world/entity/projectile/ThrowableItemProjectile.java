// Stand-in for Minecraft's ThrowableItemProjectile: a thrown projectile made from an item (the item itself is not kept).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z,
            Level level, ItemStack stack) {
        this(type, level);
        setPos(x, y, z);
    }

    /** Starts at the owner's eyes (0.1 lower), owned by it. */
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level,
            ItemStack stack) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, stack);
        setOwner(owner);
    }

    protected abstract Item getDefaultItem();
}
