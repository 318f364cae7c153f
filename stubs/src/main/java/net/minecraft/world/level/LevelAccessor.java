// Stand-in for Minecraft's LevelAccessor: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface LevelAccessor {
    boolean isClientSide();

    BlockState getBlockState(BlockPos pos);

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RegistryAccess registryAccess();

    RandomSource getRandom();
}
