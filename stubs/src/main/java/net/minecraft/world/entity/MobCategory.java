// Stand-in for Minecraft's MobCategory: only what this mod and the stand-in's entity types use.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
