// Stand-in for Minecraft's RecipeType: the kind of a recipe (crafting only here).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>() {
    };
}
