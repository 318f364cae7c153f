// Stand-in for Minecraft's ConditionalEffect: an effect entry (vanilla also carries loot conditions; none are used here).
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record ConditionalEffect<T>(T effect) {
    public static <T> Codec<ConditionalEffect<T>> codec(Codec<T> effectCodec) {
        return RecordCodecBuilder.create(i -> i.group(
                effectCodec.fieldOf("effect").forGetter(ConditionalEffect<T>::effect)
        ).apply(i, ConditionalEffect::new));
    }
}
