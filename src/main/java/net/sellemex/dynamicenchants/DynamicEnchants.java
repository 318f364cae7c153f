/*
 * Mod entry point whose constructor hooks each setup step onto the mod event bus: client screen,
 * renderer and render-layer listeners, deferred registries, creative tabs, capabilities, data
 * generation, network messages, enchantment effects and custom ingredients. It then registers the
 * common config. On the game bus it registers itself and adds a reload listener that rebuilds soul
 * trades from datapack files on every server resource reload. commonSetup and onServerStarting
 * have empty bodies.
 */
package net.sellemex.dynamicenchants;

import com.mojang.logging.LogUtils;

import net.sellemex.dynamicenchants.blocks.lantern.SoulTradeManager;
import net.sellemex.dynamicenchants.data.DataGenerators;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantmentEffects;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.recipe.ingredient.DynamicIngredients;
import net.sellemex.dynamicenchants.registers.CapabilitesRegisters;
import net.sellemex.dynamicenchants.registers.CreativeTabRegister;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(DynamicEnchants.MODID)
public class DynamicEnchants {
    public static final String MODID = "dynamicenchants";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DynamicEnchants(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Dynamic Enchants mod initializing");

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ClientSetup::init);
        modEventBus.addListener(ClientSetup::registerRenderers);
        modEventBus.addListener(ClientSetup::onClientSetup);
        // DynamicRegister receives the bus so that its deferred registries fill during the
        // registry events; the ClientSetup listeners above call get() on those entries later.
        DynamicRegister.init(modEventBus);

        CreativeTabRegister.register(modEventBus);
        modEventBus.addListener(CapabilitesRegisters::register);


        // Passes GatherDataEvents to classes inside the Data package.
        modEventBus.addListener(DataGenerators::gatherDataClient);
        modEventBus.addListener(DataGenerators::gatherDataServer);

        modEventBus.register(Messages.class);
        // Registering the instance lets its @SubscribeEvent instance methods, such as
        // onServerStarting, receive game-bus events.
        NeoForge.EVENT_BUS.register(this);
        // Register add reload listener event
        NeoForge.EVENT_BUS.addListener(AddServerReloadListenersEvent.class, event -> {
            // A fresh SoulTradeManager is added on each reload event, under the id
            // dynamicenchants:soul_trades, built with Utils.getLocation.
            event.addListener(Utils.getLocation("soul_trades"), new SoulTradeManager());
        });

        DynamicEnchantmentEffects.register(modEventBus);
        DynamicIngredients.register(modEventBus);
        // A COMMON config is loaded on both client and server, so dynamicLight is readable on
        // either side.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);


        LOGGER.info("Dynamic Enchants mod initialized");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

}
