/*
 * Generates datapack entries for the mod's enchantments. A registry set builder fills the
 * enchantment registry through `DynamicEnchantments.bootstrap`, and the inherited provider writes
 * each entry out as JSON. `DataGenerators` reads this provider's registry lookup and passes it to
 * other providers.
 */
package net.sellemex.dynamicenchants.data;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;

public class DynamicEnchantDataPackProvider extends DatapackBuiltinEntriesProvider {

    /**
     * A single static builder shared by every instance. `bootstrap` runs whenever the builder is
     * applied to a lookup.
     */
    public static final RegistrySetBuilder ENCHANT_BUILDER = new RegistrySetBuilder()
            .add(Registries.ENCHANTMENT, DynamicEnchantments::bootstrap);

    public DynamicEnchantDataPackProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        // Writes only entries in the "dynamicenchants" namespace, so vanilla enchantments in the
        // lookup aren't copied out.
        super(output, registries, ENCHANT_BUILDER, Set.of("dynamicenchants"));
    }
}
