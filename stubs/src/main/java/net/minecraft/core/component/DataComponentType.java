// Stand-in for Minecraft's DataComponentType: a typed key for item data, with a save codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// Equality is identity; the name comes from BuiltInRegistries.DATA_COMPONENT_TYPE.
public final class DataComponentType<T> {
    @Nullable
    private final Codec<T> codec;

    private DataComponentType(@Nullable Codec<T> codec) {
        this.codec = codec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    // Null when the component is not saved.
    @Nullable
    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id != null ? id.toString() : "unregistered_component";
    }

    public static class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(codec);
        }
    }
}
