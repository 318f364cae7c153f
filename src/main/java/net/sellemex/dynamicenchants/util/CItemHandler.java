/*
 * Wraps a caller-owned NonNullList of ItemStacks as a transactional item ResourceHandler with a
 * 64-item cap per slot. Every change made by insert or extract first calls updateSnapshots, so the
 * journal can capture a copy of all stacks before anything moves. If the transaction is aborted,
 * revertToSnapshot writes those copies back and fires onContentsChanged. The static transferItem
 * and moveItems helpers first insert inside a nested transaction that is closed without commit,
 * then extract that amount and insert it for real, committing only when every count matches.
 * SideWrapper limits a handler to a whitelist of slot indices.
 */
package net.sellemex.dynamicenchants.util;

import java.util.ArrayList;
import java.util.List;

import net.sellemex.dynamicenchants.DynamicEnchants;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class CItemHandler extends SnapshotJournal<CItemHandler.InventoryState> implements ResourceHandler<ItemResource> {
    /**
     * The list is held by reference, not copied, so changes made here are visible to its owner,
     * and the owner's changes are visible here.
     */
    protected final NonNullList<ItemStack> stacks;
    /**
     * The size is read once at construction, and the loops and size() rely on the list never
     * changing length.
     */
    protected final int slots;
    
    /**
     * Holds copies of each stack rather than references, because insert and extract change stacks
     * in place through grow and shrink, which would otherwise alter the saved state.
     */
    protected record InventoryState(List<ItemStack> stacksCopy) {
    }

    public CItemHandler(NonNullList<ItemStack> stacks) {
        this.stacks = stacks;
        this.slots = stacks.size();
    }

    @Override
    protected InventoryState createSnapshot() {
        // Each stack is copied individually; copying only the list would still share the mutable
        // ItemStack objects.
        var copy = new ArrayList<ItemStack>(slots);
        for (var stack : stacks) {
            copy.add(stack.copy());
        }
        return new InventoryState(copy);
    }

    @Override
    protected void revertToSnapshot(InventoryState snapshot) {
        for (int i = 0; i < slots; i++) {
            // Slot i is given snapshot entry i, so the snapshot must have exactly slots entries.
            stacks.set(i, snapshot.stacksCopy.get(i));
        }
        // A single notification with slot 0 stands in for the whole inventory, since a rollback
        // may have changed any slot.
        onContentsChanged(0);
    }

    /**
     * Empty hook for subclasses, called after each change with the slot that changed.
     */
    protected void onContentsChanged(int slot) {
    }

    @Override
    public int size() {
        return slots;
    }

    @Override
    public ItemResource getResource(int index) {
        var stack = stacks.get(index);
        // An empty stack maps to ItemResource.EMPTY rather than to a resource built from an empty
        // stack.
        return stack.isEmpty() ? ItemResource.EMPTY : ItemResource.of(stack);
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks.get(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        // Reports 64 for any resource, but insert also caps by the item's own max stack size, so
        // an item that stacks to 16 stops at 16.
        return 64;
    }

    public int getSlotLimit(int slot) {
        return 64;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    /**
     * Writes directly without updateSnapshots, so an enclosing transaction cannot roll this change
     * back.
     */
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        // Accepts every resource in every slot; insert consults this, so a subclass override
        // restricts what insert accepts.
        return true;
    }

    @Override
    public int insert(int index, ItemResource resource, int maxAmount, TransactionContext transaction) {
        // Zero or negative amounts and rejected resources return 0 before any snapshot is taken.
        if (maxAmount <= 0 || !isValid(index, resource))
            return 0;
        var existing = stacks.get(index);
        if (existing.isEmpty()) {
            // Capped like the branch below, by the item's own stack size and 64.
            int accepted = Math.min(maxAmount, Math.min(resource.toStack(1).getMaxStackSize(), 64));
            if (accepted > 0) {
                // The snapshot has to be taken before the stack is replaced so that an abort
                // restores the previous contents.
                updateSnapshots(transaction);
                stacks.set(index, resource.toStack(accepted));
                onContentsChanged(index);
                return accepted;
            }
        } else if (ItemResource.of(existing).equals(resource)) {
            // Example: 60 of an item that stacks to 64 gives space 4, so a maxAmount of 10 accepts
            // 4. If the count is already at the cap, space is 0 or less and nothing is accepted.
            int space = Math.min(existing.getMaxStackSize(), 64) - existing.getCount();
            int accepted = Math.min(maxAmount, space);
            if (accepted > 0) {
                updateSnapshots(transaction);
                existing.grow(accepted);
                onContentsChanged(index);
                return accepted;
            }
        }
        // Reached when an occupied slot holds a different item or has no room left.
        return 0;
    }

    @Override
    public int extract(int index, ItemResource resource, int maxAmount, TransactionContext transaction) {
        if (maxAmount <= 0)
            return 0;
        var existing = stacks.get(index);
        if (existing.isEmpty())
            return 0;
        // An empty resource acts as a wildcard and takes whatever is in the slot; any other
        // resource must match exactly.
        if (!resource.isEmpty() && !ItemResource.of(existing).equals(resource))
            return 0;
        // Example: a slot holding 10 with a maxAmount of 32 extracts 10, leaving the stack empty.
        int extracted = Math.min(existing.getCount(), maxAmount);
        if (extracted > 0) {
            updateSnapshots(transaction);
            existing.shrink(extracted);
            onContentsChanged(index);
            return extracted;
        }
        return 0;
    }

    /**
     * Moves up to maxTransfer items from one source slot into targetSlot, or into any target slot
     * when targetSlot is negative. Returns the number of items moved, or 0, in which case closing
     * the uncommitted root transaction undoes any partial extract.
     */
    public static int transferItem(
            ResourceHandler<ItemResource> sourceHandler,
            int sourceSlot,
            ResourceHandler<ItemResource> targetHandler,
            int targetSlot,
            int maxTransfer
    ) {
        try (Transaction transaction = Transaction.openRoot()) {

            var resource = sourceHandler.getResource(sourceSlot);
            var availableSource = sourceHandler.getAmountAsLong(sourceSlot);
            if (resource.isEmpty() || availableSource == 0)
                return 0;
            DynamicEnchants.LOGGER.debug("Slot {}: {} x{}", sourceSlot, resource, availableSource);
            // Example: with 40 available and a maxTransfer of 16, toMove is 16.
            int toMove = Math.min((int) availableSource, maxTransfer);

            if (toMove <= 0)
                return 0;

            // Check how much the target can accept (simulation)
            int simulatedInsert = 0;
            // Closing sim without committing undoes its insert, so only the accepted count
            // survives as the simulation result.
            try (Transaction sim = Transaction.open(transaction)) {
                simulatedInsert = (targetSlot >= 0)
                        ? targetHandler.insert(targetSlot, resource, toMove, sim)
                        : targetHandler.insert(resource, toMove, sim);
            }

            if (simulatedInsert <= 0)
                return 0;

            // Extract exactly what the target accepted
            int extracted = sourceHandler.extract(sourceSlot, resource, simulatedInsert, transaction);
            // Returning here skips the commit, so the root transaction rolls back the extract when
            // it closes.
            if (extracted != simulatedInsert) {
                return 0;
            }

            // Insert the extracted amount into actual target
            int inserted = (targetSlot >= 0)
                    ? targetHandler.insert(targetSlot, resource, extracted, transaction)
                    : targetHandler.insert(resource, extracted, transaction);

            if (inserted != extracted) {
                return 0;
            }

            // Commits only after the source gave, and the target took, the same number of items.
            transaction.commit();
            return inserted;
        } // transaction never committed? full rollback - nothing changed
    }

    /**
     * Works like transferItem but offers the whole available amount, and the destination chooses
     * the slots.
     */
    public static int moveItems(
            ResourceHandler<ItemResource> sourceHandler,
            int sourceSlot,
            ResourceHandler<ItemResource> destHandler
    ) {
        try (Transaction transaction = Transaction.openRoot()) {
            var res = sourceHandler.getResource(sourceSlot);
            if (res.isEmpty())
                return 0;
            var available = sourceHandler.getAmountAsLong(sourceSlot);
            if (available == 0)
                return 0;

            int simulatedInsert = 0;
            try (Transaction sim = Transaction.open(transaction)) {
                simulatedInsert = destHandler.insert(res, (int) available, sim);
            } // sim is never committed to allow us to simulate insert

            if (simulatedInsert <= 0)
                return 0;

            int extracted = sourceHandler.extract(sourceSlot, res, simulatedInsert, transaction);
            if (extracted != simulatedInsert) {
                return 0;
            }

            var inserted = destHandler.insert(res, extracted, transaction);
            if (inserted != extracted) {
                return 0;
            }

            transaction.commit();
            return inserted;
        }
    }

    /**
     * Shows only the parent slots listed in slots; any other index looks empty, has zero capacity
     * and refuses insert and extract.
     */
    public static class SideWrapper implements ResourceHandler<ItemResource> {
        private final CItemHandler parent;
        private final int[] slots;
        private final boolean powered;
        private final Direction side;

        public SideWrapper(CItemHandler parent, int[] slots, boolean powered, Direction side) {
            this.parent = parent;
            this.slots = slots;
            this.powered = powered;
            this.side = side;
        }

        /**
         * A linear scan of the whitelist; duplicate entries make no difference.
         */
        private boolean isAllowed(int index) {
            for (var p : slots) {
                if (p == index)
                    return true;
            }
            return false;
        }

        @Override
        public int size() {
            // Reports the full parent size, so indices stay parent indices rather than positions
            // in the whitelist.
            return parent.size();
        }

        @Override
        public ItemResource getResource(int index) {
            return isAllowed(index) ? parent.getResource(index) : ItemResource.EMPTY;
        }

        @Override
        public long getAmountAsLong(int index) {
            return isAllowed(index) ? parent.getAmountAsLong(index) : 0;
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            return isAllowed(index) ? parent.getCapacityAsLong(index, resource) : 0;
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            return isAllowed(index) && parent.isValid(index, resource);
        }

        @Override
        public int insert(int index, ItemResource resource, int maxAmount, TransactionContext transaction) {
            if (!isAllowed(index))
                return 0;
            return parent.insert(index, resource, maxAmount, transaction);
        }

        @Override
        public int extract(int index, ItemResource resource, int maxAmount, TransactionContext transaction) {
            if (!isAllowed(index))
                return 0;
            return parent.extract(index, resource, maxAmount, transaction);
        }
    }
}
