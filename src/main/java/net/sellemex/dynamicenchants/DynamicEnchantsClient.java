/*
 * Client-only entry point and event subscriber. The constructor registers NeoForge's generic
 * config screen for this mod. The key-mapping event creates two keybinds in a mod-specific
 * category: period toggles Tickorino and comma toggles the magnet. Each client tick then turns
 * queued presses into packets sent to the server. The key fields are filled only in
 * onRegisterKeyMappings, so the tick handler checks them for null first.
 */
package net.sellemex.dynamicenchants;

import net.sellemex.dynamicenchants.network.MagnetTogglePacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.network.TickorinoTogglePacket;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.lwjgl.glfw.GLFW;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = DynamicEnchants.MODID, dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = DynamicEnchants.MODID, value = Dist.CLIENT)
public class DynamicEnchantsClient {

    private static KeyMapping TOGGLE_TICKORINO_KEY;
    private static KeyMapping TOGGLE_MAGNET_KEY;
    /**
     * The category is registered when the class loads, under the id
     * dynamicenchants:dynamic_enchants, and both key mappings are grouped in it.
     */
    private static final KeyMapping.Category CATEGORY_DYNAMIC_ENCHANTS = KeyMapping.Category.register(
            ResourceLocation.fromNamespaceAndPath(DynamicEnchants.MODID, "dynamic_enchants"));
    public DynamicEnchantsClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // The first argument is the mapping's name, which the controls screen uses as its
        // translation key.
        TOGGLE_TICKORINO_KEY = new KeyMapping("Toggle Tickorino", GLFW.GLFW_KEY_PERIOD, CATEGORY_DYNAMIC_ENCHANTS);
        event.register(TOGGLE_TICKORINO_KEY);
        TOGGLE_MAGNET_KEY = new KeyMapping("Toggle Magnet", GLFW.GLFW_KEY_COMMA, CATEGORY_DYNAMIC_ENCHANTS);
        event.register(TOGGLE_MAGNET_KEY);
    }

    /**
     * consumeClick removes one queued press per call, and an if statement is used rather than a
     * loop. So two presses of the same key within one tick send one packet this tick and one on
     * the next tick.
     */
    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        if (TOGGLE_TICKORINO_KEY != null && TOGGLE_TICKORINO_KEY.consumeClick()) {
            Messages.sendToServer(new TickorinoTogglePacket());
        }
        if (TOGGLE_MAGNET_KEY != null && TOGGLE_MAGNET_KEY.consumeClick()) {
            Messages.sendToServer(new MagnetTogglePacket());
        }
    }
}
