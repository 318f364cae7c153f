// Stand-in for Minecraft's ItemEntity: a dropped stack with a pickup delay that nearby players pick up.
package net.minecraft.world.entity.item;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }

    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }

    /** Moves, counts the pickup delay down, then lets a player within a block pick the stack up. */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (level().isClientSide() || isRemoved() || hasPickUpDelay()) return;
        List<Player> players = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0));
        for (Player player : players) {
            playerTouch(player);
            if (isRemoved()) return;
        }
    }

    /** Puts as much of the stack as fits into the player's inventory; the entity goes once it is empty. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved() || hasPickUpDelay() || player.isSpectator() || !player.isAlive()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }
}
