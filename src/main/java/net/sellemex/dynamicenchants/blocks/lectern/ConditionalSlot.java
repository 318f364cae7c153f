package net.sellemex.dynamicenchants.blocks.lectern;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

/**
 * A slot that is active only while its condition holds, so each lectern tab shows its own slots.
 * xPos and yPos are the slot's current position; the menu may move a slot by writing them.
 */
public class ConditionalSlot extends Slot {
    private final BooleanSupplier condition;
    public int xPos;
    public int yPos;

    public ConditionalSlot(Container container, int index, int x, int y, BooleanSupplier condition) {
        super(container, index, x, y);
        this.condition = condition;
        this.xPos = x;
        this.yPos = y;
    }

    @Override
    public boolean isActive() {
        return condition.getAsBoolean();
    }
}
