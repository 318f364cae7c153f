// Stand-in for Minecraft's Level: only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * A world kept in maps: block states (absent = air), block entities and entities (players included).
 * Light: block light is each emitter's level minus the Manhattan distance (no occlusion); sky light is
 * 15 at or above {@link #skyLitFromY} and 0 below it.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final RandomSource random = RandomSource.create();
    /** Lowest y that gets full sky light. */
    public int skyLitFromY = 64;
    protected final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, Integer> lightEmitters = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    @Nullable
    private final RegistryAccess registryAccess;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, @Nullable RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.registryAccess = registryAccess;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blockStates.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /**
     * Sets the state. When the block changes, the old block entity's preRemoveSideEffects runs (server only)
     * before it is removed, then the new block's onPlace runs and its block entity (if any) is created.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean blockChanged = old.getBlock() != state.getBlock();
        BlockEntity oldBe = blockChanged && !isClientSide() ? getBlockEntity(pos) : null;
        if (oldBe != null) oldBe.preRemoveSideEffects(pos, old);
        if (state.isAir()) blockStates.remove(pos);
        else blockStates.put(pos, state);
        int light = state.getLightEmission();
        if (light > 0) lightEmitters.put(pos, light);
        else lightEmitters.remove(pos);
        if (blockChanged) {
            if (old.hasBlockEntity()) removeBlockEntity(pos);
            state.onPlace(this, pos, old, false);
        }
        if (state.hasBlockEntity() && getBlockState(pos) == state) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Replaces the block with air without dropping anything. */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Client sync of a block change: nothing to do in one process. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Takes the entity out of this level (as when a player logs out or changes level). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Every entity of the class (not removed) whose bounding box intersects the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return pos.getY() >= skyLitFromY ? 15 : 0;
        int best = 0;
        for (Map.Entry<BlockPos, Integer> e : lightEmitters.entrySet()) {
            BlockPos p = e.getKey();
            int dist = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
            best = Math.max(best, e.getValue() - dist);
            if (best >= 15) break;
        }
        return best;
    }
}
