// Stand-in for Minecraft's ResourceLocation: a validated "namespace:path" id.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import javax.annotation.Nullable;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
    public static final StreamCodec<ByteBuf, ResourceLocation> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    // Invalid characters throw IllegalArgumentException (allowed: a-z 0-9 _ - . and / in the path).
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation rl = tryBuild(namespace, path);
        // This stub throws IllegalArgumentException where Minecraft throws its own
        // ResourceLocationException; tryParse here depends on catching the former.
        if (rl == null) throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        return rl;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    // "path" alone means minecraft:path.
    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : fromNamespaceAndPath(i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1));
    }

    @Nullable
    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    public static ResourceLocation tryBuild(String namespace, String path) {
        return valid(namespace, false) && valid(path, true) ? new ResourceLocation(namespace, path) : null;
    }

    public static DataResult<ResourceLocation> read(String id) {
        ResourceLocation rl = tryParse(id);
        return rl != null ? DataResult.success(rl) : DataResult.error(() -> "Not a valid resource location: " + id);
    }

    private static boolean valid(String s, boolean slash) {
        // An empty path is rejected here, so "minecraft:" fails to parse; Minecraft accepts an
        // empty path and checks only the characters.
        if (s.isEmpty() && slash) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || slash && c == '/')) return false;
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public ResourceLocation withPrefix(String prefix) {
        return fromNamespaceAndPath(namespace, prefix + path);
    }

    public ResourceLocation withPath(String newPath) {
        return fromNamespaceAndPath(namespace, newPath);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation rl && rl.namespace.equals(namespace) && rl.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
