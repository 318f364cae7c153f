/*
 * Lantern block with a block entity that also serves as a trading station. Sneaking with an empty
 * hand picks the lantern up into the player's inventory, or drops it at the player's feet when the
 * inventory is full. Any other empty-hand use opens the soul trader menu on the server.
 * newBlockEntity attaches a LanternOfSoulsBlockEntity to each placed lantern.
 */
package net.sellemex.dynamicenchants.blocks.lantern;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class LanternOfSoulsBlock extends LanternBlock implements EntityBlock {

    public LanternOfSoulsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player.isShiftKeyDown()) {
            // The item is created and the block removed only on the server, so the client does not
            // add a second copy; both sides still return SUCCESS so the hand swings.
            if (!level.isClientSide()) {
                ItemStack dropStack = new ItemStack(DynamicRegister.LANTERN_OF_SOULS_ITEM.get());
                if (!player.getInventory().add(dropStack)) {
                    player.drop(dropStack, false);
                }
                // removeBlock just replaces the block with air and does not run the loot table, so
                // the hand-built stack above is the only item the player gets back.
                level.removeBlock(pos, false);
            }
            return InteractionResult.SUCCESS;
        }
        if (!level.isClientSide()) {
            // The menu gets only the container id and the player's inventory; neither the
            // lantern's position nor its block entity is passed to SoulTraderMenu.
            player.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return Component.translatable("container.soul_trader");
                }

                @Override
                public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                    return new SoulTraderMenu(id, inv);
                }
            });
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LanternOfSoulsBlockEntity(pos, state);
    }
}
