// Stand-in for Minecraft's ServerPlayer: a connection-free server player that opens menus on the in-process client.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** Block breaking and using for this player, as the game's input handling does it. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid);
    }

    /** The player tick, then the open menu is checked and its changes are sent; XP goes to the client twin. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu) inventoryMenu.broadcastChanges();
        LocalPlayer client = clientTwin();
        if (client != null) {
            client.experienceLevel = experienceLevel;
            client.experienceProgress = experienceProgress;
            client.totalExperience = totalExperience;
        }
    }

    /**
     * Creates the provider's menu with a fresh container id, makes it the open menu, asks the in-process client to
     * open the same menu type with the extra data, and sends the menu's contents.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        extraData.accept(buf);
        containerMenu = menu;
        Minecraft client = Minecraft.getInstance();
        if (client != null) client.openMenuFromServer(containerCounter, menu.getType(), provider.getDisplayName(), buf);
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }

    /** Closes the menu here and on the in-process client. */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        boolean open = containerMenu != inventoryMenu;
        super.closeContainer();
        Minecraft client = Minecraft.getInstance();
        if (open && client != null) client.closeMenuFromServer(id);
    }

    /** Counts the sync and copies the abilities to the client twin, as the abilities packet would. */
    @Override
    public void onUpdateAbilities() {
        super.onUpdateAbilities();
        LocalPlayer client = clientTwin();
        if (client != null) {
            client.getAbilities().mayfly = getAbilities().mayfly;
            client.getAbilities().flying = getAbilities().flying;
            client.getAbilities().instabuild = getAbilities().instabuild;
            client.getAbilities().invulnerable = getAbilities().invulnerable;
            client.getAbilities().mayBuild = getAbilities().mayBuild;
        }
    }

    /** The in-process client's player for this same player (same UUID), if there is one. */
    private LocalPlayer clientTwin() {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer local = client == null ? null : client.player;
        return local != null && local.getUUID().equals(getUUID()) ? local : null;
    }
}
