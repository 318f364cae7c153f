package net.sellemex.dynamicenchants.blocks.magnet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the radius in its block entity; magnets and lectern collectors stay idle inside it.
 */
public class MagnetNullifierBlock extends Block implements EntityBlock {

    public MagnetNullifierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The server opens the radius menu; the client opens its screen when the menu is synced.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MagnetNullifierBlockEntity be) {
            player.openMenu(be);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagnetNullifierBlockEntity(pos, state);
    }
}
