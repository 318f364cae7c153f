// Stand-in for Minecraft's SlotDisplay: what a recipe slot shows (nothing, one stack, or several).
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public interface SlotDisplay {
    /** The stacks this display shows, in order. */
    Stream<ItemStack> stacks();

    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        private Empty() {}

        @Override public Stream<ItemStack> stacks() { return Stream.empty(); }
    }

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override public Stream<ItemStack> stacks() { return Stream.of(stack); }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override public Stream<ItemStack> stacks() { return contents.stream().flatMap(SlotDisplay::stacks); }
    }
}
