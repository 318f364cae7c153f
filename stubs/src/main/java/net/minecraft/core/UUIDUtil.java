// Stand-in for Minecraft's UUIDUtil: the UUID codec the mod uses.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.UUID;

public final class UUIDUtil {
    // "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" strings.
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s);
        }
    }, UUID::toString);

    private UUIDUtil() {
    }
}
