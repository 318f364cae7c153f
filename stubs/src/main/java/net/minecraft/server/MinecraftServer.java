// Stand-in for Minecraft's integrated server: only what this mod calls, plus the start/stop/tick the launcher drives.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.VanillaEnchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The integrated server: the overworld, nether and end levels (their saved data under the world directory),
 * the player list, game rules and the registries (built-ins plus the data-driven enchantment registry).
 * Data packs are the "data/" folders on the classpath.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private final MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistries(List.of(enchantments));
    private ResourceManager resourceManager;
    private boolean registriesLoaded;
    private final Path worldDir;
    private ReloadableServerRegistries.Holder reloadableRegistries;
    private RecipeManager recipeManager;

    /** A server over a fresh temporary world directory. */
    public MinecraftServer() {
        this(createTempWorld());
    }

    /** A server over the given world directory: saved data written there by an earlier server is loaded back. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // The vanilla blocks, items and block-entity types register themselves when their classes load.
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(BlockEntityType.MOB_SPAWNER);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            Path dir = worldDir.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath()).resolve("data");
            levels.put(key, new ServerLevel(this, key, dir));
        }
    }

    private static Path createTempWorld() {
        try {
            return Files.createTempDirectory("world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Launcher calls this once: becomes the current server, loads data packs, puts back each level's saved blocks,
     * fires LevelEvent.Load per level, ServerStartingEvent, ServerStartedEvent.
     */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        reloadResources();
        for (ServerLevel level : levels.values()) level.loadBlocks();
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Launcher calls this once: fires ServerStoppingEvent, logs every player out, fires LevelEvent.Unload per level, saves level data, clears the current server. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (var player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        saveAll();
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Writes every level's dirty saved data and its placed blocks and block entities. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.saveBlocks();
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }

    /**
     * Reads the data packs again: on the first call registers the vanilla enchantments and every
     * data/<ns>/enchantment/*.json; every call rebinds the item, block and enchantment tags, reads the loot
     * tables and recipes, then fires AddServerReloadListenersEvent and runs each listener (executors run inline).
     */
    public void reloadResources() {
        resourceManager = new ClasspathResourceManager("data");
        if (!registriesLoaded) {
            loadEnchantments();
            registriesLoaded = true;
        }
        TagLoader.loadAndBind(resourceManager, BuiltInRegistries.ITEM);
        TagLoader.loadAndBind(resourceManager, BuiltInRegistries.BLOCK);
        TagLoader.loadAndBind(resourceManager, enchantments);
        reloadableRegistries = new ReloadableServerRegistries.Holder(load(Registries.LOOT_TABLE, LootTable.DIRECT_CODEC));
        recipeManager = new RecipeManager(load(Registries.RECIPE, Recipe.CODEC));
        AddServerReloadListenersEvent event = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent(registryAccess));
        PreparableReloadListener.SharedState shared = new PreparableReloadListener.SharedState(resourceManager);
        Executor inline = Runnable::run;
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reload(shared, inline, barrier, inline).join();
        }
    }

    private void loadEnchantments() {
        VanillaEnchantments.bootstrap(new BootstrapContext<>() {
            @Override
            public Holder.Reference<Enchantment> register(ResourceKey<Enchantment> key, Enchantment value) {
                return enchantments.register(key, value);
            }

            @Override
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key) {
                return registryAccess.lookupOrThrow(key);
            }
        });
        load(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC).forEach((key, enchantment) -> {
            if (enchantments.containsKey(key)) {
                LOGGER.warn("Enchantment {} is defined twice; keeping the first", key.location());
            } else {
                enchantments.register(key, enchantment);
            }
        });
    }

    /** Every data/<ns>/<registry>/*.json the codec reads; a file it can't read is logged and left out. */
    private <V> Map<ResourceKey<V>, V> load(ResourceKey<? extends Registry<V>> registry, Codec<V> codec) {
        DynamicOps<JsonElement> ops = JsonOps.INSTANCE.withRegistries(registryAccess);
        FileToIdConverter files = FileToIdConverter.json(Registries.elementsDirPath(registry));
        Map<ResourceKey<V>, V> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> file : files.listMatchingResources(resourceManager).entrySet()) {
            ResourceKey<V> key = ResourceKey.create(registry, files.fileToId(file.getKey()));
            try (Reader reader = file.getValue().openAsReader()) {
                loaded.put(key, codec.parse(ops, JsonParser.parseReader(reader)).getOrThrow());
            } catch (Exception e) {
                LOGGER.error("Couldn't load {}", key.location(), e);
            }
        }
        return loaded;
    }

    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
