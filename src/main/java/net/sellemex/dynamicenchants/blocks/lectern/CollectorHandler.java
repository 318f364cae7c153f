/*
 * Item storage for the collector block, where each slot's capacity grows with a level supplied by
 * the owner. It extends CItemHandler and also serves as a vanilla Container over the same stacks
 * list, so both ways of access see the same contents. removeItem, insert, clearContent and
 * setChanged all run the change listener given at construction through onContentsChanged. insert
 * fills existing matching stacks before empty slots, and autoRestack packs stacks toward lower
 * indices.
 */
package net.sellemex.dynamicenchants.blocks.lectern;

import java.util.function.Supplier;

import net.sellemex.dynamicenchants.util.CItemHandler;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class CollectorHandler extends CItemHandler implements Container {
    /**
     * The level is read on every limit check, so a new level takes effect at once without
     * rebuilding the handler.
     */
    private final Supplier<Integer> levelSupplier;
    private final Runnable changeListener;

    public CollectorHandler(int size, Supplier<Integer> levelSupplier, Runnable changeListener) {
        super(NonNullList.withSize(size, ItemStack.EMPTY));
        this.levelSupplier = levelSupplier;
        this.changeListener = changeListener;
    }

    // ================= Container Implementation =================

    @Override
    public int getContainerSize() {
        return size();
    }

    @Override
    public boolean isEmpty() {
        return stacks.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return getStackInSlot(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getStackInSlot(slot).split(amount);
        onContentsChanged(slot);
        return s;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getStackInSlot(slot);
        setStackInSlot(slot, ItemStack.EMPTY);
        return s;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        setStackInSlot(slot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return 1000; // Allows for large slot sizes like 324
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // getSlotLimit ignores its slot argument, so slot 0's limit stands for every slot.
        return getSlotLimit(0);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        // On a list built with withSize, clear resets every entry to EMPTY instead of removing
        // them, so the slot count stays the same.
        stacks.clear();
        onContentsChanged(0);
    }

    @Override
    public void setChanged() {
        onContentsChanged(0);
    }

    // ================= CItemHandler Implementation =================

    @Override
    protected void onContentsChanged(int slot) {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /**
     * Defines the slot capacity based on Collector level.
     */
    @Override
    public int getSlotLimit(int slot) {
        // A level of 0 or below gives the vanilla 64. For example, level 3 gives 260 and level 7
        // gives 324 + 2 × 32 = 388.
        int level = levelSupplier.get();

        if (level <= 0)
            return 64;

        // 1. Tier 1-5: predefined values
        return switch (level) {
            case 1 -> 96;
            case 2 -> 128;
            case 3 -> 260;
            case 4 -> 292;
            case 5 -> 324;
            default -> {
                // 2. Tier 6+: Growth of 32 per tier above 5
                yield 324 + ((level - 5) * 32);
            }
        };
    }

    @Override
    public long getCapacityAsLong(int slot, ItemResource itemResource) {
        return getSlotLimit(slot);
    }

    @Override
    public int insert(ItemResource resource, int maxAmount, TransactionContext ctx) {
        if (maxAmount <= 0)
            return 0;

        int totalInserted = 0;
        int remainingAmount = maxAmount;

        // The first pass tops up stacks of the same resource, and the second pass fills empty
        // slots. With a limit of 96, slot 0 holding 90 of the resource and 20 inserted, slot 0
        // takes 6 and the first empty slot takes 14.
        for (int i = 0; i < size(); i++) {
            if (remainingAmount <= 0)
                break;

            ItemStack existing = stacks.get(i);
            if (!existing.isEmpty() && ItemResource.of(existing).equals(resource)) {
                int inserted = insert(i, resource, remainingAmount, ctx);
                totalInserted += inserted;
                remainingAmount -= inserted;
            }
        }

        for (int i = 0; i < size(); i++) {
            if (remainingAmount <= 0)
                break;

            ItemStack existing = stacks.get(i);
            if (existing.isEmpty()) {
                int inserted = insert(i, resource, remainingAmount, ctx);
                totalInserted += inserted;
                remainingAmount -= inserted;
            }
        }

        return totalInserted;
    }

    @Override
    public int insert(int slot, ItemResource resource, int maxAmount, TransactionContext ctx) {
        if (maxAmount <= 0 || !isValid(slot, resource)) {
            return 0;
        }

        ItemStack existing = stacks.get(slot);
        int slotLimit = getSlotLimit(slot);

        if (existing.isEmpty()) {
            int accepted = Math.min(maxAmount, slotLimit);
            if (accepted > 0) {
                // The snapshot is taken before the list changes, so the transaction can roll the
                // slot back.
                updateSnapshots(ctx);
                stacks.set(slot, resource.toStack(accepted));
                onContentsChanged(slot);
                return accepted;
            }
        } else if (ItemResource.of(existing).equals(resource)) {
            // If the level has dropped below the current count, space is negative, accepted is 0
            // or less, and nothing is inserted.
            int space = slotLimit - existing.getCount();
            int accepted = Math.min(maxAmount, space);
            if (accepted > 0) {
                updateSnapshots(ctx);
                existing.setCount(existing.getCount() + accepted);
                onContentsChanged(slot);
                return accepted;
            }
        }

        return 0;
    }

    // ================= Smart Logistics for Collector =================

    /**
     * Optimizes storage by merging items from higher-indexed slots into matching
     * lower-indexed stacks.
     */
    public void autoRestack() {
        for (int i = 0; i < size(); i++) {
            ItemStack stack = getStackInSlot(i);
            // Skips empty slots and slots already at their limit.
            if (stack.isEmpty() || stack.getCount() >= getSlotLimit(i))
                continue;

            for (int j = i + 1; j < size(); j++) {
                ItemStack other = getStackInSlot(j);
                // Changes stacks in place without taking snapshots or running the change listener.
                if (ItemStack.isSameItemSameComponents(stack, other)) {
                    int canTake = getSlotLimit(i) - stack.getCount();
                    int toTake = Math.min(canTake, other.getCount());

                    stack.setCount(stack.getCount() + toTake);
                    other.shrink(toTake);

                    // For example, with a limit of 96, slot 0 holding 90, slot 2 holding 10 and
                    // slot 4 holding 5 of the same item, slot 0 takes 6 from slot 2 and stops,
                    // leaving 4 in slot 2.
                    if (stack.getCount() >= getSlotLimit(i))
                        break;
                }
            }
        }
    }

    /**
     * Returns the number of slots that currently contain items.
     */
    public int getUsedSlotCount() {
        int count = 0;
        for (int i = 0; i < size(); i++) {
            if (!getStackInSlot(i).isEmpty())
                count++;
        }
        return count;
    }

    /**
     * Returns the first occupied slot index starting from the end of the collector
     * buffer.
     */
    public int getHighestFilledSlotIndex() {
        // Returns -1 when every slot is empty.
        for (int i = size() - 1; i >= 0; i--) {
            if (!getStackInSlot(i).isEmpty())
                return i;
        }
        return -1;
    }
}
