// Stand-in for Minecraft's Tag: a nested NBT value (here only CompoundTag).
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
