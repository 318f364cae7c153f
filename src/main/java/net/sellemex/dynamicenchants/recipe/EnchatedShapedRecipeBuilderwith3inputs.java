/*
 * Adds a third enchantment-level map on top of the two-input builder, and defineEnchantedInput3
 * binds symbols to it. The base class keeps the first map and the two-input class the second.
 * Every chain method, including defineEnchantedInput2, is overridden here only to return this
 * type.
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
 * Three enchanted inputs: defineEnchantedInput3 binds a slot to the third map.
 */
public class EnchatedShapedRecipeBuilderwith3inputs extends EnchatedShapedRecipeBuilderwith2inputs {
    /**
     * Private, and read only by defineEnchantedInput3.
     */
    private final Map<Holder<Enchantment>, Integer> inputEnchant3;

    /**
     * The constructor is private, so shaped is the only way to create this builder.
     */
    private EnchatedShapedRecipeBuilderwith3inputs(ShapedRecipeBuilder builder, Map<Holder<Enchantment>, Integer> inputEnchant,
            Map<Holder<Enchantment>, Integer> inputEnchant2, Map<Holder<Enchantment>, Integer> inputEnchant3) {
        super(builder, inputEnchant, inputEnchant2);
        this.inputEnchant3 = inputEnchant3;
    }

    public static EnchatedShapedRecipeBuilderwith3inputs shaped(HolderGetter<Item> items, RecipeCategory category, ItemLike result,
            Map<Holder<Enchantment>, Integer> inputEnchant, Map<Holder<Enchantment>, Integer> inputEnchant2,
            Map<Holder<Enchantment>, Integer> inputEnchant3) {
        // The three maps are spread over the class chain: the first goes to the base class, the
        // second to the two-input class, and the third stays here.
        return new EnchatedShapedRecipeBuilderwith3inputs(ShapedRecipeBuilder.shaped(items, category, result), inputEnchant,
                inputEnchant2, inputEnchant3);
    }

    /**
     * Same ingredient construction as the other inputs, using the third map.
     */
    public EnchatedShapedRecipeBuilderwith3inputs defineEnchantedInput3(char symbol, ItemLike item) {
        defineEnchanted(symbol, item, inputEnchant3);
        return this;
    }

    /**
     * Overridden as well, because the parent's version returns the two-input type, which would
     * make defineEnchantedInput3 unreachable after it.
     */
    @Override
    public EnchatedShapedRecipeBuilderwith3inputs defineEnchantedInput2(char symbol, ItemLike item) {
        super.defineEnchantedInput2(symbol, item);
        return this;
    }

    /**
     * Like the overrides below, it only narrows the return type so that all three enchanted-input
     * methods stay reachable.
     */
    @Override
    public EnchatedShapedRecipeBuilderwith3inputs pattern(String pattern) {
        super.pattern(pattern);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderwith3inputs define(char symbol, ItemLike item) {
        super.define(symbol, item);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderwith3inputs defineEnchantedInput(char symbol, ItemLike item) {
        super.defineEnchantedInput(symbol, item);
        return this;
    }

    @Override
    public EnchatedShapedRecipeBuilderwith3inputs unlockedBy(String name, Criterion<?> criterion) {
        super.unlockedBy(name, criterion);
        return this;
    }
}
