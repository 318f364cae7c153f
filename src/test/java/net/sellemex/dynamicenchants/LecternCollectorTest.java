/*
 * Drives the Lectern of Wisdom through its real interaction paths: placing it from its item,
 * opening it with a click, clicking on its client screen, sending packets, ticking and querying
 * its item capability. The place helper puts each lectern at its own z (10 times k) and records it
 * in PLACED, and removeLecterns empties and removes every recorded lectern, plus nearby item
 * entities, after each test. Screen clicks use coordinates relative to the screen's image, and
 * each click is followed by a tick so the server menu has handled it before assertions read the
 * block entity or menu. Rendered output is checked by matching drawn strings with their colours,
 * or drawn sprites.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.network.LecternEnchantPacket;
import net.sellemex.dynamicenchants.network.LecternUIActionPacket;
import net.sellemex.dynamicenchants.network.LecternUIActionPacket.Action;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.CItemHandler;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs L23-L34: the Lectern of Wisdom's collector, filter, armour wing, shift-clicks, save/load, actions and automation. */
class LecternCollectorTest extends ModTest {
    /**
     * The ARGB yellow used for collector counts and the fuzzy-mode marker.
     */
    private static final int YELLOW = 0xFFFFFF55;
    /**
     * Positions placed during the current test; removeLecterns clears the list after each test.
     */
    private static final List<BlockPos> PLACED = new ArrayList<>();

    /** Places a lectern from its item at (40000, 0, 10k) on a stone block; the player stands 3 blocks south. */
    private static LecternOfWisdomBlockEntity place(int k) {
        // z = 10 * k keeps each test's lectern 10 blocks away from the others along z.
        BlockPos pos = new BlockPos(40000, 0, 10 * k);
        LEVEL.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        PLAYER.setPos(pos.getX() + 0.5, 0, pos.getZ() + 3.5);
        ItemStack item = new ItemStack(DynamicRegister.LECTERN_OF_WISDOM_ITEM.get());
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, item);
        // Uses the lectern item on the top face of the stone below pos, so the lectern ends up at
        // pos and is placed the way a player places it.
        PLAYER.gameMode.useItemOn(item, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        PLACED.add(pos);
        return (LecternOfWisdomBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** A lectern with a magnet book of the given level, vacuum on, and stacks put in its collector buffer. */
    private static LecternOfWisdomBlockEntity collector(int k, int magnet, ItemStack... buffer) {
        LecternOfWisdomBlockEntity be = place(k);
        // The magnet book goes straight into its inventory slot; its level sets the collector's
        // page count, with level 1 giving one page and level 4 giving four.
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_MAGNET_BOOK, book(magnet));
        for (int i = 0; i < buffer.length; i++)
            be.getCollectorBuffer().setStackInSlot(i * 36, buffer[i]);
        return be;
    }

    private static ItemStack book(int magnet) {
        return enchanted(Items.ENCHANTED_BOOK, DynamicEnchantments.MAGNET, magnet);
    }

    private static LecternOfWisdomScreen open(LecternOfWisdomBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Opens the menu by using an empty hand on the lectern's top face and ticking once so the
        // client screen exists; the cast fails if some other screen is open.
        PLAYER.gameMode.useItemOn(ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        tick(1);
        return (LecternOfWisdomScreen) CLIENT.screen;
    }

    /** A click at x/y relative to the screen's image; mods 1 = shift. */
    private static void click(LecternOfWisdomScreen s, int x, int y, int mods) {
        // The extra 0.5 aims at the middle of the pixel; 0 is the button and mods the modifier
        // flags.
        CLIENT.clickMouse(new MouseButtonEvent(s.getGuiLeft() + x + 0.5, s.getGuiTop() + y + 0.5, 0, mods), false);
        tick(1);
    }

    /** Clicks the n-th drawn tab (Enchant 0, Grindstone 1, Anvil 2, XP 3, Collector 4 while a magnet book is in). */
    private static void tab(LecternOfWisdomScreen s, int n) {
        // Tabs are 29 pixels apart starting at x = 8, and the extra 14 reaches a tab's middle; y =
        // -11 is above the image. For example, n = 4 clicks at x = 8 + 116 + 14 = 138.
        click(s, 8 + n * 29 + 14, -11, 0);
    }

    private static GuiGraphics render(LecternOfWisdomScreen s) {
        // A new GuiGraphics records what render draws, and drawn and the sprite checks read those
        // records.
        GuiGraphics g = new GuiGraphics();
        s.render(g, 0, 0, 0);
        return g;
    }

    private static boolean drawn(GuiGraphics g, String text, int color) {
        return g.drawnStringsAt().stream().anyMatch(d -> d.text().equals(text) && d.color() == color);
    }

    private static ItemEntity drop(BlockPos pos, ItemStack stack) {
        // The item is spawned 1 block east and 2 blocks north of the lectern's centre, at its
        // height, which is inside the range of 2 checked in L29.
        ItemEntity entity = new ItemEntity(LEVEL, pos.getX() + 1.5, pos.getY() + 0.5, pos.getZ() - 1.5, stack);
        LEVEL.addFreshEntity(entity);
        return entity;
    }

    private static int count(ItemLike item) {
        int n = 0;
        // Counts only inventory slots 0 to 35, so armour and offhand stacks are not included.
        for (int i = 0; i < 36; i++)
            n += PLAYER.getInventory().getItem(i).is(item.asItem()) ? PLAYER.getInventory().getItem(i).getCount() : 0;
        return n;
    }

    @AfterEach
    void removeLecterns() {
        // Closes any open lectern menu before its block is removed.
        PLAYER.closeContainer();
        for (BlockPos pos : PLACED) {
            // Clears the inventory and buffer before the block is removed, and item entities
            // within 8 blocks are discarded afterwards, so nothing from one test is left for the
            // next.
            if (LEVEL.getBlockEntity(pos) instanceof LecternOfWisdomBlockEntity be) {
                be.getInventory().clearContent();
                be.getCollectorBuffer().clearContent();
            }
            LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            LEVEL.setBlock(pos.below(), Blocks.AIR.defaultBlockState(), 3);
            LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(8)).forEach(Entity::discard);
        }
        PLACED.clear();
    }

    @Test // L23
    void l23_collectorShowsSyncedCountsAndTakes() {
        // A level-3 magnet book, with 200 cobblestone in buffer slot 0 (page 1) and 150 dirt in
        // slot 36 (page 2); both counts are above 64, so the screen has to show the real synced
        // counts.
        LecternOfWisdomBlockEntity be = collector(1, 3, new ItemStack(Items.COBBLESTONE, 200), new ItemStack(Items.DIRT, 150));
        LecternOfWisdomScreen s = open(be);
        tab(s, 4);
        assertTrue(drawn(render(s), "200", YELLOW));
        click(s, 176 + 6, 64 + 6, 0); // page 2 holds buffer slot 36
        GuiGraphics g = render(s);
        assertTrue(drawn(g, "150", YELLOW), "page 2 shows the synced count of buffer slot 36");
        assertFalse(drawn(g, "200", YELLOW));
        // The back arrow at x = -12 returns to page 1 before the take.
        click(s, -12 + 6, 64 + 6, 0);
        click(s, 8 + 8, 8 + 8, 0); // take the cobblestone
        assertTrue(PLAYER.containerMenu.getCarried().is(Items.COBBLESTONE));
        // Carried plus what is left in slot 0 adds up to 200, so the take neither loses nor copies
        // items.
        assertEquals(200, PLAYER.containerMenu.getCarried().getCount() + be.getCollectorBuffer().getItem(0).getCount());
        // After the take, 200 is no longer drawn.
        assertFalse(drawn(render(s), "200", YELLOW));
    }

    @Test // L24
    void l24_pageArrowsTurnCollectorPages() {
        LecternOfWisdomScreen s = open(collector(2, 4));
        tab(s, 4);
        LecternOfWisdomMenu menu = s.getMenu();
        GuiGraphics g = render(s);
        // On the first page only the next arrow is drawn, in white.
        assertTrue(drawn(g, ">", 0xFFFFFFFF));
        assertFalse(drawn(g, "<", 0xFFFFFFFF));
        for (int i = 0; i < 5; i++)
            click(s, 176 + 6, 64 + 6, 0);
        // Five clicks on the next arrow from page 0 stop at page index 3, the last of four pages.
        assertEquals(3, menu.getCollectorPage(), "4 pages for 128 slots, the arrow stops at the last");
        g = render(s);
        // The page number is drawn one-based, so page index 3 shows as 4.
        assertTrue(drawn(g, "4", 0xFF404040));
        assertFalse(drawn(g, ">", 0xFFFFFFFF));
        // Collector slots start at menu index 20 with 36 per page, so index 20 + 108 (3 x 36) is
        // the first slot of page 3 and is active, while slot 20 on page 0 is not.
        assertTrue(menu.getSlot(20 + 108).isActive());
        assertFalse(menu.getSlot(20).isActive());
        click(s, -12 + 6, 64 + 6, 0);
        assertEquals(2, menu.getCollectorPage());
        // One step back, page 2 starts at 20 + 72.
        assertTrue(menu.getSlot(20 + 72).isActive());
        // A level-1 book has one page and no arrows.
        PLAYER.closeContainer();
        s = open(collector(3, 1));
        tab(s, 4);
        assertFalse(drawn(render(s), ">", 0xFFFFFFFF));
        click(s, 176 + 6, 64 + 6, 0);
        // With a one-page book, clicking where the next arrow would be leaves the page at 0.
        assertEquals(0, s.getMenu().getCollectorPage());
    }

    @Test // L25
    void l25_filterWingOpensAndCloses() {
        LecternOfWisdomScreen s = open(collector(4, 1));
        tab(s, 4);
        // Menu slot 200 is the first filter slot; it stays inactive while the filter wing is shut.
        assertFalse(s.getMenu().getSlot(200).isActive());
        click(s, -20 + 10, 6 + 10, 0); // closed wing tab
        assertTrue(s.getMenu().isFilterWingOpen());
        assertTrue(s.getMenu().getSlot(200).isActive() && s.getMenu().getSlot(19).isActive());
        // A red B is drawn, which means blacklist mode, the default that L26 switches away from.
        assertTrue(drawn(render(s), "B", 0xFFFF5555));
        click(s, -61 + 50, 6 + 14, 0); // close button
        assertFalse(s.getMenu().isFilterWingOpen());
        assertFalse(s.getMenu().getSlot(200).isActive());
        // Closing the screen with the wing open shuts it on the server too.
        click(s, -20 + 10, 6 + 10, 0);
        // The key press closes the screen with the wing still open, and the server-side menu is
        // gone too.
        CLIENT.pressKey(new KeyEvent(69));
        assertFalse(PLAYER.containerMenu instanceof LecternOfWisdomMenu);
        // Reopening the same lectern shows the wing shut, so its open state did not survive the
        // close.
        s = open((LecternOfWisdomBlockEntity) LEVEL.getBlockEntity(PLACED.get(0)));
        assertFalse(s.getMenu().isFilterWingOpen());
    }

    @Test // L26
    void l26_whitelistCollectsOnlyFilteredItems() {
        LecternOfWisdomBlockEntity be = collector(5, 1);
        // toggleVacuum turns collecting on; a lectern from collector starts with it off, as the
        // vacuum-off check in L29 shows.
        be.toggleVacuum();
        // One cobblestone in the first filter slot is the only whitelist entry.
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_FILTER_START, new ItemStack(Items.COBBLESTONE));
        LecternOfWisdomScreen s = open(be);
        tab(s, 4);
        click(s, -20 + 10, 6 + 10, 0);
        click(s, -61 + 14, 6 + 14, 0); // B/W toggle
        assertFalse(be.isBlacklistMode());
        assertTrue(drawn(render(s), "W", 0xFF55FF55));
        ItemEntity dirt = drop(be.getBlockPos(), new ItemStack(Items.DIRT, 3));
        drop(be.getBlockPos(), new ItemStack(Items.COBBLESTONE, 4));
        // Ten ticks cover one collection pass.
        tick(10);
        assertEquals(4, be.getCollectorBuffer().getItem(0).getCount());
        assertTrue(be.getCollectorBuffer().getItem(0).is(Items.COBBLESTONE));
        assertFalse(dirt.isRemoved(), "dirt is not on the whitelist and stays on the ground");
        // Only one buffer slot is used, so the dirt was neither stored nor deleted.
        assertEquals(1, be.getCollectorBuffer().getUsedSlotCount());
    }

    @Test // L27
    void l27_fuzzyFilterIgnoresComponents() {
        LecternOfWisdomBlockEntity be = collector(6, 1);
        be.toggleVacuum();
        // The filter holds a plain diamond sword; in strict mode an enchanted sword does not match
        // it, so the blacklist lets it through and it is collected.
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_FILTER_START, new ItemStack(Items.DIAMOND_SWORD));
        ItemStack sharp = enchanted(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 1);
        ItemEntity strict = drop(be.getBlockPos(), sharp.copy());
        tick(10);
        assertTrue(strict.isRemoved());
        assertTrue(ItemStack.matches(sharp, be.getCollectorBuffer().getItem(0)), "strict filter: an enchanted sword is no match");
        LecternOfWisdomScreen s = open(be);
        tab(s, 4);
        click(s, -20 + 10, 6 + 10, 0);
        click(s, -61 + 28, 6 + 14, 0); // * toggle
        assertTrue(be.isFuzzyFilterMode());
        assertTrue(drawn(render(s), "*", YELLOW));
        drop(be.getBlockPos(), sharp.copy());
        tick(10);
        // Still one used slot: the second enchanted sword matched the fuzzy blacklist entry and
        // was deleted rather than stored, and no item entity is left nearby.
        assertEquals(1, be.getCollectorBuffer().getUsedSlotCount(), "fuzzy blacklist deletes the enchanted sword");
        assertTrue(LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(be.getBlockPos()).inflate(4)).isEmpty());
    }

    @Test // L28
    void l28_ghostFilterSlotsKeepACopy() {
        LecternOfWisdomBlockEntity be = collector(7, 1);
        PLAYER.getInventory().setItem(9, new ItemStack(Items.DIRT, 5));
        LecternOfWisdomScreen s = open(be);
        tab(s, 4);
        click(s, -20 + 10, 6 + 10, 0);
        // Screen position (8, 84) is the first main-inventory slot, inventory slot 9, where the
        // dirt is.
        click(s, 8 + 8, 84 + 8, 0); // pick up the dirt
        click(s, -52 + 8, 32 + 8, 0); // first ghost slot
        // The cursor still holds all 5 dirt, so the ghost slot took a copy rather than the items.
        assertEquals(5, PLAYER.containerMenu.getCarried().getCount());
        ItemStack ghost = be.getInventory().getItem(LecternOfWisdomBlockEntity.SLOT_FILTER_START);
        // The stored copy is a single dirt, and menu slot 200 shows it.
        assertTrue(ghost.is(Items.DIRT) && ghost.getCount() == 1);
        assertTrue(s.getMenu().getSlot(200).getItem().is(Items.DIRT));
        click(s, 8 + 8, 84 + 8, 0); // put the dirt back
        click(s, -52 + 8, 32 + 8, 0); // empty cursor clears the ghost
        assertTrue(be.getInventory().getItem(LecternOfWisdomBlockEntity.SLOT_FILTER_START).isEmpty());
        // All 5 dirt are back in the inventory; no items were created or lost.
        assertEquals(5, count(Items.DIRT));
    }

    @Test // L29
    void l29_collectsEveryTenTicksAndDeletesBlacklisted() {
        LecternOfWisdomBlockEntity be = collector(8, 1);
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_FILTER_START, new ItemStack(Items.DIRT));
        be.toggleVacuum();
        ItemEntity cobble = drop(be.getBlockPos(), new ItemStack(Items.COBBLESTONE, 7));
        ItemEntity dirt = drop(be.getBlockPos(), new ItemStack(Items.DIRT, 2));
        tick(10);
        // One ten-tick pass removes both entities: the cobblestone goes to the buffer and the
        // blacklisted dirt is deleted.
        assertTrue(cobble.isRemoved() && dirt.isRemoved());
        ItemStack got = be.getCollectorBuffer().getItem(0);
        assertTrue(got.is(Items.COBBLESTONE) && got.getCount() == 7);
        assertEquals(1, be.getCollectorBuffer().getUsedSlotCount(), "blacklisted dirt is deleted, not stored");
    }

    @Test // L29 branches: vacuum off, no magnet book, out of range
    void l29_collectorNeedsVacuumBookAndRange() {
        LecternOfWisdomBlockEntity be = collector(9, 1);
        // This drop is inside range 2 of the lectern.
        ItemEntity near = drop(be.getBlockPos(), new ItemStack(Items.COBBLESTONE));
        tick(10);
        assertFalse(near.isRemoved(), "vacuum off");
        be.toggleVacuum();
        // Removing the book while the vacuum is on still stops collecting.
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_MAGNET_BOOK, ItemStack.EMPTY);
        tick(10);
        assertFalse(near.isRemoved(), "no magnet book");
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_MAGNET_BOOK, book(1));
        // Four blocks east is beyond range 2.
        BlockPos far = be.getBlockPos().offset(4, 0, 0);
        ItemEntity away = drop(far, new ItemStack(Items.DIRT));
        tick(10);
        // With the vacuum on and a book back, the near item is collected in the same pass that
        // leaves the far one.
        assertTrue(near.isRemoved());
        assertFalse(away.isRemoved(), "range 2 without XP cores");
    }

    @Test // L30
    void l30_armourWingOnEnchantAndAnvilTabs() {
        // Inventory slot 39 is the worn head slot and 38 the chest slot, the indices checked
        // below.
        PLAYER.getInventory().setItem(39, new ItemStack(Items.DIAMOND_HELMET));
        LecternOfWisdomScreen s = open(collector(10, 1));
        List<?> sprites = render(s).drawnSprites();
        assertFalse(sprites.contains(InventoryMenu.EMPTY_ARMOR_SLOT_HELMET), "worn helmet hides its ghost icon");
        assertTrue(sprites.contains(InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE) && sprites.contains(InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS));
        // The armour wing is shown on the default enchant tab.
        click(s, -19 + 8, 9 + 8, 0); // take the helmet off through slot 212
        assertTrue(PLAYER.getInventory().getItem(39).isEmpty());
        assertTrue(render(s).drawnSprites().contains(InventoryMenu.EMPTY_ARMOR_SLOT_HELMET));
        // The armour wing is also shown on the anvil tab, index 2.
        tab(s, 2);
        click(s, -19 + 8, 9 + 18 + 8, 0); // a helmet does not fit the chest slot
        assertTrue(PLAYER.getInventory().getItem(38).isEmpty());
        // Clicking the head slot with the carried helmet puts it back on.
        click(s, -19 + 8, 9 + 8, 0);
        assertTrue(PLAYER.getInventory().getItem(39).is(Items.DIAMOND_HELMET));
        tab(s, 4);
        // On the collector tab the armour wing is hidden: slot 212 is inactive and no empty-slot
        // sprite is drawn.
        assertFalse(s.getMenu().getSlot(212).isActive());
        assertFalse(render(s).drawnSprites().contains(InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE));
    }

    @Test // L31
    void l31_shiftClickRouting() {
        LecternOfWisdomBlockEntity be = collector(11, 3, new ItemStack(Items.COBBLESTONE, 200));
        PLAYER.getInventory().setItem(9, new ItemStack(Items.LAPIS_LAZULI, 10));
        PLAYER.getInventory().setItem(10, new ItemStack(Items.BOOKSHELF, 20));
        PLAYER.getInventory().setItem(11, new ItemStack(Items.DIAMOND_SWORD));
        LecternOfWisdomScreen s = open(be);
        // Shift-clicks the first three main-inventory slots (inventory 9, 10 and 11 on the row at
        // y = 84): lapis, bookshelves and the sword.
        for (int col = 0; col < 3; col++)
            click(s, 8 + col * 18 + 8, 84 + 8, 1);
        // Lapis goes to lectern slot 3, shelves to slot 4 and the sword to slot 2.
        assertEquals(10, be.getInventory().getItem(3).getCount());
        // Only 15 of the 20 shelves move, and 5 stay in the inventory.
        assertEquals(15, be.getInventory().getItem(4).getCount(), "15 shelves without an Op Core");
        assertEquals(5, count(Items.BOOKSHELF));
        assertTrue(be.getInventory().getItem(2).is(Items.DIAMOND_SWORD));
        tab(s, 4);
        // Shift-clicking buffer slot 0 moves all 200 cobblestone into the inventory, across
        // several stacks, and leaves the buffer empty.
        click(s, 8 + 8, 8 + 8, 1);
        assertEquals(200, count(Items.COBBLESTONE));
        assertTrue(be.getCollectorBuffer().isEmpty());
    }

    @Test // L32
    void l32_everythingKeptOverARestart() {
        LecternOfWisdomBlockEntity be = collector(12, 3, new ItemStack(Items.COBBLESTONE, 200));
        be.setStoredXp(12345);
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_XP_BOOST, new ItemStack(DynamicRegister.XP_CORE.get(), 2));
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_FILTER_START + 3, new ItemStack(Items.DIRT));
        be.toggleVacuum();
        be.setBlacklistMode(false);
        be.setFuzzyFilterMode(true);
        be.setPowerOverride(20);
        be.setXpSourceMode(LecternOfWisdomBlockEntity.XpSourceMode.TANK);
        // The checks run inside afterRestart against the level it passes in and read the block
        // entity at the same position, so each value set above has to come back from saved data.
        afterRestart(level -> {
            LecternOfWisdomBlockEntity loaded = (LecternOfWisdomBlockEntity) level.getBlockEntity(be.getBlockPos());
            assertEquals(12345, loaded.getStoredXp());
            // Two XP cores in the boost slot give boost level 2.
            assertEquals(2, loaded.getXpBoostLevel());
            assertTrue(loaded.isVacuumEnabled() && !loaded.isBlacklistMode() && loaded.isFuzzyFilterMode());
            // Every inventory slot except the magnet book must match by item, count and
            // components.
            for (int i = 0; i < LecternOfWisdomBlockEntity.INVENTORY_SIZE; i++)
                if (i != LecternOfWisdomBlockEntity.SLOT_MAGNET_BOOK) // its enchantment is the new server's holder
                    assertTrue(ItemStack.matches(be.getInventory().getItem(i), loaded.getInventory().getItem(i)), "slot " + i);
            // The magnet book is checked by its level of 3, looked up through the holder from the
            // new level.
            assertEquals(3, EnchantmentHelper.getEnchantmentsForCrafting(loaded.getInventory().getItem(LecternOfWisdomBlockEntity.SLOT_MAGNET_BOOK))
                    .getLevel(level.holderOrThrow(DynamicEnchantments.MAGNET)));
            assertEquals(200, loaded.getCollectorBuffer().getItem(0).getCount());
            assertTrue(loaded.getCollectorBuffer().getItem(0).is(Items.COBBLESTONE));
            assertEquals(1, loaded.getCollectorBuffer().getUsedSlotCount());
            // Power override and XP source mode are read through a newly created menu with window
            // id 0.
            LecternOfWisdomMenu menu = (LecternOfWisdomMenu) loaded.createMenu(0, PLAYER.getInventory(), PLAYER);
            assertEquals(20, menu.getPowerOverride());
            assertEquals(LecternOfWisdomBlockEntity.XpSourceMode.TANK, menu.getXpSourceMode());
        });
    }

    @Test // L33
    void l33_serverActionsThroughPacket() {
        LecternOfWisdomBlockEntity be = place(14);
        // Level 13 gives enough experience to deposit.
        PLAYER.giveExperienceLevels(13);
        LecternOfWisdomMenu menu = open(be).getMenu();
        // DEPOSIT_N with 9 moves nine levels into the lectern: 13 down to 4.
        Messages.sendToServer(new LecternUIActionPacket(Action.DEPOSIT_N, 9));
        tick(1);
        assertEquals(4, PLAYER.experienceLevel);
        // The stored amount is exactly the experience between level 4 and level 13 as
        // Utils.getXpForLevel computes it.
        assertEquals(Utils.getXpForLevel(13) - Utils.getXpForLevel(4), menu.getStoredXp());
        Messages.sendToServer(new LecternUIActionPacket(Action.WITHDRAW_TO_LEVEL, 13));
        tick(1);
        assertEquals(13, PLAYER.experienceLevel); // exactly on the level asked for
        assertEquals(0, PLAYER.experienceProgress);
        assertEquals(0, menu.getStoredXp());
        Messages.sendToServer(new LecternUIActionPacket(Action.WITHDRAW_TO_LEVEL, 5)); // already above: nothing
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_ENCHANT_ITEM, new ItemStack(Items.DIAMOND_SWORD));
        be.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_ENCHANT_LAPIS, new ItemStack(Items.LAPIS_LAZULI, 3));
        tick(2); // offers for 0 shelves
        Messages.sendToServer(new LecternUIActionPacket(Action.SET_POWER_OVERRIDE, 9));
        tick(2);
        assertEquals(13, PLAYER.experienceLevel);
        // The override packet changes the menu's power but not the player's level.
        assertEquals(9, menu.getPowerOverride());
        // the offers are recomputed for 9 shelves, and the offer picked is the offer shown
        assertTrue(menu.getEnchantCost(2) >= 18);
        // Reads offer 2's enchantment through the registry's holder id map, and its level, before
        // enchanting.
        Holder<Enchantment> offered = LEVEL.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).asHolderIdMap().byId(menu.getEnchantId(2));
        int offeredLevel = menu.getEnchantLevel(2);
        // 30 levels are enough for the offer.
        PLAYER.experienceLevel = 30;
        Messages.sendToServer(new LecternEnchantPacket(2));
        tick(1);
        // The item gets exactly the enchantment and level that offer 2 showed.
        assertEquals(offeredLevel, EnchantmentHelper.getItemEnchantmentLevel(offered, be.getInventory().getItem(LecternOfWisdomBlockEntity.SLOT_ENCHANT_ITEM)));
    }

    @Test // L34
    void l34_automationPullsButNeverInserts() {
        LecternOfWisdomBlockEntity be = collector(15, 1, new ItemStack(Items.COBBLESTONE, 10));
        BlockPos pos = be.getBlockPos();
        // The item capability is looked up from both the bottom face and the top face.
        ResourceHandler<ItemResource> below = Capabilities.Item.BLOCK.getCapability(LEVEL, pos, null, null, Direction.DOWN);
        ResourceHandler<ItemResource> top = Capabilities.Item.BLOCK.getCapability(LEVEL, pos, null, null, Direction.UP);
        assertNotNull(below);
        try (Transaction t = Transaction.openRoot()) {
            // Inserts are refused from both faces, and extracting from the top returns 0.
            assertEquals(0, below.insert(ItemResource.of(new ItemStack(Items.DIRT)), 5, t));
            assertEquals(0, top.insert(ItemResource.of(new ItemStack(Items.COBBLESTONE)), 5, t));
            assertEquals(0, top.extract(ItemResource.of(new ItemStack(Items.COBBLESTONE)), 5, t));
            // Extracting from below takes 3 of the 10 cobblestone.
            assertEquals(3, below.extract(ItemResource.of(new ItemStack(Items.COBBLESTONE)), 3, t));
            t.commit();
        }
        // 10 - 3 = 7 are left after the commit.
        assertEquals(7, be.getCollectorBuffer().getItem(0).getCount());
        try (Transaction t = Transaction.openRoot()) {
            // Extracting the other 7 inside a transaction that closes without commit leaves the
            // buffer at 7.
            below.extract(0, ItemResource.of(new ItemStack(Items.COBBLESTONE)), 7, t);
        } // not committed: rolled back
        assertEquals(7, be.getCollectorBuffer().getItem(0).getCount());
        // A plain slot-backed handler fills an empty slot only up to the item's own stack size.
        CItemHandler plain = new CItemHandler(NonNullList.withSize(1, ItemStack.EMPTY));
        try (Transaction t = Transaction.openRoot()) {
            assertEquals(1, plain.insert(0, ItemResource.of(new ItemStack(Items.ENCHANTED_BOOK)), 64, t));
        }
    }
}
