/*
 * Stores the magnet nullifier's radius and lets it be saved, loaded and edited through a menu. The
 * radius lives in one int field. The `data` object exposes that field as slot 0. `createMenu`
 * hands that same object to the server-side menu, so a radius written through the menu lands
 * straight in this entity and is marked for saving. `saveAdditional` and `loadAdditional` keep it
 * in the "Radius" key.
 */
package net.sellemex.dynamicenchants.blocks.magnet;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class MagnetNullifierBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * A new block starts at 5, the same fallback `loadAdditional` uses when the key is absent.
     */
    private int radius = 5; // Valor por defecto

    /**
     * Index 0 reads and writes `radius`. Any other index reads 0, and writes to it are ignored.
     */
    public final ContainerData data = new ContainerData() {
        public int get(int index) {
            return index == 0 ? radius : 0;
        }

        public void set(int index, int value) {
            if (index == 0) {
                radius = value;
                setChanged(); // Marcar como sucio para guardar en el chunk
            }
        }

        public int getCount() {
            return 1; // Solo un campo de datos (el radio)
        }
    };

    public MagnetNullifierBlockEntity(BlockPos pos, BlockState blockState) {
        super(DynamicRegister.MAGNET_NULLIFIER_BE.get(), pos, blockState);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.dynamicenchants.magnet_nullifier");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The live `data` object is passed rather than a copy, so edits made in the menu change
        // this block entity's radius.
        return new MagnetNullifierMenu(id, inv, data, ContainerLevelAccess.create(level, worldPosition));
    }

    // Guardar el radio en los datos del bloque
    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putInt("Radius", radius);
    }

    // Cargar el radio desde los datos del bloque
    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        // An older save with no "Radius" key loads as 5.
        this.setRadius(tag.getIntOr("Radius", 5));
    }

    public int getRadius() { 
        return this.radius; 
    }

    /**
     * Only assigns the field. Unlike `data.set`, it does not call `setChanged`.
     */
    public void setRadius(int radius) { 
        this.radius = radius; 
    }
}
