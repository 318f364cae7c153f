/*
 * Client-side wiring for the mod's screens, entity renderers and render layers. init binds each of
 * the three registered menu types to the screen class that draws it. registerRenderers draws the
 * thrown experience jar entity with the stock thrown-item renderer. onClientSetup puts the lantern
 * block on the cutout layer. DynamicEnchants adds all three methods as mod-bus listeners, so each
 * runs when its event is posted.
 */
package net.sellemex.dynamicenchants;

import net.sellemex.dynamicenchants.blocks.lantern.SoulTraderMenu;
import net.sellemex.dynamicenchants.blocks.lantern.SoulTraderScreen;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierMenu;
import net.sellemex.dynamicenchants.blocks.magnet.MagnetNullifierScreen;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class ClientSetup {

    public static void init(RegisterMenuScreensEvent event) {
        event.register(DynamicRegister.MAGNET_NULLIFIER_MENU.get(),
                (menu, inventory, title) -> new MagnetNullifierScreen(menu, inventory, title));
        event.register(DynamicRegister.LECTERN_OF_WISDOM_MENU.get(),
                (menu, inventory, title) -> new LecternOfWisdomScreen(menu, inventory, title));
        event.register(DynamicRegister.SOUL_TRADER_MENU.get(),
                (menu, inventory, title) -> new SoulTraderScreen(menu, inventory, title));

    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(DynamicRegister.THROWN_EXPERIENCE_JAR.get(), ThrownItemRenderer::new);

    }

    /**
     * The cutout layer discards fully transparent texels, so the lantern's see-through parts are
     * not drawn as solid pixels.
     */
    private static void registerCutout(Block block) {
        ItemBlockRenderTypes.setRenderLayer(block, ChunkSectionLayer.CUTOUT);
    }

    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the render-layer change on the main thread after the event, because
        // setup event handlers may run in parallel with other mods.
        event.enqueueWork(() -> {
            registerCutout(DynamicRegister.LANTERN_OF_SOULS.get());

        });
    }
}
