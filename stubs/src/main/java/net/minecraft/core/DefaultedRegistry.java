// Stand-in for Minecraft's DefaultedRegistry: unknown ids/values map to the default entry (e.g. minecraft:air).
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    // getKey of an unregistered value answers the default key; get(...) Optionals stay empty for unknown ids.
    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public T getValue(@Nullable ResourceLocation id) {
        T value = super.getValue(id);
        return value != null ? value : super.getValue(defaultKey);
    }
}
