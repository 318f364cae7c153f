// Stand-in for NeoForge's NeoForgeRegistries: NeoForge's own registries, added to BuiltInRegistries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.crafting.IngredientType;

public class NeoForgeRegistries {
    public static final MappedRegistry<IngredientType<?>> INGREDIENT_TYPES = new MappedRegistry<>(Keys.INGREDIENT_TYPES);

    static {
        // Added to BuiltInRegistries when this class loads; NeoForge adds it through
        // NewRegistryEvent instead.
        BuiltInRegistries.registerRegistry(INGREDIENT_TYPES);
    }

    public static final class Keys {
        public static final ResourceKey<Registry<IngredientType<?>>> INGREDIENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "ingredient_type"));
    }
}
