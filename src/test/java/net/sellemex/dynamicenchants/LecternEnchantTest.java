/*
 * Drives the Lectern of Wisdom end to end through a real player and client. Each test places and
 * opens the block at one fixed position, moves items into menu slots with simulated mouse clicks,
 * and advances the world with tick so the server's block entity recomputes and syncs. Assertions
 * read the server menu (PLAYER.containerMenu), the client copy behind the screen, and sometimes
 * the block entity directly, so a passing check shows a change both happened and reached the
 * client. Helpers turn GUI-relative coordinates into absolute clicks from the screen's left and
 * top edges. The after-each hook closes the menu, removes the block and discards nearby item
 * entities, so each test starts from an empty spot.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs L1-L11: the Lectern of Wisdom block, its tabs, enchanting, Selection Core, grindstone and anvil rename. */
class LecternEnchantTest extends ModTest {
    /**
     * Every test uses this one position; open places the block here only when it is missing, and
     * removeLectern clears it after each test.
     */
    private static final BlockPos POS = new BlockPos(20000, 64, 0);

    @AfterEach
    void removeLectern() {
        // Closing the container first ends the menu tied to the block entity before the block
        // goes; the item entities within three blocks are then discarded so drops left by one
        // test, such as L1's, cannot be counted by another.
        PLAYER.closeContainer();
        LEVEL.removeBlock(POS, false);
        LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(3)).forEach(e -> e.discard());
    }

    /** Places the lectern with its block item and uses it, standing next to it; returns the client screen. */
    private static LecternOfWisdomScreen open() {
        // Centres the player on the block's x and stands them two and a half blocks along z, close
        // enough to use the block's top face.
        PLAYER.setPos(POS.getX() + 0.5, POS.getY(), POS.getZ() + 2.5);
        // The block is placed only when absent, so a second call keeps the existing lectern and
        // its contents.
        if (!LEVEL.getBlockState(POS).is(DynamicRegister.LECTERN_OF_WISDOM.get())) {
            ItemStack item = new ItemStack(DynamicRegister.LECTERN_OF_WISDOM_ITEM.get());
            PLAYER.setItemInHand(InteractionHand.MAIN_HAND, item);
            PLAYER.gameMode.useItemOn(item, InteractionHand.MAIN_HAND, hit());
        }
        // An empty-handed use on the placed block opens the menu; assertInstanceOf fails the test
        // if the client did not switch to the lectern screen, and otherwise returns it typed.
        PLAYER.gameMode.useItemOn(ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit());
        return assertInstanceOf(LecternOfWisdomScreen.class, CLIENT.screen);
    }

    private static BlockHitResult hit() {
        return new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false);
    }

    private static LecternOfWisdomBlockEntity be() {
        return (LecternOfWisdomBlockEntity) LEVEL.getBlockEntity(POS);
    }

    private static LecternOfWisdomScreen screen() {
        return (LecternOfWisdomScreen) CLIENT.screen;
    }

    private static void click(double relX, double relY) {
        // Coordinates are relative to the screen's top-left corner (getGuiLeft, getGuiTop); button
        // 0 is the left button.
        CLIENT.clickMouse(new MouseButtonEvent(screen().getGuiLeft() + relX, screen().getGuiTop() + relY, 0), false);
    }

    private static void clickSlot(int index) {
        Slot slot = screen().getMenu().getSlot(index);
        // Slots are 16 px squares drawn at (x, y), so adding 8 aims at the slot's centre.
        click(slot.x + 8, slot.y + 8);
    }

    /** Clicks the k-th drawn tab (Enchant, DisEnchant, Repair, XP Bank, Collector). */
    private static void clickTab(int k) {
        // Tabs sit 29 px apart starting at x 8, above the GUI's top edge; for k = 2 the click
        // lands at (80, -11) relative, the middle of the third tab.
        click(8 + k * 29 + 14, -27 + 16);
    }

    /** Puts the stack in the player's first hotbar slot, then moves it by two clicks into the menu slot. */
    private static void put(ItemStack stack, int menuSlot) {
        PLAYER.getInventory().setItem(0, stack);
        // Sends the hotbar change to the client before clicking, so the client-side slot 191 holds
        // the stack when the first click picks it up; the second click drops the whole carried
        // stack into menuSlot.
        PLAYER.containerMenu.broadcastChanges();
        clickSlot(191);
        clickSlot(menuSlot);
    }

    private static List<String> drawn() {
        GuiGraphics g = new GuiGraphics();
        // Renders one frame with the mouse at (0, 0) and collects the strings drawn, so tests
        // check labels and costs by exact text.
        screen().render(g, 0, 0, 0);
        return g.drawnStrings();
    }

    private static ItemStack serverSlot(int index) {
        // Reads the server-side menu, while screen().getMenu() is the client copy; several tests
        // read both to show a change reached the client.
        return PLAYER.containerMenu.getSlot(index).getItem();
    }

    private static ItemStack swordSharpUnbreaking() {
        ItemStack sword = enchanted(Items.IRON_SWORD, Enchantments.SHARPNESS, 3);
        sword.enchant(enchantment(Enchantments.UNBREAKING), 2);
        return sword;
    }

    private static int playerXp() {
        // Total points are the points needed to reach the current level plus the progress fraction
        // of that level's span, rounded; at level 30 with no progress this is just
        // getXpForLevel(30).
        return Utils.getXpForLevel(PLAYER.experienceLevel)
                + Math.round(PLAYER.experienceProgress * Utils.getXpNeededForNextLevel(PLAYER.experienceLevel));
    }

    @Test // L1
    void l1_placeUseMine() {
        LecternOfWisdomScreen screen = open();
        assertEquals("Lectern of Wisdom", screen.getTitle().getString());
        assertInstanceOf(LecternOfWisdomMenu.class, PLAYER.containerMenu);
        assertEquals(PLAYER.containerMenu.containerId, screen.getMenu().containerId);
        PLAYER.closeContainer();

        // Fills slots directly on the block entity, bypassing the menu, to check what breaking the
        // block drops.
        be().getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_ENCHANT_LAPIS, new ItemStack(Items.LAPIS_LAZULI, 5));
        be().getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_GRIND_ITEM, enchanted(Items.IRON_SWORD, Enchantments.SHARPNESS, 1));
        be().getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_FILTER_START, new ItemStack(Items.DIRT));
        be().getCollectorBuffer().setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 200));
        tick(1); // the grindstone preview appears in slot 8
        assertFalse(be().getInventory().getItem(LecternOfWisdomBlockEntity.SLOT_GRIND_OUTPUT).isEmpty());

        assertTrue(PLAYER.gameMode.destroyBlock(POS));
        List<ItemStack> drops = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(3)).stream().map(ItemEntity::getItem).toList();
        // Exactly one lectern item and one sword drop, so the grind preview in slot 8 does not
        // drop as a second sword.
        assertEquals(1, drops.stream().filter(s -> s.is(DynamicRegister.LECTERN_OF_WISDOM_ITEM.get())).count());
        assertEquals(1, drops.stream().filter(s -> s.is(Items.IRON_SWORD)).count());
        assertEquals(5, drops.stream().filter(s -> s.is(Items.LAPIS_LAZULI)).mapToInt(ItemStack::getCount).sum());
        // The dirt in the filter slot is not dropped.
        assertFalse(drops.stream().anyMatch(s -> s.is(Items.DIRT)));
        // The 200 cobblestone in the collector buffer splits into stacks of at most 64: three full
        // stacks take 192, leaving 8.
        assertEquals(List.of(64, 64, 64, 8), drops.stream().filter(s -> s.is(Items.COBBLESTONE)).map(ItemStack::getCount).toList());
    }

    @Test // L2
    void l2_switchTabs() {
        LecternOfWisdomScreen screen = open();
        LecternOfWisdomMenu server = (LecternOfWisdomMenu) PLAYER.containerMenu;
        // Slot 2 is the enchant item slot, active on the default Enchant tab; each tab click also
        // toggles which slots are active on the server menu.
        assertTrue(server.getSlot(2).isActive());
        clickTab(1);
        assertEquals(LecternOfWisdomScreen.Tab.GRINDSTONE, screen.getActiveTab());
        assertTrue(server.getSlot(7).isActive());
        assertFalse(server.getSlot(2).isActive());
        assertTrue(drawn().contains("Disenchant"));
        clickTab(2);
        assertTrue(server.getSlot(13).isActive());
        assertTrue(drawn().contains("Anvil"));
        clickTab(4); // no magnet book: no collector tab, the click misses
        assertEquals(LecternOfWisdomScreen.Tab.ANVIL, screen.getActiveTab());
        clickTab(0);
        // Back on Enchant, the anvil input slot 13 is inactive again.
        assertTrue(server.getSlot(2).isActive() && !server.getSlot(13).isActive());
    }

    /** Sword, 3 lapis and 15 bookshelves placed by slot clicks on the Enchant tab. */
    private static void fillEnchantSlots(ItemStack item) {
        put(item, 2);
        put(new ItemStack(Items.LAPIS_LAZULI, 3), 3);
        put(new ItemStack(Blocks.BOOKSHELF.asItem(), 15), 4);
        // One tick lets the server compute the three offers from the item, lapis and shelf count
        // and send them to the client menu.
        tick(1);
    }

    @Test // L3
    void l3_enchantOffers() {
        open();
        fillEnchantSlots(new ItemStack(Items.DIAMOND_SWORD));
        LecternOfWisdomMenu menu = screen().getMenu();
        assertEquals(15, menu.getBookshelfCount());
        List<String> shown = drawn();
        for (int i = 0; i < 3; i++) {
            assertTrue(menu.getEnchantCost(i) > 0, "offer " + i);
            assertTrue(menu.getEnchantLevel(i) > 0, "offer " + i);
            // getEnchantId gives a registry id, mapped back to the enchantment so its name can be
            // looked for among the drawn strings.
            Holder<Enchantment> e = LEVEL.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).asHolderIdMap().byId(menu.getEnchantId(i));
            assertTrue(shown.contains(e.value().description().getString()), shown.toString());
        }
        // In this setup the third offer costs at least as much as the first.
        assertTrue(menu.getEnchantCost(2) >= menu.getEnchantCost(0));
    }

    @Test // L4
    void l4_pickOfferEnchantsItem() {
        open();
        // 30 levels is enough to pay the third offer in the default PLAYER mode.
        PLAYER.experienceLevel = 30;
        fillEnchantSlots(new ItemStack(Items.DIAMOND_SWORD));
        LecternOfWisdomMenu menu = screen().getMenu();
        int cost = menu.getEnchantCost(2), level = menu.getEnchantLevel(2);
        Holder<Enchantment> offered = LEVEL.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).asHolderIdMap().byId(menu.getEnchantId(2));
        // Third offer row: rows start at y 15 and are 19 px apart, so 2 * 19 + 9 hits the middle
        // of row 2, at x 110.
        click(60 + 50, 15 + 2 * 19 + 9);
        tick(1);
        ItemStack sword = serverSlot(2);
        assertEquals(level, EnchantmentHelper.getItemEnchantmentLevel(offered, sword));
        assertEquals(level, EnchantmentHelper.getItemEnchantmentLevel(offered, menu.getSlot(2).getItem()));
        // All three lapis put in slot 3 are consumed by the offer.
        assertTrue(serverSlot(3).isEmpty());
        // the price, the XP of the offer's last 3 levels, is paid once: by the player in PLAYER mode
        assertEquals(Utils.getXpForLevel(30) - (Utils.getXpForLevel(cost) - Utils.getXpForLevel(cost - 3)), playerXp());
        // and by the tank alone in TANK mode
        be().setXpSourceMode(LecternOfWisdomBlockEntity.XpSourceMode.TANK);
        // The tank gets 1395 points and the player is set to level 10 with no progress, so any XP
        // taken from the player would show as a level change.
        be().setStoredXp(1395);
        PLAYER.experienceLevel = 10;
        PLAYER.experienceProgress = 0;
        // The enchanted sword is replaced by a fresh one and the lapis refilled, so the same
        // third-offer click can be tried again.
        be().getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_ENCHANT_ITEM, new ItemStack(Items.DIAMOND_SWORD));
        be().getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_ENCHANT_LAPIS, new ItemStack(Items.LAPIS_LAZULI, 3));
        tick(2); // the offers are recomputed on the first tick and reach the client on the next
        int tankCost = menu.getEnchantCost(2);
        click(60 + 50, 15 + 2 * 19 + 9);
        tick(1);
        assertTrue(serverSlot(2).isEnchanted());
        // Level 10 unchanged shows the player paid nothing; the tank alone lost the XP of the
        // offer's last three levels.
        assertEquals(10, PLAYER.experienceLevel);
        assertEquals(1395 - (Utils.getXpForLevel(tankCost) - Utils.getXpForLevel(tankCost - 3)), be().getStoredXp());
    }

    @Test // L4 rules: too little lapis or XP, or an unenchantable item, change nothing
    void l4_offerRefusedWithoutLapisOrXp() {
        open();
        PLAYER.experienceLevel = 30;
        put(new ItemStack(Items.DIAMOND_SWORD), 2);
        put(new ItemStack(Items.LAPIS_LAZULI, 2), 3);
        put(new ItemStack(Blocks.BOOKSHELF.asItem(), 15), 4);
        tick(1);
        click(60 + 50, 15 + 2 * 19 + 9); // needs 3 lapis
        tick(1);
        assertFalse(serverSlot(2).isEnchanted());
        // The two lapis stay, so a refused offer consumes nothing.
        assertEquals(2, serverSlot(3).getCount());
        PLAYER.experienceLevel = 0;
        // First offer row, at y 15 + 9; at level 0 the XP check refuses it.
        click(60 + 50, 15 + 9); // enough lapis, no XP
        tick(1);
        assertFalse(serverSlot(2).isEnchanted());
        assertEquals(2, serverSlot(3).getCount());
    }

    /** Sword, 15 shelves and a Selection Core on the Enchant tab. */
    private static void selectorSetup(ItemStack item) {
        open();
        put(item, 2);
        put(new ItemStack(Blocks.BOOKSHELF.asItem(), 15), 4);
        // With the Selection Core in slot 5 the Enchant tab shows per-enchantment rows with - and
        // + buttons, used by L5 and L6.
        put(new ItemStack(DynamicRegister.SELECTION_CORE.get()), 5);
        tick(1);
    }

    @Test // L5
    void l5_selectionCoreSelector() {
        selectorSetup(enchanted(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 2));
        // Sharpness, already on the sword at level 2, is the first available row.
        assertEquals(enchantment(Enchantments.SHARPNESS), screen().getMenu().getAvailableTableEnchantments().get(0));
        List<String> shown = drawn();
        // With nothing changed the row shows the current level 2 and a cost of 0.
        assertTrue(shown.contains("Sharpness") && shown.contains("2") && shown.contains("Cost: 0 Lvl"), shown.toString());
        click(155, 17); // "+" on the Sharpness row: level 3 costs the XP of levels 12-18 (225), about 12 levels
        assertTrue(drawn().contains("3"));
        assertTrue(drawn().contains("Cost: 12 Lvl"), drawn().toString());
        click(127, 17); // "-" twice: level 1 refunds the XP of levels 6-12 (144), about 9 levels
        click(127, 17);
        assertTrue(drawn().contains("Refund: 9 Lvl"), drawn().toString());
        // The + and - clicks only preview: the server sword still has Sharpness 2.
        assertEquals(2, EnchantmentHelper.getItemEnchantmentLevel(enchantment(Enchantments.SHARPNESS), serverSlot(2)));
    }

    @Test // L6
    void l6_selectionCoreApply() {
        selectorSetup(new ItemStack(Items.DIAMOND_SWORD));
        // The test follows whichever enchantment is listed first by holder rather than naming it.
        Holder<Enchantment> first = screen().getMenu().getAvailableTableEnchantments().get(0);
        click(155, 17);
        click(155, 17); // Sharpness 2: the XP of levels 0-12 (216)
        click(150, 66); // Apply without XP: refused
        tick(1);
        assertFalse(serverSlot(2).isEnchanted());
        PLAYER.experienceLevel = 20;
        click(150, 66);
        tick(1);
        assertEquals(2, EnchantmentHelper.getItemEnchantmentLevel(first, serverSlot(2)));
        assertEquals(2, EnchantmentHelper.getItemEnchantmentLevel(first, screen().getMenu().getSlot(2).getItem()));
        // The player paid the XP of levels 0-12, so their total from level 20 drops by
        // getXpForLevel(12).
        assertEquals(Utils.getXpForLevel(20) - Utils.getXpForLevel(12), playerXp());
        click(127, 17); // back to 1 and Apply: the XP of levels 6-12 is refunded to the tank
        click(150, 66);
        tick(1);
        assertEquals(1, EnchantmentHelper.getItemEnchantmentLevel(first, serverSlot(2)));
        // The refund goes to the block entity's tank, not the player, and the stored XP equals
        // exactly that refund.
        assertEquals(Utils.getXpForLevel(12) - Utils.getXpForLevel(6), be().getStoredXp());
        // Smite set to 0 stays on the sword, so Sharpness is then refused.
        be().getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_ENCHANT_ITEM, enchanted(Items.DIAMOND_SWORD, Enchantments.SMITE, 1));
        // Two ticks let the new sword's rows be recomputed and reach the client before the clicks.
        tick(2);
        // Row 1 sits 15 px below row 0, at y 32; its - lowers Smite from 1 to 0.
        click(127, 32);
        click(155, 17);
        click(150, 66);
        tick(1);
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(first, serverSlot(2)));
    }

    @Test // L7
    void l7_grindstonePreviewAndTake() {
        open();
        clickTab(1);
        put(swordSharpUnbreaking(), 7);
        tick(1);
        // Slot 8 shows the preview: the same sword with its enchantments removed.
        ItemStack preview = screen().getMenu().getSlot(8).getItem();
        assertTrue(preview.is(Items.IRON_SWORD) && !preview.isEnchanted());
        // Taking the preview consumes the input in slot 7, credits the tank and leaves the bare
        // sword on the cursor.
        clickSlot(8);
        assertTrue(serverSlot(7).isEmpty());
        ItemStack carried = PLAYER.containerMenu.getCarried();
        assertTrue(carried.is(Items.IRON_SWORD) && !carried.isEnchanted());
        assertEquals(20, be().getStoredXp()); // 40 % of (3 + 2) * 10
        tick(1);
        // One tick later the stored XP has been synced to the client menu.
        assertEquals(20, screen().getMenu().getStoredXp());
    }

    /** Grindstone tab with a core and the enchanted sword; returns the screen. */
    private static LecternOfWisdomScreen coreSetup() {
        LecternOfWisdomScreen screen = open();
        clickTab(1);
        // With the Grindstone Core in slot 9 the tab lists the sword's enchantments as selectable
        // rows with Strip and Ext buttons.
        put(new ItemStack(DynamicRegister.GRINDSTONE_CORE.get()), 9);
        put(swordSharpUnbreaking(), 7);
        tick(1);
        return screen;
    }

    private static Button button(String label) {
        // Finds a screen button by its exact label; orElseThrow fails the test if no button has
        // it.
        return screen().children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
                .map(c -> (Button) c).findFirst().orElseThrow();
    }

    @Test // L8
    void l8_grindstoneCoreListAndSelect() {
        coreSetup();
        List<String> shown = drawn();
        assertTrue(shown.contains("Sharpness 3") && shown.contains("Unbreaking 2"), shown.toString());
        // With no row selected Strip is disabled.
        assertFalse(button("Strip").active);
        click(40 + 10, 15 + 8); // checkbox of row 0
        tick(1);
        // Selecting a row makes Strip visible and enables both Strip and Ext.
        assertTrue(button("Strip").visible && button("Strip").active && button("Ext").active);
        click(40 + 10, 15 + 8); // unselect
        tick(1);
        assertFalse(button("Strip").active);
    }

    @Test // L9
    void l9_stripSelected() {
        coreSetup();
        // Rows are 15 px apart, so row 1's checkbox is at y 38.
        click(40 + 10, 15 + 15 + 8); // row 1: Unbreaking 2
        click(140 + 16, 36 + 7); // Strip
        tick(1);
        ItemStack sword = serverSlot(7);
        // Only the selected Unbreaking is removed; Sharpness 3 stays on the sword in slot 7.
        assertEquals(3, EnchantmentHelper.getItemEnchantmentLevel(enchantment(Enchantments.SHARPNESS), sword));
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(enchantment(Enchantments.UNBREAKING), sword));
        assertEquals(8, be().getStoredXp()); // 40 % of 2 * 10
        // The client copy of slot 7 matches the server's stripped sword.
        assertTrue(ItemStack.matches(sword, screen().getMenu().getSlot(7).getItem()));
    }

    @Test // L10
    void l10_extractSelectedToBook() {
        coreSetup();
        // Level 5 covers the extraction price: 15 % of Sharpness 3's 3 * 10 = 30 points is 4.5,
        // charged as 4.
        PLAYER.experienceLevel = 5;
        // Extraction draws on lapis in slot 10 and a book in slot 11.
        put(new ItemStack(Items.LAPIS_LAZULI, 2), 10);
        put(new ItemStack(Items.BOOK, 1), 11);
        tick(1);
        click(40 + 10, 15 + 8); // row 0: Sharpness 3
        click(140 + 16, 52 + 7); // Ext
        tick(1);
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(enchantment(Enchantments.SHARPNESS), serverSlot(7)));
        // The enchanted book appears in hotbar slot 0, which put left empty when it moved the book
        // into slot 11.
        ItemStack book = PLAYER.getInventory().getItem(0);
        assertTrue(book.is(Items.ENCHANTED_BOOK), book.toString());
        assertEquals(3, EnchantmentHelper.getEnchantmentsForCrafting(book).getLevel(enchantment(Enchantments.SHARPNESS)));
        assertTrue(serverSlot(11).isEmpty());
        // One of the two lapis is used.
        assertEquals(1, serverSlot(10).getCount());
        assertEquals(Utils.getXpForLevel(5) - 4, playerXp()); // 15 % of 30
    }

    @Test // L11
    void l11_anvilRename() {
        open();
        clickTab(2);
        // Slot 13 is the anvil input on tab 2; the result appears in slot 15.
        put(new ItemStack(Items.IRON_SWORD), 13);
        tick(1);
        click(45 + 10, 9 + 4); // focus the name field
        // The default name; its length sets how many times key 259 is pressed after moving to the
        // end of the field.
        String old = new ItemStack(Items.IRON_SWORD).getHoverName().getString();
        CLIENT.pressKey(new KeyEvent(269)); // End
        for (int i = 0; i < old.length(); i++)
            CLIENT.pressKey(new KeyEvent(259));
        for (char c : "Blade".toCharArray())
            CLIENT.typeChar(new CharacterEvent(c));
        tick(1);
        assertEquals("Blade", serverSlot(15).getHoverName().getString());
        assertEquals("Blade", screen().getMenu().getSlot(15).getItem().getHoverName().getString());
        // Only the result is renamed; the input in slot 13 keeps its original name.
        assertEquals(old, serverSlot(13).getHoverName().getString());
        // Shift-clicking the renamed sword out uses up the input.
        PLAYER.experienceLevel = 1;
        // Level 1 is set before taking the result, and a tick lets the change reach the menu.
        tick(1);
        Slot result = screen().getMenu().getSlot(15);
        // Same centre-of-slot aim as clickSlot, but the event is built directly to pass the extra
        // argument 1 for the shift-click.
        CLIENT.clickMouse(new MouseButtonEvent(screen().getGuiLeft() + result.x + 8, screen().getGuiTop() + result.y + 8, 0, 1), false);
        tick(1);
        assertTrue(serverSlot(13).isEmpty());
        // Exactly one sword ends up in the inventory, the renamed result, with no copy left in
        // slot 13.
        assertEquals(1, PLAYER.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(Items.IRON_SWORD)).count());
    }
}
