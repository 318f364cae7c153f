/*
 * Tests the Magnet Nullifier block through real player actions: placing and mining it, opening its
 * radius screen, setting the radius with the slider and a key, and how its radius stops an active
 * Magnet on boots and a lectern's collector. use puts an item in the main hand and right-clicks a
 * block position with it; placeNullifier builds on that after moving the player to the test area
 * at X. Each test removes what it placed at its end, and clearItems discards item entities within
 * 40 blocks of the area.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierBlockEntity;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierMenu;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierScreen;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.enchantment.custom.MagnetEnchant;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.ConfigSlider;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs M1-M4: the Magnet Nullifier block, its radius screen and its effect on magnets and lectern collectors. */
class MagnetNullifierTest extends ModTest {
    /**
     * Test area far out on x, away from the other test classes' blocks.
     */
    private static final int X = 60000, Y = 64;

    /** Right-clicks pos (an air spot or a block) with the item in the main hand (empty item = bare hand). */
    private static void use(ItemStack stack, BlockPos pos) {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit targets pos itself, on its top face.
        PLAYER.gameMode.useItemOn(PLAYER.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static BlockPos placeNullifier(int dx) {
        // The player stands at X and the block goes dx blocks east of it.
        PLAYER.setPos(X + 0.5, Y, 0.5);
        BlockPos pos = new BlockPos(X + dx, Y, 0);
        use(new ItemStack(DynamicRegister.MAGNET_NULLIFIER_ITEM.get()), pos);
        return pos;
    }

    private static List<ItemEntity> itemsNear(BlockPos pos, double r) {
        return LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(r));
    }

    private static void clearItems() {
        itemsNear(new BlockPos(X, Y, 0), 40).forEach(ItemEntity::discard);
    }

    private static String shownRadius() {
        GuiGraphics g = new GuiGraphics();
        CLIENT.screen.render(g, 0, 0, 0);
        // Returns "" when no Radius line was drawn, so a missing label fails the equality check.
        return g.drawnStrings().stream().filter(s -> s.startsWith("Radius")).findFirst().orElse("");
    }

    @Test // M1
    void m1_placeAndMine() {
        BlockPos pos = placeNullifier(2);
        assertTrue(LEVEL.getBlockState(pos).is(DynamicRegister.MAGNET_NULLIFIER.get()));
        assertInstanceOf(MagnetNullifierBlockEntity.class, LEVEL.getBlockEntity(pos));
        assertTrue(PLAYER.getMainHandItem().isEmpty(), "placing uses up the item");

        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With a bare hand; destroyBlock returns true when the block was broken.
        assertTrue(PLAYER.gameMode.destroyBlock(pos));
        assertTrue(LEVEL.getBlockState(pos).isAir());
        assertEquals(null, LEVEL.getBlockEntity(pos));
        // Exactly one nullifier item lies within a block of the spot.
        assertEquals(1, itemsNear(pos, 1).stream().filter(e -> e.getItem().is(DynamicRegister.MAGNET_NULLIFIER_ITEM.get()))
                .mapToInt(e -> e.getItem().getCount()).sum());
        clearItems();
    }

    @Test // M2
    void m2_useOpensRadiusScreen() {
        BlockPos pos = placeNullifier(2);
        use(ItemStack.EMPTY, pos);
        assertInstanceOf(MagnetNullifierMenu.class, PLAYER.containerMenu);
        MagnetNullifierScreen screen = assertInstanceOf(MagnetNullifierScreen.class, CLIENT.screen);
        assertEquals("Magnet Nullifier", screen.getTitle().getString());
        // The radius starts at 5.
        assertEquals("Radius: 5", shownRadius());
        PLAYER.closeContainer();
        LEVEL.removeBlock(pos, false);
    }

    @Test // M3
    void m3_sliderSetsRadiusKeptAfterReopenAndRestart() {
        BlockPos pos = placeNullifier(2);
        MagnetNullifierBlockEntity be = (MagnetNullifierBlockEntity) LEVEL.getBlockEntity(pos);
        use(ItemStack.EMPTY, pos);
        // By the formula below the track maps onto radii 5 to 32: (int)(0 * 27) + 5 at the left
        // end, 27 + 5 at the right.
        ConfigSlider slider = (ConfigSlider) CLIENT.screen.children().stream().filter(c -> c instanceof ConfigSlider)
                .findFirst().orElseThrow();
        // Click 43/128 along the slider's track: (int)(43/128 * 27) + 5 = 14.
        CLIENT.clickMouse(new MouseButtonEvent(slider.getX() + 4 + 43, slider.getY() + 5, 0), false);
        tick(1);
        assertEquals(14, be.getRadius());
        // D steps a tenth of the range: (int)((43/128 + 0.1) * 27) + 5 = 16.
        CLIENT.pressKey(new KeyEvent(org.lwjgl.glfw.GLFW.GLFW_KEY_D));
        tick(1);
        assertEquals(16, be.getRadius());
        assertTrue(be.isChanged(), "the new radius is marked for saving");

        CLIENT.pressKey(new KeyEvent(256)); // Esc closes the screen and the server menu
        assertFalse(PLAYER.containerMenu instanceof MagnetNullifierMenu);
        use(ItemStack.EMPTY, pos);
        // Reopening shows the saved 16 from the block entity.
        assertEquals("Radius: 16", shownRadius());
        PLAYER.closeContainer();

        // After a server restart the block entity loaded from disk still has 16.
        afterRestart(level -> assertEquals(16, ((MagnetNullifierBlockEntity) level.getBlockEntity(pos)).getRadius()));
        LEVEL.removeBlock(pos, false);
    }

    @Test // M4
    void m4_magnetsAndCollectorsIdleInsideRadius() {
        ItemStack boots = enchanted(Items.DIAMOND_BOOTS, DynamicEnchantments.MAGNET, 1);
        MagnetEnchant.setActive(boots, true);
        // Nullifier at X + 5 with radius 10 covers the player at X + 0.5 and the lectern at X +
        // 12.
        BlockPos nullifier = placeNullifier(5);
        ((MagnetNullifierBlockEntity) LEVEL.getBlockEntity(nullifier)).setRadius(10);
        BlockPos lectern = new BlockPos(X + 12, Y, 0);
        use(new ItemStack(DynamicRegister.LECTERN_OF_WISDOM_ITEM.get()), lectern);
        LecternOfWisdomBlockEntity lecternBe = (LecternOfWisdomBlockEntity) LEVEL.getBlockEntity(lectern);
        lecternBe.getInventory().setItem(LecternOfWisdomBlockEntity.SLOT_MAGNET_BOOK,
                enchanted(Items.ENCHANTED_BOOK, DynamicEnchantments.MAGNET, 1));
        // The Magnet book plus the vacuum toggle set the lectern up to collect items.
        lecternBe.toggleVacuum();
        PLAYER.setItemSlot(EquipmentSlot.FEET, boots);
        // The stone lies 4 blocks east of the player, the cobblestone 1.5 east of the lectern
        // block.
        ItemEntity nearPlayer = drop(Items.STONE, X + 4.5);
        ItemEntity nearLectern = drop(Items.COBBLESTONE, X + 13.5);

        tick(20);
        // A delta of 1e-9: the item must not have moved along x at all.
        assertEquals(X + 4.5, nearPlayer.getX(), 1e-9, "no magnet pull inside the nullifier's radius");
        assertFalse(nearLectern.isRemoved(), "no collecting inside the nullifier's radius");

        PLAYER.gameMode.destroyBlock(nullifier);
        tick(2);
        // Either picked up already or moved toward the player.
        assertTrue(nearPlayer.isRemoved() || nearPlayer.getX() < X + 4.5, "pulled once the nullifier is gone");
        tick(10);
        assertTrue(nearLectern.isRemoved(), "collected once the nullifier is gone");

        PLAYER.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        LEVEL.setBlock(lectern, Blocks.AIR.defaultBlockState(), 3);
        clearItems();
    }

    private static ItemEntity drop(ItemLike item, double x) {
        // At y = Y and z = 0.5, on the row the player and blocks share.
        ItemEntity e = new ItemEntity(LEVEL, x, Y, 0.5, new ItemStack(item));
        LEVEL.addFreshEntity(e);
        return e;
    }
}
