// Stand-in for Minecraft's IdMap: values numbered 0..size-1.
package net.minecraft.core;

import javax.annotation.Nullable;

public interface IdMap<T> {
    // -1 when absent.
    int getId(T value);

    @Nullable
    T byId(int id);
}
