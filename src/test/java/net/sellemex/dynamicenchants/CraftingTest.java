package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job C1: the mod's generated recipes at a crafting table. */
class CraftingTest extends ModTest {
    /**
     * A fixed table position; the player is moved next to it on every call.
     */
    private static final BlockPos TABLE = new BlockPos(70000, 64, 0);

    /** Uses the crafting table and carries the unbreakable recipe's inputs (N N / ENE, E = Unbreaking book) onto grid slots 1-6. */
    private static CraftingMenu craftUnbreakable(int unbreaking) {
        // Stands the player two and a half blocks from the table's center so the use below reaches
        // it.
        PLAYER.setPos(TABLE.getX() + 0.5, TABLE.getY(), TABLE.getZ() + 2.5);
        LEVEL.setBlockAndUpdate(TABLE, Blocks.CRAFTING_TABLE.defaultBlockState());
        // An empty-hand use on the table's top face opens a CraftingMenu, which the next line
        // asserts.
        PLAYER.gameMode.useItemOn(ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(TABLE), Direction.UP, TABLE, false));
        CraftingMenu menu = assertInstanceOf(CraftingMenu.class, PLAYER.containerMenu);
        // Grid slots 1-6 in order: netherite, empty, netherite on the top row, then book,
        // netherite, book on the second row.
        ItemStack[] grid = {new ItemStack(Items.NETHERITE_INGOT), ItemStack.EMPTY, new ItemStack(Items.NETHERITE_INGOT),
                enchanted(Items.ENCHANTED_BOOK, Enchantments.UNBREAKING, unbreaking), new ItemStack(Items.NETHERITE_INGOT),
                enchanted(Items.ENCHANTED_BOOK, Enchantments.UNBREAKING, unbreaking)};
        for (int i = 0; i < grid.length; i++) {
            // Placing a stack on the cursor and then left-clicking an empty slot puts the whole
            // carried stack into that slot.
            menu.setCarried(grid[i]);
            menu.clicked(1 + i, 0, ClickType.PICKUP, PLAYER);
        }
        return menu;
    }

    @Test // C1
    void c1_recipeWithEnchantedInput() {
        CraftingMenu menu = craftUnbreakable(8);
        ItemStack book = enchanted(Items.ENCHANTED_BOOK, DynamicEnchantments.UNBREACKABLE, 1);
        // Slot 0 is the result slot, and it already shows the output before any click.
        assertTrue(ItemStack.matches(book, menu.getSlot(0).getItem()));
        // Clicking the result picks it up and uses up one of each input.
        menu.clicked(0, 0, ClickType.PICKUP, PLAYER);
        assertTrue(ItemStack.matches(book, menu.getCarried()));
        // Slots 0-9 are the result and the nine grid slots; every input had a count of one, so all
        // must now be empty.
        for (int i = 0; i <= 9; i++)
            assertTrue(menu.getSlot(i).getItem().isEmpty(), "slot " + i);
        // Closing the menu leaves the next craftUnbreakable call to start from a fresh menu.
        PLAYER.closeContainer();

        // The same layout with Unbreaking VII books gives no result at all.
        assertTrue(craftUnbreakable(7).getSlot(0).getItem().isEmpty(), "Unbreaking VII books are below the recipe's Unbreaking VIII");
    }
}
