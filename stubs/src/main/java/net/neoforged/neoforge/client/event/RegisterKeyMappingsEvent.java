// Stand-in for NeoForge's RegisterKeyMappingsEvent: mod-bus event where mods add their key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
