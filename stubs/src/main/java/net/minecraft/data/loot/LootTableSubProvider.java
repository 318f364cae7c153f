// Stand-in for Minecraft's LootTableSubProvider: hands its loot tables (as JSON) to the provider.
package net.minecraft.data.loot;

import com.google.gson.JsonObject;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public interface LootTableSubProvider {
    void generate(BiConsumer<ResourceKey<LootTable>, JsonObject> output);
}
