/*
 * Drives the Lantern of Souls through a simulated player and client: placing and picking up the
 * block, opening the Soul Trader screen, browsing and buying trades, gaining souls from kills,
 * saving souls and syncing them to the client, and loading trades from data packs. Before each
 * test a stone floor is laid at FLOOR, the player stands beside it, and the soul count is reset to
 * 0 both in the level's SoulsData and in the client cache. After each test any open menu is closed
 * and the four block positions the tests use are cleared. The helpers act as a player would: use()
 * right-clicks a block face, openTrader() places a lantern on the floor and then clicks it, and
 * clickTrade()/clickPurchase() click screen points worked out from the centred 176×117 panel.
 * relog() removes the player and adds it again so that the login-time syncing runs once more.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.sellemex.dynamicenchants.blocks.lantern.LanternOfSoulsBlockEntity;
import net.sellemex.dynamicenchants.blocks.lantern.SoulTradeManager;
import net.sellemex.dynamicenchants.blocks.lantern.SoulTraderMenu;
import net.sellemex.dynamicenchants.blocks.lantern.SoulTraderScreen;
import net.sellemex.dynamicenchants.blocks.lantern.SoulsData;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.network.SoulTradePacket;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.ClientSoulData;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs S1-S9: the Lantern of Souls, the Soul Trader screen, souls and soul trades. */
class SoulTradeTest extends ModTest {
    /**
     * Every position is built from FLOOR. A standing lantern goes one block above it (y 65). A
     * lantern hung under CEILING (y 68) lands at CEILING.below(), y 67, so the two placements
     * never overlap.
     */
    private static final BlockPos FLOOR = new BlockPos(50000, 64, 0);
    private static final BlockPos LANTERN = FLOOR.above();
    private static final BlockPos CEILING = FLOOR.above(4);

    @BeforeEach
    void setUpFloor() {
        LEVEL.setBlockAndUpdate(FLOOR, Blocks.STONE.defaultBlockState());
        // The player stands at the lantern's height, two blocks along z from the floor block's
        // centre (z 0.5), close enough to click the lantern and to keep its menu open.
        PLAYER.setPos(50000.5, 65, 2.5);
        // Both sides are reset so each test starts from 0 souls, which S3 reads back as "Souls:
        // 0"; otherwise counts from an earlier test would leak into the next.
        setSouls(0);
        ClientSoulData.setSouls(0); // a client that has been told 0 souls
    }

    @AfterEach
    void cleanUp() {
        // The menu is closed first so that a trader menu opened by this test is not still open on
        // the player when the next test starts.
        PLAYER.closeContainer();
        // CEILING.below() is where S1's hanging lantern ends up, so it is cleared along with the
        // other three positions.
        for (BlockPos p : List.of(FLOOR, LANTERN, CEILING, CEILING.below()))
            LEVEL.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
    }

    private static void setSouls(int n) {
        LEVEL.getDataStorage().computeIfAbsent(SoulsData.ID).setSoulsData(PLAYER.getUUID(), n);
    }

    private static int storedSouls() {
        // A player with no entry in the map counts as 0 souls rather than null.
        return LEVEL.getDataStorage().computeIfAbsent(SoulsData.ID).getSoulsData().getOrDefault(PLAYER.getUUID(), 0);
    }

    private static InteractionResult use(ItemStack held, BlockPos pos, Direction face) {
        // The held stack is put in the main hand first so the hand and the stack passed to
        // useItemOn are the same object. That is why S1 can watch its own stack shrink as lanterns
        // are placed.
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit is at the block's centre on the given face, and the face decides where a placed
        // block goes: UP on FLOOR puts it at LANTERN, DOWN on CEILING puts it just below.
        return PLAYER.gameMode.useItemOn(held, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    private static SoulTraderScreen openTrader() {
        // First places a lantern on the floor, then clicks it with an empty hand. The first call
        // only places and does not open anything.
        use(new ItemStack(DynamicRegister.LANTERN_OF_SOULS_ITEM.get()), FLOOR, Direction.UP);
        use(ItemStack.EMPTY, LANTERN, Direction.UP);
        // assertInstanceOf both checks and casts, so if the client has no SoulTraderScreen open
        // the calling test fails here.
        return assertInstanceOf(SoulTraderScreen.class, CLIENT.screen);
    }

    private static GuiGraphics render(SoulTraderScreen screen, int mouseX, int mouseY) {
        // A new GuiGraphics per call means drawnStrings/drawnItems hold only what this one frame
        // drew.
        GuiGraphics g = new GuiGraphics();
        screen.render(g, mouseX, mouseY, 0);
        return g;
    }

    /**
     * The panel is centred; for example, a screen 320 wide gives (320 - 176) / 2 = 72 as the
     * panel's left edge.
     */
    private static int left() { return (CLIENT.screen.width - 176) / 2; }
    private static int top() { return (CLIENT.screen.height - 117) / 2; }

    /** Clicks the middle of trade button i of the list (5 per row, 32 px pitch). */
    private static void clickTrade(int i) {
        // Trade i sits in column i % 5 and row i / 5. For example, i = 7 is clicked at (left + 10
        // + 64 + 14, top + 20 + 32 + 14) = (left + 88, top + 66). i = 1 gives (left + 56, top +
        // 34), the same point S4 hovers.
        CLIENT.clickMouse(new MouseButtonEvent(left() + 10 + (i % 5) * 32 + 14, top() + 20 + (i / 5) * 32 + 14, 0), false);
    }

    /**
     * This is the packet key of the trade defined in a_star.json: the result item id followed by
     * its enchantments in braces. Plain items such as the pig egg are keyed by their id alone.
     */
    private static final String STAR_KEY = "minecraft:diamond_sword{minecraft:smite=2}";

    private static Button purchaseButton(SoulTraderScreen screen) {
        // Relies on the purchase button being the screen's first child widget.
        return (Button) screen.children().get(0);
    }

    private static void clickPurchase() {
        CLIENT.clickMouse(new MouseButtonEvent(left() + 132, top() + 105, 0), false);
    }

    /** Kills n pigs with a Soul Snatcher sword in hand, the lantern carried in the inventory. */
    private static void killWithSoulSnatcher(int n, boolean lantern) {
        // The Soul Snatcher sword goes in the main hand. Hotbar slot 8 either holds a lantern or
        // is emptied, which S6 uses to show kills without a lantern give nothing.
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.DIAMOND_SWORD, DynamicEnchantments.SOUL_SNATCHER, 1));
        PLAYER.getInventory().setItem(8, lantern ? new ItemStack(DynamicRegister.LANTERN_OF_SOULS_ITEM.get()) : ItemStack.EMPTY);
        for (int i = 0; i < n; i++) {
            Mob pig = EntityType.PIG.create(LEVEL);
            pig.setPos(50001, 65, 1);
            LEVEL.addFreshEntity(pig);
            // 100 damage kills a pig (10 health) in one hit, and naming PLAYER as the source
            // credits the kill to the player.
            pig.hurt(new DamageSource("player", PLAYER), 100);
        }
    }

    private static void relog() {
        // Removing and re-placing the same player object runs the login handling again. S5, S7 and
        // S9 rely on this to push the current soul count and trade list to the client.
        SESSION.server().getPlayerList().remove(PLAYER);
        SESSION.server().getPlayerList().placeNewPlayer(PLAYER);
    }

    private static int count(net.minecraft.world.item.Item item) {
        int c = 0;
        // Only slots 0–35 (hotbar and main inventory) are summed, so armour and off-hand stacks
        // are not counted. The stack counts are added, so 2 + 1 gold in two slots gives 3.
        for (int i = 0; i < 36; i++) if (PLAYER.getInventory().getItem(i).is(item)) c += PLAYER.getInventory().getItem(i).getCount();
        return c;
    }

    @Test // S1
    void s1_placeLanternStandingAndHanging() {
        // Two lanterns: one is placed standing on the floor, the other hanging under the ceiling.
        // The count checks show each placement uses exactly one.
        ItemStack lantern = new ItemStack(DynamicRegister.LANTERN_OF_SOULS_ITEM.get(), 2);
        assertTrue(use(lantern, FLOOR, Direction.UP).consumesAction());
        BlockState standing = LEVEL.getBlockState(LANTERN);
        assertTrue(standing.is(DynamicRegister.LANTERN_OF_SOULS.get()));
        assertFalse(standing.getValue(LanternBlock.HANGING));
        assertInstanceOf(LanternOfSoulsBlockEntity.class, LEVEL.getBlockEntity(LANTERN));
        assertEquals(1, lantern.getCount());

        LEVEL.setBlockAndUpdate(CEILING, Blocks.STONE.defaultBlockState());
        // Using the underside of the ceiling block places the lantern below it in its hanging
        // state.
        use(lantern, CEILING, Direction.DOWN);
        assertTrue(LEVEL.getBlockState(CEILING.below()).getValue(LanternBlock.HANGING));
        assertTrue(lantern.isEmpty());
    }

    @Test // S2
    void s2_sneakUsePicksLanternUp() {
        use(new ItemStack(DynamicRegister.LANTERN_OF_SOULS_ITEM.get()), FLOOR, Direction.UP);
        // With sneak held, the same empty-handed use that S3 uses to open the trader picks the
        // lantern up instead. The lantern goes back into the inventory and no menu opens.
        PLAYER.setShiftKeyDown(true);
        use(ItemStack.EMPTY, LANTERN, Direction.UP);
        assertTrue(LEVEL.getBlockState(LANTERN).isAir());
        assertEquals(1, count(DynamicRegister.LANTERN_OF_SOULS_ITEM.get()));
        assertFalse(PLAYER.containerMenu instanceof SoulTraderMenu);
    }

    @Test // S3
    void s3_useOpensSoulTrader() {
        SoulTraderScreen screen = openTrader();
        assertInstanceOf(SoulTraderMenu.class, PLAYER.containerMenu);
        // Matching container ids show that the client screen is paired with the menu the server
        // opened.
        assertEquals(PLAYER.containerMenu.containerId, screen.getMenu().containerId);
        assertTrue(render(screen, 0, 0).drawnStrings().containsAll(List.of("Fetch Me Their Souls", "Souls: 0")));
        // Two ticks let the server run its per-tick stillValid check on the open menu. The menu
        // must survive it with the player standing beside the lantern.
        tick(2);
        assertInstanceOf(SoulTraderMenu.class, PLAYER.containerMenu);
    }

    @Test // S4
    void s4_browseAndInspectTrades() {
        SoulTraderScreen screen = openTrader();
        // This is the same point clickTrade(1) clicks: the middle of the second trade button.
        GuiGraphics g = render(screen, left() + 10 + 32 + 14, top() + 34); // hover the second trade
        assertEquals(List.of(Items.PIG_SPAWN_EGG, Items.ZOMBIE_SPAWN_EGG, Items.COW_SPAWN_EGG),
                g.drawnItems().stream().limit(3).map(ItemStack::getItem).toList());
        // Twelve icons are drawn, the same as the twelve default trades S9 counts; S8 gets 13 once
        // a data pack adds one.
        assertEquals(12, g.drawnItems().size());
        assertEquals(new ItemStack(Items.ZOMBIE_SPAWN_EGG).getHoverName().getString(), g.drawnTooltips().get(0).get(0));

        clickTrade(1); // zombie egg, 15 souls
        g = render(screen, 0, 0);
        // The cost is drawn in red (0xFFFF0000) here, with 0 souls held against a cost of 15.
        assertTrue(g.drawnStringsAt().stream().anyMatch(s -> s.text().equals("Souls: 15") && s.color() == 0xFFFF0000));
        assertTrue(String.join(" ", g.drawnStrings()).contains("Use on a Spawner"));
        // A five-notch downward scroll is more than the list can move, so it must still be
        // reported as handled.
        assertTrue(screen.mouseScrolled(0, 0, 0, -5));
        clickTrade(1); // the list scrolled by its 42 px maximum: this spot now holds the second row's blaze egg
        // After the 42 px scroll, the click 14 px into row 0 falls 14 + 42 = 56 px into the list.
        // That is inside row 1 (32–63 px), so column 1 there is trade 5 + 1 = 6, which costs 30.
        assertTrue(render(screen, 0, 0).drawnStrings().contains("Souls: 30"));
    }

    @Test // S5
    void s5_purchaseTakesSoulsAndGivesResult() {
        SoulTraderScreen screen = openTrader();
        // With a lantern carried, 12 kills store 12 souls, enough for the 10-soul pig egg with 2
        // left over.
        killWithSoulSnatcher(12, true);
        clickTrade(0); // pig egg, 10 souls
        tick(1);
        clickPurchase();
        assertEquals(2, storedSouls());
        assertEquals(1, count(Items.PIG_SPAWN_EGG));
        // The egg must also be in the client player's copy of the inventory, not only on the
        // server.
        assertEquals(1, CLIENT.player.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(Items.PIG_SPAWN_EGG)).count());
        assertTrue(render(screen, 0, 0).drawnStrings().contains("Souls: 2"));

        PLAYER.getInventory().clearContent();
        setSouls(5);
        // The server count is set to 5 and the relog pushes it to the client. The pig egg, still
        // selected at 10 souls, is now unaffordable.
        relog();
        tick(1);
        assertFalse(purchaseButton(screen).active);
        clickPurchase();
        // The packet goes straight to the server, bypassing the inactive button. The checks below
        // show the server refuses it by itself: souls stay 5 and no egg is given.
        Messages.sendToServer(new SoulTradePacket("minecraft:pig_spawn_egg")); // a client that sends it anyway
        assertEquals(5, storedSouls());
        assertEquals(0, count(Items.PIG_SPAWN_EGG));
    }

    @Test // S6
    void s6_soulsPersistInLevelData() {
        killWithSoulSnatcher(3, true);
        // Kills made without a lantern in the inventory add nothing, so the stored total stays at
        // the first batch's 3.
        killWithSoulSnatcher(2, false); // no lantern carried: no souls
        assertEquals(3, storedSouls());
        LEVEL.getDataStorage().save();
        // A new DimensionDataStorage on the same data directory only sees what save() wrote to
        // disk, so finding 3 here proves the souls were saved.
        DimensionDataStorage reread = new DimensionDataStorage(LEVEL.getDataStorage().getDataDir());
        assertEquals(3, reread.get(SoulsData.ID).getSoulsData().get(PLAYER.getUUID()));
    }

    @Test // S7
    void s7_soulCountSyncedToClient() {
        SoulTraderScreen screen = openTrader();
        killWithSoulSnatcher(4, true);
        // No tick runs between the kills and this check, so the client's count is updated while
        // the kills are handled.
        assertEquals(4, ClientSoulData.getSouls());
        assertTrue(render(screen, 0, 0).drawnStrings().contains("Souls: 4"));
        // setSouls changes only the server data; the client sees 9 only after the relog.
        setSouls(9);
        relog();
        assertEquals(9, ClientSoulData.getSouls());
    }

    /** Reloads the server with a data pack (a class-path root holding data/t5test/soul_trades/) of the given files, runs check, then reloads without it. */
    private static void withPack(Path pack, ThrowingRunnable check) throws Exception {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // The pack directory becomes a class-path root of a loader that is set as the thread's
        // context loader. Resources under data/ in it can then be found while check runs.
        try (URLClassLoader packs = new URLClassLoader(new URL[] {pack.toUri().toURL()}, old)) {
            Thread.currentThread().setContextClassLoader(packs);
            check.run();
        } finally {
            Thread.currentThread().setContextClassLoader(old);
            SESSION.server().reloadResources();
        }
    }

    /**
     * A Runnable that may throw checked exceptions, so the lambdas passed to withPack can call
     * writeTrade, which throws Exception.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static void writeTrade(Path pack, String file, String json) throws Exception {
        // createDirectories returns the directory, so the file lands in data/t5test/soul_trades.
        // The reload straight after makes SoulTradeManager pick up each new file at once.
        Files.writeString(Files.createDirectories(pack.resolve("data/t5test/soul_trades")).resolve(file), json);
        SESSION.server().reloadResources();
    }

    @Test // S8
    void s8_tradesLoadFromDataPacksAndReload(@TempDir Path pack) throws Exception {
        withPack(pack, () -> {
            // One extra trade, a diamond for 3 souls with the info line "Shiny", raises the count
            // from 12 to 13.
            writeTrade(pack, "a_extra.json", "{\"cost\": 3, \"result\": \"minecraft:diamond\", \"info\": \"Shiny\"}");
            assertEquals(13, SoulTradeManager.getTrades().size());
            SoulTraderScreen screen = openTrader();
            clickTrade(0); // files apply in id order (path first): a_extra comes before main_trades
            GuiGraphics g = render(screen, 0, 0);
            assertTrue(g.drawnItems().stream().anyMatch(s -> s.is(Items.DIAMOND)));
            assertTrue(g.drawnStrings().containsAll(List.of("Souls: 3", "Shiny")));

            // b_remove sorts after a_extra, so its cost of -1 for the same diamond result is
            // applied after the addition and removes that trade, bringing the count back to 12.
            writeTrade(pack, "b_remove.json", "{\"cost\": -1, \"result\": \"minecraft:diamond\"}");
            assertEquals(12, SoulTradeManager.getTrades().size());
            assertFalse(SoulTradeManager.getTrades().stream().anyMatch(t -> t.itemId().getPath().equals("diamond")));
        });
    }

    @Test // S5 rules: requirements are all taken or none; enchantments must match exactly, extra ones reject a stack
    void s5_tradeRequirementsRules(@TempDir Path pack) throws Exception {
        withPack(pack, () -> {
            // The iron sword asks for sharpness at level 0, yet a sharpness 3 sword is taken in
            // the final step. So 0 here does not demand level 0.
            writeTrade(pack, "a_star.json", "{\"cost\": 1, \"result\": {\"id\": \"minecraft:diamond_sword\", \"enchants\": {\"minecraft:smite\": 2}},"
                    + " \"requirements\": [{\"id\": \"minecraft:iron_sword\", \"enchants\": {\"minecraft:sharpness\": 0}},"
                    + " {\"id\": \"minecraft:gold_ingot\", \"count\": 3}]}");
            setSouls(5);
            // The relog pushes the 5 souls and the reloaded trade list to the client before the
            // screen opens.
            relog();
            SoulTraderScreen screen = openTrader();
            var inv = PLAYER.getInventory();
            inv.setItem(0, enchanted(Items.IRON_SWORD, Enchantments.SHARPNESS, 3));
            inv.getItem(0).enchant(enchantment(Enchantments.UNBREAKING), 1); // not asked for: rejects the sword
            inv.setItem(1, new ItemStack(Items.GOLD_INGOT, 2));
            inv.setItem(2, new ItemStack(Items.GOLD_INGOT, 1));
            clickTrade(0);
            tick(1); // the inventory reaches the client, whose screen counts what the player holds
            // The gold is split 2 + 1 over two slots and still shows "x3" in green, so the screen
            // adds up stacks when counting the gold requirement.
            assertTrue(render(screen, 0, 0).drawnStringsAt().stream().anyMatch(s -> s.text().equals("x3") && s.color() == 0xFF00FF00));
            assertFalse(purchaseButton(screen).active);
            Messages.sendToServer(new SoulTradePacket(STAR_KEY)); // a client that sends it anyway
            assertEquals(5, storedSouls());
            // The gold on its own met its requirement, yet all 3 ingots remain: nothing is taken
            // while the sword requirement fails.
            assertEquals(3, count(Items.GOLD_INGOT));

            inv.setItem(0, enchanted(Items.IRON_SWORD, Enchantments.SHARPNESS, 3));
            // The sword is now acceptable, but only 2 of the 3 gold are held, so the trade must
            // still be refused as a whole.
            inv.setItem(2, ItemStack.EMPTY); // only 2 of 3 gold
            tick(1);
            assertFalse(purchaseButton(screen).active);
            Messages.sendToServer(new SoulTradePacket(STAR_KEY));
            assertEquals(5, storedSouls());
            assertEquals(2, count(Items.GOLD_INGOT));

            // This brings gold to 2 + 4 = 6. The purchase should then leave 6 - 3 = 3 gold, 5 - 1
            // = 4 souls, no iron sword, and a diamond sword with smite 2.
            inv.setItem(3, new ItemStack(Items.GOLD_INGOT, 4));
            tick(1);
            clickPurchase();
            assertEquals(4, storedSouls());
            assertEquals(3, count(Items.GOLD_INGOT));
            assertEquals(0, count(Items.IRON_SWORD));
            ItemStack sword = inv.getNonEquipmentItems().stream().filter(s -> s.is(Items.DIAMOND_SWORD)).findFirst().orElseThrow();
            assertEquals(2, sword.getEnchantmentLevel(enchantment(Enchantments.SMITE)));
        });
    }

    @Test // S9
    void s9_tradesSyncedToClientOnLogin() {
        List<SoulTradeManager.SoulTrade> server = SoulTradeManager.getTrades();
        relog(); // the client's list is replaced by the decoded copy of the server's (one static in-process)
        // Equal contents but a different list object show the client list was replaced by the copy
        // decoded from the login sync.
        assertNotSame(server, SoulTradeManager.getTrades());
        assertEquals(server, SoulTradeManager.getTrades());
        assertEquals(12, render(openTrader(), 0, 0).drawnItems().size());
    }
}
