// Stand-in for Minecraft's FeatureFlags: only the vanilla flag exists here.
package net.minecraft.world.flag;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class FeatureFlags {
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry(Set.of(ResourceLocation.withDefaultNamespace("vanilla")));
    public static final FeatureFlagSet DEFAULT_FLAGS = REGISTRY.allFlags();

    private FeatureFlags() {
    }
}
