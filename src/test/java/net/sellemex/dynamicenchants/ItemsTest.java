/*
 * Tests the thrown experience jar and the soul-cage breaker near x = 60100, y = 64. The use helper
 * puts a stack in the player's main hand and uses it on a block's top face. The spawner helper
 * makes a zombie spawner either by the player placing a spawner item or by setting the block
 * directly, which lets tests compare player-placed spawners with world-made ones. Results are
 * counted by scanning the player's inventory for zombie spawn eggs and by finding entities inside
 * the fixed AREA box.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.sellemex.dynamicenchants.items.Thrown_Experience_jar;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs I1-I3: the Experience Jar and the Soul-Cage Breaker. */
class ItemsTest extends ModTest {
    private static final int X = 60100, Y = 64;
    /**
     * A box reaching 10 blocks each way from (X, Y, 0), used to find jars, orbs, drops and
     * leftovers.
     */
    private static final AABB AREA = new AABB(X - 10, Y - 10, -10, X + 10, Y + 10, 10);

    private static void use(ItemStack stack, BlockPos pos) {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Uses whatever is now in the main hand on the top face, aiming at the block's centre.
        PLAYER.gameMode.useItemOn(PLAYER.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** A spawner placed by the player (or set by the world) and given a zombie to spawn, as a spawn egg would. */
    private static BlockPos spawner(boolean byPlayer) {
        PLAYER.setPos(X + 0.5, Y, 0.5);
        BlockPos pos = new BlockPos(X + 2, Y, 0);
        // The player-placed path goes through useItemOn with a spawner item, as a player would
        // place one. The other path sets the block directly with flags 3.
        if (byPlayer) use(new ItemStack(Items.SPAWNER), pos);
        else LEVEL.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 3);
        ((SpawnerBlockEntity) LEVEL.getBlockEntity(pos)).setEntityId(EntityType.ZOMBIE, LEVEL.getRandom());
        return pos;
    }

    private static <T extends Entity> List<T> near(Class<T> type) {
        return LEVEL.getEntitiesOfClass(type, AREA);
    }

    @Test // I1
    void i1_thrownJarBurstsIntoSixteenXp() {
        // A 7x7 stone floor two blocks below the player's feet, for the jar to break on.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(X - 3, Y - 2, -3), new BlockPos(X + 3, Y - 2, 3)))
            LEVEL.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        PLAYER.setPos(X + 0.5, Y, 0.5);
        PLAYER.setXRot(90); // looking down at the floor
        // Two jars, so that using one leaves a count of 1 to check.
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DynamicRegister.EXPERIENCE_JAR.get(), 2));
        PLAYER.gameMode.useItem(PLAYER.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(1, PLAYER.getMainHandItem().getCount(), "one jar used up");
        assertEquals(1, near(Thrown_Experience_jar.class).size());

        // Ticks up to 40 times and stops as soon as no jar entity is left in AREA.
        for (int i = 0; i < 40 && !near(Thrown_Experience_jar.class).isEmpty(); i++) tick(1);
        assertTrue(near(Thrown_Experience_jar.class).isEmpty(), "the jar breaks on the floor");
        // The 16 points may be split between orbs still in AREA and experience the player has
        // already picked up; their sum must be 16.
        assertEquals(16, near(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::getValue).sum()
                + PLAYER.totalExperience);
        tick(40);
        assertEquals(16, PLAYER.totalExperience, "the orbs reach the player");

        PLAYER.setXRot(0);
        // Discards everything in AREA except the player, including leftover orbs, before removing
        // the floor.
        near(Entity.class).stream().filter(e -> e != PLAYER).forEach(Entity::discard);
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(X - 3, Y - 2, -3), new BlockPos(X + 3, Y - 2, 3)))
            LEVEL.removeBlock(p, false);
    }

    @Test // I2
    void i2_breakerReturnsSpawnEggOfPlayerPlacedSpawner() {
        BlockPos pos = spawner(true);
        use(new ItemStack(DynamicRegister.SOUL_CAGE_BREAKER.get()), pos);
        // One zombie spawn egg comes from using the breaker on a player-placed spawner.
        assertEquals(1, eggs());
        assertTrue(LEVEL.getBlockState(pos).is(Blocks.SPAWNER), "the spawner stays, emptied");
        use(new ItemStack(DynamicRegister.SOUL_CAGE_BREAKER.get()), pos);
        // A second use on the emptied spawner leaves the egg count at 1.
        assertEquals(1, eggs(), "an emptied spawner gives nothing");
        LEVEL.removeBlock(pos, false);

        // A spawner the world made gives no egg.
        pos = spawner(false);
        use(new ItemStack(DynamicRegister.SOUL_CAGE_BREAKER.get()), pos);
        // Still 1: the egg from the first spawner is still in the inventory, so no new egg came
        // from the world-made one.
        assertEquals(1, eggs());
        LEVEL.removeBlock(pos, false);
    }

    @Test // I3
    void i3_breakingSpawnerWithBreakerDropsIt() {
        BlockPos pos = spawner(false);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DynamicRegister.SOUL_CAGE_BREAKER.get()));
        assertTrue(PLAYER.gameMode.destroyBlock(pos));
        // The breaker makes the world-made spawner drop exactly one spawner item.
        assertEquals(1, spawnersDropped());

        // With another tool the spawner drops nothing.
        pos = spawner(false);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        assertTrue(PLAYER.gameMode.destroyBlock(pos));
        // A diamond pickaxe also breaks the spawner, but no spawner item drops.
        assertEquals(0, spawnersDropped());
    }

    /**
     * Adds up the counts of zombie spawn eggs in every slot of the player's inventory.
     */
    private static int eggs() {
        int n = 0;
        for (int i = 0; i < PLAYER.getInventory().getContainerSize(); i++)
            if (PLAYER.getInventory().getItem(i).is(Items.ZOMBIE_SPAWN_EGG)) n += PLAYER.getInventory().getItem(i).getCount();
        return n;
    }

    /**
     * Counts dropped spawner items in AREA and discards every drop, so each call sees only drops
     * made since the previous call.
     */
    private static int spawnersDropped() {
        List<ItemEntity> drops = near(ItemEntity.class);
        drops.forEach(ItemEntity::discard);
        return drops.stream().filter(e -> e.getItem().is(Items.SPAWNER)).mapToInt(e -> e.getItem().getCount()).sum();
    }
}
