// Stand-in for Minecraft's Spawner: only what this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

/** A block entity whose spawned entity a spawn egg can set. */
public interface Spawner {
    void setEntityId(EntityType<?> type, RandomSource random);
}
