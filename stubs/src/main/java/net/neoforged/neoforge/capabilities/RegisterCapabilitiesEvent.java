// Stand-in for NeoForge's RegisterCapabilitiesEvent: mods attach capability providers to blocks.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Only registerBlock exists here; NeoForge's event also registers block entity, entity and item
 * providers.
 */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider,
            Block... blocks) {
        if (blocks.length == 0)
            throw new IllegalArgumentException("No blocks given for " + capability);
        for (Block block : blocks)
            capability.addProvider(block, provider);
    }
}
