// Stand-in for Minecraft's ModelTemplates: the templates this mod's models are made from.
package net.minecraft.client.data.models.model;

import net.minecraft.resources.ResourceLocation;

public class ModelTemplates {
    public static final ModelTemplate FLAT_ITEM = new ModelTemplate(ResourceLocation.withDefaultNamespace("item/generated"), "layer0");
    public static final ModelTemplate FLAT_HANDHELD_ITEM = new ModelTemplate(ResourceLocation.withDefaultNamespace("item/handheld"), "layer0");
    public static final ModelTemplate CUBE_ALL = new ModelTemplate(ResourceLocation.withDefaultNamespace("block/cube_all"), "all");
    public static final ModelTemplate LANTERN = new ModelTemplate(ResourceLocation.withDefaultNamespace("block/template_lantern"), "lantern");
    public static final ModelTemplate HANGING_LANTERN = new ModelTemplate(ResourceLocation.withDefaultNamespace("block/template_hanging_lantern"), "lantern");
}
