// Stand-in for Minecraft's ClientGamePacketListener: the client side of game packets (type only).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
