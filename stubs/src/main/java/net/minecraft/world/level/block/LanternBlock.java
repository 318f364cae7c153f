// Stand-in for Minecraft's LanternBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public LanternBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HANGING, false).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HANGING, WATERLOGGED);
    }

    /** Hangs when placed against the underside of a block; waterlogged when placed into water. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Minecraft picks hanging from the player's nearest vertical look direction and checks
        // that the lantern has support. This stub uses only the clicked face and never checks
        // support.
        boolean water = context.getLevel().getBlockState(context.getClickedPos()).is(Blocks.WATER);
        return defaultBlockState()
                .setValue(HANGING, context.getClickedFace() == Direction.DOWN)
                .setValue(WATERLOGGED, water);
    }
}
