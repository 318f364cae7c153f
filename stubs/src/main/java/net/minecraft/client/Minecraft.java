// Stand-in for Minecraft's client (Minecraft): the in-process client with its player, level, screen, input and menu handling.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    @Nullable
    private static Minecraft instance;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    private final Window window = new Window(854, 480, 2);

    private Minecraft() {
    }

    /** Creates the client (done once by the launcher). */
    public static Minecraft init() {
        instance = new Minecraft();
        // The language manager: every assets/<ns>/lang/en_us.json on the class path, in pack order.
        new ClasspathResourceManager("assets").listResourceStacks("lang", id -> id.getPath().endsWith("/en_us.json"))
                .values().forEach(stack -> stack.forEach(Minecraft::loadLanguage));
        return instance;
    }

    private static void loadLanguage(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            Map<String, String> entries = new HashMap<>();
            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
            Language.inject(entries);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ONE;
    }

    /** Joins the world as the client side of serverPlayer: a ClientLevel sharing its RegistryAccess and a LocalPlayer with its UUID. */
    public LocalPlayer joinAs(ServerPlayer serverPlayer) {
        setScreen(null);
        level = new ClientLevel(serverPlayer.level().dimension(), serverPlayer.level().registryAccess());
        level.setGameTime(serverPlayer.level().getGameTime());
        player = new LocalPlayer(level, serverPlayer.getUUID());
        serverPlayer.inventoryMenu.sendAllDataToRemote();
        return player;
    }

    public void disconnect() {
        setScreen(null);
        player = null;
        level = null;
    }

    /** Closes the old screen (removed()) and opens the new one sized to the gui-scaled window. */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null) {
            old.removed();
        }
        if (newScreen != null && screen == newScreen) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: ClientTickEvent.Pre, the open screen's tick, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null) {
            ServerPlayer sp = serverPlayer();
            level.setGameTime(sp != null ? sp.level().getGameTime() : level.getGameTime() + 1);
        }
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // ---- input (stand-in for the window's keyboard/mouse callbacks) ----

    /** A key press: to the open screen, or (no screen) to the key mappings bound to it. */
    public boolean pressKey(KeyEvent event) {
        if (screen != null) {
            return screen.keyPressed(event);
        }
        KeyMapping.click(event.key());
        return true;
    }

    public boolean typeChar(CharacterEvent event) {
        return screen != null && screen.charTyped(event);
    }

    /** A mouse click at gui-scaled x/y on the open screen; also moves the cursor there. */
    public boolean clickMouse(MouseButtonEvent event, boolean doubleClick) {
        mouseHandler.setPosition(event.x() * window.getGuiScale(), event.y() * window.getGuiScale());
        return screen != null && screen.mouseClicked(event, doubleClick);
    }

    // ---- menus: what the client does with the server's open/close/click (in-process, no packets) ----

    /** The server opened a menu: build the client menu with the LocalPlayer's inventory, open its screen, get the full contents. */
    public void openMenuFromServer(int containerId, MenuType<?> type, Component title, @Nullable RegistryFriendlyByteBuf extraData) {
        if (player == null) {
            return;
        }
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), extraData);
        Screen newScreen = MenuScreens.create(menu, player.getInventory(), title);
        if (newScreen == null) {
            LOGGER.warn("Failed to create screen for menu type: {}", type);
            return;
        }
        player.containerMenu = menu;
        setScreen(newScreen);
        ServerPlayer sp = serverPlayer();
        if (sp != null && sp.containerMenu.containerId == containerId) {
            sp.containerMenu.sendAllDataToRemote();
        }
    }

    /** The server closed the menu containerId: back to the inventory menu and no screen. */
    public void closeMenuFromServer(int containerId) {
        if (player != null && player.containerMenu != player.inventoryMenu && player.containerMenu.containerId == containerId) {
            player.containerMenu = player.inventoryMenu;
            setScreen(null);
        }
    }

    /** The client closes menu (its screen was removed): the client menu returns its carried stack; the server closes it too. */
    public void closeMenuFromClient(AbstractContainerMenu menu) {
        if (player == null) {
            return;
        }
        menu.removed(player);
        if (player.containerMenu != menu) {
            return;
        }
        player.containerMenu = player.inventoryMenu;
        ServerPlayer sp = serverPlayer();
        if (sp != null && sp.containerMenu != sp.inventoryMenu && sp.containerMenu.containerId == menu.containerId) {
            sp.closeContainer();
            sp.inventoryMenu.broadcastChanges();
        }
    }

    /** A slot click: applied to the client menu, then to the server menu of the same id, which then sends back what differs. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type) {
        if (player == null || player.containerMenu.containerId != containerId) {
            return;
        }
        AbstractContainerMenu clientMenu = player.containerMenu;
        clientMenu.clicked(slotId, button, type, player);
        ServerPlayer sp = serverPlayer();
        if (sp == null) {
            return;
        }
        AbstractContainerMenu serverMenu = sp.containerMenu;
        if (serverMenu.containerId != containerId || !serverMenu.stillValid(sp) || !serverMenu.isValidSlotIndex(slotId)) {
            return;
        }
        if (sp.isSpectator()) {
            serverMenu.sendAllDataToRemote();
            return;
        }
        serverMenu.clicked(slotId, button, type, sp);
        serverMenu.setRemoteFrom(clientMenu);
        serverMenu.broadcastChanges();
    }

    /** The server's player for this client's player (same UUID), if a server runs in this process. */
    @Nullable
    public ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || player == null) {
            return null;
        }
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (sp.getUUID().equals(player.getUUID())) {
                return sp;
            }
        }
        return null;
    }

    /** The client menu a server menu with containerId (of the player uuid) syncs to: the open menu, or the inventory menu for id 0. */
    @Nullable
    public static AbstractContainerMenu clientMenu(UUID uuid, int containerId) {
        Minecraft mc = instance;
        if (mc == null || mc.player == null || !mc.player.getUUID().equals(uuid)) {
            return null;
        }
        if (containerId == 0) {
            return mc.player.inventoryMenu;
        }
        return mc.player.containerMenu.containerId == containerId ? mc.player.containerMenu : null;
    }
}
