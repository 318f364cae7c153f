// Stand-in for Minecraft's Packet: a message for a listener of type T (sent in-process, no handling here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
