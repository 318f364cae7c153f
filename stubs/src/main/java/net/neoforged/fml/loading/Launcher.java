// Stand-in for FML's loader and the game's start: loads the mods like FML, then runs the data run or a short server/client session.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.VanillaEnchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    /** The side this start plays: a client with its integrated server, so both dists' classes load. */
    public static final Dist DIST = Dist.CLIENT;
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/neoforged/", "com/mojang/");
    /** Vanilla classes whose static init registers their entries (only those the stand-in has). */
    private static final List<String> VANILLA = List.of("net.minecraft.core.component.DataComponents",
            "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.inventory.MenuType", "net.minecraft.world.item.CreativeModeTabs",
            "net.minecraft.world.item.enchantment.EnchantmentEffectComponents",
            "net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect");

    /** The loaded mods: one container (with its own mod bus) per mod id, and what the loading events collected. */
    public record Mods(Map<String, ModContainer> containers) {
        public ModContainer container(String modId) {
            ModContainer c = containers.get(modId);
            if (c == null)
                throw new IllegalArgumentException("Mod " + modId + " is not loaded");
            return c;
        }

        public <T extends Event & IModBusEvent> T post(T event) {
            for (ModContainer c : containers.values())
                c.getEventBus().post(event);
            return event;
        }
    }

    private static Mods mods;

    private Launcher() {
    }

    /** `data [dir]` runs the data generators; no argument starts a session, prints what the mods registered and stops. */
    public static void main(String[] args) throws IOException {
        if (args.length > 0 && args[0].equals("data")) {
            runData(Path.of(args.length > 1 ? args[1] : "src/generated/resources"));
            return;
        }
        Session session = boot();
        session.printRegistered(System.out);
        session.stop();
    }

    /** The mods loaded, the integrated server started and one player logged in on it and on the in-process client. */
    public record Session(Mods mods, MinecraftServer server, ServerLevel level, ServerPlayer player, Minecraft client,
            LocalPlayer localPlayer) {
        /** One line per registry, payload list, key mappings, loaded enchantments, creative tab contents and config value. */
        public void printRegistered(PrintStream out) {
            for (String modId : mods.containers().keySet()) {
                registeredBy(modId).forEach((registry, names) -> out.println("registered " + modId + " " + registry + ": " + names));
                out.println("registered " + modId + " payloads: " + PayloadRegistrar.registered().keySet().stream()
                        .filter(id -> id.getNamespace().equals(modId)).map(ResourceLocation::getPath).toList());
                out.println("registered " + modId + " key mappings: " + KeyMapping.all().stream()
                        .filter(k -> k.getCategory().id().getNamespace().equals(modId)).map(KeyMapping::getName).toList());
                out.println("registered " + modId + " menu screens: " + BuiltInRegistries.MENU.entrySet().stream()
                        .filter(e -> e.getKey().location().getNamespace().equals(modId) && MenuScreens.hasScreen(e.getValue()))
                        .map(e -> e.getKey().location().getPath()).toList());
                out.println("loaded " + modId + " enchantments: " + server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                        .keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(ResourceLocation::getPath).sorted().toList());
                for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
                    if (!tab.getKey().location().getNamespace().equals(modId))
                        continue;
                    tab.getValue().buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, server.registryAccess()));
                    out.println("creative tab " + tab.getKey().location() + " \"" + tab.getValue().getDisplayName().getString() + "\": "
                            + tab.getValue().getDisplayItems().stream().map(st -> BuiltInRegistries.ITEM.getKey(st.getItem()).getPath()).toList());
                }
                for (ModConfig config : mods.container(modId).getConfigs())
                    if (config.getSpec() instanceof ModConfigSpec spec)
                        out.println("config " + config.getFileName() + ": " + spec.getValues().stream().map(v -> v.getPath() + " = " + v.get()).toList());
            }
        }

        /** Stops the server (players logged out, levels unloaded and saved) and disconnects the client. */
        public void stop() {
            server.stop();
            client.disconnect();
            session = null;
        }
    }

    private static Session session;

    /** Loads the mods, starts the integrated server and logs one player in (once; later calls return the running session). */
    public static synchronized Session boot() {
        if (session != null)
            return session;
        Mods loaded = load();
        MinecraftServer server = new MinecraftServer();
        server.start();
        Minecraft client = Minecraft.init();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(level, UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)));
        LocalPlayer localPlayer = client.joinAs(player);
        server.getPlayerList().placeNewPlayer(player);
        player.inventoryMenu.sendAllDataToRemote();
        session = new Session(loaded, server, level, player, client, localPlayer);
        return session;
    }

    /** Loads the mods and runs the client and then the server data generators into out. */
    public static void runData(Path out) throws IOException {
        Mods loaded = load();
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        RegistrySetBuilder.runBootstrap(enchantments, VanillaEnchantments::bootstrap, RegistryAccess.fromRegistries(List.of()));
        // The lookup offered to data providers holds only the vanilla enchantment registry, not
        // the full set of vanilla registries a real data run provides.
        HolderLookup.Provider vanilla = RegistryAccess.fromRegistries(List.of(enchantments));
        DataGenerator client = new DataGenerator(out);
        loaded.post(new GatherDataEvent.Client(client, CompletableFuture.completedFuture(vanilla)));
        client.run();
        DataGenerator server = new DataGenerator(out);
        loaded.post(new GatherDataEvent.Server(server, CompletableFuture.completedFuture(vanilla)));
        server.run();
        System.out.println("data written to " + out.toAbsolutePath());
    }

    /** Loads the mods once (later calls return the same result): everything FML does before a world opens. */
    public static synchronized Mods load() {
        if (mods != null)
            return mods;
        bootstrapVanilla();
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        List<Class<?>> classes = scanModClasses();
        constructMods(classes, containers);
        registerSubscribers(classes, containers);
        mods = new Mods(Collections.unmodifiableMap(containers));
        fireRegistryEvents(mods);
        loadConfigs(containers.values(), Path.of("run", "config"));
        mods.post(new FMLCommonSetupEvent());
        mods.post(new RegisterPayloadHandlersEvent());
        mods.post(new RegisterCapabilitiesEvent());
        mods.post(new RegisterMenuScreensEvent());
        mods.post(new EntityRenderersEvent.RegisterRenderers());
        mods.post(new RegisterKeyMappingsEvent());
        mods.post(new FMLClientSetupEvent());
        return mods;
    }

    /** Step 1: class-load the vanilla constant classes so their entries are in the registries. */
    static void bootstrapVanilla() {
        ClassLoader loader = Launcher.class.getClassLoader();
        // Only these classes are initialized, and absent ones are skipped, whereas vanilla's own
        // bootstrap initializes every built-in registry.
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException absent) {
                // not part of this stand-in
            }
        }
        NeoForgeRegistries.INGREDIENT_TYPES.key();
    }

    /** Step 3: the classes of the mod files (class-path roots holding a mods.toml) that carry @Mod or @EventBusSubscriber. */
    static List<Class<?>> scanModClasses() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = Launcher.class.getClassLoader();
        Set<Path> roots = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(MODS_TOML)))
                roots.add(rootOf(url));
            // With no mods.toml on the class path, the launcher's own code location is scanned
            // instead; FML would find no mod file at all.
            if (roots.isEmpty())
                roots.add(rootOf(Launcher.class.getProtectionDomain().getCodeSource().getLocation()));
            List<Class<?>> found = new ArrayList<>();
            for (Path root : roots)
                scanRoot(root, loader, found);
            found.sort(Comparator.comparing(Class::getName));
            return found;
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the mod files", e);
        }
    }

    private static Path rootOf(URL url) throws URISyntaxException {
        String s = url.toString();
        // A URL such as jar:file:/m/a.jar!/META-INF/neoforge.mods.toml yields /m/a.jar, while a
        // directory URL ending in the toml path yields the folder two levels above META-INF's
        // parent file.
        if (s.startsWith("jar:"))
            return Path.of(URI.create(s.substring(4, s.indexOf("!/"))));
        Path p = Path.of(url.toURI());
        return s.endsWith(MODS_TOML) ? p.getParent().getParent() : p;
    }

    private static void scanRoot(Path root, ClassLoader loader, List<Class<?>> found) throws IOException {
        if (Files.isDirectory(root)) {
            scanTree(root, loader, found);
        } else {
            try (FileSystem fs = FileSystems.newFileSystem(root)) {
                scanTree(fs.getPath("/"), loader, found);
            }
        }
    }

    private static void scanTree(Path base, ClassLoader loader, List<Class<?>> found) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(base)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            String rel = base.relativize(file).toString().replace('\\', '/');
            if (HOST_PACKAGES.stream().anyMatch(rel::startsWith) || rel.endsWith("module-info.class"))
                continue;
            // Mod classes are found by searching the raw class bytes for the annotation
            // descriptors, not by an annotation scan as FML does, and classes under the host
            // packages above are never picked up.
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            if (!bytes.contains("Lnet/neoforged/fml/common/Mod;") && !bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;"))
                continue;
            try {
                found.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Scanned class cannot be loaded: " + rel, e);
            }
        }
    }

    /** Mod ids the mods.toml files declare (empty when there is none). */
    private static Set<String> declaredModIds() {
        Set<String> ids = new LinkedHashSet<>();
        Pattern p = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
        try {
            for (URL url : Collections.list(Launcher.class.getClassLoader().getResources(MODS_TOML))) {
                try (InputStream in = url.openStream()) {
                    Matcher m = p.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find())
                        ids.add(m.group(1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
        return ids;
    }

    /** Construct each @Mod class for this dist, common ones first, with the constructor arguments it asks for. */
    static void constructMods(List<Class<?>> classes, Map<String, ModContainer> containers) {
        Set<String> declared = declaredModIds();
        List<Class<?>> modClasses = new ArrayList<>(classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && Arrays.asList(c.getAnnotation(Mod.class).dist()).contains(DIST))
                .toList());
        modClasses.sort(Comparator.comparingInt(c -> c.getAnnotation(Mod.class).dist().length == Dist.values().length ? 0 : 1));
        for (Class<?> c : modClasses) {
            String id = c.getAnnotation(Mod.class).value();
            // The declared-id check is skipped when no mods.toml exists, and the ids come from a
            // regex on modId lines rather than a TOML parse.
            if (!declared.isEmpty() && !declared.contains(id))
                throw new IllegalStateException("@Mod(\"" + id + "\") on " + c.getName() + " is not declared in " + MODS_TOML);
            ModContainer container = containers.computeIfAbsent(id,
                    k -> new ModContainer(k, BusBuilder.builder().markerType(IModBusEvent.class).build()));
            Constructor<?>[] ctors = c.getConstructors();
            if (ctors.length != 1)
                throw new IllegalStateException(c.getName() + " must have exactly one public constructor");
            // Only IEventBus, ModContainer and Dist can be injected; any other parameter type
            // fails construction.
            Object[] args = Arrays.stream(ctors[0].getParameterTypes()).map(t -> {
                if (t == IEventBus.class)
                    return container.getEventBus();
                if (t == ModContainer.class)
                    return container;
                if (t == Dist.class)
                    return DIST;
                throw new IllegalStateException(c.getName() + " constructor asks for unsupported " + t.getName());
            }).toArray();
            try {
                ctors[0].newInstance(args);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Failed to construct mod " + c.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + c.getName(), e);
            }
        }
    }

    /** Step 4: static @SubscribeEvent methods of @EventBusSubscriber classes go to the mod bus (IModBusEvent) or the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void registerSubscribers(List<Class<?>> classes, Map<String, ModContainer> containers) {
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(DIST))
                continue;
            // An empty modid is resolved only when exactly one mod is loaded; with several, the
            // empty id is looked up and the class is rejected as not loaded.
            String id = sub.modid().isEmpty() && containers.size() == 1 ? containers.keySet().iterator().next() : sub.modid();
            ModContainer container = containers.get(id);
            if (container == null)
                throw new IllegalStateException(c.getName() + " subscribes for mod '" + id + "', which is not loaded");
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
                if (se == null)
                    continue;
                Class<?>[] params = m.getParameterTypes();
                if (!Modifier.isStatic(m.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                    throw new IllegalStateException("@SubscribeEvent method " + m + " must be static with one Event parameter");
                m.setAccessible(true);
                // The bus is chosen from the parameter type: an IModBusEvent goes to this mod's
                // bus, any other event to the game bus.
                IEventBus bus = IModBusEvent.class.isAssignableFrom(params[0]) ? container.getEventBus() : NeoForge.EVENT_BUS;
                bus.addListener(se.priority(), se.receiveCanceled(), (Class) params[0], (Consumer<Event>) event -> invoke(m, event));
            }
        }
    }

    private static void invoke(Method m, Event event) {
        try {
            m.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re)
                throw re;
            if (e.getCause() instanceof Error err)
                throw err;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Step 5: one RegisterEvent per registry, blocks first and items second like the game. */
    static void fireRegistryEvents(Mods mods) {
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.all());
        // Blocks, then items, then the rest; List.sort is stable, so the remaining registries keep
        // their BuiltInRegistries.all() order.
        registries.sort(Comparator.comparingInt(r -> r.key().equals(Registries.BLOCK) ? 0 : r.key().equals(Registries.ITEM) ? 1 : 2));
        for (Registry<?> registry : registries)
            mods.post(new RegisterEvent(registry.key(), registry));
    }

    /** Step 6: every registered config gets its defaults, overridden by run/config/<modid>-<type>.toml if present. */
    public static void loadConfigs(Iterable<ModContainer> containers, Path configDir) {
        for (ModContainer container : containers) {
            for (ModConfig config : container.getConfigs()) {
                Path file = configDir.resolve(config.getFileName());
                Map<String, Object> values = new LinkedHashMap<>();
                // Unlike FML, a missing file is not written out with defaults; the spec just gets
                // an empty map.
                if (Files.isRegularFile(file)) {
                    try {
                        values = parseToml(Files.readAllLines(file));
                    } catch (IOException e) {
                        throw new IllegalStateException("Cannot read config " + file, e);
                    }
                }
                config.getSpec().load(values);
            }
        }
    }

    /** A plain TOML subset: [section] headers and key = value lines (booleans, numbers, "strings"); # starts a comment. */
    static Map<String, Object> parseToml(List<String> lines) {
        Map<String, Object> values = new LinkedHashMap<>();
        String section = "";
        // For the lines "[general]" and "count = 5 # note", the key is general.count with Integer
        // 5. Arrays, inline tables and string escapes are not handled, and a whole number outside
        // int range throws NumberFormatException.
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip() + ".";
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0)
                throw new IllegalArgumentException("Bad config line: " + raw);
            String value = line.substring(eq + 1).strip();
            if (!value.startsWith("\"") && value.contains("#"))
                value = value.substring(0, value.indexOf('#')).strip();
            Object parsed;
            if (value.equals("true") || value.equals("false"))
                parsed = Boolean.valueOf(value);
            else if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2)
                parsed = value.substring(1, value.length() - 1);
            else if (value.matches("-?\\d+"))
                parsed = Integer.valueOf(value);
            else
                parsed = Double.valueOf(value);
            values.put(section + line.substring(0, eq).strip(), parsed);
        }
        return values;
    }

    /** Names the mod registered in each registry, in registration order, keyed by registry path. */
    public static Map<String, List<String>> registeredBy(String namespace) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Registry<?> registry : BuiltInRegistries.all()) {
            List<String> names = registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace))
                    .map(ResourceLocation::getPath).toList();
            if (!names.isEmpty())
                out.put(registry.key().location().getPath(), names);
        }
        return out;
    }
}
