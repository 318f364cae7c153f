// Stand-in for Minecraft's ModelTemplate: a parent model and the texture slots a generated model fills.
package net.minecraft.client.data.models.model;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public class ModelTemplate {
    private final ResourceLocation parent;
    private final String[] slots;

    public ModelTemplate(ResourceLocation parent, String... slots) {
        this.parent = parent;
        this.slots = slots;
    }

    /** Model JSON with every texture slot set to the given texture. */
    public JsonObject create(ResourceLocation texture) {
        JsonObject textures = new JsonObject();
        for (String slot : slots) {
            textures.addProperty(slot, texture.toString());
        }
        JsonObject json = new JsonObject();
        json.addProperty("parent", parent.toString());
        json.add("textures", textures);
        return json;
    }
}
