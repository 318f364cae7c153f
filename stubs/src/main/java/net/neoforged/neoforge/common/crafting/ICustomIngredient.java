// Stand-in for NeoForge's ICustomIngredient: an ingredient with its own test; toVanilla() wraps it as an Ingredient.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public interface ICustomIngredient {
    boolean test(ItemStack stack);

    Stream<Holder<Item>> items();

    boolean isSimple();

    IngredientType<?> getType();

    SlotDisplay display();

    default Ingredient toVanilla() {
        return new Ingredient(this);
    }
}
