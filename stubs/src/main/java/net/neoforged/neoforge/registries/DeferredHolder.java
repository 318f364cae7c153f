// Stand-in for NeoForge's DeferredHolder: a registry key whose value is looked up once the registry has it.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    @Nullable
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation valueName) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, valueName));
    }

    /** The bound holder: from BuiltInRegistries (cached), else from the running server's data-driven registries. */
    @SuppressWarnings("unchecked")
    @Nullable
    private Holder<R> resolve() {
        if (holder != null)
            return holder;
        ResourceKey<? extends Registry<R>> registryKey = ResourceKey.createRegistryKey(key.registry());
        Registry<R> builtIn = BuiltInRegistries.byKey(registryKey);
        if (builtIn != null) {
            holder = builtIn.get(key).orElse(null);
            return holder;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null)
            return null;
        RegistryAccess access = server.registryAccess();
        Registry<R> dynamic = access.lookupOrThrow(registryKey);
        return dynamic.get(key).orElse(null);
    }

    public boolean isBound() {
        return resolve() != null;
    }

    private Holder<R> bound() {
        Holder<R> h = resolve();
        // Unbound access throws IllegalStateException here, while NeoForge's DeferredHolder throws
        // NullPointerException with the same message.
        if (h == null)
            throw new IllegalStateException("Trying to access unbound value: " + key);
        return h;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) bound().value();
    }

    @Override
    public R value() {
        return bound().value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return isBound() && bound().is(tag);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
