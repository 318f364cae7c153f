package net.sellemex.dynamicenchants;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeEach;

/** Boots the mod once through the start and puts its one player back in a plain state before each test. */
abstract class ModTest {
    static final Launcher.Session SESSION = Launcher.boot();
    static final ServerLevel LEVEL = SESSION.level();
    static final ServerPlayer PLAYER = SESSION.player();
    static final Minecraft CLIENT = SESSION.client();

    @BeforeEach
    void resetPlayer() {
        PLAYER.closeContainer();
        PLAYER.getInventory().clearContent();
        PLAYER.setGameMode(GameType.SURVIVAL);
        PLAYER.getAbilities().mayfly = false;
        PLAYER.getAbilities().flying = false;
        PLAYER.experienceLevel = 0;
        PLAYER.experienceProgress = 0;
        PLAYER.totalExperience = 0;
        PLAYER.setShiftKeyDown(false);
        PLAYER.setPos(0.5, 0, 0.5);
    }

    static Holder<Enchantment> enchantment(ResourceKey<Enchantment> key) {
        return LEVEL.holderOrThrow(key);
    }

    static ItemStack enchanted(ItemLike item, ResourceKey<Enchantment> key, int level) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(enchantment(key), level);
        return stack;
    }

    /**
     * Stops the session's server, starts a new server over its world directory and runs check on that server's
     * overworld; then stops the new server and puts the session's server and player back in play.
     */
    static void afterRestart(Consumer<ServerLevel> check) {
        MinecraftServer server = SESSION.server();
        server.stop();
        MinecraftServer restarted = new MinecraftServer(server.getWorldPath(LevelResource.ROOT));
        restarted.start();
        try {
            check.accept(restarted.overworld());
        } finally {
            restarted.stop();
            ServerLifecycleHooks.setCurrentServer(server);
            server.getPlayerList().placeNewPlayer(PLAYER);
        }
    }

    /** Runs the server (and then the client) for the given number of ticks. */
    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SESSION.server().tickServer();
            CLIENT.tick();
        }
    }
}
