// Stand-in for Minecraft's ResourceManager: files of one pack type keyed by "namespace:path".
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    // Files under "<namespace>/<path>/..." whose location passes the filter.
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);
}
