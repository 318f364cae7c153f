/*
 * Wraps vanilla's ShapedRecipeBuilder for recipe generation. Plain symbols go to the wrapped
 * builder unchanged. Enchanted symbols become a MinEnchantedIngredient built from the item and a
 * level map, then turned into a vanilla ingredient. Every chain method returns this, and save
 * hands the finished recipe to the vanilla builder. Subclasses add more level maps and override
 * the chain methods so the chain keeps their own type.
 */
package net.sellemex.dynamicenchants.recipe;

import java.util.Map;
import java.util.Optional;

import net.sellemex.dynamicenchants.recipe.ingredient.MinEnchantedIngredient;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

/**
 * A shaped recipe whose slots bound with defineEnchantedInput accept only items carrying at least
 * the given enchantment levels.
 */
public class EnchatedShapedRecipeBuilder {
    /**
     * Holds the pattern, keys and criteria; this class and its subclasses write into it directly.
     */
    protected final ShapedRecipeBuilder builder;
    /**
     * A map from enchantment to level, used by defineEnchantedInput for every symbol bound through
     * it.
     */
    protected final Map<Holder<Enchantment>, Integer> inputEnchant;

    protected EnchatedShapedRecipeBuilder(ShapedRecipeBuilder builder, Map<Holder<Enchantment>, Integer> inputEnchant) {
        this.builder = builder;
        this.inputEnchant = inputEnchant;
    }

    public static EnchatedShapedRecipeBuilder shaped(HolderGetter<Item> items, RecipeCategory category, ItemLike result,
            Map<Holder<Enchantment>, Integer> inputEnchant) {
        // The result here is a plain item with no enchantments.
        return new EnchatedShapedRecipeBuilder(ShapedRecipeBuilder.shaped(items, category, result), inputEnchant);
    }

    /**
     * Binds the symbol to the item, matched only with the enchantment levels of the map.
     */
    protected void defineEnchanted(char symbol, ItemLike item, Map<Holder<Enchantment>, Integer> enchants) {
        // toVanilla turns the custom ingredient into something the vanilla builder accepts as a
        // key definition.
        builder.define(symbol, new MinEnchantedIngredient(Optional.empty(), Optional.of(item.asItem()), enchants).toVanilla());
    }

    public EnchatedShapedRecipeBuilder pattern(String pattern) {
        builder.pattern(pattern);
        return this;
    }

    /**
     * A plain define matches the item as vanilla does, with no requirement on its enchantments.
     */
    public EnchatedShapedRecipeBuilder define(char symbol, ItemLike item) {
        builder.define(symbol, item);
        return this;
    }

    public EnchatedShapedRecipeBuilder defineEnchantedInput(char symbol, ItemLike item) {
        defineEnchanted(symbol, item, inputEnchant);
        return this;
    }

    public EnchatedShapedRecipeBuilder unlockedBy(String name, Criterion<?> criterion) {
        builder.unlockedBy(name, criterion);
        return this;
    }

    public void save(RecipeOutput output, ResourceKey<Recipe<?>> key) {
        // save hands everything to the wrapped builder, so the recipe is checked and written
        // exactly as a vanilla shaped recipe.
        builder.save(output, key);
    }
}
