// Stand-in for Minecraft's ChunkSectionLayer: the block render layers.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    SOLID, CUTOUT
}
