// Stand-in for Minecraft's Containers: only what this mod calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    /** Spawns item entities near the block corner, split into pieces of at most the item's max stack size. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemStack rest = stack.copy();
        while (!rest.isEmpty()) {
            ItemStack piece = rest.split(Math.max(1, rest.getMaxStackSize()));
            ItemEntity entity = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, piece);
            level.addFreshEntity(entity);
        }
    }
}
