/*
 * Registers the mod's "min_enchanted" recipe ingredient type under the "dynamicenchants"
 * namespace. Recipe JSON is read with MinEnchantedIngredient's map codec, and the ingredient is
 * synced to clients with its stream codec. register must be given the mod event bus, or the entry
 * is never created.
 */
package net.sellemex.dynamicenchants.recipe.ingredient;

import java.util.function.Supplier;

import net.sellemex.dynamicenchants.DynamicEnchants;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class DynamicIngredients {

        public static final DeferredRegister<IngredientType<?>> INGREDIENT_TYPES = DeferredRegister.create(
                        NeoForgeRegistries.Keys.INGREDIENT_TYPES,
                        "dynamicenchants");

        /**
         * get only resolves once the register has been bound to the bus and registration has run;
         * MinEnchantedIngredient.getType depends on this.
         */
        public static final Supplier<IngredientType<MinEnchantedIngredient>> MIN_ENCHANTED = INGREDIENT_TYPES
                        .register("min_enchanted",
                                        () -> new IngredientType<>(MinEnchantedIngredient.CODEC,
                                                        MinEnchantedIngredient.STREAM_CODEC));

        public static void register(IEventBus eventBus) {
                DynamicEnchants.LOGGER.info("Registering DynamicIngredients");
                INGREDIENT_TYPES.register(eventBus);
        }
}
