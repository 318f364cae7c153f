// Stand-in for Minecraft's Direction: the six block faces.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's Direction, this has only the six faces, their steps, opposites and yaw
 * lookup, with no axes or data values.
 */
public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Vec3 getUnitVec3() {
        return new Vec3(stepX, stepY, stepZ);
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    // The horizontal direction an entity with this yaw looks at (yaw 0 = south, 90 = west, 180 = north, 270 = east).
    public static Direction fromYRot(double yRot) {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }
}
