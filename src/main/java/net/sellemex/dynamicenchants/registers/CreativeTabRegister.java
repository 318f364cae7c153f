/*
 * Registers one creative tab for the mod. It is placed after the vanilla combat tab, uses the
 * magnet nullifier item as its icon, and lists every item in DynamicRegister.ITEMS.
 */
package net.sellemex.dynamicenchants.registers;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CreativeTabRegister {
        public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister
                        .create(Registries.CREATIVE_MODE_TAB, "dynamicenchants");

        public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ENCHANT_TAB = CREATIVE_MODE_TABS.register(
                        "dynamic_enchants", () -> CreativeModeTab.builder()
                                        .title(Component.translatable("creativetab.dynamic_enchants.title"))
                                        .withTabsBefore(CreativeModeTabs.COMBAT)
                                        .icon(() -> new ItemStack(DynamicRegister.MAGNET_NULLIFIER_ITEM.get()))
                                        .displayItems((parameters, output) -> {
                                                // The contents are taken from the item register
                                                // itself, so an item added to DynamicRegister.ITEMS
                                                // shows up here with no change to this file.
                                                DynamicRegister.ITEMS.getEntries().stream().map(DeferredHolder::get)
                                                                .forEach(output::accept);
                                        }).build());

        /**
         * Must be called with the mod event bus so the tab entry is registered.
         */
        public static void register(IEventBus bus) {
                CREATIVE_MODE_TABS.register(bus);
        }
}
