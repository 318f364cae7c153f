/*
 * Attaches the item-handler block capability to the lectern of wisdom block and passes the side
 * being queried to the lectern block entity's automation handler.
 */
package net.sellemex.dynamicenchants.registers;

import net.sellemex.dynamicenchants.DynamicEnchants;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Exposes the lectern's automation handler as its item capability: extract-only, and nothing
 * comes out of the top.
 */
public class CapabilitesRegisters {
    public static void register(RegisterCapabilitiesEvent event) {

        event.registerBlock(Capabilities.Item.BLOCK,
                (level, pos, state, be, side) -> {
                    // If the block entity at the position is missing or of another type, an error
                    // is logged and null is returned, so that side exposes no handler.
                    if (be instanceof LecternOfWisdomBlockEntity lectern) {
                        return lectern.getAutomationHandler(side);
                    }
                    DynamicEnchants.LOGGER.error("Item Block Entity is not an instance of LecternOfWisdomBlockEntity");
                    return null;
                }, DynamicRegister.LECTERN_OF_WISDOM.get());

    }
}
