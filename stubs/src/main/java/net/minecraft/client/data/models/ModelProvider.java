// Stand-in for Minecraft's ModelProvider: writes block states, models and item definitions of one mod.
package net.minecraft.client.data.models;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.data.models.model.ModelLocationUtils;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ModelProvider implements DataProvider {
    private final PackOutput output;
    protected final String modId;

    public ModelProvider(PackOutput output, String modId) {
        this.output = output;
        this.modId = modId;
    }

    protected void registerModels(BlockModelGenerators blockModels, ItemModelGenerators itemModels) {
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        Output out = new Output();
        registerModels(new BlockModelGenerators(out), new ItemModelGenerators(out));
        out.validate(modId);
        List<CompletableFuture<?>> writes = new ArrayList<>();
        save(cache, out.blockStates, "blockstates", writes);
        save(cache, out.models, "models", writes);
        save(cache, out.items, "items", writes);
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    private void save(CachedOutput cache, Map<ResourceLocation, JsonObject> files, String kind, List<CompletableFuture<?>> writes) {
        PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, kind);
        files.forEach((id, json) -> writes.add(DataProvider.saveStable(cache, json, paths.json(id))));
    }

    @Override
    public String getName() {
        return "Model Definitions";
    }

    /** What the generators produced, keyed by id; each id may be defined once. */
    public static class Output {
        final Map<ResourceLocation, JsonObject> blockStates = new TreeMap<>();
        final Map<ResourceLocation, JsonObject> models = new TreeMap<>();
        final Map<ResourceLocation, JsonObject> items = new TreeMap<>();

        void blockState(Block block, JsonObject variants) {
            JsonObject json = new JsonObject();
            json.add("variants", variants);
            putOnce(blockStates, BuiltInRegistries.BLOCK.getKey(block), json, "block state");
        }

        void model(ResourceLocation id, JsonObject json) {
            putOnce(models, id, json, "model");
        }

        void itemModel(Item item, ResourceLocation model) {
            JsonObject plain = new JsonObject();
            plain.addProperty("type", "minecraft:model");
            plain.addProperty("model", model.toString());
            JsonObject json = new JsonObject();
            json.add("model", plain);
            putOnce(items, BuiltInRegistries.ITEM.getKey(item), json, "item model");
        }

        private static void putOnce(Map<ResourceLocation, JsonObject> map, ResourceLocation id, JsonObject json, String what) {
            if (map.put(id, json) != null) {
                throw new IllegalStateException("Duplicate " + what + " definition for " + id);
            }
        }

        /** Every block of the mod needs a block state; an item without a definition falls back to its block's model. */
        void validate(String modId) {
            List<ResourceLocation> missing = new ArrayList<>();
            for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
                if (id.getNamespace().equals(modId) && !blockStates.containsKey(id)) {
                    missing.add(id);
                }
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing block state definitions for: " + missing);
            }
            for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
                if (!id.getNamespace().equals(modId) || items.containsKey(id)) {
                    continue;
                }
                Item item = BuiltInRegistries.ITEM.getValue(id);
                // The game gives any block item that has no definition its block's model; this
                // stub does so only when that block's state was generated here.
                if (item instanceof BlockItem blockItem && blockStates.containsKey(BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()))) {
                    itemModel(item, ModelLocationUtils.getModelLocation(blockItem.getBlock()));
                } else {
                    missing.add(id);
                }
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing item model definitions for: " + missing);
            }
        }
    }
}
