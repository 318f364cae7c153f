// Stand-in for Minecraft's BaseSpawner: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * A mob spawner: while a player is within 16 blocks it counts down its delay, then spawns up to 4 of its
 * entity around the block unless maxNearbyEntities of that type are already within the spawn box.
 */
public abstract class BaseSpawner {
    private int spawnDelay = 20;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;
    @Nullable
    private ResourceLocation entityId;

    public void setEntityId(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) {
        this.entityId = EntityType.getKey(type);
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        // Any player not removed counts, spectators and dead players included; Minecraft counts
        // only living non-spectators.
        boolean playerNear = !level.players().isEmpty() && level.players().stream()
                .anyMatch(p -> p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= requiredPlayerRange * requiredPlayerRange);
        if (!playerNear || entityId == null) return;
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(entityId);
        if (type != null) {
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1).inflate(spawnRange);
            for (int i = 0; i < spawnCount; i++) {
                long nearby = level.getEntitiesOfClass(Entity.class, box).stream().filter(e -> e.getType() == type).count();
                if (nearby >= maxNearbyEntities) break;
                // No collision, spawn-rule or light check is made before adding, unlike Minecraft.
                Entity entity = type.create(level);
                if (entity == null) break;
                RandomSource r = level.getRandom();
                entity.setPos(pos.getX() + 0.5 + (r.nextDouble() - r.nextDouble()) * spawnRange, pos.getY() + r.nextInt(3) - 1,
                        pos.getZ() + 0.5 + (r.nextDouble() - r.nextDouble()) * spawnRange);
                level.addFreshEntity(entity);
            }
        }
        // The delay resets even when nothing spawned; Minecraft retries the next tick when every
        // attempt fails.
        spawnDelay = minSpawnDelay + level.getRandom().nextInt(maxSpawnDelay - minSpawnDelay + 1);
    }

    public void load(ValueInput input) {
        spawnDelay = input.getIntOr("Delay", 20);
        minSpawnDelay = input.getIntOr("MinSpawnDelay", 200);
        maxSpawnDelay = input.getIntOr("MaxSpawnDelay", 800);
        spawnCount = input.getIntOr("SpawnCount", 4);
        maxNearbyEntities = input.getIntOr("MaxNearbyEntities", 6);
        requiredPlayerRange = input.getIntOr("RequiredPlayerRange", 16);
        spawnRange = input.getIntOr("SpawnRange", 4);
        entityId = input.child("SpawnData").flatMap(d -> d.child("entity")).flatMap(e -> e.getString("id"))
                .map(ResourceLocation::tryParse).orElse(null);
    }

    public void save(ValueOutput output) {
        output.putInt("Delay", spawnDelay);
        output.putInt("MinSpawnDelay", minSpawnDelay);
        output.putInt("MaxSpawnDelay", maxSpawnDelay);
        output.putInt("SpawnCount", spawnCount);
        output.putInt("MaxNearbyEntities", maxNearbyEntities);
        output.putInt("RequiredPlayerRange", requiredPlayerRange);
        output.putInt("SpawnRange", spawnRange);
        ValueOutput entity = output.child("SpawnData").child("entity");
        if (entityId != null) entity.putString("id", entityId.toString());
    }
}
