// Stand-in for Minecraft's ContextKeySet: only what this mod calls (a named set of loot parameters).
package net.minecraft.util.context;

public record ContextKeySet(String name) {
}
