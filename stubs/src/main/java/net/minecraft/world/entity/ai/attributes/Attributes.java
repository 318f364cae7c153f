// Stand-in for Minecraft's Attributes: the attributes the mod and its effects touch, registered in BuiltInRegistries.ATTRIBUTE.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = register("block_break_speed", 1.0, 0.0, 1024.0);

    private static Holder<Attribute> register(String name, double def, double min, double max) {
        Attribute attribute = new Attribute(def, min, max);
        Registry.register(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(name), attribute);
        return BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
    }
}
