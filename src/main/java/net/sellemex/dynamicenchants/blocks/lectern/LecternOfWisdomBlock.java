/*
 * Defines a block that faces away from the player who places it and owns a
 * LecternOfWisdomBlockEntity. On the server, using it with an empty hand opens that entity's menu,
 * and the server gets a ticker that calls LecternOfWisdomBlockEntity.tick. Placement sets FACING,
 * and nothing in this class changes it afterwards. The client only reports success and gets no
 * ticker.
 */
package net.sellemex.dynamicenchants.blocks.lectern;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The lectern block: faces the player who placed it, opens the lectern menu and ticks its block
 * entity on the server; the block entity drops its contents when the block is removed.
 */
public class LecternOfWisdomBlock extends Block implements EntityBlock {
    /**
     * Reuses vanilla's horizontal facing property, so the only possible values are the four
     * horizontal directions.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public LecternOfWisdomBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the registered default; getStateForPlacement replaces it whenever a player
        // places the block.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added to the state definition here, or the setValue calls in the
        // constructor and at placement would fail.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Like a vanilla lectern, the front faces the player.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu, and the block entity acts as the menu provider. If the
        // entity at pos is missing or of another type, no menu opens, but the use still reports
        // success.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof LecternOfWisdomBlockEntity be) {
            player.openMenu(be);
        }
        // SUCCESS is returned on both sides, including when no menu was opened, so the use always
        // counts as handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LecternOfWisdomBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given on the client or for any other block entity type, so tick only runs
        // on the server for the lectern's own entity.
        if (level.isClientSide() || type != DynamicRegister.LECTERN_OF_WISDOM_BE.get())
            return null;
        // The method reference is typed for the lectern entity and then widened to T. This holds
        // because the type check just above has already matched the lectern's registered type.
        return (BlockEntityTicker<T>) (BlockEntityTicker<LecternOfWisdomBlockEntity>) LecternOfWisdomBlockEntity::tick;
    }
}
