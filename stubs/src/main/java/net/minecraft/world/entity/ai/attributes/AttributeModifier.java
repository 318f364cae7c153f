// Stand-in for Minecraft's AttributeModifier: id, amount and how it combines.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL;

        /**
         * Unknown names throw here, while Minecraft's codec reports a decode error.
         */
        public static final Codec<Operation> CODEC = Codec.STRING.xmap(
                s -> Operation.valueOf(s.toUpperCase(java.util.Locale.ROOT)), o -> o.name().toLowerCase(java.util.Locale.ROOT));
    }
}
