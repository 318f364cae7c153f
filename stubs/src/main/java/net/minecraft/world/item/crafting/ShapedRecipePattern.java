// Stand-in for Minecraft's ShapedRecipePattern: a shaped recipe's key (symbol -> ingredient) and pattern rows.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(p -> p.key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(p -> p.pattern)).apply(i, ShapedRecipePattern::new));

    private final Map<String, Ingredient> key;
    private final List<String> pattern;

    private ShapedRecipePattern(Map<String, Ingredient> key, List<String> pattern) {
        this.key = key;
        this.pattern = pattern;
    }

    /** The grid has the pattern's size and each stack passes its symbol's ingredient (a space wants an empty slot), as is or mirrored. */
    public boolean matches(CraftingInput input) {
        if (pattern.isEmpty() || input.width() != pattern.get(0).length() || input.height() != pattern.size()) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                char symbol = pattern.get(y).charAt(mirrored ? input.width() - 1 - x : x);
                ItemStack stack = input.getItem(x, y);
                Ingredient ingredient = key.get(String.valueOf(symbol));
                if (symbol == ' ' ? !stack.isEmpty() : ingredient == null || !ingredient.test(stack)) return false;
            }
        }
        return true;
    }
}
