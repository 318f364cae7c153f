// Stand-in for NeoForge's IngredientType: the codecs of one kind of custom ingredient.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record IngredientType<T extends ICustomIngredient>(MapCodec<T> codec,
        StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
}
