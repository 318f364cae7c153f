// Stand-in for Minecraft's LootTableProvider: writes data/<ns>/loot_table/<path>.json from its sub-providers.
package net.minecraft.data.loot;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.context.ContextKeySet;
import net.minecraft.world.level.storage.loot.LootTable;

public class LootTableProvider implements DataProvider {
    static final ResourceKey<Registry<LootTable>> LOOT_TABLE =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("loot_table"));

    private final PackOutput.PathProvider pathProvider;
    private final Set<ResourceKey<LootTable>> requiredTables;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables,
            List<SubProviderEntry> subProviders, CompletableFuture<HolderLookup.Provider> registries) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table");
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return registries.thenCompose(provider -> {
            Map<ResourceLocation, JsonObject> tables = new TreeMap<>();
            for (SubProviderEntry entry : subProviders) {
                // The tables are not validated, and each entry's paramSet is never read;
                // Minecraft's provider checks every table against its parameter set and fails the
                // run if there are problems.
                entry.provider().apply(provider).generate((key, table) -> {
                    if (tables.put(key.location(), table) != null) {
                        throw new IllegalStateException("Duplicate loot table " + key.location());
                    }
                });
            }
            for (ResourceKey<LootTable> required : requiredTables) {
                if (!tables.containsKey(required.location())) {
                    throw new IllegalStateException("Missing built-in loot table: " + required.location());
                }
            }
            List<CompletableFuture<?>> writes = new ArrayList<>();
            tables.forEach((id, table) -> writes.add(DataProvider.saveStable(output, table, pathProvider.json(id))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, ContextKeySet paramSet) {
    }
}
