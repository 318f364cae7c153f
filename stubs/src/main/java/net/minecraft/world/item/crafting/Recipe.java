// Stand-in for Minecraft's Recipe: only its type is named by the mod (recipe keys); recipes are data here.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
