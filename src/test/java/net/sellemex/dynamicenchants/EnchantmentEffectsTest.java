/*
 * Exercises each enchantment's in-game behaviour on the shared test player and level. Blocks sit
 * around x = 70000, and each test uses its own z band (0, 20, 40 up to 160) so tests do not
 * disturb each other's blocks. Each test equips an item built by enchanted, advances the game with
 * tick, and then checks world blocks, entities, player abilities, attributes, experience or saved
 * soul data. Tests that change shared state, such as the light config, the level's random or
 * spawned entities, put it back in finally blocks so later tests start from the same world.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.sellemex.dynamicenchants.blocks.lantern.SoulsData;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.enchantment.custom.MagnetEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.TickarinoEnchant;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.ClientSoulData;
import org.junit.jupiter.api.Test;

/** Jobs E1-E11: the enchantments' effects while the game runs (helper T7, blocks around x = 70000). */
class EnchantmentEffectsTest extends ModTest {
    /**
     * The base x for every position in these tests; each test picks its own z.
     */
    private static final int X = 70000;

    /** Puts the player (feet) at x = X, the given y and z, centred in the block. */
    private static void standAt(int y, int z) {
        // Adding 0.5 to x and z puts the feet in the middle of block (X, y, z).
        PLAYER.setPos(X + 0.5, y, z + 0.5);
    }

    /** A 3x3 stone floor whose top is at y - 1 around (X, y, z). */
    private static void floor(int y, int z, boolean place) {
        // Covers x from X - 1 to X + 1 and z from z - 1 to z + 1 at height y - 1; passing false
        // puts air back, which undoes an earlier floor.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                LEVEL.setBlockAndUpdate(new BlockPos(X + dx, y - 1, z + dz), (place ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    private static List<BlockPos> lightsAround(int y, int z) {
        List<BlockPos> out = new ArrayList<>();
        // Scans the 7x7x7 cube centred on (X, y, z). Each match is copied with immutable because
        // betweenClosed reuses one mutable position during iteration.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(X - 3, y - 3, z - 3), new BlockPos(X + 3, y + 3, z + 3)))
            if (LEVEL.getBlockState(p).is(Blocks.LIGHT)) out.add(p.immutable());
        return out;
    }

    @Test
    void e1_lightAuraLightsTheDarkAndCleansUp() { // E1
        floor(10, 0, true);
        standAt(10, 0);
        // Light aura on a helmet is tested over a stone floor with nothing else lighting it.
        ItemStack helmet = enchanted(Items.DIAMOND_HELMET, DynamicEnchantments.LIGHT_AURA, 1);
        PLAYER.setItemSlot(EquipmentSlot.HEAD, helmet);
        tick(1);
        List<BlockPos> lights = lightsAround(10, 0);
        // After one tick there is exactly one light block in the scanned cube.
        assertEquals(1, lights.size(), "one light placed over the dark floor");
        // The block at the player's feet now has a block light level above 2.
        assertTrue(LEVEL.getBrightness(LightLayer.BLOCK, new BlockPos(X, 10, 0)) > 2);
        standAt(10, 200); // walks far away (dynamic light on by default)
        tick(1);
        assertTrue(lightsAround(10, 0).isEmpty(), "lights behind the player are removed");
        // With dynamic light on, placing and removing lights costs the helmet no durability.
        assertEquals(0, helmet.getDamageValue());

        // dynamicLight off: the light stays where it was placed and costs the helmet 1 durability
        Config.DYNAMIC_LIGHT.set(false);
        try {
            standAt(10, 0);
            tick(1);
            standAt(10, 200);
            tick(1);
            // The light placed on the return visit stays after the player leaves again, one light
            // in the cube.
            assertEquals(1, lightsAround(10, 0).size());
            assertEquals(1, helmet.getDamageValue());
        } finally {
            // Restoring the default and taking off the helmet before cleaning up stops a new light
            // from being placed during the cleanup.
            Config.DYNAMIC_LIGHT.set(true);
            PLAYER.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            tick(1);
            // Removes whatever lights remain near the floor, then the floor itself.
            lightsAround(10, 0).forEach(p -> LEVEL.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState()));
            floor(10, 0, false);
        }
    }

    @Test
    void e2_flightChestplateGivesFlightThatSurvivesRelogAndModeChanges() { // E2
        standAt(10, 20);
        PLAYER.setItemSlot(EquipmentSlot.CHEST, enchanted(Items.DIAMOND_CHESTPLATE, DynamicEnchantments.FLIGHT, 1));
        tick(1);
        assertTrue(PLAYER.getAbilities().mayfly, "survival player wearing it may fly");
        // The client-side player also has mayfly, so the ability change reached the client.
        assertTrue(SESSION.localPlayer().getAbilities().mayfly, "and the client knows");

        // Relog while flying: the new session starts from plain survival abilities.
        PLAYER.getAbilities().flying = true;
        // Removing the player from the player list and placing it again stands for a relog;
        // clearing mayfly and flying in between gives plain survival abilities.
        var players = SESSION.server().getPlayerList();
        players.remove(PLAYER);
        PLAYER.getAbilities().mayfly = false;
        PLAYER.getAbilities().flying = false;
        players.placeNewPlayer(PLAYER);
        // Both mayfly and flying are back after placeNewPlayer, with the chestplate still worn.
        assertTrue(PLAYER.getAbilities().mayfly && PLAYER.getAbilities().flying, "flight kept over relog");

        // Creative -> survival while flying, and while not flying.
        for (boolean flying : new boolean[] {true, false}) {
            PLAYER.setGameMode(GameType.CREATIVE);
            PLAYER.getAbilities().flying = flying;
            PLAYER.setGameMode(GameType.SURVIVAL);
            tick(1);
            assertTrue(PLAYER.getAbilities().mayfly, "may fly after creative -> survival");
            assertEquals(flying, PLAYER.getAbilities().flying);
        }

        PLAYER.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        tick(1);
        // After the chestplate is removed and one tick passes, neither mayfly nor flying remains
        // on the server or the client.
        assertFalse(PLAYER.getAbilities().mayfly || PLAYER.getAbilities().flying, "flight gone when taken off");
        assertFalse(SESSION.localPlayer().getAbilities().mayfly);
    }

    /** A damaged stack with the repair enchantment repairs itself within 30 ticks (level 5 repairs every 30). */
    private static void assertRepairs(ItemStack stack, Runnable place, ItemStack... alsoRepaired) {
        standAt(10, 40);
        // Every checked stack starts at damage 50, the base for the range check below.
        stack.setDamageValue(50);
        for (ItemStack other : alsoRepaired) other.setDamageValue(50);
        // place runs after the damage is set, so the stacks are already damaged when they are
        // equipped or stored.
        place.run();
        tick(30);
        // Accepts damage 46 to 49, so the stack must lose between 1 and 4 damage points in 30
        // ticks; no repair fails, and so does repair of more than four points.
        assertTrue(stack.getDamageValue() < 50 && stack.getDamageValue() >= 46, "repaired: " + stack.getDamageValue());
        // Other stacks only need some repair.
        for (ItemStack other : alsoRepaired) assertTrue(other.getDamageValue() < 50);
    }

    @Test
    void e3_armorRepairMendsWornArmour() { // E3
        // Only the leggings carry the enchantment; the plain helmet worn in the head slot is still
        // expected to be mended.
        ItemStack legs = enchanted(Items.DIAMOND_LEGGINGS, DynamicEnchantments.ARMOR_REPAIR, 5);
        ItemStack helmet = new ItemStack(Items.DIAMOND_HELMET);
        assertRepairs(legs, () -> {
            PLAYER.setItemSlot(EquipmentSlot.LEGS, legs);
            PLAYER.setItemSlot(EquipmentSlot.HEAD, helmet);
        }, helmet);
    }

    @Test
    void e4_toolRepairMendsToolInInventory() { // E4
        ItemStack pick = enchanted(Items.DIAMOND_PICKAXE, DynamicEnchantments.TOOL_REPAIR, 5);
        // The pickaxe goes into inventory slot 5 rather than an equipment slot.
        assertRepairs(pick, () -> PLAYER.getInventory().setItem(5, pick));
    }

    @Test
    void e5_weaponRepairMendsWeaponInInventory() { // E5
        ItemStack sword = enchanted(Items.DIAMOND_SWORD, DynamicEnchantments.WEAPON_REPAIR, 5);
        // The sword goes into inventory slot 6, not into the hand.
        assertRepairs(sword, () -> PLAYER.getInventory().setItem(6, sword));
    }

    @Test
    void e6_magnetPullsItemsOnlyWhenSwitchedOn() { // E6
        standAt(10, 60);
        ItemStack boots = enchanted(Items.DIAMOND_BOOTS, DynamicEnchantments.MAGNET, 1);
        PLAYER.setItemSlot(EquipmentSlot.FEET, boots);
        // The diamond lies 4 blocks east of the player at the same z.
        ItemEntity item = new ItemEntity(LEVEL, X + 4.5, 10, 60.5, new ItemStack(Items.DIAMOND));
        LEVEL.addFreshEntity(item);
        try {
            tick(2);
            // With the boots not yet switched on, the item's x stays the same, within 1e-9, over
            // two ticks.
            assertEquals(X + 4.5, item.getX(), 1e-9, "magnet off: the item stays");
            // Having the enchantment is not enough; setActive on the boots turns the pull on.
            MagnetEnchant.setActive(boots, true);
            tick(2);
            // Moving more than 0.3 blocks toward the player within two ticks counts as being
            // pulled.
            assertTrue(item.getX() < X + 4.2, "magnet on: the item drifts to the player, x=" + item.getX());
        } finally {
            // The item is discarded in finally, so it does not linger in the level if an assertion
            // fails.
            item.discard();
        }
    }

    @Test
    void e7_tickorinoGrowsCropsWhenSwitchedOn() { // E7
        // Wheat sits two blocks east of the player.
        BlockPos crop = new BlockPos(X + 2, 10, 80);
        LEVEL.setBlockAndUpdate(crop, Blocks.WHEAT.defaultBlockState());
        standAt(10, 80);
        ItemStack hoe = enchanted(Items.DIAMOND_HOE, DynamicEnchantments.TICKORINO, 4);
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, hoe);
        try {
            tick(3);
            // After three ticks with the hoe switched off, the age is below 2, which allows for
            // ordinary random growth.
            assertTrue(LEVEL.getBlockState(crop).getValue(CropBlock.AGE) < 2, "switched off: normal growth");
            TickarinoEnchant.setActive(hoe, true);
            tick(7);
            // Seven ticks with the hoe active bring the wheat to full age.
            assertEquals(CropBlock.MAX_AGE, LEVEL.getBlockState(crop).getValue(CropBlock.AGE));
        } finally {
            LEVEL.setBlockAndUpdate(crop, Blocks.AIR.defaultBlockState());
        }
    }

    @Test
    void e8_tickorinoPickaxeSecretDropFromStone() { // E8
        BlockPos pos = new BlockPos(X, 10, 100);
        LEVEL.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        standAt(10, 102);
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, enchanted(Items.DIAMOND_PICKAXE, DynamicEnchantments.TICKORINO, 1));
        // The secret drop comes about once in 100,000 breaks: seed the level's random so this break is the lucky one.
        long seed = 0;
        while (RandomSource.create(seed).nextFloat() > 1e-5F) seed++;
        // The loop above finds the first seed whose first nextFloat is at most 1e-5. Reseeding the
        // level's random with it makes the first roll when the stone breaks fall that low.
        LEVEL.getRandom().setSeed(seed);
        try {
            assertTrue(PLAYER.gameMode.destroyBlock(pos));
        } finally {
            // The random is reseeded from the clock in finally, so later tests do not share the
            // fixed seed.
            LEVEL.getRandom().setSeed(System.nanoTime()); // others get an unseeded-looking random back
        }
        // Collects item entities within one block of the broken stone and discards them before the
        // assertion, so they are gone whatever the result.
        List<ItemEntity> drops = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        drops.forEach(ItemEntity::discard);
        // The accepted secret drops; any one of them passes.
        List<Item> ores = List.of(Items.RAW_IRON, Items.RAW_GOLD, Items.RAW_COPPER, Items.COAL);
        assertTrue(drops.stream().anyMatch(d -> ores.contains(d.getItem().getItem())), "secret ore dropped");
    }

    @Test
    void e9_xpBoostRaisesPickedUpXp() { // E9
        standAt(10, 120);
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, enchanted(Items.DIAMOND_SWORD, DynamicEnchantments.XP_BOOST, 1));
        // A 10-point orb is placed at the player's own position so it is picked up in one tick.
        LEVEL.addFreshEntity(new ExperienceOrb(LEVEL, X + 0.5, 10, 120.5, 10));
        tick(1);
        // The 10 points from the orb, with a level-1 boost held, arrive as 12 total experience.
        assertEquals(12, PLAYER.totalExperience);
    }

    @Test
    void e10_soulSnatcherKillAddsSoulWithLantern() { // E10
        standAt(10, 140);
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, enchanted(Items.DIAMOND_SWORD, DynamicEnchantments.SOUL_SNATCHER, 1));
        // Reads the player's soul count from the level's saved data, with 0 if the player has no
        // entry. Earlier kills may have left a count, so the later checks are relative to this
        // value.
        int before = LEVEL.getDataStorage().computeIfAbsent(SoulsData.ID).getSoulsData().getOrDefault(PLAYER.getUUID(), 0);
        // A kill with no lantern in the inventory leaves the count unchanged.
        assertEquals(before, kill(), "no lantern carried: no soul");
        // Slot 9 is in the main inventory, so the lantern only has to be carried, not held.
        PLAYER.getInventory().setItem(9, new ItemStack(DynamicRegister.LANTERN_OF_SOULS_ITEM.get()));
        assertEquals(before + 1, kill());
        // The client-side count equals the server count after the kill.
        assertEquals(before + 1, ClientSoulData.getSouls(), "the client's count is synced");
    }

    /**
     * Spawns a zombie one block east of the player and deals it 100 damage from a source whose
     * attacker is the player, so the kill counts as the player's. It checks that the zombie was
     * removed and returns the player's soul count afterwards.
     */
    private static int kill() {
        Mob zombie = EntityType.ZOMBIE.create(LEVEL);
        zombie.setPos(X + 1.5, 10, 140.5);
        LEVEL.addFreshEntity(zombie);
        zombie.hurt(new DamageSource("player", PLAYER), 100);
        assertTrue(zombie.isRemoved());
        return LEVEL.getDataStorage().computeIfAbsent(SoulsData.ID).getSoulsData().getOrDefault(PLAYER.getUUID(), 0);
    }

    @Test
    void e11_unbreakableResetsDamageAndSlowsBreaking() { // E11
        BlockPos pos = new BlockPos(X, 10, 160);
        LEVEL.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        standAt(10, 162);
        ItemStack pick = enchanted(Items.DIAMOND_PICKAXE, DynamicEnchantments.UNBREACKABLE, 1);
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, pick);
        tick(1);
        // Holding the enchanted pickaxe brings the block break speed from the 1.0 checked at the
        // end down to 0.85.
        assertEquals(0.85, PLAYER.getAttributeValue(Attributes.BLOCK_BREAK_SPEED), 1e-6, "break speed lowered 15 %");
        assertTrue(PLAYER.gameMode.destroyBlock(pos));
        LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).forEach(ItemEntity::discard);
        // Breaking one block costs one point of durability at first.
        assertEquals(1, pick.getDamageValue());
        tick(1);
        // One tick later the damage is back to 0.
        assertEquals(0, pick.getDamageValue(), "damage reset on the next tick");
        PLAYER.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        tick(1);
        // With the hand empty, the attribute returns to 1.0.
        assertEquals(1.0, PLAYER.getAttributeValue(Attributes.BLOCK_BREAK_SPEED), 1e-6, "penalty gone with the pickaxe");
    }
}
