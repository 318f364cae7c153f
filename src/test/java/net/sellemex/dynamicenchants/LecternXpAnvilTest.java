/*
 * Drives the Lectern of Wisdom through its client screen as a player would. open places the block,
 * fills the hotbar, opens the menu and switches to a tab. tab and press click at computed
 * positions, and put and take move a stack between a hotbar slot and a menu slot with two cursor
 * clicks. Each test then checks the block entity, the menu, the player's XP or what render drew.
 * Every helper reads the shared screen field, so open must run first, and removeLectern tears the
 * block down after each test.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs L12-L22: the Lectern of Wisdom's anvil (with Anvil Core) and XP bank tabs, driven through the client screen. */
class LecternXpAnvilTest extends ModTest {
    /**
     * Far out on the x axis, away from the spots the other test classes build at (10000 and
     * 60000), so their blocks and entities stay apart.
     */
    private static final BlockPos POS = new BlockPos(30000, 64, 0);
    /**
     * Positions in the tab row, not slot indexes; tab turns each one into a click position.
     */
    private static final int ANVIL = 2, XP = 3, COLLECTOR = 4;
    /**
     * Set by open; every click, render and label helper reads it.
     */
    private LecternOfWisdomScreen screen;

    /** Places the lectern with its item, stands next to it, opens it with an empty hand and shows the given tab. */
    private LecternOfWisdomBlockEntity open(int tab, ItemStack... hotbar) {
        LEVEL.setBlockAndUpdate(POS.below(), Blocks.STONE.defaultBlockState());
        PLAYER.setPos(POS.getX() + 5.5, POS.getY(), POS.getZ() + 0.5);
        ItemStack lectern = new ItemStack(DynamicRegister.LECTERN_OF_WISDOM.get());
        // Using the stone's top face puts the lectern at POS. This is a fresh stack, so the hotbar
        // filled below is left as given.
        PLAYER.gameMode.useItemOn(lectern, InteractionHand.MAIN_HAND, hit(POS.below(), Direction.UP));
        // Fills hotbar slots from 0 in argument order; the tests' put(i, ...) and take(..., i) use
        // these indexes.
        for (int i = 0; i < hotbar.length; i++) PLAYER.getInventory().setItem(i, hotbar[i]);
        // Using the lectern with an empty hand opens its menu, which the client then shows as
        // CLIENT.screen.
        PLAYER.gameMode.useItemOn(ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(POS, Direction.UP));
        screen = (LecternOfWisdomScreen) CLIENT.screen;
        tab(tab);
        // The server-side block entity, so tests can read and set stored XP directly.
        return (LecternOfWisdomBlockEntity) LEVEL.getBlockEntity(POS);
    }

    /** Clicks the tab at the given position in the tab row. */
    private void tab(int tab) {
        // Tabs sit 29 px apart from x = 8, so +14 lands mid-tab; the row lies above the panel from
        // guiTop - 27. Example: ANVIL (2) clicks at guiLeft + 80, guiTop - 11.
        click(screen.getGuiLeft() + 8 + tab * 29 + 14, screen.getGuiTop() - 27 + 16);
        tick(1);
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
    }

    @AfterEach
    void removeLectern() {
        PLAYER.closeContainer();
        // The pattern match skips the cleanup when no lectern stands at POS.
        if (LEVEL.getBlockEntity(POS) instanceof LecternOfWisdomBlockEntity be) be.getInventory().clearContent();
        LEVEL.setBlockAndUpdate(POS, Blocks.AIR.defaultBlockState());
        LEVEL.setBlockAndUpdate(POS.below(), Blocks.AIR.defaultBlockState());
        // Discards leftover orbs within 16 blocks so a later vacuum test counts only its own orbs.
        LEVEL.getEntitiesOfClass(ExperienceOrb.class, new AABB(POS).inflate(16)).forEach(ExperienceOrb::discard);
    }

    private static void click(double x, double y) {
        CLIENT.clickMouse(new MouseButtonEvent(x, y, 0), false);
    }

    /** Draws the screen with the mouse at x/y and returns what was drawn. */
    private GuiGraphics render(int x, int y) {
        GuiGraphics g = new GuiGraphics();
        screen.render(g, x, y, 0);
        return g;
    }

    /** Clicks the page widget showing the label (positions are set while rendering). */
    private void press(String label) {
        render(0, 0);
        for (GuiEventListener child : screen.children()) {
            // Matches the visible label text, so a toggle is pressed by its current label, e.g.
            // "Vac: OFF" to switch the vacuum on.
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) {
                click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
                tick(1);
                return;
            }
        }
        // Fails the test when no visible widget carries the label, e.g. "[]" while the vacuum is
        // off.
        throw new AssertionError("no widget " + label);
    }

    /** A left click on menu slot index through the screen. */
    private void clickSlot(int index) {
        Slot slot = screen.getMenu().getSlot(index);
        // Slot positions are relative to the panel and a slot is 16 px wide, so +8 clicks its
        // centre.
        click(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8);
    }

    /** Takes menu slot index (e.g. the anvil result) and lays it into an empty hotbar slot; returns it. */
    private ItemStack take(int index, int hotbar) {
        clickSlot(index);
        // The first click picks the stack up on the cursor; this one drops it into the hotbar
        // slot, which the menu lists from index 191. With an empty source nothing moves and the
        // returned hotbar stack is empty, as L19 and the capacity rules test check.
        clickSlot(191 + hotbar);
        tick(1);
        return PLAYER.getInventory().getItem(hotbar);
    }

    /** Carries hotbar slot i into menu slot index. */
    private void put(int hotbar, int index) {
        // The same two clicks the other way: pick up from the hotbar, then drop into the menu
        // slot.
        clickSlot(191 + hotbar);
        clickSlot(index);
        tick(1);
    }

    private List<List<String>> barTooltip() {
        // Hovers the tank bar, 20, 78 inside the panel, and returns the tooltips that frame drew.
        return render(screen.getGuiLeft() + 20, screen.getGuiTop() + 78).drawnTooltips();
    }

    private static void orb(double dx, double dz, int value) {
        // dx and dz are offsets from the lectern block's centre, at centre height; L17 uses dz =
        // -1.5 and L20 dz = -3.5.
        LEVEL.addFreshEntity(new ExperienceOrb(LEVEL, POS.getX() + 0.5 + dx, POS.getY() + 0.5, POS.getZ() + 0.5 + dz, value));
    }

    private static int sharpness(ItemStack stack) {
        return EnchantmentHelper.getEnchantmentsForCrafting(stack).getLevel(enchantment(Enchantments.SHARPNESS));
    }

    private static long playerXp() {
        // Points for the whole levels plus the rounded share of the current level's progress.
        return Utils.getXpForLevel(PLAYER.experienceLevel) + Math.round(PLAYER.experienceProgress * Utils.getXpNeededForNextLevel(PLAYER.experienceLevel));
    }

    @Test // L12
    void l12_anvilCombineRepairBookAndTakeResult() {
        ItemStack worn = new ItemStack(Items.IRON_SWORD), worn150 = new ItemStack(Items.IRON_SWORD), worn100 = new ItemStack(Items.IRON_SWORD);
        worn.setDamageValue(200);
        worn150.setDamageValue(150);
        worn100.setDamageValue(100);
        open(ANVIL, new ItemStack(Items.IRON_SWORD), enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5), worn, new ItemStack(Items.IRON_INGOT, 5),
                worn150, worn100);
        PLAYER.experienceLevel = 5; // 55 XP
        // Slots 13 and 14 are the anvil inputs and 15 its result.
        put(0, 13);
        put(1, 14);
        assertEquals(5, sharpness(screen.getMenu().getSlot(15).getItem()));
        // The cost label shows before taking; taking charges it, 55 - 5 = 50.
        assertTrue(render(0, 0).drawnStrings().contains("5 XP"));
        assertEquals(5, sharpness(take(15, 8)));
        assertTrue(screen.getMenu().getSlot(13).getItem().isEmpty() && screen.getMenu().getSlot(14).getItem().isEmpty());
        assertEquals(50, playerXp());
        // A worn sword (200 of 250 damage) is repaired with 4 of 5 iron ingots for 4 XP.
        put(2, 13);
        put(3, 14);
        ItemStack repaired = take(15, 7);
        assertTrue(repaired.is(Items.IRON_SWORD) && repaired.getDamageValue() == 0);
        assertEquals(1, screen.getMenu().getSlot(14).getItem().getCount());
        // 50 - 4 = 46.
        assertEquals(46, playerXp());
        // Two plain worn swords merge their durability (plus 12 %) for 2 XP.
        take(14, 6);
        put(4, 13);
        put(5, 14);
        ItemStack merged = take(15, 5);
        assertTrue(merged.is(Items.IRON_SWORD) && merged.getDamageValue() == 0);
        // 46 - 2 = 44.
        assertEquals(44, playerXp());
    }

    @Test // L13
    void l13_anvilCoreOverMaxMergeAndAutoRepair() {
        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
        pick.setDamageValue(100);
        open(ANVIL, enchanted(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 5), enchanted(Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 5),
                new ItemStack(DynamicRegister.ANVIL_CORE.get()), pick, new ItemStack(DynamicRegister.REPAIR_CORE.get()),
                enchanted(Items.ENCHANTED_BOOK, DynamicEnchantments.TOOL_REPAIR, 1));
        PLAYER.experienceLevel = 5;
        put(0, 13);
        put(1, 14);
        assertTrue(screen.getMenu().getSlot(15).getItem().isEmpty()); // V + V stays V without a core: nothing to make
        // Slot 16 holds the Anvil Core; with it the same two Sharpness V swords give VI.
        put(2, 16);
        assertEquals(6, sharpness(take(15, 8)));
        // VI costs 6 of the 55 points, leaving 49.
        assertEquals(55 - 6, playerXp());
        // Repair Core (level 3): 2 points every 50 ticks; Tool Repair I book: 1 point every 70 ticks.
        put(3, 17);
        // The pickaxe sits in slot 17 and the repair source in slot 18.
        put(4, 18);
        tick(100);
        // 100 ticks at 2 points per 50 ticks: 100 - 4 = 96.
        assertEquals(96, screen.getMenu().getSlot(17).getItem().getDamageValue());
        // Takes the Repair Core out so the book can go into slot 18.
        take(18, 4);
        put(5, 18);
        tick(140);
        // 140 ticks at 1 point per 70 ticks: 96 - 2 = 94.
        assertEquals(94, screen.getMenu().getSlot(17).getItem().getDamageValue());
    }

    @Test // L14
    void l14_depositAll() {
        LecternOfWisdomBlockEntity be = open(XP);
        PLAYER.experienceLevel = 30;
        press("Deposit All");
        // Level 30 is worth 1395 points, and all of them move into the tank.
        assertEquals(1395, be.getStoredXp());
        // The menu's synced copy matches the block entity after press's tick.
        assertEquals(1395, screen.getMenu().getStoredXp());
        assertEquals(0, PLAYER.experienceLevel);
        // The client's player shows the drop as well.
        assertEquals(0, CLIENT.player.experienceLevel);
        assertTrue(render(0, 0).drawnStrings().contains("30")); // the tank bar's level
    }

    @Test // L15
    void l15_takeAll() {
        LecternOfWisdomBlockEntity be = open(XP);
        // Exactly level 30's worth, as L14 shows.
        be.setStoredXp(1395);
        press("Take All");
        assertEquals(0, be.getStoredXp());
        assertEquals(30, PLAYER.experienceLevel);
        assertEquals(30, CLIENT.player.experienceLevel);
    }

    @Test // L16
    void l16_takeNLevels() {
        LecternOfWisdomBlockEntity be = open(XP);
        be.setStoredXp(550);
        PLAYER.experienceLevel = 4;
        render(0, 0);
        EditBox box = (EditBox) screen.children().stream().filter(c -> c instanceof EditBox).findFirst().orElseThrow();
        click(box.getX() + 5, box.getY() + 5);
        CLIENT.typeChar(new CharacterEvent('x')); // digits only
        CLIENT.typeChar(new CharacterEvent('9'));
        assertEquals("9", box.getValue());
        press("Take");
        assertEquals(13, PLAYER.experienceLevel); // exactly on the level asked for
        assertEquals(0, PLAYER.experienceProgress);
        // Level 4 holds 40 points and level 13 holds 247, so the tank gives 247 - 40 = 207 and
        // keeps 343.
        assertEquals(550 - (247 - 40), be.getStoredXp());
    }

    @Test // L17
    void l17_vacuumToggleAbsorbsOrbs() {
        LecternOfWisdomBlockEntity be = open(XP);
        // The vacuum starts off, and its button label shows the current state.
        assertTrue(labels().contains("Vac: OFF"));
        press("Vac: OFF");
        assertTrue(be.isVacuumEnabled() && labels().contains("Vac: ON"));
        // 10 points, 1.5 blocks north of the centre, inside the radius without an XP Core (see
        // L20).
        orb(0, -1.5, 10);
        tick(1);
        // One tick absorbs the orb fully.
        assertEquals(10, be.getStoredXp());
        assertTrue(LEVEL.getEntitiesOfClass(ExperienceOrb.class, new AABB(POS).inflate(3)).isEmpty());
        // Turns the vacuum off again; the 7-point orb then stays out of the tank.
        press("Vac: ON");
        orb(0, -1.5, 7);
        tick(2);
        assertEquals(10, be.getStoredXp());
    }

    @Test // L18
    void l18_vacuumParticleBox() {
        open(XP);
        assertFalse(labels().contains("[]")); // the box toggle shows only while the vacuum is on
        press("Vac: OFF");
        // "[]" means the box display is off; after the press it reads "[X]".
        press("[]");
        assertTrue(labels().contains("[X]"));
        // Counts from here, so only particles of the next 10 ticks are checked.
        int before = LEVEL.getParticles().size();
        tick(10);
        var burst = LEVEL.getParticles().subList(before, LEVEL.getParticles().size());
        assertEquals(60, burst.size()); // the 12 edges of the 5x2x5 range box, once per 10 ticks
        // Each is a witch particle with x from POS - 2 to POS + 3, the sides of the 5-wide box
        // around the lectern block.
        assertTrue(burst.stream().allMatch(p -> p.type() == ParticleTypes.WITCH && p.x() >= POS.getX() - 2 && p.x() <= POS.getX() + 3));
    }

    @Test // L19
    void l19_xpSourceModeDecidesWhoPays() {
        LecternOfWisdomBlockEntity be = open(XP, new ItemStack(Items.IRON_SWORD), enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5),
                new ItemStack(Items.IRON_SWORD), enchanted(Items.ENCHANTED_BOOK, Enchantments.SHARPNESS, 5));
        be.setStoredXp(100);
        // The label shows the current mode and each press steps MIXED to PLAYER to TANK, so two
        // presses leave TANK.
        press("Src: MIXED");
        press("Src: PLAYER");
        assertEquals(LecternOfWisdomBlockEntity.XpSourceMode.TANK, screen.getMenu().getXpSourceMode());
        tab(ANVIL);
        put(0, 13);
        put(1, 14);
        assertEquals(5, sharpness(take(15, 8))); // the tank pays 5; the player has nothing
        // 100 - 5 = 95.
        assertEquals(95, be.getStoredXp());
        tab(XP);
        press("Src: TANK");
        // Two more presses step TANK to MIXED to PLAYER.
        press("Src: MIXED");
        tab(ANVIL);
        put(2, 13);
        put(3, 14);
        assertTrue(take(15, 7).isEmpty()); // PLAYER: a player without XP cannot pay
        // Level 1 is 7 points; after paying 5 the player keeps 2.
        PLAYER.experienceLevel = 1;
        tick(1);
        assertEquals(5, sharpness(take(15, 7)));
        assertEquals(2, playerXp());
        // PLAYER mode leaves the tank untouched at 95.
        assertEquals(95, be.getStoredXp());
    }

    @Test // L20
    void l20_xpCoreRadiusAndKnowledgeCoreCapacity() {
        LecternOfWisdomBlockEntity be = open(XP, new ItemStack(DynamicRegister.XP_CORE.get()), new ItemStack(DynamicRegister.KNOWLEDGE_CORE.get()));
        press("Vac: OFF");
        // 3.5 blocks north of the centre: outside radius 2, inside radius 4.
        orb(0, -3.5, 5);
        tick(2);
        assertEquals(0, be.getStoredXp()); // radius 2 without a core
        // Slot 0 takes the XP Core; put's tick is when the orb is absorbed.
        put(0, 0);
        assertEquals(5, be.getStoredXp()); // radius 4 with one XP Core
        assertEquals(500_000, screen.getMenu().getCapacity());
        // Each Knowledge Core in slot 1 adds 500 000; two give 1 500 000 in tankCapacityRules.
        put(1, 1);
        assertEquals(1_000_000, screen.getMenu().getCapacity());
    }

    @Test // L21
    void l21_magnetBookUnlocksCollector() {
        open(XP, enchanted(Items.ENCHANTED_BOOK, DynamicEnchantments.MAGNET, 1));
        tab(COLLECTOR);
        // Without a Magnet book the collector click is ignored and XP stays active.
        assertEquals(LecternOfWisdomScreen.Tab.XP, screen.getActiveTab());
        // Slot 19 takes the Magnet book.
        put(0, 19);
        tab(COLLECTOR);
        assertEquals(LecternOfWisdomScreen.Tab.COLLECTOR, screen.getActiveTab());
    }

    @Test // L22
    void l22_xpTankBarTooltip() {
        LecternOfWisdomBlockEntity be = open(XP);
        be.setStoredXp(100); // level 7 (91) + 9 of 21
        // A tick lets the new amount reach the screen before the tooltip is read.
        tick(1);
        assertEquals(List.of(List.of("9 / 21", "Hold Shift for Tank Info")), barTooltip());
        // GLFW key 340 is left Shift; while held the tooltip shows tank info.
        CLIENT.pressKey(new KeyEvent(340, 0, 1));
        assertEquals(List.of(List.of("Tank Capacity:", "100 / 500000")), barTooltip());
        be.setStoredXp(500_000);
        tick(1);
        // At 500 000, the capacity without cores, only the full message shows.
        assertEquals(List.of(List.of("XP Tank Full!")), barTooltip());
    }

    @Test // L14/L20 rules: a deposit stops at capacity; Knowledge Cores that hold stored XP stay in their slot
    void tankCapacityRules() {
        LecternOfWisdomBlockEntity be = open(XP, new ItemStack(DynamicRegister.KNOWLEDGE_CORE.get(), 2));
        // Both cores go into slot 1, for a capacity of 1 500 000.
        put(0, 1);
        // 1 000 points short of full.
        be.setStoredXp(1_499_000);
        PLAYER.experienceLevel = 30;
        press("Deposit All");
        // Of level 30's 1395 points only 1000 fit, so 395 stay with the player.
        assertEquals(1_500_000, be.getStoredXp());
        assertEquals(395, playerXp());
        // While the stored XP needs both cores, a click takes none out.
        assertTrue(take(1, 5).isEmpty());
        assertEquals(2, be.getInventory().getItem(1).getCount());
        Slot cores = screen.getMenu().getSlot(1);
        // The modifier 1 is GLFW's Shift bit, so this is a shift-click.
        MouseButtonEvent shiftClick = new MouseButtonEvent(screen.getGuiLeft() + cores.x + 8, screen.getGuiTop() + cores.y + 8, 0, 1);
        CLIENT.clickMouse(shiftClick, false);
        tick(1);
        assertEquals(2, be.getInventory().getItem(1).getCount(), "a shift-click takes no held core either");
        // 700 000 fits in 500 000 plus one core, so one core is freed.
        be.setStoredXp(700_000);
        CLIENT.clickMouse(shiftClick, false);
        tick(1);
        assertEquals(1, be.getInventory().getItem(1).getCount(), "only the freed core comes out");
        // The freed core is the only Knowledge Core in the player's inventory.
        assertEquals(1, PLAYER.getInventory().getNonEquipmentItems().stream().mapToInt(s -> s.is(DynamicRegister.KNOWLEDGE_CORE.get()) ? s.getCount() : 0).sum());
    }

    private List<String> labels() {
        // Labels of visible widgets, at the state of the last render or click.
        return screen.children().stream().filter(c -> c instanceof AbstractWidget w && w.visible)
                .map(c -> ((AbstractWidget) c).getMessage().getString()).toList();
    }
}
