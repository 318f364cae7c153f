// Stand-in for Minecraft's ShapedRecipe: a minecraft:crafting_shaped recipe, its pattern and result stack (with components).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Only the pattern, key and result are read or written; vanilla's group, category and
 * show_notification fields are not kept.
 */
public class ShapedRecipe implements CraftingRecipe {
    private final ShapedRecipePattern pattern;
    private final ItemStack result;

    public ShapedRecipe(ShapedRecipePattern pattern, ItemStack result) {
        this.pattern = pattern;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return pattern.matches(input);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    public static class Serializer {
        public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                ShapedRecipePattern.MAP_CODEC.forGetter(r -> r.pattern),
                ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result)).apply(i, ShapedRecipe::new));
    }
}
