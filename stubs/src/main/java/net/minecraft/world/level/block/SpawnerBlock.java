// Stand-in for Minecraft's SpawnerBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** Drops nothing when broken (Properties.noLootTable in Blocks). */
public class SpawnerBlock extends BaseEntityBlock {
    public SpawnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpawnerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker here, so only the server runs the spawner. Minecraft gives the
        // client its own spawner ticker too.
        if (level.isClientSide()) return null;
        return createTickerHelper(type, BlockEntityType.MOB_SPAWNER,
                (lvl, pos, st, be) -> be.getSpawner().serverTick((ServerLevel) lvl, pos));
    }
}
