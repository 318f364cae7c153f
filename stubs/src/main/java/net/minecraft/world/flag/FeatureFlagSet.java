// Stand-in for Minecraft's FeatureFlagSet: a set of enabled feature flags.
package net.minecraft.world.flag;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class FeatureFlagSet {
    /**
     * Flags are kept as a set of names here, whereas Minecraft's FeatureFlagSet keeps a bit mask
     * over a flag universe.
     */
    private final Set<ResourceLocation> flags;

    FeatureFlagSet(Set<ResourceLocation> flags) {
        this.flags = Set.copyOf(flags);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeatureFlagSet s && s.flags.equals(flags);
    }

    @Override
    public int hashCode() {
        return flags.hashCode();
    }

    @Override
    public String toString() {
        return "FeatureFlagSet" + flags;
    }
}
