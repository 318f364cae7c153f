// Stand-in for Minecraft's CraftingMenu: the crafting table's 3x3 grid and result slot (no recipe book, no shift-click).
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;

/** Slots: result 0, grid 1-9 (row by row), inventory 10-36, hotbar 37-45. */
public class CraftingMenu extends AbstractContainerMenu {
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final ContainerLevelAccess access;

    public CraftingMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.access = access;
        addSlot(new Slot(resultSlots, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            /** Taking the result uses one of each grid stack. */
            @Override
            public void onTake(Player player, ItemStack stack) {
                for (int i = 0; i < craftSlots.getContainerSize(); i++) craftSlots.removeItem(i, 1);
                super.onTake(player, stack);
            }
        });
        for (int i = 0; i < 9; i++) addSlot(new Slot(craftSlots, i, 30 + (i % 3) * 18, 17 + (i / 3) * 18));
        for (int i = 0; i < 27; i++) addSlot(new Slot(playerInventory, 9 + i, 8 + (i % 9) * 18, 84 + (i / 9) * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(playerInventory, i, 8 + i * 18, 142));
    }

    /** On the server, the result slot shows the result of the first crafting recipe the grid matches, else nothing. */
    @Override
    public void slotsChanged(Container container) {
        CraftingInput input = craftSlots.asCraftInput();
        resultSlots.setItem(0, access.evaluate((level, pos) -> level instanceof ServerLevel serverLevel
                ? serverLevel.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                        .map(recipe -> recipe.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY, ItemStack.EMPTY));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Blocks.CRAFTING_TABLE);
    }

    /** Closing gives the grid's stacks back to the player (or drops them). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            ItemStack stack = craftSlots.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }
}
