// Stand-in for Minecraft's ThrowableItemProjectile: a thrown projectile that carries the item it shows.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z,
            Level level, ItemStack stack) {
        this(type, level);
        setPos(x, y, z);
        setItem(stack);
    }

    /** Starts at the owner's eyes (0.1 lower), owned by it. */
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level,
            ItemStack stack) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, stack);
        setOwner(owner);
    }

    protected abstract Item getDefaultItem();

    /** A one-item copy of the thrown stack, or the default item when none was given. */
    public ItemStack getItem() {
        return item.isEmpty() ? new ItemStack(getDefaultItem()) : item;
    }

    public void setItem(ItemStack stack) {
        ItemStack copy = stack.copy();
        if (!copy.isEmpty()) copy.setCount(1);
        this.item = copy;
    }
}
