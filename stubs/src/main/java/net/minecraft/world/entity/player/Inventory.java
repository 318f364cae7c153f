// Stand-in for Minecraft's player Inventory: 36 main slots, then feet/legs/chest/head (36-39) and offhand (40).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }

    public int getSelectedSlot() { return selected; }

    public ItemStack getSelectedItem() { return items.get(selected); }

    public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT_SLOTS.length; }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items.get(slot);
        return player.getItemBySlot(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE]);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else player.setItemSlot(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE], stack);
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * The body is empty here, whereas Minecraft's Inventory counts each change in a change
     * counter.
     */
    public void setChanged() {
    }

    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    /**
     * Puts the stack in: first onto equal stacks (selected slot, offhand, then main slots in order), then into
     * empty main slots. The given stack shrinks by what was taken; true when all of it went in (creative players
     * lose the rest).
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        mergeInto(selected, stack);
        mergeInto(INVENTORY_SIZE + 4, stack);
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) mergeInto(i, stack);
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(stack.getCount(), getMaxStackSize(stack));
                items.set(i, stack.split(move));
            }
        }
        if (!stack.isEmpty() && player.getAbilities().instabuild) {
            stack.setCount(0);
        }
        // Minecraft's Inventory returns true when any part of the stack went in, and in creative
        // it empties the stack only when none of it fit; here only a fully placed stack gives
        // true, and creative empties whatever is left.
        return stack.isEmpty();
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack existing = getItem(slot);
        if (stack.isEmpty() || existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, stack)) return;
        int room = Math.min(existing.getMaxStackSize(), getMaxStackSize()) - existing.getCount();
        if (room <= 0) return;
        int move = Math.min(room, stack.getCount());
        existing.grow(move);
        stack.shrink(move);
    }
}
