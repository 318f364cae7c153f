/*
 * Extends the base builder with a second enchantment-level map. defineEnchantedInput2 binds
 * symbols to it in the same way defineEnchantedInput uses the first. The overrides only narrow
 * return types, so any chain order can still reach defineEnchantedInput2.
 */
package net.sellemex.dynamicenchants.recipe;

import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

/**
 * Two enchanted inputs: defineEnchantedInput2 binds a slot to the second map.
 */
public class EnchatedShapedRecipeBuilderwith2inputs extends EnchatedShapedRecipeBuilder {
    /**
     * The second map; only defineEnchantedInput2 reads it.
     */
    protected final Map<Holder<Enchantment>, Integer> inputEnchant2;

    protected EnchatedShapedRecipeBuilderwith2inputs(ShapedRecipeBuilder builder, Map<Holder<Enchantment>, Integer> inputEnchant,
            Map<Holder<Enchantment>, Integer> inputEnchant2) {
        super(builder, inputEnchant);
        this.inputEnchant2 = inputEnchant2;
    }

    public static EnchatedShapedRecipeBuilderwith2inputs shaped(HolderGetter<Item> items, RecipeCategory category, ItemLike result,
            Map<Holder<Enchantment>, Integer> inputEnchant, Map<Holder<Enchantment>, Integer> inputEnchant2) {
        // As in the base class, the result is a plain item with no enchantments.
        return new EnchatedShapedRecipeBuilderwith2inputs(ShapedRecipeBuilder.shaped(items, category, result), inputEnchant,
                inputEnchant2);
    }

    /**
     * Builds the same kind of ingredient as defineEnchantedInput but from the second map. For
     * example, one symbol can require Unbreaking III while another requires Mending I.
     */
    public EnchatedShapedRecipeBuilderwith2inputs defineEnchantedInput2(char symbol, ItemLike item) {
        defineEnchanted(symbol, item, inputEnchant2);
        return this;
    }

    /**
     * Each override calls the parent and returns this, so after pattern, define or unlockedBy the
     * chain can still call defineEnchantedInput2.
     */
    @Override
    public EnchatedShapedRecipeBuilderwith2inputs pattern(String pattern) {
        super.pattern(pattern);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderwith2inputs define(char symbol, ItemLike item) {
        super.define(symbol, item);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderwith2inputs defineEnchantedInput(char symbol, ItemLike item) {
        super.defineEnchantedInput(symbol, item);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderwith2inputs unlockedBy(String name, Criterion<?> criterion) {
        super.unlockedBy(name, criterion);
        return this;
    }
}
