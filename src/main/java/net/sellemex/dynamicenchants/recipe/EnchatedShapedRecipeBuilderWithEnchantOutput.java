/*
 * A shaped-recipe builder whose result stack gets its enchantments once, when shaped builds it.
 * Matching the enchanted input works as in the base class. It also lets a symbol be bound to an
 * item tag. Each override only narrows the return type, so chained calls can still reach define
 * with a tag.
 */
package net.sellemex.dynamicenchants.recipe;

import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

/**
 * One enchanted input, and a result that carries the result enchantments (stored ones on an
 * enchanted book).
 */
public class EnchatedShapedRecipeBuilderWithEnchantOutput extends EnchatedShapedRecipeBuilder {

    private EnchatedShapedRecipeBuilderWithEnchantOutput(ShapedRecipeBuilder builder, Map<Holder<Enchantment>, Integer> inputEnchant) {
        super(builder, inputEnchant);
    }

    public static EnchatedShapedRecipeBuilderWithEnchantOutput shaped(HolderGetter<Item> items, RecipeCategory category, ItemLike result,
            Map<Holder<Enchantment>, Integer> inputEnchant, Map<Holder<Enchantment>, Integer> resultEnchant) {
        // The result is one item, and resultEnchant is applied to it entry by entry. For example,
        // {Unbreaking: 3} gives a result carrying Unbreaking III.
        ItemStack resultStack = new ItemStack(result);
        resultEnchant.forEach(resultStack::enchant);
        // Passing a stack instead of an item keeps the applied enchantments on the recipe's
        // result.
        return new EnchatedShapedRecipeBuilderWithEnchantOutput(ShapedRecipeBuilder.shaped(items, category, resultStack), inputEnchant);
    }

    /**
     * A tag symbol matches any item in the tag and checks no enchantments.
     */
    public EnchatedShapedRecipeBuilderWithEnchantOutput define(char symbol, TagKey<Item> tag) {
        builder.define(symbol, tag);
        return this;
    }

    /**
     * Overridden only to return this subtype, so that define with a tag stays reachable after
     * calling pattern.
     */
    @Override
    public EnchatedShapedRecipeBuilderWithEnchantOutput pattern(String pattern) {
        super.pattern(pattern);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderWithEnchantOutput define(char symbol, ItemLike item) {
        super.define(symbol, item);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderWithEnchantOutput defineEnchantedInput(char symbol, ItemLike item) {
        super.defineEnchantedInput(symbol, item);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderWithEnchantOutput unlockedBy(String name, Criterion<?> criterion) {
        super.unlockedBy(name, criterion);
        return this;
    }
}
