// Stand-in for Minecraft's RecipeManager: the recipes the server loaded from the data packs, looked up by type and input.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes;

    public RecipeManager(Map<ResourceKey<Recipe<?>>, Recipe<?>> recipes) {
        this.recipes = recipes.entrySet().stream().<RecipeHolder<?>>map(e -> new RecipeHolder<>(e.getKey(), e.getValue())).toList();
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }
}
