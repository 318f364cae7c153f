// Stand-in for Minecraft's ShapedRecipeBuilder: builds a minecraft:crafting_shaped recipe as JSON.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ItemLike;

/**
 * There are no group() or showNotification() setters; Minecraft's builder has both, so every
 * recipe built here keeps the default empty group and a shown notification.
 */
public class ShapedRecipeBuilder {
    protected final HolderGetter<Item> items;
    protected final RecipeCategory category;
    protected final ItemStack result;
    protected final List<String> rows = new ArrayList<>();
    protected final Map<Character, Ingredient> key = new LinkedHashMap<>();
    protected final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();

    protected ShapedRecipeBuilder(HolderGetter<Item> items, RecipeCategory category, ItemStack result) {
        this.items = items;
        this.category = category;
        this.result = result.copy();
    }

    public static ShapedRecipeBuilder shaped(HolderGetter<Item> items, RecipeCategory category, ItemLike result) {
        return shaped(items, category, result, 1);
    }

    public static ShapedRecipeBuilder shaped(HolderGetter<Item> items, RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(items, category, new ItemStack(result, count));
    }

    /** The result stack's data components (e.g. stored enchantments) go into the result JSON. */
    public static ShapedRecipeBuilder shaped(HolderGetter<Item> items, RecipeCategory category, ItemStack result) {
        return new ShapedRecipeBuilder(items, category, result);
    }

    public ShapedRecipeBuilder define(Character symbol, TagKey<Item> tag) {
        return define(symbol, Ingredient.of(items.getOrThrow(tag)));
    }

    public ShapedRecipeBuilder define(Character symbol, ItemLike item) {
        return define(symbol, Ingredient.of(item));
    }

    public ShapedRecipeBuilder define(Character symbol, Ingredient ingredient) {
        if (symbol == ' ') {
            throw new IllegalArgumentException("Symbol ' ' is reserved and can't be defined");
        }
        if (key.put(symbol, ingredient) != null) {
            throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        }
        return this;
    }

    public ShapedRecipeBuilder pattern(String row) {
        if (!rows.isEmpty() && row.length() != rows.get(0).length()) {
            throw new IllegalArgumentException("Pattern must be the same width on every line!");
        }
        rows.add(row);
        return this;
    }

    public ShapedRecipeBuilder unlockedBy(String name, Criterion<?> criterion) {
        criteria.put(name, criterion);
        return this;
    }

    /** The recipe JSON: type, category, key (symbol -> ingredient), pattern and result {id, count, components?}. */
    public JsonObject toJson() {
        if (rows.isEmpty()) {
            throw new IllegalStateException("No pattern is defined for shaped recipe " + itemId() + "!");
        }
        Set<Character> unused = new HashSet<>(key.keySet());
        for (String row : rows) {
            for (char symbol : row.toCharArray()) {
                if (symbol != ' ' && !key.containsKey(symbol)) {
                    throw new IllegalStateException("Pattern in recipe for " + itemId() + " uses undefined symbol '" + symbol + "'");
                }
                unused.remove(symbol);
            }
        }
        if (!unused.isEmpty()) {
            throw new IllegalStateException("Ingredients are defined but not used in pattern for recipe " + itemId());
        }
        JsonObject keys = new JsonObject();
        key.forEach((symbol, ingredient) -> keys.add(String.valueOf(symbol), ingredientJson(ingredient)));
        JsonArray pattern = new JsonArray();
        rows.forEach(pattern::add);
        JsonObject resultJson = ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, result).getOrThrow().getAsJsonObject();
        resultJson.addProperty("count", result.getCount());
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        json.addProperty("category", category.getFolderName());
        json.add("key", keys);
        json.add("pattern", pattern);
        json.add("result", resultJson);
        return json;
    }

    /** The advancement that unlocks the recipe once any unlock criterion (or the recipe itself) is met. */
    public AdvancementHolder advancement(ResourceKey<Recipe<?>> recipeKey) {
        if (criteria.isEmpty()) {
            throw new IllegalStateException("No way of obtaining recipe " + recipeKey.location());
        }
        String recipeId = recipeKey.location().toString();
        JsonObject unlocked = new JsonObject();
        unlocked.addProperty("trigger", "minecraft:recipe_unlocked");
        JsonObject unlockedConditions = new JsonObject();
        unlockedConditions.addProperty("recipe", recipeId);
        unlocked.add("conditions", unlockedConditions);
        JsonObject criteriaJson = new JsonObject();
        criteriaJson.add("has_the_recipe", unlocked);
        JsonArray anyOf = new JsonArray();
        anyOf.add("has_the_recipe");
        criteria.forEach((name, criterion) -> {
            criteriaJson.add(name, criterion.toJson());
            anyOf.add(name);
        });
        JsonArray requirements = new JsonArray();
        requirements.add(anyOf);
        JsonArray recipes = new JsonArray();
        recipes.add(recipeId);
        JsonObject rewards = new JsonObject();
        rewards.add("recipes", recipes);
        JsonObject json = new JsonObject();
        json.addProperty("parent", "minecraft:recipes/root");
        json.add("criteria", criteriaJson);
        json.add("requirements", requirements);
        json.add("rewards", rewards);
        ResourceLocation id = recipeKey.location();
        return new AdvancementHolder(ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "recipes/" + category.getFolderName() + "/" + id.getPath()), json);
    }

    /**
     * Only the keyed save exists here; Minecraft's builder can also save under a default id taken
     * from the result item, or under a given name.
     */
    public void save(RecipeOutput output, ResourceKey<Recipe<?>> recipeKey) {
        AdvancementHolder advancement = advancement(recipeKey);
        output.accept(recipeKey, toJson(), advancement);
    }

    protected ResourceLocation itemId() {
        return BuiltInRegistries.ITEM.getKey(result.getItem());
    }

    protected static JsonElement ingredientJson(Ingredient ingredient) {
        return Ingredient.CODEC.encodeStart(JsonOps.INSTANCE, ingredient).getOrThrow();
    }
}
