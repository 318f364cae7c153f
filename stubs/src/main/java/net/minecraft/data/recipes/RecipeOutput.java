// Stand-in for Minecraft's RecipeOutput: receives finished recipes (as JSON) and their unlock advancements.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public interface RecipeOutput {
    void accept(ResourceKey<Recipe<?>> key, JsonObject recipe, @Nullable AdvancementHolder advancement);
}
