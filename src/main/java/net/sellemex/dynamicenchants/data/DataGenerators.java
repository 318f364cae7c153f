/*
 * Registers the data generation providers. The server and client gather events each get the same
 * set. In each handler the enchantment datapack provider is added first, and its registry provider
 * is then passed to the providers that need to see the mod's enchantments. The others follow: loot
 * tables, recipes, item, block and enchantment tags, soul trades, models and the English language
 * file. The two handlers are kept identical line for line, so a provider added to one must be
 * added to the other.
 */
package net.sellemex.dynamicenchants.data;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public class DataGenerators {

    /**
     * Builds the full provider list for the server-side data run.
     */
    public static void gatherDataServer(final GatherDataEvent.Server event) {
        DataGenerator generator = event.getGenerator();
        PackOutput packOutput = generator.getPackOutput();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        DynamicEnchantDataPackProvider datapackProvider = new DynamicEnchantDataPackProvider(packOutput, lookupProvider);
        // The `true` flag means the provider always runs in this pass.
        generator.addProvider(true, datapackProvider);
        
        // This lookup is the event's registries with the enchantment entries from
        // `ENCHANT_BUILDER` added. Passing it to later providers lets tags and recipes refer to
        // the mod's enchantments.
        CompletableFuture<HolderLookup.Provider> completeRegistries = datapackProvider.getRegistryProvider();

        // Loot Tables
        generator.addProvider(true, new LootTableProvider(packOutput, Collections.emptySet(),
                List.of(new LootTableProvider.SubProviderEntry(BlockLootProvider::new, LootContextParamSets.BLOCK)), completeRegistries));

        // `Runner` is the recipe provider nested in `DynamicRecipe`.
        generator.addProvider(true, new DynamicRecipe.Runner(packOutput, completeRegistries));


        // Item Tags
        ItemTagProvider itemTagProvider = new ItemTagProvider(packOutput, completeRegistries, "dynamicenchants");
        generator.addProvider(true, itemTagProvider);

        // Block Tags
        BlockTagProvider blockTagProvider = new BlockTagProvider(packOutput, completeRegistries, "dynamicenchants");
        generator.addProvider(true, blockTagProvider);
        
        // enchantment Tags
        EnchantTagProvider enchantTagProvider = new EnchantTagProvider(packOutput, completeRegistries, "dynamicenchants");
        generator.addProvider(true, enchantTagProvider);
        
        // Takes no registry lookup, so it doesn't depend on the enchantment entries.
        generator.addProvider(true, new ModSoulTradeProvider(packOutput));

        generator.addProvider(true, new BlockModleProvider(packOutput, "dynamicenchants"));

        // "en_us" is the locale of the single language file that is generated.
        generator.addProvider(true, new EnUsLangProvider(packOutput, "en_us"));
    }

    /**
     * Mirrors `gatherDataServer` provider for provider, so the client run writes the same outputs.
     */
    public static void gatherDataClient(final GatherDataEvent.Client event) {
        DataGenerator generator = event.getGenerator();
        PackOutput packOutput = generator.getPackOutput();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        // A separate datapack provider is built here, so this handler doesn't share registry state
        // with the server handler.
        DynamicEnchantDataPackProvider datapackProvider = new DynamicEnchantDataPackProvider(packOutput, lookupProvider);
        generator.addProvider(true, datapackProvider);
        
        CompletableFuture<HolderLookup.Provider> completeRegistries = datapackProvider.getRegistryProvider();

        // Loot Tables
        generator.addProvider(true, new LootTableProvider(packOutput, Collections.emptySet(),
                List.of(new LootTableProvider.SubProviderEntry(BlockLootProvider::new, LootContextParamSets.BLOCK)), completeRegistries));

        generator.addProvider(true, new DynamicRecipe.Runner(packOutput, completeRegistries));


        // Item Tags
        ItemTagProvider itemTagProvider = new ItemTagProvider(packOutput, completeRegistries, "dynamicenchants");
        generator.addProvider(true, itemTagProvider);

        // Block Tags
        BlockTagProvider blockTagProvider = new BlockTagProvider(packOutput, completeRegistries, "dynamicenchants");
        generator.addProvider(true, blockTagProvider);
        
        // enchantment Tags
        EnchantTagProvider enchantTagProvider = new EnchantTagProvider(packOutput, completeRegistries, "dynamicenchants");
        generator.addProvider(true, enchantTagProvider);
        
        generator.addProvider(true, new ModSoulTradeProvider(packOutput));

        generator.addProvider(true, new BlockModleProvider(packOutput, "dynamicenchants"));

        generator.addProvider(true, new EnUsLangProvider(packOutput, "en_us"));
    }
}
