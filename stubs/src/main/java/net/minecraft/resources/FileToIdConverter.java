// Stand-in for Minecraft's FileToIdConverter: maps "dir/<id>.ext" files to ids and back.
package net.minecraft.resources;

import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public static FileToIdConverter json(String dir) {
        return new FileToIdConverter(dir, ".json");
    }

    /**
     * This stub maps only from file to id; Minecraft's converter also has idToFile for the reverse
     * mapping.
     */
    public ResourceLocation fileToId(ResourceLocation file) {
        String path = file.getPath();
        return file.withPath(path.substring(prefix.length() + 1, path.length() - extension.length()));
    }

    public Map<ResourceLocation, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, rl -> rl.getPath().endsWith(extension));
    }

    public Map<ResourceLocation, List<Resource>> listMatchingResourceStacks(ResourceManager manager) {
        return manager.listResourceStacks(prefix, rl -> rl.getPath().endsWith(extension));
    }
}
