// Stand-in for Minecraft's AdvancementHolder: an advancement id with its JSON.
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, JsonObject json) {
}
