// Stand-in for Minecraft's CachedOutput: where data providers write their files.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public interface CachedOutput {
    /** Writes straight to the file system; a file that already holds the same bytes is left untouched. */
    CachedOutput NO_CACHE = (path, data) -> {
        if (Files.exists(path) && Arrays.equals(Files.readAllBytes(path), data)) {
            return;
        }
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
