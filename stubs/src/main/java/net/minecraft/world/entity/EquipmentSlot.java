// Stand-in for Minecraft's EquipmentSlot: only what this mod and the stand-in call.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY
}
