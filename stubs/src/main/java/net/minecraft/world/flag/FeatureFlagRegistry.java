// Stand-in for Minecraft's FeatureFlagRegistry: the known feature flags.
package net.minecraft.world.flag;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class FeatureFlagRegistry {
    private final FeatureFlagSet all;

    FeatureFlagRegistry(Set<ResourceLocation> flags) {
        this.all = new FeatureFlagSet(flags);
    }

    public FeatureFlagSet allFlags() {
        return all;
    }
}
