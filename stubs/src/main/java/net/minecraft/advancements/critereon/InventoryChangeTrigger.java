// Stand-in for Minecraft's InventoryChangeTrigger: only the "has these items" criterion recipes use.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger {
    /**
     * The instance keeps only item ids here, while Minecraft's also holds a player predicate, slot
     * counts and full item predicates.
     */
    public record TriggerInstance(List<ResourceLocation> items) {
        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            List<ResourceLocation> ids = Arrays.stream(items).map(item -> BuiltInRegistries.ITEM.getKey(item.asItem())).toList();
            JsonArray predicates = new JsonArray();
            for (ResourceLocation id : ids) {
                JsonObject predicate = new JsonObject();
                predicate.addProperty("items", id.toString());
                predicates.add(predicate);
            }
            JsonObject conditions = new JsonObject();
            conditions.add("items", predicates);
            return new Criterion<>("minecraft:inventory_changed", new TriggerInstance(ids), conditions);
        }
    }
}
