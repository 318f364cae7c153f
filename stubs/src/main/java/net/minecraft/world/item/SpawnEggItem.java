// Stand-in for Minecraft's SpawnEggItem: the class of the vanilla spawn-egg items (the mod checks items against it).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }
}
