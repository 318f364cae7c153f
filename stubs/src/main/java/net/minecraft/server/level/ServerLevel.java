// Stand-in for Minecraft's ServerLevel: only what this mod calls.
package net.minecraft.server.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server level of the integrated stand-in server. tick() advances game time, random-ticks blocks
 * (each ticking block with chance randomTickSpeed/4096, like a 16^3 section), runs block-entity tickers
 * and ticks entities (players included). Particles sent are kept in a list.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile;
    private final List<ParticleCall> particles = new ArrayList<>();

    public record ParticleCall(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, false, null);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
        this.blocksFile = dataDir.resolveSibling("blocks.json");
    }

    /** Writes every placed block's state, with its block entity's own save, to blocks.json beside the data directory. */
    public void saveBlocks() {
        JsonArray blocks = new JsonArray();
        blockStates.forEach((pos, state) -> {
            JsonObject block = new JsonObject();
            block.add("pos", BlockPos.CODEC.encodeStart(JsonOps.INSTANCE, pos).getOrThrow());
            block.add("state", BlockState.CODEC.encodeStart(JsonOps.INSTANCE, state).getOrThrow());
            BlockEntity be = blockEntities.get(pos);
            if (be != null) block.add("block_entity", CompoundTag.CODEC.encodeStart(JsonOps.INSTANCE, be.saveWithoutMetadata(registryAccess())).getOrThrow());
            blocks.add(block);
        });
        try {
            Files.createDirectories(blocksFile.getParent());
            Files.writeString(blocksFile, blocks.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Places the blocks saved in blocks.json (if there is one) and loads each block entity through its own load. */
    public void loadBlocks() {
        if (!Files.isRegularFile(blocksFile)) return;
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(blocksFile, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject block = element.getAsJsonObject();
                BlockPos pos = BlockPos.CODEC.parse(JsonOps.INSTANCE, block.get("pos")).getOrThrow();
                setBlock(pos, BlockState.CODEC.parse(JsonOps.INSTANCE, block.get("state")).getOrThrow(), 3);
                BlockEntity be = getBlockEntity(pos);
                if (be != null && block.has("block_entity"))
                    be.loadWithComponents(CompoundTag.CODEC.parse(JsonOps.INSTANCE, block.get("block_entity")).getOrThrow(), registryAccess());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public <T> Holder<T> holderOrThrow(ResourceKey<T> key) {
        ResourceKey<Registry<T>> registryKey = key.registryKey();
        return registryAccess().lookupOrThrow(registryKey).getOrThrow(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players().stream().filter(p -> p instanceof ServerPlayer).toList();
    }

    /** Records the particles; returns the number of players they would be sent to. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Minecraft sends only to players in range and counts those; this stub records the call
        // and counts every player in the level.
        particles.add(new ParticleCall(type, x, y, z, count, dx, dy, dz, speed));
        return players().size();
    }

    public List<ParticleCall> getParticles() {
        return particles;
    }

    public void tick() {
        gameTime++;
        int randomTickSpeed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (randomTickSpeed > 0) {
            // Each ticking block gets at most one random tick per call and fluids get none;
            // Minecraft picks randomTickSpeed positions per section, so a block can tick twice,
            // and random-ticks fluids too.
            for (Map.Entry<BlockPos, BlockState> e : new ArrayList<>(blockStates.entrySet())) {
                BlockState state = e.getValue();
                if (state.isRandomlyTicking() && random.nextInt(4096) < randomTickSpeed && getBlockState(e.getKey()) == state) {
                    state.randomTick(this, e.getKey(), random);
                }
            }
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (!be.isRemoved()) tickBlockEntity(be);
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        // No check here that the block entity's type is valid for the current state; Minecraft
        // skips ticking, with a warning, while they do not match.
        BlockState state = getBlockState(be.getBlockPos());
        BlockEntityTicker<T> ticker = state.getTicker(this, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
