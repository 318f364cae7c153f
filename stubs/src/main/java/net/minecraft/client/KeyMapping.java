// Stand-in for Minecraft's KeyMapping: a named key binding in a category that counts queued presses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class KeyMapping {
    public record Category(ResourceLocation id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();

        public static Category register(ResourceLocation id) {
            for (Category category : CATEGORIES) {
                if (category.id.equals(id)) {
                    throw new IllegalArgumentException("Category '" + id + "' is already registered.");
                }
            }
            Category category = new Category(id);
            CATEGORIES.add(category);
            return category;
        }
    }

    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
    }

    /** Adds a mapping to the game's list (what RegisterKeyMappingsEvent.register does). */
    public static void register(KeyMapping mapping) {
        if (!ALL.contains(mapping)) {
            ALL.add(mapping);
        }
    }

    public static List<KeyMapping> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** The input system's key press: queues one click on every registered mapping bound to keyCode. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == keyCode) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }
}
