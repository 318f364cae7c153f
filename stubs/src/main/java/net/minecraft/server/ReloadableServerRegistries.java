// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables the server loaded from the data packs.
package net.minecraft.server;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables;

        public Holder(Map<ResourceKey<LootTable>, LootTable> lootTables) {
            this.lootTables = lootTables;
        }

        /** The table, or LootTable.EMPTY when the data packs have none under that id. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
