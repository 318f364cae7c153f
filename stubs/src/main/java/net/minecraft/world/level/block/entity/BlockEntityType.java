// Stand-in for Minecraft's BlockEntityType: only what this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = register("mob_spawner", SpawnerBlockEntity::new, Blocks.SPAWNER);

    /**
     * Both arguments are ignored here. Minecraft's BlockEntityType keeps the factory and the valid
     * blocks, to create block entities and check which blocks may hold them.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntitySupplier<? extends T> factory, Block... blocks) {
        BlockEntityType<T> type = new BlockEntityType<>(factory, blocks);
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(
                ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name)), type);
        return type;
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
