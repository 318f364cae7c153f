// Stand-in for NeoForge's AddServerReloadListenersEvent: collects the data reload listeners mods add, by id.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddServerReloadListenersEvent extends Event {
    private final Map<ResourceLocation, PreparableReloadListener> listeners = new LinkedHashMap<>();

    /**
     * The registry access is dropped; NeoForge's event keeps it for listeners to read.
     */
    public AddServerReloadListenersEvent(RegistryAccess registryAccess) {
    }

    public void addListener(ResourceLocation id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null)
            throw new IllegalArgumentException("Reload listener " + id + " added twice");
    }

    public List<PreparableReloadListener> getListeners() {
        return new ArrayList<>(listeners.values());
    }
}
