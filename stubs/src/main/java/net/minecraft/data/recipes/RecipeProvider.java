// Stand-in for Minecraft's RecipeProvider: recipe building helpers plus the Runner that writes the recipes.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * Only the shaped builder and the has/getHasName helpers exist; Minecraft's RecipeProvider also
 * offers shapeless, smelting, stonecutting and many other helpers.
 */
public abstract class RecipeProvider {
    protected final HolderLookup.Provider registries;
    protected final HolderGetter<Item> items;
    protected final RecipeOutput output;

    protected RecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
        this.registries = registries;
        this.items = registries.lookupOrThrow(Registries.ITEM);
        this.output = output;
    }

    protected abstract void buildRecipes();

    protected ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) {
        return ShapedRecipeBuilder.shaped(items, category, result);
    }

    protected static String getHasName(ItemLike item) {
        return "has_" + BuiltInRegistries.ITEM.getKey(item.asItem()).getPath();
    }

    protected Criterion<InventoryChangeTrigger.TriggerInstance> has(ItemLike item) {
        return InventoryChangeTrigger.TriggerInstance.hasItems(item);
    }

    /** Writes data/<ns>/recipe/<path>.json and the unlock advancements under data/<ns>/advancement/. */
    public abstract static class Runner implements DataProvider {
        private final PackOutput.PathProvider recipePath;
        private final PackOutput.PathProvider advancementPath;
        private final CompletableFuture<HolderLookup.Provider> registries;

        protected Runner(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            this.recipePath = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
            this.advancementPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
            this.registries = registries;
        }

        protected abstract RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output);

        @Override
        public CompletableFuture<?> run(CachedOutput cache) {
            return registries.thenCompose(provider -> {
                Map<ResourceLocation, JsonObject> recipes = new TreeMap<>();
                Map<ResourceLocation, JsonObject> advancements = new TreeMap<>();
                // Recipes arrive here as finished JSON; Minecraft's RecipeOutput receives Recipe
                // objects, and its Runner encodes them with the recipe codec.
                createRecipeProvider(provider, (key, recipe, advancement) -> {
                    if (recipes.put(key.location(), recipe) != null) {
                        throw new IllegalStateException("Duplicate recipe " + key.location());
                    }
                    if (advancement != null) {
                        advancements.put(advancement.id(), advancement.json());
                    }
                }).buildRecipes();
                List<CompletableFuture<?>> writes = new ArrayList<>();
                recipes.forEach((id, json) -> writes.add(DataProvider.saveStable(cache, json, recipePath.json(id))));
                advancements.forEach((id, json) -> writes.add(DataProvider.saveStable(cache, json, advancementPath.json(id))));
                return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
            });
        }
    }
}
