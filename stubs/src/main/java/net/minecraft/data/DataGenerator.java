// Stand-in for Minecraft's DataGenerator: holds the providers of a data run and runs them in order.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletionException;

public class DataGenerator {
    private final PackOutput packOutput;
    private final Map<String, DataProvider> providers = new LinkedHashMap<>();

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run && providers.putIfAbsent(provider.getName(), provider) != null) {
            throw new IllegalStateException("Duplicate provider: " + provider.getName());
        }
        return provider;
    }

    /** Runs every provider in the order added and waits for each to finish writing. */
    public void run() throws IOException {
        for (DataProvider provider : providers.values()) {
            try {
                provider.run(CachedOutput.NO_CACHE).join();
            } catch (CompletionException e) {
                if (e.getCause() instanceof IOException io) {
                    throw io;
                }
                throw new IllegalStateException("Data provider '" + provider.getName() + "' failed", e.getCause());
            }
        }
    }
}
