package net.sellemex.dynamicenchants.util;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;

/**
 * Codecs the vanilla ones don't cover.
 */
public class CodecHelper {

    /**
     * The stack is written with a count of one and its real count beside it, so collector stacks
     * of up to 1000 items survive a save.
     */
    private static final Codec<ItemStack> HIGH_CAPACITY_STACK_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.CODEC.fieldOf("stack").forGetter(stack -> stack.copyWithCount(1)),
            Codec.intRange(1, 1000).fieldOf("count").forGetter(ItemStack::getCount)
    ).apply(instance, ItemStack::copyWithCount));

    /**
     * Empty stacks are written as an empty entry and read back as ItemStack.EMPTY, so a list keeps
     * every slot in place.
     */
    public static final Codec<ItemStack> HIGH_CAPACITY_OPTIONAL_STACK_CODEC = ExtraCodecs.optionalEmptyMap(HIGH_CAPACITY_STACK_CODEC)
            .xmap(stack -> stack.orElse(ItemStack.EMPTY), stack -> stack.isEmpty() ? Optional.empty() : Optional.of(stack));
}
