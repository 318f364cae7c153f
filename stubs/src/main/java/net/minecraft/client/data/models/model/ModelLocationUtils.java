// Stand-in for Minecraft's ModelLocationUtils: model ids of blocks (ns:block/<path>) and items (ns:item/<path>).
package net.minecraft.client.data.models.model;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ModelLocationUtils {
    public static ResourceLocation getModelLocation(Block block) {
        return getModelLocation(block, "");
    }

    public static ResourceLocation getModelLocation(Block block, String suffix) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath() + suffix);
    }

    public static ResourceLocation getModelLocation(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath());
    }
}
