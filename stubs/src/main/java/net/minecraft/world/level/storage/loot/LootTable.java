// Stand-in for Minecraft's LootTable: only what this mod calls (the type of loot-table registry keys).
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
