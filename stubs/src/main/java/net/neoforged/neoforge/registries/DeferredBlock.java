// Stand-in for NeoForge's DeferredBlock: a DeferredHolder for a block, usable as an ItemLike via its block item.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> implements ItemLike {
    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }

    public static <B extends Block> DeferredBlock<B> createBlock(ResourceLocation name) {
        return new DeferredBlock<>(ResourceKey.create(Registries.BLOCK, name));
    }

    @Override
    public Item asItem() {
        return get().asItem();
    }
}
