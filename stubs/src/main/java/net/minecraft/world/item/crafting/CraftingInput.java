// Stand-in for Minecraft's CraftingInput: a crafting grid's stacks, trimmed to the rows and columns that hold any.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's CraftingInput, no count of non-empty stacks or stacked item contents is kept.
 */
public class CraftingInput implements RecipeInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (items.get(x + y * width).isEmpty()) continue;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        List<ItemStack> trimmed = new ArrayList<>();
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) trimmed.add(items.get(x + y * width));
        }
        return right < 0 ? new CraftingInput(0, 0, trimmed) : new CraftingInput(right - left + 1, bottom - top + 1, trimmed);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }
}
