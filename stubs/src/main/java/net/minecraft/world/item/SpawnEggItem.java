// Stand-in for Minecraft's SpawnEggItem: an item naming the entity type it spawns.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final ResourceKey<EntityType<?>> type;

    public SpawnEggItem(ResourceKey<EntityType<?>> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    /** The id of the entity type this egg spawns (e.g. minecraft:pig). */
    public ResourceKey<EntityType<?>> getTypeKey() { return type; }

    static ResourceKey<EntityType<?>> entity(String name) {
        return ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
