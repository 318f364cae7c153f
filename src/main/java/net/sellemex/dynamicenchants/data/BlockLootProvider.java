/*
 * Generates block loot tables in which the magnet nullifier, the lectern of wisdom and the lantern
 * of souls each drop themselves as an item.
 */
package net.sellemex.dynamicenchants.data;

import java.util.Set;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;

public class BlockLootProvider extends BlockLootSubProvider {

    protected BlockLootProvider(HolderLookup.Provider registries) {
        // No blocks are marked as explosion-resistant, and all feature flags are enabled.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        this.dropSelfTieredItem(DynamicRegister.MAGNET_NULLIFIER);
        this.dropSelfTieredItem(DynamicRegister.LECTERN_OF_WISDOM);
        this.dropSelfTieredItem(DynamicRegister.LANTERN_OF_SOULS);
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Reports every block in the mod's block register as known. The base generator fails if
        // any known block has no table, so each newly registered block needs a line in `generate`.
        return DynamicRegister.BLOCKS.getEntries().stream().map(Holder::value)::iterator;
    }

    private void dropSelfTieredItem(DeferredHolder<Block, ? extends Block> block) {
        // Unwraps the deferred holder, which must already be bound when generation runs.
        this.dropSelf(block.value());
    }
}
