// Stand-in for Minecraft's InventoryMenu: the player's own 46-slot menu (result 0, crafting 1-4, armour 5-8, main 9-35, hotbar 36-44, offhand 45).
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation EMPTY_ARMOR_SLOT_HELMET = ResourceLocation.withDefaultNamespace("container/slot/helmet");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_CHESTPLATE = ResourceLocation.withDefaultNamespace("container/slot/chestplate");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_LEGGINGS = ResourceLocation.withDefaultNamespace("container/slot/leggings");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_BOOTS = ResourceLocation.withDefaultNamespace("container/slot/boots");
    public static final int RESULT_SLOT = 0, ARMOR_SLOT_START = 5, INV_SLOT_START = 9,
            USE_ROW_SLOT_START = 36, USE_ROW_SLOT_END = 45, SHIELD_SLOT = 45;
    private static final List<TagKey<Item>> ARMOR_TAGS = List.of(ItemTags.HEAD_ARMOR, ItemTags.CHEST_ARMOR, ItemTags.LEG_ARMOR, ItemTags.FOOT_ARMOR);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        addSlot(new Slot(new SimpleContainer(1), 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // The 2x2 grid is a plain container here, so it never fills the result slot and keeps its
        // stacks on close; vanilla crafts into the result and returns the grid on close.
        SimpleContainer craft = new SimpleContainer(4);
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(craft, i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        }
        for (int i = 0; i < 4; i++) {
            TagKey<Item> tag = ARMOR_TAGS.get(i);
            // These slots accept by the four armour tags and allow any pickup; vanilla checks the
            // item's equippable slot and blocks Curse of Binding items outside creative.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.is(tag);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        int armor = armorIndex(stack);
        boolean moved;
        if (index < INV_SLOT_START || index == SHIELD_SLOT) {
            moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, index == RESULT_SLOT);
        } else if (armor >= 0 && !slots.get(ARMOR_SLOT_START + armor).hasItem()) {
            moved = moveItemStackTo(stack, ARMOR_SLOT_START + armor, ARMOR_SLOT_START + armor + 1, false);
        } else if (index < USE_ROW_SLOT_START) {
            moved = moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false);
        } else {
            moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_START, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY, result);
        } else {
            slot.setChanged();
        }
        if (stack.getCount() == result.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return result;
    }

    private static int armorIndex(ItemStack stack) {
        for (int i = 0; i < ARMOR_TAGS.size(); i++) {
            if (stack.is(ARMOR_TAGS.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
