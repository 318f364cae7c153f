/*
 * Checks the mod's start-up on the shared test session. It counts the mod's entries in the
 * built-in registries and its network payloads, and checks the creative tab's placement, icon,
 * name and item order. It loads a common config file with dynamic light turned off and has the
 * light aura enchantment act on it, then restores the defaults. It also checks the client-side
 * registrations and what the level load and unload events do to saved souls and placed lights.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.Set;

import net.sellemex.dynamicenchants.blocks.lantern.SoulsData;
import net.sellemex.dynamicenchants.enchantment.custom.LightAuraEnchant;
import net.sellemex.dynamicenchants.registers.CreativeTabRegister;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.LightPositionsData;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs A1-A5: the start, registration, config, client setup and level load/unload. */
class StartTest extends ModTest {

    private static long count(Registry<?> registry) {
        // Only ids in the mod's namespace are counted, so vanilla and other mods' entries in the
        // same registry do not change the totals.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(DynamicEnchants.MODID)).count();
    }

    @Test
    void startRegistersEverything() {
        assertEquals(3, count(BuiltInRegistries.BLOCK));
        assertEquals(13, count(BuiltInRegistries.ITEM));
        assertEquals(3, count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(3, count(BuiltInRegistries.MENU));
        assertEquals(1, count(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(10, count(BuiltInRegistries.ENCHANTMENT_ENTITY_EFFECT_TYPE));
        assertEquals(1, count(BuiltInRegistries.CREATIVE_MODE_TAB));
        // The "min_enchanted" ingredient type is looked up in NeoForge's ingredient type registry,
        // found through that registry key's location.
        assertTrue(BuiltInRegistries.byLocation(net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.INGREDIENT_TYPES.location())
                .containsKey(net.sellemex.dynamicenchants.util.Utils.getLocation("min_enchanted")));
        // Twelve network payload ids in the mod's namespace must have been registered.
        assertEquals(12, PayloadRegistrar.registered().keySet().stream()
                .filter(id -> id.getNamespace().equals(DynamicEnchants.MODID)).count());
    }

    @Test
    void creativeTabListsEveryItemInOrder() {
        CreativeModeTab tab = CreativeTabRegister.ENCHANT_TAB.get();
        // buildContents fills the tab's display items, so it has to run before getDisplayItems is
        // read below.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, SESSION.server().registryAccess()));
        assertEquals(List.of(CreativeModeTabs.COMBAT.location()), tab.getTabsBefore());
        assertTrue(tab.getIconItem().is(DynamicRegister.MAGNET_NULLIFIER_ITEM.get()));
        assertEquals("Dynamic Enchants", tab.getDisplayName().getString());
        // The tab must list every item registered in ITEMS, in registration order, and nothing
        // else.
        assertEquals(DynamicRegister.ITEMS.getEntries().stream().map(h -> h.get()).toList(),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void dynamicLightConfigIsReadByLightAura(@TempDir Path configDir) throws IOException {
        var mods = SESSION.mods().containers().values();
        assertTrue(Config.DYNAMIC_LIGHT.get());
        ServerLevel level = SESSION.level();
        BlockPos floor = new BlockPos(1000, -40, 1000);
        level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        ItemStack helmet = new ItemStack(Items.DIAMOND_HELMET);
        var player = SESSION.player();
        try {
            // The file sets dynamicLight to false in the [general] section; loadConfigs then reads
            // it from this temporary directory.
            Files.writeString(configDir.resolve("dynamicenchants-common.toml"), "[general]\ndynamicLight = false\n");
            Launcher.loadConfigs(mods, configDir);
            assertFalse(Config.DYNAMIC_LIGHT.get());
            // Without dynamic light the placed light stays and costs the helmet durability.
            new LightAuraEnchant().apply(level, 1, new EnchantedItemInUse(helmet, EquipmentSlot.HEAD, player), player,
                    new Vec3(1000.5, -39, 1000.5));
            // The position passed to apply is the block above the stone floor, and the light block
            // is expected there.
            assertTrue(level.getBlockState(floor.above()).is(Blocks.LIGHT));
            assertEquals(1, helmet.getDamageValue());
        } finally {
            // Loading from a directory that does not exist brings back the default value, which
            // the assertion after the finally block checks (true).
            Launcher.loadConfigs(mods, configDir.resolve("absent"));
        }
        assertTrue(Config.DYNAMIC_LIGHT.get());
    }

    @Test
    void clientSetupRegistersScreensRendererLayerConfigScreenAndKeys() {
        assertTrue(MenuScreens.hasScreen(DynamicRegister.LECTERN_OF_WISDOM_MENU.get()));
        assertTrue(MenuScreens.hasScreen(DynamicRegister.MAGNET_NULLIFIER_MENU.get()));
        assertTrue(MenuScreens.hasScreen(DynamicRegister.SOUL_TRADER_MENU.get()));
        assertNotNull(EntityRenderers.getProvider(DynamicRegister.THROWN_EXPERIENCE_JAR.get()));
        assertEquals(ChunkSectionLayer.CUTOUT, ItemBlockRenderTypes.getChunkRenderType(DynamicRegister.LANTERN_OF_SOULS.get()));
        assertTrue(SESSION.mods().container(DynamicEnchants.MODID).getCustomExtension(IConfigScreenFactory.class).isPresent());
        // Only key mappings in the mod's category are compared, and their order must match too.
        assertEquals(List.of("Toggle Tickorino", "Toggle Magnet"), KeyMapping.all().stream()
                .filter(k -> k.getCategory().id().toString().equals("dynamicenchants:dynamic_enchants"))
                .map(KeyMapping::getName).toList());
    }

    @Test
    void levelUnloadSavesSoulsAndLevelLoadClearsLights() {
        ServerLevel level = SESSION.level();
        UUID id = UUID.randomUUID();
        // Written through the live map, so only the unload handler marks the data for saving.
        level.getDataStorage().computeIfAbsent(SoulsData.ID).getSoulsData().put(id, 7);
        // Posting the Unload event runs the mod's handler. The save and re-read below then show
        // the 7 souls reached disk.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        level.getDataStorage().save();
        DimensionDataStorage reread = new DimensionDataStorage(level.getDataStorage().getDataDir());
        assertEquals(7, reread.get(SoulsData.ID).getSoulsData().get(id));

        BlockPos light = new BlockPos(2000, -50, 2000);
        level.setBlockAndUpdate(light, Blocks.LIGHT.defaultBlockState());
        LightPositionsData lights = level.getDataStorage().computeIfAbsent(LightPositionsData.ID);
        // The light is recorded for the same random player id, in the level's LightPositionsData.
        lights.getPlayerData().put(id, new java.util.HashSet<>(Set.of(light)));
        // The Load event must remove every recorded light block from the world and empty the
        // record.
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        assertTrue(level.getBlockState(light).isAir());
        assertTrue(lights.getPlayerData().isEmpty());
    }
}
