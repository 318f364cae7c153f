// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots, vanilla clicks/quick-move and in-process sync to the client.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
        }
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && closeEnough(player, pos), true);
    }

    private static boolean closeEnough(Player player, BlockPos pos) {
        Vec3 p = player.position();
        double dx = p.x() - (pos.getX() + 0.5), dy = p.y() - (pos.getY() + 0.5), dz = p.z() - (pos.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz <= 64.0;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        remoteData.add(0);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || (index >= 0 && index < slots.size());
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /** Called when a container of this menu changed. */
    public void slotsChanged(Container container) {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Called when the menu closes: the carried stack goes back to the player's inventory (or is dropped). */
    public void removed(Player player) {
        // This runs for client menus too, whereas Minecraft's menu hands the carried stack back
        // only for a server player, and drops it instead when that player is dead or disconnected.
        if (!carried.isEmpty()) {
            ItemStack stack = carried;
            carried = ItemStack.EMPTY;
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
    }

    /**
     * QUICK_CRAFT (drag) clicks match no branch and do nothing here, whereas Minecraft's menu
     * spreads the carried stack over the dragged slots.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) {
            if (button != 0 && button != 1) {
                return;
            }
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    player.drop(button == 0 ? carried : carried.split(1), true);
                    if (button == 0) {
                        carried = ItemStack.EMPTY;
                    }
                }
                return;
            }
            if (slotId < 0) {
                return;
            }
            if (clickType == ClickType.QUICK_MOVE) {
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = orEmpty(quickMoveStack(player, slotId));
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = orEmpty(quickMoveStack(player, slotId));
                }
                return;
            }
            pickup(slots.get(slotId), button, player);
        } else if (clickType == ClickType.SWAP) {
            if (slotId >= 0 && (button >= 0 && button < 9 || button == 40)) {
                swap(slots.get(slotId), button, player);
            }
        } else if (clickType == ClickType.CLONE) {
            if (player.getAbilities().instabuild && carried.isEmpty() && slotId >= 0) {
                ItemStack stack = slots.get(slotId).getItem();
                if (!stack.isEmpty()) {
                    carried = stack.copyWithCount(stack.getMaxStackSize());
                }
            }
        } else if (clickType == ClickType.THROW) {
            if (carried.isEmpty() && slotId >= 0) {
                Slot slot = slots.get(slotId);
                int n = button == 0 ? 1 : slot.getItem().getCount();
                ItemStack thrown = slot.safeTake(n, Integer.MAX_VALUE, player);
                if (!thrown.isEmpty()) {
                    player.drop(thrown, true);
                }
            }
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            pickupAll(slots.get(slotId), button, player);
        }
    }

    private static ItemStack orEmpty(@Nullable ItemStack stack) {
        return stack == null ? ItemStack.EMPTY : stack;
    }

    /**
     * Minecraft first lets the carried and clicked items take over the click themselves, as a
     * bundle does; this stub goes straight to the plain pickup and place rules.
     */
    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack held = carried;
                    carried = inSlot;
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.setChanged();
    }

    private void swap(Slot slot, int button, Player player) {
        Inventory inv = player.getInventory();
        ItemStack invStack = inv.getItem(button);
        ItemStack slotStack = slot.getItem();
        if (invStack.isEmpty() && slotStack.isEmpty()) {
            return;
        }
        if (invStack.isEmpty()) {
            if (slot.mayPickup(player)) {
                inv.setItem(button, slotStack);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, slotStack);
            }
        } else if (slotStack.isEmpty()) {
            if (slot.mayPlace(invStack)) {
                int max = slot.getMaxStackSize(invStack);
                if (invStack.getCount() > max) {
                    slot.setByPlayer(invStack.split(max));
                } else {
                    inv.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(invStack);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(invStack)) {
            int max = slot.getMaxStackSize(invStack);
            if (invStack.getCount() > max) {
                slot.setByPlayer(invStack.split(max));
                slot.onTake(player, slotStack);
                if (!inv.add(slotStack)) {
                    player.drop(slotStack, true);
                }
            } else {
                inv.setItem(button, slotStack);
                slot.setByPlayer(invStack);
                slot.onTake(player, slotStack);
            }
        }
    }

    private void pickupAll(Slot clicked, int button, Player player) {
        if (carried.isEmpty() || (clicked.hasItem() && clicked.mayPickup(player))) {
            return;
        }
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                Slot slot = slots.get(i);
                // Minecraft also asks the menu's canTakeItemForPickAll hook here, which lets a
                // menu such as the crafting table's keep its result slot out of a double-click
                // gather; this stub has no such hook.
                if (slot.hasItem() && canItemQuickReplace(slot, carried, true) && slot.mayPickup(player)) {
                    ItemStack stack = slot.getItem();
                    if (pass != 0 || stack.getCount() != stack.getMaxStackSize()) {
                        ItemStack taken = slot.safeTake(stack.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                        carried.grow(taken.getCount());
                    }
                }
            }
        }
    }

    public static boolean canItemQuickReplace(@Nullable Slot slot, ItemStack stack, boolean ignoreCount) {
        if (slot == null || !slot.hasItem()) {
            return true;
        }
        return ItemStack.isSameItemSameComponents(stack, slot.getItem())
                && slot.getItem().getCount() + (ignoreCount ? 0 : stack.getCount()) <= stack.getMaxStackSize();
    }

    /** Merges stack into existing equal stacks of slots [start, end), then into the first empty slot that accepts it. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target) && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    // ---- sync: a server menu pushes what changed to the in-process client menu with the same id ----

    /** Sends every slot, data slot and the carried stack whose value differs from what was last sent. */
    public void broadcastChanges() {
        // The client menu gets the copies directly here, whereas Minecraft sends them as packets
        // through the menu's synchronizer and also notifies registered container listeners.
        AbstractContainerMenu remote = remoteMenu();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!sent(remoteSlots.get(i), current)) {
                remoteSlots.set(i, current.copy());
                if (remote != null && i < remote.slots.size()) {
                    remote.slots.get(i).set(current.copy());
                }
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            Integer last = remoteData.get(i);
            if (last == null || last != value) {
                remoteData.set(i, value);
                if (remote != null && i < remote.dataSlots.size()) {
                    remote.setData(i, (short) value);
                }
            }
        }
        if (!sent(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (remote != null) {
                remote.setCarried(carried.copy());
            }
        }
    }

    private static boolean sent(@Nullable ItemStack last, ItemStack current) {
        return last != null && ItemStack.matches(last, current);
    }

    /** Sends the full state to the client menu, whatever was sent before. */
    public void sendAllDataToRemote() {
        for (int i = 0; i < remoteSlots.size(); i++) {
            remoteSlots.set(i, null);
        }
        for (int i = 0; i < remoteData.size(); i++) {
            remoteData.set(i, null);
        }
        remoteCarried = null;
        broadcastChanges();
    }

    /** Takes the client's predicted slots and carried stack as "last sent" (as the server does for a click), so a broadcast corrects them. */
    public void setRemoteFrom(AbstractContainerMenu client) {
        for (int i = 0; i < remoteSlots.size() && i < client.slots.size(); i++) {
            remoteSlots.set(i, client.slots.get(i).getItem().copy());
        }
        remoteCarried = client.getCarried().copy();
    }

    /** The server player whose open menu (or own inventory menu) this is, or null on the client. */
    @Nullable
    public ServerPlayer serverOwner() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (sp.containerMenu == this || sp.inventoryMenu == this) {
                return sp;
            }
        }
        return null;
    }

    @Nullable
    private AbstractContainerMenu remoteMenu() {
        ServerPlayer owner = serverOwner();
        return owner == null ? null : Minecraft.clientMenu(owner.getUUID(), containerId);
    }
}
