/*
 * Generates block tags: the magnet nullifier goes in the pickaxe-mineable and needs-iron-tool
 * tags, and the vanilla spawner goes in the mod's "for_spawner" tag.
 */
package net.sellemex.dynamicenchants.data;

import java.util.concurrent.CompletableFuture;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.data.BlockTagsProvider;

public class BlockTagProvider extends BlockTagsProvider {

    public BlockTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        super(output, lookupProvider, modId);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // MC Piquetas e Hierro
        tag(BlockTags.MINEABLE_WITH_PICKAXE).add(
            DynamicRegister.MAGNET_NULLIFIER.get()
        );
        
        // Combined with the pickaxe tag, this sets an iron pickaxe as the minimum tool for the
        // block.
        tag(BlockTags.NEEDS_IRON_TOOL).add(
            DynamicRegister.MAGNET_NULLIFIER.get()
        );

        
        // The tag key comes from the `Utils` helper, so its namespace is whatever that helper
        // builds.
        tag(Utils.getBlockTag("for_spawner")).add(Blocks.SPAWNER);
    }
}
