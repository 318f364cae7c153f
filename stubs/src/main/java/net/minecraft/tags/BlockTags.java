// Stand-in for Minecraft's BlockTags: tag keys only; contents come from data/*/tags/block/*.json.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only these seven of Minecraft's block tag keys exist in this stub; no other vanilla block tag
 * key is declared.
 */
public final class BlockTags {
    public static final TagKey<Block> BASE_STONE_OVERWORLD = bind("base_stone_overworld");
    public static final TagKey<Block> SAND = bind("sand");
    public static final TagKey<Block> DIRT = bind("dirt");
    public static final TagKey<Block> NEEDS_DIAMOND_TOOL = bind("needs_diamond_tool");
    public static final TagKey<Block> NEEDS_IRON_TOOL = bind("needs_iron_tool");
    public static final TagKey<Block> NEEDS_STONE_TOOL = bind("needs_stone_tool");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = bind("mineable/pickaxe");

    private BlockTags() {
    }

    private static TagKey<Block> bind(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(path));
    }
}
