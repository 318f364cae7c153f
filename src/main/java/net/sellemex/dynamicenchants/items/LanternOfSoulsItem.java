package net.sellemex.dynamicenchants.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Places the Lantern of Souls, standing or hanging as the block decides. Registered with plain item
 * properties, so it keeps its own "item." description id beside the block's "block." one.
 */
public class LanternOfSoulsItem extends BlockItem {

    public LanternOfSoulsItem(Block block, Properties properties) {
        super(block, properties);
    }
}
