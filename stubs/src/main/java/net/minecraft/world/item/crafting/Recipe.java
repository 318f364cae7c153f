// Stand-in for Minecraft's Recipe: a recipe the server reads from data/<ns>/recipe/*.json (shaped crafting only here).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    /** {"type": ..., the type's fields}; minecraft:crafting_shaped is the only type the stand-in knows. */
    Codec<Recipe<?>> CODEC = Codec.STRING.dispatch(recipe -> "minecraft:crafting_shaped",
            type -> type.equals("minecraft:crafting_shaped") ? ShapedRecipe.Serializer.CODEC : null);

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    RecipeType<? extends Recipe<T>> getType();
}
