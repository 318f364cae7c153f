// Stand-in for NeoForge's ItemResource: an item with its data components, without a count.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemResource of(ItemStack stack) {
        if (stack.isEmpty())
            return EMPTY;
        ItemStack copy = stack.copy();
        copy.setCount(1);
        return new ItemResource(copy);
    }

    public ItemStack toStack(int count) {
        if (isEmpty() || count <= 0)
            return ItemStack.EMPTY;
        ItemStack stack = prototype.copy();
        stack.setCount(count);
        return stack;
    }

    @Override
    public boolean isEmpty() {
        return prototype.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ItemResource other))
            return false;
        if (isEmpty() || other.isEmpty())
            return isEmpty() == other.isEmpty();
        return ItemStack.isSameItemSameComponents(prototype, other.prototype);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : prototype.getItem().hashCode();
    }
}
