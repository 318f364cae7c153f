// Stand-in for NeoForge's NeoForge: the game event bus (the real bus library), refusing mod-bus events.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type))
            throw new IllegalArgumentException(type + " is a mod bus event and cannot go on the game bus");
    }).build();
}
