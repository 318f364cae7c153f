/*
 * Checks the mod's network layer end to end on the running client and server: a radius packet from
 * the client while a Magnet Nullifier menu is open, a soul count sent to the player, and the two
 * toggle keys. press types a key with no screen open and runs one client tick, and each test then
 * reads the items' state back on the server player. The Tickorino key acts on the main-hand item,
 * the magnet key on worn armour with Magnet.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierBlockEntity;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierMenu;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.enchantment.custom.MagnetEnchant;
import net.sellemex.dynamicenchants.enchantment.custom.TickarinoEnchant;
import net.sellemex.dynamicenchants.network.MagnetRadiusPacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.network.SyncSoulsPacket;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.ClientSoulData;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

/** Jobs N1-N3: payloads both ways through their registered codecs, and the two toggle keys. */
class NetworkTest extends ModTest {
    /**
     * GLFW key codes: 46 is the period key and 44 the comma.
     */
    private static final int TICKORINO_KEY = 46;
    private static final int MAGNET_KEY = 44;

    /** A key press on the client with no screen open, then one client tick (where the mod sends its packet). */
    private static void press(int key) {
        // A screen left open by earlier steps shows up as a failure here.
        assertNull(CLIENT.screen);
        CLIENT.pressKey(new KeyEvent(key));
        CLIENT.tick();
    }

    @Test
    void n1_payloadsReachTheirHandlersBothWays() {
        // N1
        BlockPos pos = new BlockPos(10000, 64, 0);
        // Stands the player beside and above the block for the use.
        PLAYER.setPos(10000.5, 65, 1.5);
        // Sets the block directly instead of placing it from an item.
        LEVEL.setBlockAndUpdate(pos, DynamicRegister.MAGNET_NULLIFIER.get().defaultBlockState());
        try {
            PLAYER.gameMode.useItemOn(ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
            assertInstanceOf(MagnetNullifierMenu.class, PLAYER.containerMenu);
            // Client to server: the radius field arrives at the server menu and its block entity.
            Messages.sendToServer(new MagnetRadiusPacket(13));
            assertEquals(13, ((MagnetNullifierBlockEntity) LEVEL.getBlockEntity(pos)).getRadius());
            PLAYER.closeContainer();
            // Server to client: the soul count arrives at the client's store.
            Messages.sendToPlayer(new SyncSoulsPacket(42), PLAYER);
            // The server-to-client packet reaches the client's store without a tick too.
            assertEquals(42, ClientSoulData.getSouls());
        } finally {
            // Closing again in finally covers a failure before the first close.
            PLAYER.closeContainer();
            LEVEL.removeBlock(pos, false);
        }
    }

    @Test
    void n2_tickorinoKeyTogglesTheMainHandPickaxe() {
        // N2
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, enchanted(Items.DIAMOND_PICKAXE, DynamicEnchantments.TICKORINO, 1));
        // Each press flips the state: first on, then off.
        press(TICKORINO_KEY);
        assertTrue(TickarinoEnchant.isActive(PLAYER.getMainHandItem()));
        press(TICKORINO_KEY);
        assertFalse(TickarinoEnchant.isActive(PLAYER.getMainHandItem()));
        // A plain pickaxe is left untouched.
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        press(TICKORINO_KEY);
        // A pickaxe without Tickorino gets no custom data at all.
        assertNull(PLAYER.getMainHandItem().get(DataComponents.CUSTOM_DATA));
    }

    @Test
    void n3_magnetKeySetsOneStateOnEveryMagnetPiece() {
        // N3
        PLAYER.setItemSlot(EquipmentSlot.HEAD, enchanted(Items.DIAMOND_HELMET, DynamicEnchantments.MAGNET, 1));
        PLAYER.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        PLAYER.setItemSlot(EquipmentSlot.FEET, enchanted(Items.DIAMOND_BOOTS, DynamicEnchantments.MAGNET, 2));
        // One press turns on both Magnet pieces.
        press(MAGNET_KEY);
        assertTrue(MagnetEnchant.isActive(PLAYER.getItemBySlot(EquipmentSlot.HEAD)));
        assertTrue(MagnetEnchant.isActive(PLAYER.getItemBySlot(EquipmentSlot.FEET)));
        // The chestplate without Magnet stays without custom data.
        assertNull(PLAYER.getItemBySlot(EquipmentSlot.CHEST).get(DataComponents.CUSTOM_DATA));
        // Out of step (boots off): the next press follows the first piece, so both end up off.
        MagnetEnchant.setActive(PLAYER.getItemBySlot(EquipmentSlot.FEET), false);
        press(MAGNET_KEY);
        assertFalse(MagnetEnchant.isActive(PLAYER.getItemBySlot(EquipmentSlot.HEAD)));
        // The boots were already off and stay off, matching the helmet.
        assertFalse(MagnetEnchant.isActive(PLAYER.getItemBySlot(EquipmentSlot.FEET)));
    }
}
