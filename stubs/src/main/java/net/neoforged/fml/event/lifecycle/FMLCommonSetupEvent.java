// Stand-in for FML's FMLCommonSetupEvent: posted on each mod bus once the mods are loaded.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
