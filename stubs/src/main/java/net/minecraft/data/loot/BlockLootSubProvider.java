// Stand-in for Minecraft's BlockLootSubProvider: block loot tables, only the drop-self kind this mod uses.
package net.minecraft.data.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final Set<Item> explosionResistant;
    private final Map<ResourceKey<LootTable>, JsonObject> tables = new HashMap<>();

    /**
     * The feature flags and the registry lookup are ignored here; Minecraft's BlockLootSubProvider
     * keeps both and uses the flags to skip disabled blocks.
     */
    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.explosionResistant = explosionResistant;
    }

    protected abstract void generate();

    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.BLOCK;
    }

    /** A table dropping the block's own item once; unless explosion resistant, only if it survives the explosion. */
    protected void dropSelf(Block block) {
        Item item = block.asItem();
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", BuiltInRegistries.ITEM.getKey(item).toString());
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        pool.add("entries", entries);
        if (!explosionResistant.contains(item)) {
            JsonObject condition = new JsonObject();
            condition.addProperty("condition", "minecraft:survives_explosion");
            JsonArray conditions = new JsonArray();
            conditions.add(condition);
            pool.add("conditions", conditions);
        }
        JsonArray pools = new JsonArray();
        pools.add(pool);
        JsonObject table = new JsonObject();
        table.addProperty("type", "minecraft:block");
        table.add("pools", pools);
        tables.put(lootTable(block), table);
    }

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, JsonObject> output) {
        generate();
        // Every known block must have a table here; Minecraft skips blocks that are disabled or
        // set to have no loot table.
        for (Block block : getKnownBlocks()) {
            ResourceKey<LootTable> key = lootTable(block);
            JsonObject table = tables.remove(key);
            if (table == null) {
                throw new IllegalStateException("Missing loot table '" + key.location() + "' for '" + BuiltInRegistries.BLOCK.getKey(block) + "'");
            }
            output.accept(key, table);
        }
        if (!tables.isEmpty()) {
            throw new IllegalStateException("Created block loot tables for unknown blocks: " + tables.keySet());
        }
    }

    /**
     * The key is built from the block id; Minecraft takes it from the block itself, where it can
     * be set differently.
     */
    private static ResourceKey<LootTable> lootTable(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return ResourceKey.create(LootTableProvider.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
    }
}
