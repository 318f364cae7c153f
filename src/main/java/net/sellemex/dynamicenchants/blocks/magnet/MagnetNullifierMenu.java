/*
 * Menu for the magnet nullifier, with no item slots and one synced int, the radius. The server
 * builds it with the block entity's `data` and a real level access. The client uses the short
 * constructor, which gets a local one-slot store that `addDataSlots` keeps filled with the
 * server's value. `getRadius` and `setRadius` both go through slot 0 of whichever store the menu
 * holds.
 */
package net.sellemex.dynamicenchants.blocks.magnet;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class MagnetNullifierMenu extends AbstractContainerMenu {
    private final ContainerData data;
    private final ContainerLevelAccess access;

    public MagnetNullifierMenu(int containerId, Inventory playerInv) {
        // On the client the one-slot store starts at 0 until the first sync arrives.
        // `ContainerLevelAccess.NULL` has no position to check.
        this(containerId, playerInv, new SimpleContainerData(1), ContainerLevelAccess.NULL);
    }

    protected MagnetNullifierMenu(int containerId, Inventory playerInv, ContainerData data, ContainerLevelAccess containerLevelAccess) {
        super(DynamicRegister.MAGNET_NULLIFIER_MENU.get(), containerId);
        this.data = data;
        this.access = containerLevelAccess;

        // Vincular los datos
        this.addDataSlots(data);
    }

    public int getRadius() {
        return this.data.get(0);
    }

    /**
     * On the server this writes through to the block entity. On the client it only changes the
     * local copy, so the screen also sends a packet.
     */
    public void setRadius(int value) {
        this.data.set(0, value);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return null;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the player is too far away or the block at the position is no
        // longer the magnet nullifier. With the client's `NULL` access the check passes.
        return stillValid(this.access, player, DynamicRegister.MAGNET_NULLIFIER.get());
    }
}
