// Stand-in for Minecraft's Container: only what this mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    int LARGE_MAX_STACK_SIZE = 99;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return LARGE_MAX_STACK_SIZE;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    default boolean stillValid(Player player) {
        return true;
    }

    void clearContent();

    /** True while the block entity is still in its level and the player is within 8 blocks of it. */
    static boolean stillValidBlockEntity(BlockEntity be, Player player) {
        if (be == null || be.getLevel() == null || be.isRemoved()
                || be.getLevel().getBlockEntity(be.getBlockPos()) != be) {
            return false;
        }
        return player.position().distanceToSqr(be.getBlockPos().getCenter()) <= 64.0;
    }
}
